/* Stand-in for the game's texture manager (written from the mod's calls): textures registered by id, listed with their sizes. */
package net.minecraft.client.renderer.texture;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import net.minecraft.resources.Identifier;

public class TextureManager implements AutoCloseable {
    private final Map<Identifier, AbstractTexture> byPath = new TreeMap<>((a, b) -> a.toString().compareTo(b.toString()));

    /** Registers a texture under an id, closing any other texture it replaces. */
    public synchronized void register(Identifier id, AbstractTexture texture) {
        AbstractTexture old = byPath.put(id, texture);
        if (old != null && old != texture) old.close();
    }

    public synchronized AbstractTexture getTexture(Identifier id) { return byPath.get(id); }

    public synchronized void release(Identifier id) {
        AbstractTexture old = byPath.remove(id);
        if (old != null) old.close();
    }

    /** One line per texture: {@code <id> <w>x<h> <class>}, with an atlas's sprites written since stitching. */
    public synchronized List<String> describe() {
        List<String> out = new ArrayList<>();
        for (Map.Entry<Identifier, AbstractTexture> e : byPath.entrySet()) {
            AbstractTexture t = e.getValue();
            String size = t.texture == null ? "unloaded" : t.texture.getWidth(0) + "x" + t.texture.getHeight(0);
            out.add(e.getKey() + " " + size + " " + t.getClass().getSimpleName());
            t.describe(out);
        }
        return out;
    }

    @Override public synchronized void close() {
        byPath.values().forEach(AbstractTexture::close);
        byPath.clear();
    }
}

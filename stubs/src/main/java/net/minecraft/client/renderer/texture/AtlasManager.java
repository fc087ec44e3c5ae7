/* Stand-in for the game's atlas manager (written from the mod's calls): the block and item atlases, stitched at each resource reload. */
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.data.AtlasIds;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;

/**
 * Only the block and item atlases exist here, each filled from one fixed texture folder, where the
 * game keeps many more atlases and reads each one's sprite sources from the packs' atlas
 * definition files.
 */
public class AtlasManager implements ResourceManagerReloadListener {
    /** Atlas id -> texture folder whose PNGs it holds (sprite id = namespace:folder/name). */
    private static final Map<Identifier, String> SOURCES = Map.of(AtlasIds.BLOCKS, "block", AtlasIds.ITEMS, "item");
    private final Map<Identifier, TextureAtlas> atlases = new LinkedHashMap<>();

    public AtlasManager(TextureManager textures) {
        for (Identifier id : SOURCES.keySet()) {
            TextureAtlas atlas = new TextureAtlas(id.withPath("textures/atlas/" + id.getPath() + ".png"));
            atlases.put(id, atlas);
            textures.register(atlas.location(), atlas);
        }
    }

    public TextureAtlas getAtlasOrThrow(Identifier id) {
        TextureAtlas atlas = atlases.get(id);
        if (atlas == null) throw new IllegalArgumentException("Invalid atlas id: " + id);
        return atlas;
    }

    /** Stitches each atlas from the textures the packs hold in its folder. */
    @Override
    public void onResourceManagerReload(ResourceManager manager) {
        for (Map.Entry<Identifier, TextureAtlas> e : atlases.entrySet()) {
            String folder = SOURCES.get(e.getKey());
            List<SpriteContents> contents = new ArrayList<>();
            for (Map.Entry<Identifier, Resource> r : manager.listResources("textures/" + folder, id -> id.getPath().endsWith(".png")).entrySet()) {
                String path = r.getKey().getPath();
                Identifier spriteId = r.getKey().withPath(path.substring("textures/".length(), path.length() - 4));
                try (InputStream in = r.getValue().open()) {
                    contents.add(new SpriteContents(spriteId, NativeImage.read(in)));
                } catch (IOException | RuntimeException ex) {
                    System.err.println("[atlas] Using missing texture, unable to load " + spriteId + ": " + ex);
                }
            }
            e.getValue().upload(contents);
        }
    }
}

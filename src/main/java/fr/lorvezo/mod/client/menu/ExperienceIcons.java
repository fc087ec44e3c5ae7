/*
 * Caches experience logos by URL as registered textures, starting a download the first time get is
 * asked for a URL and returning null until that texture is ready. Downloads come from
 * ExperienceList.download. The completion is handed to mc.execute, so decoding into a NativeImage,
 * registering the texture and updating LOADED all happen on the client thread. PENDING keeps a URL
 * from being fetched twice. A URL whose download or decode fails stays in PENDING, so later calls
 * return null for it without trying again.
 */
package fr.lorvezo.mod.client.menu;

import com.mojang.blaze3d.platform.NativeImage;

import fr.lorvezo.mod.JanusMod;
import fr.lorvezo.mod.JanusProtocol;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

/** Téléchargement et décodage en arrière-plan des logos des expériences. */
final class ExperienceIcons {

    private ExperienceIcons() {}

    record Icon(Identifier id, int width, int height) {}

    private static final Map<String, Icon> LOADED = new HashMap<>();
    private static final Set<String> PENDING = new HashSet<>();
    private static int next;

    /** Renvoie l'icône si elle est déjà chargée, sinon la lance et renvoie {@code null}. */
    static Icon get(String url) {
        if (url == null || url.isBlank()) return null;

        Icon cached = LOADED.get(url);
        if (cached != null) return cached;
        // Set.add returns false when the URL is already in flight, so a caller that polls every
        // frame still starts only one download.
        if (!PENDING.add(url)) return null;

        Minecraft mc = Minecraft.getInstance();
        ExperienceList.download(url).whenComplete((bytes, err) -> mc.execute(() -> {
            if (err != null) {
                JanusMod.LOGGER.warn("Image d'expérience {} indisponible ({})", url, err.toString());
                return;
            }
            try {
                java.nio.ByteBuffer buf = java.nio.ByteBuffer.allocateDirect(bytes.length);
                // flip moves the position back to 0 after put, so read sees the image bytes from
                // the start.
                buf.put(bytes).flip();
                NativeImage image = NativeImage.read(buf);

                // next gives every texture its own id, for example experience/0 and then
                // experience/1, whatever the URL is.
                Identifier id = JanusProtocol.id("experience/" + (next++));
                mc.getTextureManager().register(id, new DynamicTexture(() -> "janus experience " + url, image));
                LOADED.put(url, new Icon(id, image.getWidth(), image.getHeight()));
            } catch (Exception e) {
                JanusMod.LOGGER.warn("Image d'expérience {} illisible ({})", url, e.toString());
            }
        }));
        return null;
    }
}

/*
 * Overwrites one sprite's region directly inside an atlas's GPU texture with PNG bytes, so every
 * model that samples that sprite shows the new pixels. upload is the entry point: it resolves the
 * sprite and the live GPU texture through atlas and gpuTexture, and derives the sprite's border
 * padding from its UV coordinates. It then decodes the PNG and enlarges it with replicated borders
 * through pad. It writes the result at level 0 and at each further mip level, each one produced by
 * halve from the level before. Every refusal or failure logs with the caller's label and returns
 * null instead of throwing.
 */
package fr.lorvezo.mod.client.texture;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.CommandEncoder;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTexture;

import fr.lorvezo.mod.JanusMod;

import java.io.IOException;
import java.nio.ByteBuffer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.MissingTextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;

/**
 * Injection AU NIVEAU DE L'ATLAS DU GPU : on remplace les pixels d'un sprite directement dans la
 * TEXTURE de l'atlas. Tout rendu qui utilise ce sprite (modeles d'items, blockstates) est ainsi
 * couvert, sans rien connaitre de leur JSON.
 */
public final class AtlasPatcher {
    private AtlasPatcher() {
    }

    /** L'atlas demande, ou null si indisponible. */
    public static TextureAtlas atlas(Identifier atlasId) {
        // Any RuntimeException from the lookup, such as an unknown atlas id, becomes null, which
        // upload accepts as a plain "not applicable" case.
        try {
            return Minecraft.getInstance().getAtlasManager().getAtlasOrThrow(atlasId);
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    /**
     * La texture GPU de l'atlas, ou null si elle n'est pas encore chargee. Lue a chaque appel
     * (jamais mise en cache).
     */
    public static GpuTexture gpuTexture(TextureAtlas atlas) {
        // An atlas without a texture yet throws IllegalStateException here, and the null returned
        // instead lets upload give up quietly and be called again later.
        try {
            return atlas.getTexture();
        } catch (IllegalStateException ignored) {
            return null;
        }
    }

    /**
     * Remplace toute la zone (carre [size+2p]) du sprite dans l'atlas par la texture serveur,
     * jusqu'a la derniere mip presente (chaque niveau reduit du precedent, en alpha pondere).
     * Renvoie la texture ecrite, ou null si non appliquable.
     */
    public static GpuTexture upload(TextureAtlas atlas, Identifier spriteId, byte[] png, int size, String label) {
        // Empty bytes or a missing atlas end before any sprite lookup.
        if (png.length == 0 || atlas == null) {
            return null;
        }
        TextureAtlasSprite sprite = atlas.getSprite(spriteId);
        // An id the atlas does not know can resolve to the missing-texture sprite, so that case is
        // refused like a null sprite and the placeholder's pixels are never overwritten.
        if (sprite == null || sprite.contents().name().equals(MissingTextureAtlasSprite.getLocation())) {
            JanusMod.LOGGER.warn("{} : sprite {} absent de l'atlas", label, spriteId);
            return null;
        }
        GpuTexture gpu = gpuTexture(atlas);
        if (gpu == null) {
            return null; // atlas non encore construit
        }
        // Padding du sprite dans l'atlas (0 si non remplie, > 0 si remplie), deduit de ses UV.
        int atlasWidth = gpu.getWidth(0);
        int atlasHeight = gpu.getHeight(0);
        // Padding is the gap between the UV start and the recorded x: a sprite at x=34 whose u0 is
        // 36/256 in a 256-wide atlas gives 36-34 = 2, so a 16-pixel sprite occupies a 20x20
        // square.
        int padding = Math.round(sprite.getU0() * atlasWidth) - sprite.getX();
        int paddedSize = size + padding * 2;
        // The write assumes a square sprite of exactly size pixels with equal padding on both
        // axes; any other shape would spill onto neighbouring sprites, so it is refused.
        if (padding < 0 || Math.round(sprite.getV0() * atlasHeight) - sprite.getY() != padding
                || sprite.contents().width() != size || sprite.contents().height() != size) {
            JanusMod.LOGGER.warn("{} : sprite {} inattendu (padding {}, {}x{})", label, spriteId,
                    padding, sprite.contents().width(), sprite.contents().height());
            return null;
        }
        // source is closed by try-with-resources, level0 by the inner finally, and each
        // intermediate mip by the loop as soon as the next one replaces it.
        try (NativeImage source = decode(png, label)) {
            if (source == null) {
                return null;
            }
            NativeImage level0 = pad(source, size, padding);
            try {
                CommandEncoder encoder = RenderSystem.getDevice().createCommandEncoder();
                int levels = gpu.getMipLevels();
                NativeImage current = level0;
                // Each level shrinks the square and its position by a shift: with paddedSize 20 at
                // x=34, levels 0..4 write 20, 10, 5, 2 and 1 pixels at x 34, 17, 8, 4 and 2, and
                // level 5 would be 0 wide, so the loop stops.
                for (int level = 0; level < levels && (paddedSize >> level) >= 1; level++) {
                    // On ecrit la zone (sprite + liseres) au niveau demande.
                    encoder.writeToTexture(gpu, current, level, 0,
                            sprite.getX() >> level, sprite.getY() >> level,
                            paddedSize >> level, paddedSize >> level, 0, 0);
                    // Niveau suivant depuis CE niveau (et non depuis le 0).
                    if (paddedSize >> (level + 1) < 1 || level + 1 >= levels) {
                        break;
                    }
                    // Halving the previous level rather than level 0 keeps each image exactly the
                    // size written next: 20, 10, 5, 2, 1.
                    NativeImage next = halve(current);
                    if (current != level0) {
                        current.close();
                    }
                    current = next;
                }
                // The last derived level is still open when the loop exits; level0 is left to the
                // finally.
                if (current != level0) {
                    current.close();
                }
                return gpu;
            } finally {
                level0.close();
            }
        } catch (RuntimeException e) {
            JanusMod.LOGGER.warn("{} : texture non appliquee", label, e);
            return null;
        }
    }

    private static NativeImage decode(byte[] png, String label) {
        try {
            // The bytes are copied into a direct buffer and flipped so reading starts at position
            // 0 and stops after the last PNG byte.
            ByteBuffer buffer = ByteBuffer.allocateDirect(png.length);
            buffer.put(png).flip();
            return NativeImage.read(buffer);
        } catch (IOException | RuntimeException e) {
            // Unreadable data yields null, which upload turns into a null return after this
            // warning.
            JanusMod.LOGGER.warn("{} : texture illisible ({})", label, e.toString());
            return null;
        }
    }

    /** Ecrit la texture dans une image (content + liseres repliques) de taille (size + 2*padding). */
    private static NativeImage pad(NativeImage source, int size, int padding) {
        int total = size + padding * 2;
        NativeImage out = new NativeImage(total, total, false);
        for (int y = 0; y < total; y++) {
            // Output coordinates outside the content are clamped to the nearest edge row or
            // column, which replicates the border into the padding, then scaled to the source's
            // real size: with size 16 and a 32x32 PNG, output x = padding+5 reads source x =
            // 5*32/16 = 10, a nearest-neighbour resample.
            int sy = Math.max(0, Math.min(size - 1, y - padding)) * source.getHeight() / size;
            for (int x = 0; x < total; x++) {
                int sx = Math.max(0, Math.min(size - 1, x - padding)) * source.getWidth() / size;
                out.setPixel(x, y, source.getPixel(sx, sy));
            }
        }
        return out;
    }

    /** Reduction x2 PONDEREE par l'alpha. */
    private static NativeImage halve(NativeImage image) {
        // Odd sizes round down and never go below 1, so 5 becomes 2 and 1 stays 1.
        int w = Math.max(1, image.getWidth() / 2);
        int h = Math.max(1, image.getHeight() / 2);
        NativeImage out = new NativeImage(w, h, false);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int a = 0;
                int r = 0;
                int g = 0;
                int b = 0;
                int n = 0;
                for (int dy = 0; dy < 2; dy++) {
                    for (int dx = 0; dx < 2; dx++) {
                        // Clamping repeats the last row or column when a side is 1 pixel, so each
                        // output pixel always reads four samples.
                        int px = Math.min(image.getWidth() - 1, x * 2 + dx);
                        int py = Math.min(image.getHeight() - 1, y * 2 + dy);
                        int c = image.getPixel(px, py);
                        int alpha = ARGB.alpha(c);
                        // Alpha is averaged over all four samples while colour is averaged only
                        // over visible ones, so transparent texels do not darken edges: two opaque
                        // red (255) and two transparent pixels give alpha 510/4 = 127 and red 255.
                        a += alpha;
                        if (alpha > 0) {
                            r += ARGB.red(c);
                            g += ARGB.green(c);
                            b += ARGB.blue(c);
                            n++;
                        }
                    }
                }
                // Four fully transparent samples give 0.
                out.setPixel(x, y, n == 0 ? 0 : ARGB.color(a / 4, r / n, g / n, b / n));
            }
        }
        return out;
    }
}

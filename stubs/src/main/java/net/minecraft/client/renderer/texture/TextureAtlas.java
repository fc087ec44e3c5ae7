/* Stand-in for the game's texture atlas (written from the mod's calls): sprites stitched into one mipmapped GPU texture. */
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTexture;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.Identifier;

public class TextureAtlas extends AbstractTexture {
    /**
     * The level count is fixed at five here, where the game takes it from the mipmap option.
     */
    public static final int MIP_LEVELS = 5;
    private final Identifier location;
    private Map<Identifier, TextureAtlasSprite> sprites = Map.of();
    private TextureAtlasSprite missing;

    public TextureAtlas(Identifier location) { this.location = location; }

    public Identifier location() { return location; }

    /** Stitches the sprites (plus the missing sprite) row by row, tallest first, into a new GPU texture. */
    public void upload(List<SpriteContents> contents) {
        List<SpriteContents> all = new ArrayList<>(contents);
        all.removeIf(c -> c.name().equals(MissingTextureAtlasSprite.getLocation()));
        all.add(MissingTextureAtlasSprite.create());
        all.sort(Comparator.comparingInt(SpriteContents::height).reversed()
                .thenComparing(Comparator.comparingInt(SpriteContents::width).reversed())
                .thenComparing(SpriteContents::name));
        long area = 0;
        int widest = 1;
        for (SpriteContents c : all) { area += (long) c.width() * c.height(); widest = Math.max(widest, c.width()); }
        int width = Math.max(pow2((int) Math.ceil(Math.sqrt(area))), pow2(widest));
        int[][] places = new int[all.size()][];
        int x = 0, y = 0, rowHeight = 0;
        for (int i = 0; i < all.size(); i++) {
            SpriteContents c = all.get(i);
            // Sprites fill rows left to right here, unlike the game's stitcher, which grows the
            // atlas by splitting free slots.
            if (x + c.width() > width) { x = 0; y += rowHeight; rowHeight = 0; }
            places[i] = new int[]{x, y};
            x += c.width();
            rowHeight = Math.max(rowHeight, c.height());
        }
        int height = pow2(y + rowHeight);
        GpuTexture gpu = RenderSystem.getDevice().createTexture(location.toString(), width, height, MIP_LEVELS);
        Map<Identifier, TextureAtlasSprite> placed = new LinkedHashMap<>();
        for (int i = 0; i < all.size(); i++) {
            SpriteContents c = all.get(i);
            TextureAtlasSprite sprite = new TextureAtlasSprite(location, c, width, height, places[i][0], places[i][1]);
            c.image().copyRect(gpu.level(0), 0, 0, sprite.getX(), sprite.getY(), c.width(), c.height());
            placed.put(c.name(), sprite);
        }
        // Each smaller level takes every second pixel of the level above here, where the game
        // builds mip levels per sprite by blending blocks of 2x2 pixels.
        for (int level = 1; level < MIP_LEVELS; level++) downsample(gpu.level(level - 1), gpu.level(level));
        close();
        this.texture = gpu;
        this.sprites = placed;
        this.missing = placed.get(MissingTextureAtlasSprite.getLocation());
    }

    private static int pow2(int n) { int p = 1; while (p < n) p <<= 1; return p; }

    private static void downsample(NativeImage from, NativeImage to) {
        for (int y = 0; y < to.getHeight(); y++)
            for (int x = 0; x < to.getWidth(); x++)
                to.setPixel(x, y, from.getPixel(Math.min(from.getWidth() - 1, x * 2), Math.min(from.getHeight() - 1, y * 2)));
    }

    /** The sprite of that id, or the missing sprite. */
    public TextureAtlasSprite getSprite(Identifier id) {
        TextureAtlasSprite sprite = sprites.get(id);
        return sprite != null ? sprite : missing;
    }

    /** Lists the sprites written over since stitching, with their average colour. */
    @Override protected void describe(List<String> out) {
        out.add("  " + sprites.size() + " sprites");
        if (texture == null) return;
        NativeImage pixels = texture.level(0);
        for (TextureAtlasSprite s : sprites.values()) {
            int w = s.contents().width(), h = s.contents().height();
            boolean written = false;
            for (int[] r : texture.writes())
                written |= r[0] < s.getX() + w && s.getX() < r[0] + r[2] && r[1] < s.getY() + h && s.getY() < r[1] + r[3];
            if (!written) continue;
            long a = 0, red = 0, g = 0, b = 0;
            for (int j = 0; j < h; j++) for (int i = 0; i < w; i++) {
                int c = pixels.getPixel(s.getX() + i, s.getY() + j);
                a += c >>> 24; red += c >> 16 & 255; g += c >> 8 & 255; b += c & 255;
            }
            int n = w * h;
            out.add(String.format("  patched %s %dx%d at %d,%d avg #%02X%02X%02X%02X", s.contents().name(), w, h,
                    s.getX(), s.getY(), a / n, red / n, g / n, b / n));
        }
    }

    @Override public void close() {
        super.close();
        for (TextureAtlasSprite s : sprites.values()) s.contents().image().close();
        sprites = Map.of();
    }
}

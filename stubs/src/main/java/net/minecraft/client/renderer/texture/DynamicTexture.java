/* Stand-in for the game's texture built from an in-memory image (written from the mod's calls). */
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import java.util.function.Supplier;

public class DynamicTexture extends AbstractTexture {
    private NativeImage pixels;
    private final Supplier<String> label;

    public DynamicTexture(Supplier<String> label, NativeImage image) {
        this.label = label;
        this.pixels = image;
        this.texture = RenderSystem.getDevice().createTexture(label.get(), image.getWidth(), image.getHeight(), 1);
        upload();
    }

    public DynamicTexture(Supplier<String> label, int width, int height, boolean clear) {
        this(label, new NativeImage(width, height, clear));
    }

    /** Sends the image's pixels to the GPU texture. */
    public void upload() {
        if (pixels != null && texture != null)
            RenderSystem.getDevice().createCommandEncoder().writeToTexture(texture, pixels, 0, 0, 0, 0,
                    pixels.getWidth(), pixels.getHeight(), 0, 0);
        if (texture != null) texture.writes().clear();
    }

    public NativeImage getPixels() { return pixels; }

    public String label() { return label.get(); }

    @Override public void close() {
        if (pixels != null) pixels.close();
        pixels = null;
        super.close();
    }
}

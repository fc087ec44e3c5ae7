/* Stand-in for the game's CPU-side image (written from the mod's calls): PNG decoded with ImageIO, ARGB pixels kept. */
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.imageio.ImageIO;

public final class NativeImage implements AutoCloseable {
    private final int width, height;
    private int[] pixels;

    /**
     * The clear flag is ignored here, since a Java array always starts zeroed, whereas the game's
     * image allocates uncleared native memory when clear is false.
     */
    public NativeImage(int width, int height, boolean clear) {
        if (width <= 0 || height <= 0) throw new IllegalArgumentException("Invalid image size " + width + "x" + height);
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    /** Reads PNG bytes from the buffer's position to its limit. */
    public static NativeImage read(ByteBuffer buffer) throws IOException {
        byte[] bytes = new byte[buffer.remaining()];
        buffer.duplicate().get(bytes);
        return read(new ByteArrayInputStream(bytes));
    }

    public static NativeImage read(InputStream in) throws IOException {
        BufferedImage img = ImageIO.read(in);
        if (img == null) throw new IOException("Could not load image: not a PNG");
        NativeImage out = new NativeImage(img.getWidth(), img.getHeight(), false);
        img.getRGB(0, 0, out.width, out.height, out.pixels, 0, out.width);
        return out;
    }

    public int getWidth() { return width; }
    public int getHeight() { return height; }

    private int index(int x, int y) {
        if (pixels == null) throw new IllegalStateException("Image is not allocated.");
        if (x < 0 || y < 0 || x >= width || y >= height)
            throw new IllegalArgumentException("(" + x + ", " + y + ") outside of image bounds (" + width + ", " + height + ")");
        return y * width + x;
    }

    /** Pixel as ARGB. */
    public int getPixel(int x, int y) { return pixels[index(x, y)]; }
    public void setPixel(int x, int y, int argb) { pixels[index(x, y)] = argb; }

    public void fillRect(int x, int y, int w, int h, int argb) {
        for (int j = y; j < y + h; j++) for (int i = x; i < x + w; i++) setPixel(i, j, argb);
    }

    /** Copies a w x h block of this image to dest at (dx, dy). */
    public void copyRect(NativeImage dest, int sx, int sy, int dx, int dy, int w, int h) {
        for (int j = 0; j < h; j++) for (int i = 0; i < w; i++) dest.setPixel(dx + i, dy + j, getPixel(sx + i, sy + j));
    }

    public int[] getPixels() { index(0, 0); return pixels.clone(); }

    public void writeToFile(Path path) throws IOException {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        img.setRGB(0, 0, width, height, pixels, 0, width);
        if (path.getParent() != null) Files.createDirectories(path.getParent());
        if (!ImageIO.write(img, "png", path.toFile())) throw new IOException("No PNG writer");
    }

    public boolean isClosed() { return pixels == null; }

    @Override public void close() { pixels = null; }
}

/* Stand-in for the game's GPU texture (written from the mod's calls): mip levels kept as CPU images, writes recorded. */
package com.mojang.blaze3d.textures;

import com.mojang.blaze3d.platform.NativeImage;
import java.util.ArrayList;
import java.util.List;

public class GpuTexture implements AutoCloseable {
    private final NativeImage[] levels;
    /** Level-0 rectangles written through a command encoder: {x, y, w, h}. */
    private final List<int[]> writes = new ArrayList<>();
    private boolean closed;

    public GpuTexture(String label, int width, int height, int mipLevels) {
        this.levels = new NativeImage[Math.max(1, mipLevels)];
        for (int i = 0; i < levels.length; i++)
            levels[i] = new NativeImage(Math.max(1, width >> i), Math.max(1, height >> i), true);
    }

    public int getWidth(int mipLevel) { return levels[mipLevel].getWidth(); }
    public int getHeight(int mipLevel) { return levels[mipLevel].getHeight(); }
    public int getMipLevels() { return levels.length; }
    /** The pixels of one level. */
    public NativeImage level(int mipLevel) { return levels[mipLevel]; }
    public List<int[]> writes() { return writes; }
    public boolean isClosed() { return closed; }

    @Override public void close() {
        if (closed) return;
        closed = true;
        for (NativeImage level : levels) level.close();
    }
}

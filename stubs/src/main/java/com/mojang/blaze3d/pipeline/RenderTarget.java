/* Stand-in for the game's render target (written from the mod's calls): a colour texture of the frame size, nothing drawn into it. */
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.textures.GpuTexture;

public class RenderTarget {
    public final int width, height;
    private final GpuTexture colorTexture;

    public RenderTarget(int width, int height) {
        this.width = width;
        this.height = height;
        this.colorTexture = new GpuTexture("Main / Color", width, height, 1);
        colorTexture.level(0).fillRect(0, 0, width, height, 0xFF000000);
    }

    public GpuTexture getColorTexture() { return colorTexture; }
}

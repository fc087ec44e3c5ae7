/* Stand-in for the game's GPU device (written from the mod's calls): hands out command encoders and textures. */
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.textures.GpuTexture;

public final class GpuDevice {
    public CommandEncoder createCommandEncoder() { return new CommandEncoder(); }

    public GpuTexture createTexture(String label, int width, int height, int mipLevels) {
        return new GpuTexture(label, width, height, mipLevels);
    }
}

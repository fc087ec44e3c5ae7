/* Stand-in for the game's GPU command encoder (written from the mod's calls): texture writes copy pixels at once. */
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.textures.GpuTexture;

public final class CommandEncoder {
    /** Copies a width x height block of image (from srcX, srcY) into the texture's mip level at (destX, destY). */
    public void writeToTexture(GpuTexture texture, NativeImage image, int mipLevel, int depthOrLayer,
                               int destX, int destY, int width, int height, int srcX, int srcY) {
        if (texture.isClosed()) throw new IllegalStateException("Destination texture is closed");
        NativeImage target = texture.level(mipLevel);
        if (destX < 0 || destY < 0 || destX + width > target.getWidth() || destY + height > target.getHeight())
            throw new IllegalArgumentException("Copy would overrun the texture level " + mipLevel);
        image.copyRect(target, srcX, srcY, destX, destY, width, height);
        if (mipLevel == 0) texture.writes().add(new int[]{destX, destY, width, height});
    }
}

/* Stand-in for the game's texture base class (written from the mod's calls): owns one GPU texture. */
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.textures.GpuTexture;

public abstract class AbstractTexture implements AutoCloseable {
    protected GpuTexture texture;

    public GpuTexture getTexture() {
        if (texture == null) throw new IllegalStateException("Texture does not exist, can't get it before something initializes it");
        return texture;
    }

    /** Extra lines for the console's texture listing. */
    protected void describe(java.util.List<String> out) {}

    @Override public void close() {
        if (texture != null) texture.close();
        texture = null;
    }
}

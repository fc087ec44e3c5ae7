/* Stand-in for the game's sprite contents (written from the mod's calls): a sprite's name and image. */
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;
import net.minecraft.resources.Identifier;

public final class SpriteContents {
    private final Identifier name;
    private final NativeImage image;

    public SpriteContents(Identifier name, NativeImage image) { this.name = name; this.image = image; }

    public Identifier name() { return name; }
    public int width() { return image.getWidth(); }
    public int height() { return image.getHeight(); }
    public NativeImage image() { return image; }
}

/* Stand-in for the game's missing-texture sprite (written from the mod's calls): its id and a blank placeholder image. */
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;
import net.minecraft.resources.Identifier;

public final class MissingTextureAtlasSprite {
    private static final Identifier LOCATION = Identifier.withDefaultNamespace("missingno");

    private MissingTextureAtlasSprite() {}

    public static Identifier getLocation() { return LOCATION; }

    /** The placeholder's contents: missing art is blank. */
    public static SpriteContents create() { return new SpriteContents(LOCATION, new NativeImage(16, 16, true)); }
}

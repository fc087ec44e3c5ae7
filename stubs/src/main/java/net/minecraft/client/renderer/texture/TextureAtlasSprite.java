/* Stand-in for the game's sprite placed in an atlas (written from the mod's calls): position and UVs. */
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

public class TextureAtlasSprite {
    private final Identifier atlasLocation;
    private final SpriteContents contents;
    private final int x, y;
    private final float u0, v0;

    public TextureAtlasSprite(Identifier atlasLocation, SpriteContents contents, int atlasWidth, int atlasHeight, int x, int y) {
        this.atlasLocation = atlasLocation;
        this.contents = contents;
        this.x = x;
        this.y = y;
        this.u0 = (float) x / atlasWidth;
        this.v0 = (float) y / atlasHeight;
    }

    public SpriteContents contents() { return contents; }
    public Identifier atlasLocation() { return atlasLocation; }
    public int getX() { return x; }
    public int getY() { return y; }
    public float getU0() { return u0; }
    public float getV0() { return v0; }
    /**
     * Gives only the sprite's name and atlas position, while the game's sprite also lists its UV
     * bounds.
     */
    @Override public String toString() { return "TextureAtlasSprite{name='" + contents.name() + "', x=" + x + ", y=" + y + "}"; }
}

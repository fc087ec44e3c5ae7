/* Stand-in for the game's block sound sets (written from the mod's calls). */
package net.minecraft.world.level.block;

public final class SoundType {
    public static final SoundType STONE = new SoundType("stone", 1.0f, 1.0f);

    private final String name;

    public SoundType(String name, float volume, float pitch) {
        this.name = name;
    }

    @Override public String toString() { return name; }
}

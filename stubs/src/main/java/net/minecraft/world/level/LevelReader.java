/* Stand-in for the game's read access to a loaded world (written from the mod's calls). */
package net.minecraft.world.level;

public interface LevelReader extends BlockGetter {
}

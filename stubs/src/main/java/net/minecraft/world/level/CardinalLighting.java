/* Stand-in for the game's per-face shading of a world (written from the mod's calls). */
package net.minecraft.world.level;

public record CardinalLighting(float down, float up, float north, float south, float west, float east) {
}

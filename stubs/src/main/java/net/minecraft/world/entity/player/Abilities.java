/* Stand-in for the game's player abilities (written from the mod's calls). */
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean flying;
    public boolean mayfly;
    public boolean instabuild;
}

/* Stand-in for the game's entity render state (written from the mod's calls): what a frame draws of an entity. */
package net.minecraft.client.renderer.entity.state;

public class EntityRenderState {
    public double x, y, z;
    public float ageInTicks;
    public boolean isInvisible;
}

/* Stand-in for the game's world renderer (written from the mod's calls): counts full rebuilds of the chunk meshes. */
package net.minecraft.client.renderer;

import net.minecraft.client.Minecraft;

public class LevelRenderer {
    private final Minecraft minecraft;
    private int rebuilds;

    public LevelRenderer(Minecraft minecraft) { this.minecraft = minecraft; }

    /** Throws away every built chunk so that all are built again. */
    public void allChanged() { rebuilds++; }
}

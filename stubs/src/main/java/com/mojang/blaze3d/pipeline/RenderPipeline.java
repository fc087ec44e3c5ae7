/* Stand-in for the game's render pipeline description (written from the mod's calls): a named token passed to draws. */
package com.mojang.blaze3d.pipeline;

import net.minecraft.resources.Identifier;

public final class RenderPipeline {
    private final Identifier location;

    public RenderPipeline(Identifier location) { this.location = location; }

    public Identifier getLocation() { return location; }
    @Override public String toString() { return location.toString(); }
}

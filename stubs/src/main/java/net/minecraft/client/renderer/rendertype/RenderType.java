/* Stand-in for the game's render type (written from the mod's calls): a named draw setup with its texture. */
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public record RenderType(String name, Identifier texture) {
    @Override public String toString() { return name + "[" + texture + "]"; }
}

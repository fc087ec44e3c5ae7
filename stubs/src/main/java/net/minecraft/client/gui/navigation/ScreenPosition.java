/* Stand-in for the game's screen position record (written from the mod's calls). */
package net.minecraft.client.gui.navigation;

public record ScreenPosition(int x, int y) {
}

/* Stand-in for the game's window (written from the mod's calls): a fixed framebuffer size and GUI scale. */
package com.mojang.blaze3d.platform;

public final class Window {
    private final int width, height;
    private int guiScale = 2;

    public Window(int width, int height) { this.width = width; this.height = height; }

    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public int getGuiScaledWidth() { return (int) Math.ceil(width / (double) guiScale); }
    public int getGuiScaledHeight() { return (int) Math.ceil(height / (double) guiScale); }
}

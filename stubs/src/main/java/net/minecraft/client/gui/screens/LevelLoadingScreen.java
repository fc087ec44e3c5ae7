/* Stand-in for the game's world loading screen (written from the mod's calls). */
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class LevelLoadingScreen extends MessageScreen {
    public LevelLoadingScreen() {
        super(Component.literal("Loading terrain..."));
    }

    @Override
    public boolean shouldCloseOnEsc() { return false; }

    @Override
    public boolean isPauseScreen() { return false; }
}

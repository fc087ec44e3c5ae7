/* Stand-in for the game's server list screen (written from the mod's calls). */
package net.minecraft.client.gui.screens.multiplayer;

import net.minecraft.client.gui.screens.MessageScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class JoinMultiplayerScreen extends MessageScreen {
    private final Screen parent;

    public JoinMultiplayerScreen(Screen parent) {
        super(Component.literal("Play Multiplayer"));
        this.parent = parent;
    }

    @Override
    public void onClose() { minecraft.setScreen(parent); }
}

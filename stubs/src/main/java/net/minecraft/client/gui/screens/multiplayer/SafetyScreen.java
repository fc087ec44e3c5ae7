/* Stand-in for the game's multiplayer warning screen (written from the mod's calls). */
package net.minecraft.client.gui.screens.multiplayer;

import net.minecraft.client.gui.screens.MessageScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class SafetyScreen extends MessageScreen {
    private final Screen parent;

    public SafetyScreen(Screen parent) {
        super(Component.literal("Multiplayer Warning"));
        this.parent = parent;
    }

    @Override
    public void onClose() { minecraft.setScreen(parent); }
}

/* Stand-in for the game's world list screen (written from the mod's calls). */
package net.minecraft.client.gui.screens.worldselection;

import net.minecraft.client.gui.screens.MessageScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class SelectWorldScreen extends MessageScreen {
    private final Screen parent;

    public SelectWorldScreen(Screen parent) {
        super(Component.literal("Select World"));
        this.parent = parent;
    }

    @Override
    public void onClose() { minecraft.setScreen(parent); }
}

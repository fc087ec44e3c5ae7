/* Stand-in for the game's plain message screen (written from the mod's calls). */
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class GenericMessageScreen extends MessageScreen {
    public GenericMessageScreen(Component title) {
        super(title);
    }

    @Override
    public boolean shouldCloseOnEsc() { return false; }
}

/* Stand-in for the game's options screen (written from the mod's calls). */
package net.minecraft.client.gui.screens.options;

import net.minecraft.client.Options;
import net.minecraft.client.gui.screens.MessageScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class OptionsScreen extends MessageScreen {
    private final Screen parent;

    /**
     * Ignores options and inGame; the game's screen shows settings.
     */
    public OptionsScreen(Screen parent, Options options, boolean inGame) {
        super(Component.literal("Options"));
        this.parent = parent;
    }

    @Override
    public void onClose() { minecraft.setScreen(parent); }
}

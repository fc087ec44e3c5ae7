/* Stand-in for the game's language screen (written from the mod's calls). */
package net.minecraft.client.gui.screens.options;

import net.minecraft.client.Options;
import net.minecraft.client.gui.screens.MessageScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.network.chat.Component;

public class LanguageSelectScreen extends MessageScreen {
    private final Screen parent;

    /**
     * Ignores options and languageManager; the game's screen lists selectable languages.
     */
    public LanguageSelectScreen(Screen parent, Options options, LanguageManager languageManager) {
        super(Component.literal("Language..."));
        this.parent = parent;
    }

    @Override
    public void onClose() { minecraft.setScreen(parent); }
}

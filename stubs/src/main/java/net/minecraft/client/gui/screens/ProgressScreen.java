/* Stand-in for the game's progress screen (written from the mod's calls). */
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class ProgressScreen extends MessageScreen {
    private final boolean clearScreenAfterStop;

    public ProgressScreen(boolean clearScreenAfterStop) {
        super(Component.literal("Loading"));
        this.clearScreenAfterStop = clearScreenAfterStop;
    }

    public void stop() {
        if (clearScreenAfterStop) minecraft.setScreen(null);
    }

    @Override
    public boolean shouldCloseOnEsc() { return false; }
}

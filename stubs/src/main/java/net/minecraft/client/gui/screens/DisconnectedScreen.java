/* Stand-in for the game's "connection lost" screen (written from the mod's calls). */
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/**
 * Esc closes this stub through the inherited shouldCloseOnEsc; the game's disconnected screen
 * ignores Esc.
 */
public class DisconnectedScreen extends MessageScreen {
    private final Screen parent;

    public DisconnectedScreen(Screen parent, Component title, Component reason) {
        super(title);
        this.parent = parent;
        lines.add(reason);
    }

    @Override
    protected void init() {
        addRenderableWidget(Button.builder(Component.literal("Back to title screen"), b -> onClose())
                .bounds(width / 2 - 100, height / 2 + 20, 200, 20).build());
    }

    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }
}

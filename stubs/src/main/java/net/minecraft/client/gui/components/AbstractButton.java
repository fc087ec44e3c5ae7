/* Stand-in for the game's pressable button base (written from the mod's calls). */
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public abstract class AbstractButton extends AbstractWidget {
    protected AbstractButton(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public abstract void onPress(InputWithModifiers input);

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        onPress(event);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!isActive() || !isFocused() || !event.isSelection()) return false;
        onPress(event);
        return true;
    }

    @Override
    protected final void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        extractContents(graphics, mouseX, mouseY, partialTick);
    }

    /** The button's drawing: its sprite, then its message. */
    protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        String state = !active ? "button_disabled" : isHoveredOrFocused() ? "button_highlighted" : "button";
        graphics.blitSprite(null, Identifier.fromNamespaceAndPath("minecraft", "widget/" + state), getX(), getY(), getWidth(), getHeight());
        // The message is centred but never clipped; the game scrolls a message wider than the
        // button inside it.
        extractCenteredMessage(graphics, active ? 0xFFFFFFFF : 0xFFA0A0A0);
    }
}

/* Stand-in for the game's checkbox and its builder (written from the mod's calls). */
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.network.chat.Component;

public class Checkbox extends AbstractButton {
    private static final int BOX = 17;
    private boolean selected;
    private final OnValueChange onValueChange;
    private final Font font;

    Checkbox(int x, int y, int width, Component message, Font font, boolean selected, OnValueChange onValueChange) {
        super(x, y, width, BOX, message);
        this.font = font;
        this.selected = selected;
        this.onValueChange = onValueChange;
    }

    public static Builder builder(Component message, Font font) {
        return new Builder(message, font);
    }

    public boolean selected() { return selected; }

    @Override
    public void onPress(InputWithModifiers input) {
        selected = !selected;
        if (onValueChange != null) onValueChange.onValueChange(this, selected);
    }

    @Override
    protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // An outline, with an x when selected, stands for the checkbox sprites the game draws.
        graphics.outline(getX(), getY(), BOX, BOX, isHoveredOrFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        if (selected) graphics.text(font, "x", getX() + 6, getY() + 4, 0xFFFFFFFF, false);
        graphics.text(font, getMessage(), getX() + BOX + 4, getY() + (BOX - 8) / 2, 0xFFE0E0E0, true);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        defaultButtonNarrationText(output);
    }

    public interface OnValueChange {
        void onValueChange(Checkbox checkbox, boolean value);
    }

    public static class Builder {
        private final Component message;
        private final Font font;
        private int x, y, maxWidth = Integer.MAX_VALUE;
        private boolean selected;
        private OnValueChange onValueChange;

        Builder(Component message, Font font) {
            this.message = message;
            this.font = font;
        }

        public Builder pos(int x, int y) { this.x = x; this.y = y; return this; }
        public Builder selected(boolean selected) { this.selected = selected; return this; }
        public Builder maxWidth(int maxWidth) { this.maxWidth = maxWidth; return this; }
        public Builder onValueChange(OnValueChange onValueChange) { this.onValueChange = onValueChange; return this; }

        public Checkbox build() {
            int width = Math.min(maxWidth, BOX + 4 + font.width(message));
            return new Checkbox(x, y, width, message, font, selected, onValueChange);
        }
    }
}

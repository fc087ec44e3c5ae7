/* Stand-in for the game's text field (written from the mod's calls): value, cursor, hint,
   responder; typing through charTyped, editing keys through keyPressed. */
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int cursor;
    private int maxLength = 32;
    private boolean bordered = true;
    private boolean editable = true;
    private int textColor = 0xFFE0E0E0;
    private Component hint;
    private Consumer<String> responder;

    public EditBox(Font font, int width, int height, Component message) {
        this(font, 0, 0, width, height, message);
    }

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() { return value; }

    public void setValue(String text) {
        String v = text.length() > maxLength ? text.substring(0, maxLength) : text;
        // Setting the same text only moves the cursor and calls no responder; the game's setValue
        // notifies the responder on every call.
        if (v.equals(value)) { cursor = v.length(); return; }
        value = v;
        cursor = v.length();
        changed();
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) setValue(value.substring(0, maxLength));
    }

    public void setHint(Component hint) { this.hint = hint; }
    public void setResponder(Consumer<String> responder) { this.responder = responder; }
    public void setBordered(boolean bordered) { this.bordered = bordered; }
    public void setTextColor(int color) { this.textColor = color; }

    /** True while the field takes the keyboard (visible, focused and editable). */
    public boolean canConsumeInput() { return visible && isFocused() && editable; }

    public void insertText(String text) {
        StringBuilder ok = new StringBuilder();
        for (char c : text.toCharArray()) if (c >= ' ' && c != 127 && c != '\u00A7') ok.append(c);
        int room = maxLength - value.length();
        if (room <= 0 || ok.length() == 0) return;
        String add = ok.length() > room ? ok.substring(0, room) : ok.toString();
        value = value.substring(0, cursor) + add + value.substring(cursor);
        cursor += add.length();
        changed();
    }

    private void changed() {
        if (responder != null) responder.accept(value);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (!canConsumeInput()) return false;
        insertText(event.codepointAsString());
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!canConsumeInput()) return false;
        // Only single-character deletes and cursor moves are handled; selection, word deletion and
        // copy or paste, which the game supports, return false or are ignored.
        switch (event.key()) {
            case GLFW.GLFW_KEY_BACKSPACE -> {
                if (cursor > 0) { value = value.substring(0, cursor - 1) + value.substring(cursor); cursor--; changed(); }
            }
            case GLFW.GLFW_KEY_DELETE -> {
                if (cursor < value.length()) { value = value.substring(0, cursor) + value.substring(cursor + 1); changed(); }
            }
            case GLFW.GLFW_KEY_LEFT -> cursor = Math.max(0, cursor - 1);
            case GLFW.GLFW_KEY_RIGHT -> cursor = Math.min(value.length(), cursor + 1);
            case GLFW.GLFW_KEY_HOME -> cursor = 0;
            case GLFW.GLFW_KEY_END -> cursor = value.length();
            default -> { return false; }
        }
        return true;
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        int rel = (int) event.x() - getX() - (bordered ? 4 : 0);
        // The cursor is placed by a fixed CHAR_WIDTH per character, not by measured glyph widths
        // as in the game.
        cursor = Math.max(0, Math.min(value.length(), rel / Font.CHAR_WIDTH));
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int tx = getX() + (bordered ? 4 : 0);
        int ty = getY() + (bordered ? (height - 8) / 2 : 0);
        if (bordered) {
            graphics.fill(getX(), getY(), getX() + width, getY() + height, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
            graphics.fill(getX() + 1, getY() + 1, getX() + width - 1, getY() + height - 1, 0xFF000000);
        }
        if (value.isEmpty() && hint != null && !isFocused()) {
            graphics.text(font, hint, tx, ty, 0xFF808080, true);
        } else {
            // Only the leading text that fits is drawn, with no horizontal scroll to keep the
            // cursor in view as the game does.
            graphics.text(font, font.plainSubstrByWidth(value, width - (bordered ? 8 : 0)), tx, ty,
                    editable ? textColor : 0xFF707070, true);
        }
        if (isFocused()) graphics.verticalLine(tx + font.width(value.substring(0, cursor)), ty - 2, ty + 9, 0xFFD0D0D0);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        output.add(Component.literal(getMessage().getString() + ": " + value));
    }
}

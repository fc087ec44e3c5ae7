/* Stand-in for the game's chat box (written from the mod's calls): its messages and its width; the
   messages are cut to getWidth() when added and again on rescaleChat, and drawn over a box that wide. */
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public class ChatComponent {
    private final List<String> messages = new ArrayList<>();
    private int width = 320;
    private int rescales;

    /** The messages cut to the chat's width, as the box shows them. */
    private final List<String> lines = new ArrayList<>();

    public void addMessage(Component message) {
        messages.add(message.getString());
        wrap(message.getString());
    }

    private void wrap(String message) {
        for (var line : net.minecraft.client.Minecraft.getInstance().font.split(Component.literal(message), getWidth()))
            lines.add(line.text());
    }

    public List<String> messages() { return messages; }

    /** Width of the chat box in GUI pixels. */
    public int getWidth() { return width; }

    public void setWidth(int width) { this.width = width; }

    /** Lays the messages out again (after a width or scale change). */
    public void rescaleChat() {
        rescales++;
        lines.clear();
        messages.forEach(this::wrap);
    }

    public int rescales() { return rescales; }

    public void extractRenderState(GuiGraphicsExtractor g, int guiHeight) {
        int y = guiHeight - 40;
        for (int i = lines.size() - 1; i >= 0 && i >= lines.size() - 10; i--, y -= 9) {
            g.fill(0, y - 1, getWidth() + 8, y + 8, 0x80000000);
            g.text(net.minecraft.client.Minecraft.getInstance().font, lines.get(i), 4, y, 0xFFFFFFFF, true);
        }
    }
}

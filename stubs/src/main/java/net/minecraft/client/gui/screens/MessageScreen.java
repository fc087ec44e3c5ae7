/* Helper of the stand-ins (not a game class): a screen that shows its title and lines of text,
   shared by the connect, disconnected, progress and loading screens. */
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public abstract class MessageScreen extends Screen {
    protected final List<Component> lines = new ArrayList<>();

    protected MessageScreen(Component title) {
        super(title);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int y = height / 2 - 30;
        graphics.centeredText(font, title, width / 2, y, 0xFFFFFFFF);
        for (Component line : lines) graphics.centeredText(font, line, width / 2, y += 12, 0xFFA0A0A0);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }
}

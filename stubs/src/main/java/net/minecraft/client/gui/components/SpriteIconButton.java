/* Stand-in for the game's icon button (written from the mod's calls): a button drawn as a sprite. */
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class SpriteIconButton extends Button {
    private final Identifier sprite;

    public SpriteIconButton(int width, int height, Component message, Identifier sprite, OnPress onPress) {
        super(0, 0, width, height, message, onPress);
        this.sprite = sprite;
    }

    @Override
    protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.blitSprite(null, sprite, getX(), getY(), getWidth(), getHeight());
    }
}

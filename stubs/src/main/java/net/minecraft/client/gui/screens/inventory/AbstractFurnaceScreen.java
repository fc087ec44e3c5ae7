/* Stand-in for the game's furnace-type screen base (written from the mod's calls): panel art, the
   lit flame and the burn arrow drawn from the menu's progress with the screen's sprites. */
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.navigation.ScreenPosition;
import net.minecraft.client.gui.screens.recipebook.RecipeBookComponent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractFurnaceMenu;

public abstract class AbstractFurnaceScreen<T extends AbstractFurnaceMenu> extends AbstractRecipeBookScreen<T> {
    private final Identifier texture;
    private final Identifier litProgressSprite;
    private final Identifier burnProgressSprite;

    protected AbstractFurnaceScreen(T menu, Inventory inventory, Component title, Identifier texture,
                                    Identifier litProgressSprite, Identifier burnProgressSprite) {
        super(menu, new RecipeBookComponent<>(menu), inventory, title);
        this.texture = texture;
        this.litProgressSprite = litProgressSprite;
        this.burnProgressSprite = burnProgressSprite;
    }

    @Override
    protected ScreenPosition getRecipeBookButtonPosition() {
        return new ScreenPosition(leftPos + 20, height / 2 - 49);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        // These blits pass null as the render pipeline, where the game's furnace screen passes its
        // textured GUI pipeline.
        graphics.blit(null, texture, leftPos, topPos, 0, 0, imageWidth, imageHeight, 256, 256);
        if (menu.isLit()) {
            int h = Mth.ceil(menu.getLitProgress() * 13.0F) + 1;
            graphics.blitSprite(null, litProgressSprite, 14, 14, 0, 14 - h, leftPos + 56, topPos + 36 + 14 - h, 14, h);
        }
        int w = Mth.ceil(menu.getBurnProgress() * 24.0F);
        if (w > 0) graphics.blitSprite(null, burnProgressSprite, 24, 16, 0, 0, leftPos + 79, topPos + 34, w, 16);
    }
}

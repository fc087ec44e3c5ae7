/* Stand-in for the game's player inventory screen (written from the mod's calls): keeps the mouse
   position for the player doll, which extractEntityInInventoryFollowsMouse records. */
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.navigation.ScreenPosition;
import net.minecraft.client.gui.screens.recipebook.RecipeBookComponent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.InventoryMenu;

public class InventoryScreen extends AbstractRecipeBookScreen<InventoryMenu> {
    private static final Identifier BACKGROUND = Identifier.fromNamespaceAndPath("minecraft", "textures/gui/container/inventory.png");
    private float xMouse;
    private float yMouse;

    public InventoryScreen(Player player) {
        super(player.inventoryMenu, new RecipeBookComponent<>(player.inventoryMenu), player.getInventory(),
                Component.translatable("container.crafting"));
        titleLabelX = 97;
    }

    @Override
    protected void init() {
        // The game's inventory screen opens the creative inventory instead when the player has
        // infinite materials; this stub always builds the survival screen.
        super.init();
    }

    @Override
    protected ScreenPosition getRecipeBookButtonPosition() {
        return new ScreenPosition(leftPos + 104, height / 2 - 22);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        xMouse = mouseX;
        yMouse = mouseY;
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        graphics.text(font, title, titleLabelX, titleLabelY, 0xFF404040, false);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        graphics.blit(null, BACKGROUND, leftPos, topPos, 0, 0, imageWidth, imageHeight, 256, 256);
        extractEntityInInventoryFollowsMouse(graphics, leftPos + 26, topPos + 8, leftPos + 75, topPos + 78, 30, 0.0625F,
                xMouse, yMouse, minecraft.player);
    }

    /** The entity drawn in the box (x1, y1)-(x2, y2), looking toward the mouse. */
    public static void extractEntityInInventoryFollowsMouse(GuiGraphicsExtractor graphics, int x1, int y1, int x2, int y2,
                                                            int size, float offsetY, float mouseX, float mouseY,
                                                            LivingEntity entity) {
        // This stub ignores offsetY, mouseX and mouseY and passes only the entity's name, box and
        // size to graphics.entity, unlike the game, which turns the drawn entity toward the mouse.
        if (entity == null) return;
        graphics.entity(entity.getName().getString(), x1, y1, x2, y2, size);
    }
}

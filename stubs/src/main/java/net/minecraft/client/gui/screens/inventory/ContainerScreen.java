/* Stand-in for the game's chest screen (written from the mod's calls): height from the row count,
   chest art drawn in extractBackground. */
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;

public class ContainerScreen extends AbstractContainerScreen<ChestMenu> {
    private static final Identifier CONTAINER = Identifier.fromNamespaceAndPath("minecraft", "textures/gui/container/generic_54.png");
    private final int containerRows;

    public ContainerScreen(ChestMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, 176, 114 + menu.getRowCount() * 18);
        this.containerRows = menu.getRowCount();
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        // Both blits pass null as the render pipeline, where the game's chest screen passes its
        // textured GUI pipeline.
        graphics.blit(null, CONTAINER, leftPos, topPos, 0, 0, imageWidth, containerRows * 18 + 17, 256, 256);
        graphics.blit(null, CONTAINER, leftPos, topPos + containerRows * 18 + 17, 0, 126, imageWidth, 96, 256, 256);
    }
}

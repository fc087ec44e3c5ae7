/* Stand-in for the game's chest menu: rows of 9 container slots, then the player's inventory (written from the mod's calls). */
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ChestMenu extends AbstractContainerMenu {
    private final int containerRows;

    public ChestMenu(MenuType<?> type, int containerId, Inventory playerInventory, Container container, int rows) {
        super(type, containerId);
        this.containerRows = rows;
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < 9; col++) addSlot(new Slot(container, col + row * 9, 8 + col * 18, 18 + row * 18));
        }
        addStandardInventorySlots(playerInventory, 8, 18 + rows * 18 + 13);
    }

    public int getRowCount() { return containerRows; }

    /** Chest cells go to the inventory (from its end), inventory stacks to the chest. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return InventoryMenu.quickMoveBetween(this, index, containerRows * 9);
    }
}

/* Stand-in for the game's furnace-like menu: input, fuel, result, progress data, then the player's inventory (written from the mod's calls). */
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractFurnaceMenu extends AbstractContainerMenu {
    /** Data ids: 0 lit time left, 1 lit duration, 2 cooking progress, 3 cooking total time. */
    protected AbstractFurnaceMenu(MenuType<?> type, int containerId, Inventory playerInventory) {
        super(type, containerId);
        SimpleContainer container = new SimpleContainer(3);
        addSlot(new Slot(container, 0, 56, 17));
        addSlot(new Slot(container, 1, 56, 53));
        addSlot(new Slot(container, 2, 116, 35));
        addStandardInventorySlots(playerInventory, 8, 84);
        for (int i = 0; i < 4; i++) setData(i, 0);
    }

    public boolean isLit() { return getData(0) > 0; }

    public float getLitProgress() {
        int duration = getData(1) == 0 ? 200 : getData(1);
        return Math.max(0f, Math.min(1f, getData(0) / (float) duration));
    }

    public float getBurnProgress() {
        int total = getData(3);
        return total == 0 ? 0f : Math.max(0f, Math.min(1f, getData(2) / (float) total));
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return InventoryMenu.quickMoveBetween(this, index, 3);
    }
}

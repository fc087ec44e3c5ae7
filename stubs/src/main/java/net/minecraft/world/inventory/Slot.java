/* Stand-in for the game's menu slot: a container cell shown at x, y (written from the mod's calls). */
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class Slot {
    public final Container container;
    private final int slot;
    public int index;
    public final int x;
    public final int y;

    public Slot(Container container, int slot, int x, int y) {
        this.container = container;
        this.slot = slot;
        this.x = x;
        this.y = y;
    }

    public int getContainerSlot() { return slot; }
    public ItemStack getItem() { return container.getItem(slot); }
    public boolean hasItem() { return !getItem().isEmpty(); }
    public boolean isActive() { return true; }
    public void set(ItemStack stack) { container.setItem(slot, stack); setChanged(); }
    public void setByPlayer(ItemStack stack) { set(stack); }
    /**
     * Does nothing here, unlike the game, where it marks the container as changed.
     */
    public void setChanged() {}
    public boolean mayPlace(ItemStack stack) { return true; }
    public boolean mayPickup(Player player) { return true; }
    /**
     * Fixed here; the game asks the container for its limit.
     */
    public int getMaxStackSize() { return 99; }
    public int getMaxStackSize(ItemStack stack) { return Math.min(getMaxStackSize(), stack.getMaxStackSize()); }

    /** Takes up to n items out of the slot. */
    public ItemStack remove(int n) {
        ItemStack taken = getItem().split(n);
        if (getItem().isEmpty()) set(ItemStack.EMPTY); else setChanged();
        return taken;
    }
}

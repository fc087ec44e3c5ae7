/* Stand-in for the game's container menu: slots, the carried stack and click handling (written from the mod's calls). */
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();
    public final int containerId;
    private final List<Integer> data = new ArrayList<>();
    private ItemStack carried = ItemStack.EMPTY;

    /**
     * The menu type is dropped here, unlike the game, which keeps it for getType.
     */
    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.containerId = containerId;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    /** The player's 27 main slots (inventory 9..35) then the 9 hotbar slots (inventory 0..8). */
    protected void addStandardInventorySlots(Container inventory, int left, int top) {
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) addSlot(new Slot(inventory, 9 + row * 9 + col, left + col * 18, top + row * 18));
        }
        for (int col = 0; col < 9; col++) addSlot(new Slot(inventory, col, left + col * 18, top + 58));
    }

    public Slot getSlot(int index) { return slots.get(index); }

    public ItemStack getCarried() { return carried; }

    /** Numbered menu data (furnace progress...), as the server sends it. */
    public void setData(int id, int value) {
        while (data.size() <= id) data.add(0);
        // An id that was never added grows the list with zeros here; the game's menu sets only
        // data slots it has added.
        data.set(id, value);
    }

    protected int getData(int id) { return id < data.size() ? data.get(id) : 0; }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public boolean canTakeItemForPickAll(ItemStack carried, Slot target) { return true; }

    /** Moves the stack into slots start..end-1: first onto equal stacks, then into empty slots. */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.isStackable()) {
            for (int k = 0; k < end - start && !stack.isEmpty(); k++) {
                Slot slot = slots.get(reverse ? end - 1 - k : start + k);
                ItemStack there = slot.getItem();
                if (there.isEmpty() || !ItemStack.isSameItemSameComponents(stack, there)) continue;
                int room = slot.getMaxStackSize(there) - there.getCount();
                if (room <= 0) continue;
                int n = Math.min(room, stack.getCount());
                there.grow(n);
                stack.shrink(n);
                slot.setChanged();
                moved = true;
            }
        }
        for (int k = 0; k < end - start && !stack.isEmpty(); k++) {
            Slot slot = slots.get(reverse ? end - 1 - k : start + k);
            if (slot.hasItem() || !slot.mayPlace(stack)) continue;
            slot.setByPlayer(stack.split(slot.getMaxStackSize(stack)));
            moved = true;
        }
        return moved;
    }

    /** A click on a slot (slotId -999: outside the window). */
    public void clicked(int slotId, int button, ContainerInput input, Player player) {
        if (slotId == -999) {
            if ((input == ContainerInput.PICKUP || input == ContainerInput.THROW) && !carried.isEmpty()) {
                // The carried items are simply discarded here, unlike the game, which drops them
                // into the world.
                if (button == 0) carried = ItemStack.EMPTY; else carried.shrink(1);
            }
            return;
        }
        if (slotId < 0 || slotId >= slots.size()) return;
        Slot slot = slots.get(slotId);
        switch (input) {
            case PICKUP -> pickup(slot, button, player);
            case QUICK_MOVE -> {
                ItemStack moved = quickMoveStack(player, slotId);
                for (int guard = 0; guard < 64 && !moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved); guard++) {
                    moved = quickMoveStack(player, slotId);
                }
            }
            case SWAP -> {
                Container inv = player.getInventory();
                if (button < 0 || button >= inv.getContainerSize()) return;
                ItemStack held = inv.getItem(button);
                ItemStack there = slot.getItem();
                if (!held.isEmpty() && !slot.mayPlace(held)) return;
                inv.setItem(button, there);
                slot.setByPlayer(held);
            }
            case THROW -> {
                if (carried.isEmpty() && slot.hasItem() && slot.mayPickup(player)) slot.remove(button == 0 ? 1 : slot.getItem().getCount());
            }
            case CLONE -> {
                if (player.hasInfiniteMaterials() && carried.isEmpty() && slot.hasItem()) {
                    carried = slot.getItem().copyWithCount(slot.getItem().getMaxStackSize());
                }
            }
            case PICKUP_ALL -> collect(slot, player);
            // Dragging does nothing in this stub, unlike the game, which spreads the carried stack
            // over the dragged slots.
            case QUICK_CRAFT -> { }
        }
    }

    private void pickup(Slot slot, int button, Player player) {
        ItemStack there = slot.getItem();
        if (carried.isEmpty()) {
            if (!there.isEmpty() && slot.mayPickup(player)) carried = slot.remove(button == 0 ? there.getCount() : (there.getCount() + 1) / 2);
        } else if (there.isEmpty()) {
            if (slot.mayPlace(carried)) {
                int n = Math.min(button == 0 ? carried.getCount() : 1, slot.getMaxStackSize(carried));
                slot.setByPlayer(carried.split(n));
            }
        } else if (ItemStack.isSameItemSameComponents(carried, there)) {
            if (slot.mayPlace(carried)) {
                int n = Math.min(button == 0 ? carried.getCount() : 1, slot.getMaxStackSize(there) - there.getCount());
                if (n > 0) {
                    there.grow(n);
                    carried.shrink(n);
                    slot.setChanged();
                }
            }
        } else if (slot.mayPlace(carried) && slot.mayPickup(player) && carried.getCount() <= slot.getMaxStackSize(carried)) {
            ItemStack old = there;
            slot.setByPlayer(carried);
            carried = old;
        }
        if (carried.isEmpty()) carried = ItemStack.EMPTY;
    }

    /** Double click: gathers equal items onto the carried stack, partial stacks first. */
    private void collect(Slot clicked, Player player) {
        if (carried.isEmpty() || (clicked.hasItem() && clicked.mayPickup(player))) return;
        for (int pass = 0; pass < 2; pass++) {
            for (Slot s : slots) {
                if (carried.getCount() >= carried.getMaxStackSize()) return;
                ItemStack there = s.getItem();
                if (there.isEmpty() || !ItemStack.isSameItemSameComponents(there, carried)) continue;
                if (pass == 0 && there.getCount() == there.getMaxStackSize()) continue;
                if (!s.mayPickup(player) || !canTakeItemForPickAll(carried, s)) continue;
                carried.grow(s.remove(carried.getMaxStackSize() - carried.getCount()).getCount());
            }
        }
    }
}

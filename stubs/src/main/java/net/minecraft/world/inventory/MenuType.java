/* Stand-in for the game's menu types, each able to build its menu for a player (written from the mod's calls). */
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;

public final class MenuType<T extends AbstractContainerMenu> {
    public static final MenuType<ChestMenu> GENERIC_9x1 = chest("generic_9x1", 1);
    public static final MenuType<ChestMenu> GENERIC_9x3 = chest("generic_9x3", 3);
    public static final MenuType<ChestMenu> GENERIC_9x6 = chest("generic_9x6", 6);
    public static final MenuType<CraftingMenu> CRAFTING = new MenuType<>("crafting", (type, id, inv) -> new CraftingMenu(id, inv));
    public static final MenuType<FurnaceMenu> FURNACE = new MenuType<>("furnace", (type, id, inv) -> new FurnaceMenu(id, inv));

    interface Factory<T extends AbstractContainerMenu> {
        T create(MenuType<T> type, int containerId, Inventory inventory);
    }

    private final String name;
    private final Factory<T> factory;

    private MenuType(String name, Factory<T> factory) {
        this.name = name;
        this.factory = factory;
    }

    private static MenuType<ChestMenu> chest(String name, int rows) {
        return new MenuType<>(name, (type, id, inv) -> new ChestMenu(type, id, inv, new SimpleContainer(9 * rows), rows));
    }

    /** The client's copy of a menu the server opened. */
    public T create(int containerId, Inventory inventory) { return factory.create(this, containerId, inventory); }

    @Override public String toString() { return "minecraft:" + name; }
}

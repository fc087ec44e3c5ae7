/* Stand-in for the game's menu-screen factory (written from the mod's calls): the screen for a
   menu the server opens, chosen by the menu's type. */
package net.minecraft.client.gui.screens;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.gui.screens.inventory.CraftingScreen;
import net.minecraft.client.gui.screens.inventory.FurnaceScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public final class MenuScreens {
    private MenuScreens() {}

    private static final Map<MenuType<?>, ScreenConstructor<?>> SCREENS = new HashMap<>();

    static {
        for (MenuType<?> chest : new MenuType<?>[]{MenuType.GENERIC_9x1, MenuType.GENERIC_9x3, MenuType.GENERIC_9x6}) {
            SCREENS.put(chest, (ScreenConstructor<net.minecraft.world.inventory.ChestMenu>) ContainerScreen::new);
        }
        SCREENS.put(MenuType.CRAFTING, (ScreenConstructor<net.minecraft.world.inventory.CraftingMenu>) CraftingScreen::new);
        SCREENS.put(MenuType.FURNACE, (ScreenConstructor<net.minecraft.world.inventory.FurnaceMenu>) FurnaceScreen::new);
    }

    /** Builds the menu of that type for the player, makes it the open menu and shows its screen. */
    @SuppressWarnings("unchecked")
    public static <T extends AbstractContainerMenu> void create(MenuType<T> type, Minecraft minecraft, int containerId, Component title) {
        ScreenConstructor<T> constructor = (ScreenConstructor<T>) SCREENS.get(type);
        if (constructor == null || minecraft.player == null) return;
        T menu = type.create(containerId, minecraft.player.getInventory());
        minecraft.player.containerMenu = menu;
        minecraft.setScreen(constructor.create(menu, minecraft.player.getInventory(), title));
    }

    interface ScreenConstructor<T extends AbstractContainerMenu> {
        Screen create(T menu, Inventory inventory, Component title);
    }
}

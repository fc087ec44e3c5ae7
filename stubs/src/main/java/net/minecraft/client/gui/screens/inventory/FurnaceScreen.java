/* Stand-in for the game's furnace screen (the concrete furnace-type screen the menu factory opens). */
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.FurnaceMenu;

public class FurnaceScreen extends AbstractFurnaceScreen<FurnaceMenu> {
    public FurnaceScreen(FurnaceMenu menu, Inventory inventory, Component title) {
        // Gives only the art; the game's furnace screen also passes the recipe book's filter name
        // and tabs.
        super(menu, inventory, title,
                Identifier.fromNamespaceAndPath("minecraft", "textures/gui/container/furnace.png"),
                Identifier.fromNamespaceAndPath("minecraft", "container/furnace/lit_progress"),
                Identifier.fromNamespaceAndPath("minecraft", "container/furnace/burn_progress"));
    }
}

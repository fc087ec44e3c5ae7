/* Stand-in for the game's recipe book panel (written from the mod's calls): only its shown flag. */
package net.minecraft.client.gui.screens.recipebook;

import net.minecraft.world.inventory.AbstractContainerMenu;

public class RecipeBookComponent<T extends AbstractContainerMenu> {
    protected final T menu;
    private boolean visible;

    public RecipeBookComponent(T menu) {
        this.menu = menu;
    }

    public void toggleVisibility() { visible = !visible; }
}

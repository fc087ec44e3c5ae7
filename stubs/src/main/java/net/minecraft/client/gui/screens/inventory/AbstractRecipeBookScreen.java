/* Stand-in for the game's container screen with a recipe book (written from the mod's calls):
   the recipe book button is placed where getRecipeBookButtonPosition() says. */
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.components.SpriteIconButton;
import net.minecraft.client.gui.navigation.ScreenPosition;
import net.minecraft.client.gui.screens.recipebook.RecipeBookComponent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

public abstract class AbstractRecipeBookScreen<T extends AbstractContainerMenu> extends AbstractContainerScreen<T> {
    private final RecipeBookComponent<?> recipeBookComponent;

    protected AbstractRecipeBookScreen(T menu, RecipeBookComponent<?> recipeBookComponent, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.recipeBookComponent = recipeBookComponent;
    }

    @Override
    protected void init() {
        super.init();
        ScreenPosition pos = getRecipeBookButtonPosition();
        // Pressing only flips the book's shown flag here; the game's button also shifts the screen
        // sideways and moves itself to match.
        SpriteIconButton button = new SpriteIconButton(20, 18, Component.literal("recipe book"),
                Identifier.fromNamespaceAndPath("minecraft", "recipe_book/button"), b -> recipeBookComponent.toggleVisibility());
        button.setPosition(pos.x(), pos.y());
        addRenderableWidget(button);
    }

    protected abstract ScreenPosition getRecipeBookButtonPosition();
}

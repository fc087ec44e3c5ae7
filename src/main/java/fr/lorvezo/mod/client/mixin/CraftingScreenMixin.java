/*
 * Applies the crafting_table skin to the crafting screen at two points. At init it moves the
 * slots, and on every background draw it draws the skin after the parent background. Unlike the
 * furnace and chest hooks, the background hook does not place slots, so slot positions depend on
 * init having run while the skin was active. The recipe-book button is replaced only while on a
 * Janus server.
 */
package fr.lorvezo.mod.client.mixin;

import fr.lorvezo.mod.client.JanusServerSession;
import fr.lorvezo.mod.client.hud.ScreenState;
import fr.lorvezo.mod.client.ui.VanillaSkin;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.navigation.ScreenPosition;
import net.minecraft.client.gui.screens.inventory.AbstractRecipeBookScreen;
import net.minecraft.client.gui.screens.inventory.CraftingScreen;
import net.minecraft.client.gui.screens.recipebook.RecipeBookComponent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.CraftingMenu;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Janus crafting layout: places the slots to match the skin, moves the
 * recipe-book button off screen and draws the skinned background.
 */
@Mixin(CraftingScreen.class)
public abstract class CraftingScreenMixin extends AbstractRecipeBookScreen<CraftingMenu> {
    protected CraftingScreenMixin(CraftingMenu menu, RecipeBookComponent<?> book,
                                  Inventory inv,
                                  Component title) {
        super(menu, book, inv, title);
    }

    @Inject(method = "init", at = @At("TAIL"))
    private void janus$init(CallbackInfo ci) {
        ScreenState.Screen skin = VanillaSkin.active("crafting_table");
        // This runs at the end of init, after vanilla slot setup. A skin that becomes active later
        // does not move the slots until init runs again.
        if (skin != null) VanillaSkin.placeSlots(skin, this.menu);
    }

    /** On a Janus server the vanilla recipe-book button is moved off screen. */
    @Inject(method = "getRecipeBookButtonPosition", at = @At("HEAD"), cancellable = true)
    private void janus$recipeButton(CallbackInfoReturnable<ScreenPosition> cir) {
        // Setting a return value at the head skips the vanilla position calculation; off a Janus
        // server the vanilla position stands.
        if (JanusServerSession.isOnJanusServer()) cir.setReturnValue(VanillaSkin.recipeButtonOffscreen());
    }

    @Inject(method = "extractBackground", at = @At("HEAD"), cancellable = true)
    private void janus$background(GuiGraphicsExtractor g, int mx, int my, float pt, CallbackInfo ci) {
        var skin = VanillaSkin.active("crafting_table");
        if (skin == null) return;
        // The parent background is drawn first, then the skin on top at the screen's corner, and
        // the vanilla body is cancelled.
        super.extractBackground(g, mx, my, pt);
        VanillaSkin.drawCraftingTable(skin, g, this.leftPos, this.topPos);
        ci.cancel();
    }
}

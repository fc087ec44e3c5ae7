/*
 * Replaces the background drawing of furnace-type screens with the active furnace skin, and hides
 * the recipe-book button while on a Janus server. The background hook runs in a fixed order: it
 * places the menu slots to match the skin, lets the parent draw, then draws the skinned furnace.
 * That last step uses the menu's lit and progress values and the screen's own progress sprites.
 * With no active skin the vanilla path runs unchanged.
 */
package fr.lorvezo.mod.client.mixin;

import fr.lorvezo.mod.client.JanusServerSession;
import fr.lorvezo.mod.client.hud.ScreenState;
import fr.lorvezo.mod.client.ui.VanillaSkin;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.navigation.ScreenPosition;
import net.minecraft.client.gui.screens.inventory.AbstractFurnaceScreen;
import net.minecraft.client.gui.screens.inventory.AbstractRecipeBookScreen;
import net.minecraft.client.gui.screens.recipebook.RecipeBookComponent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractFurnaceMenu;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Janus furnace background/layout, shared by furnace/blast furnace/smoker. */
@Mixin(AbstractFurnaceScreen.class)
public abstract class AbstractFurnaceScreenMixin extends AbstractRecipeBookScreen<AbstractFurnaceMenu> {
    /**
     * The sprites are read from the screen so that the skin draws the same lit and burn progress
     * images the screen was built with.
     */
    @Shadow @Final private Identifier litProgressSprite;
    @Shadow @Final private Identifier burnProgressSprite;

    protected AbstractFurnaceScreenMixin(AbstractFurnaceMenu menu, RecipeBookComponent<?> book,
                                         Inventory inv, Component title) {
        super(menu, book, inv, title);
    }

    /** On a Janus server the vanilla recipe-book button is moved off screen. */
    @Inject(method = "getRecipeBookButtonPosition", at = @At("HEAD"), cancellable = true)
    private void janus$recipeButton(CallbackInfoReturnable<ScreenPosition> cir) {
        // Setting a return value at the head skips the vanilla position calculation. Off a Janus
        // server the vanilla position stands.
        if (JanusServerSession.isOnJanusServer()) cir.setReturnValue(VanillaSkin.recipeButtonOffscreen());
    }

    @Inject(method = "extractBackground", at = @At("HEAD"), cancellable = true)
    private void janus$background(GuiGraphicsExtractor g, int mx, int my, float pt, CallbackInfo ci) {
        ScreenState.Screen skin = VanillaSkin.active("furnace");
        if (skin == null) return;
        // Slots are placed before any drawing, each time the background is drawn, so their
        // positions follow the skin.
        VanillaSkin.placeSlots(skin, this.menu);
        // Calls the parent's background directly, because this screen's own vanilla body is
        // cancelled below.
        super.extractBackground(g, mx, my, pt);
        VanillaSkin.drawFurnace(skin, g, this.leftPos, this.topPos, menu.isLit(), menu.getLitProgress(), menu.getBurnProgress(), litProgressSprite, burnProgressSprite, this.title);
        ci.cancel();
    }
}

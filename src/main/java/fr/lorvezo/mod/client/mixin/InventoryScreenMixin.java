/*
 * Applies the inventory skin to the player's inventory screen. Slots are placed once at init. The
 * background draw lets the parent draw, then draws the skin with the mouse position and the
 * player. Label drawing is cancelled while the skin is active. Each hook looks up the skin again,
 * so drawing and labels return to vanilla on the next frame once no skin is active.
 */
package fr.lorvezo.mod.client.mixin;

import fr.lorvezo.mod.client.JanusServerSession;
import fr.lorvezo.mod.client.hud.ScreenState;
import fr.lorvezo.mod.client.ui.VanillaSkin;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.navigation.ScreenPosition;
import net.minecraft.client.gui.screens.inventory.AbstractRecipeBookScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.gui.screens.recipebook.RecipeBookComponent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.InventoryMenu;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Janus personal inventory layout.
 *
 * Hooks into {@link InventoryScreen} to:
 * <ul>
 *   <li>Place the menu slots in {@code init()} to match the skin.</li>
 *   <li>Move the recipe-book button off screen on a Janus server.</li>
 *   <li>Replace the {@code extractBackground} call: the super runs
 *       first, then the skin is drawn.</li>
 *   <li>Hide the vanilla labels while the skin is active.</li>
 * </ul>
 */
@Mixin(InventoryScreen.class)
public abstract class InventoryScreenMixin extends AbstractRecipeBookScreen<InventoryMenu> {

    /**
     * The screen's stored mouse coordinates, passed to the skin's draw call.
     */
    @Shadow private float xMouse;
    @Shadow private float yMouse;

    protected InventoryScreenMixin(InventoryMenu menu, RecipeBookComponent<?> book,
                                   Inventory inv,
                                   Component title) {
        super(menu, book, inv, title);
    }

    @Inject(method = "init", at = @At("TAIL"))
    private void janus$init(CallbackInfo ci) {
        // This runs at the end of init, after vanilla setup, so the skin's slot positions come
        // last.
        ScreenState.Screen skin = VanillaSkin.active("inventory");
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
        var skin = VanillaSkin.active("inventory");
        if (skin == null) return;
        // The parent background is drawn first and the skin over it; the vanilla body is then
        // cancelled.
        super.extractBackground(g, mx, my, pt);
        // Passes the screen corner, the stored mouse position and the client's player to the skin.
        VanillaSkin.drawInventory(skin, g, this.leftPos, this.topPos, this.xMouse, this.yMouse, this.minecraft.player);
        ci.cancel();
    }

    /** Hides the vanilla labels while the inventory skin is active. */
    @Inject(method = "extractLabels", at = @At("HEAD"), cancellable = true)
    private void janus$labels(GuiGraphicsExtractor g, int mx, int my, CallbackInfo ci) {
        // This screen needs its own label check because the shared container-screen hook only
        // tests crafting, furnace and chest skins.
        if (VanillaSkin.active("inventory") != null) ci.cancel();
    }
}

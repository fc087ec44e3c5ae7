/*
 * Cancels the shared label drawing of container screens whenever a Janus skin is active for that
 * screen, so only the skin's drawing shows. Crafting and furnace screens look up their skin by id,
 * while chests ask the screen itself through ChestSkinAccess.
 */
package fr.lorvezo.mod.client.mixin;

import fr.lorvezo.mod.client.ui.ChestSkinAccess;
import fr.lorvezo.mod.client.ui.VanillaSkin;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.AbstractFurnaceScreen;
import net.minecraft.client.gui.screens.inventory.CraftingScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Hides the vanilla labels on container screens that have an active Janus skin. */
@Mixin(AbstractContainerScreen.class)
public abstract class AbstractContainerScreenMixin {
    @Inject(method = "extractLabels", at = @At("HEAD"), cancellable = true)
    private void janus$labels(GuiGraphicsExtractor g, int mx, int my, CallbackInfo ci) {
        var self = (AbstractContainerScreen<?>) (Object) this;
        // The checks stop at the first match. A crafting or furnace screen with no active skin, or
        // a chest whose janus$skin() is null, keeps the vanilla labels.
        boolean skinned = (self instanceof CraftingScreen && VanillaSkin.active("crafting_table") != null)
                || (self instanceof AbstractFurnaceScreen && VanillaSkin.active("furnace") != null)
                || (self instanceof ChestSkinAccess chest && chest.janus$skin() != null);
        if (skinned) ci.cancel();
    }
}

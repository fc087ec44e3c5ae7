/*
 * Draws chest screens with a Janus skin and reports which skin applies through ChestSkinAccess.
 * The skin is chosen by row count. The background hook places the slots, lets the parent draw,
 * then draws the chest skin. Other row counts keep vanilla drawing.
 */
package fr.lorvezo.mod.client.mixin;

import fr.lorvezo.mod.client.hud.ScreenState;
import fr.lorvezo.mod.client.ui.ChestSkinAccess;
import fr.lorvezo.mod.client.ui.VanillaSkin;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Janus chest background/layout. */
@Mixin(ContainerScreen.class)
public abstract class ContainerScreenMixin extends AbstractContainerScreen<ChestMenu> implements ChestSkinAccess {
    /**
     * The chest's row count, read from the screen. It selects the skin and also sizes the drawing.
     */
    @Shadow @Final private int containerRows;

    protected ContainerScreenMixin(ChestMenu menu, Inventory inv, Component title, int imgW, int imgH) {
        super(menu, inv, title, imgW, imgH);
    }

    @Override
    public ScreenState.Screen janus$skin() {
        // Only 6-row and 3-row chests have skins: 6 rows uses chest_large and 3 rows uses chest.
        // Any other count, such as a 1-row container, returns null.
        return containerRows == 6 ? VanillaSkin.active("chest_large") : containerRows == 3 ? VanillaSkin.active("chest") : null;
    }

    @Inject(method = "extractBackground", at = @At("HEAD"), cancellable = true)
    private void janus$background(GuiGraphicsExtractor g, int mx, int my, float pt, CallbackInfo ci) {
        var skin = janus$skin();
        if (skin == null) return;
        // Slots move to the skin's layout before anything is drawn, on each frame while the skin
        // is active.
        VanillaSkin.placeSlots(skin, this.menu);
        super.extractBackground(g, mx, my, pt);
        // The row count is passed along because this one drawing call serves both chest sizes.
        VanillaSkin.drawChest(skin, g, this.leftPos, this.topPos, containerRows, this.title);
        ci.cancel();
    }
}

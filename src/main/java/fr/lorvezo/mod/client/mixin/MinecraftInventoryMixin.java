/*
 * Intercepts opening the vanilla inventory screen on a Janus server and asks the server to open
 * its own inventory screen instead. The vanilla screen still opens off a Janus server, when no
 * inventory replacement is known, or when the player has infinite materials.
 */
package fr.lorvezo.mod.client.mixin;

import fr.lorvezo.mod.client.JanusServerSession;
import fr.lorvezo.mod.client.hud.ScreenState;
import fr.lorvezo.mod.client.network.UiPayloads;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Minecraft.class)
public abstract class MinecraftInventoryMixin {

    @Inject(method = "setScreen", at = @At("HEAD"), cancellable = true)
    private void janus$setScreen(Screen screen, CallbackInfo ci) {
        if (screen instanceof InventoryScreen && JanusServerSession.isOnJanusServer()) {
            // With no replacement known, the vanilla inventory is kept.
            if (ScreenState.inventoryReplacement() == null) return;
            var self = (Minecraft) (Object) this;
            // Players with infinite materials, as in creative mode, keep the vanilla screen; a
            // null player also falls through to the request.
            if (self.player != null && self.player.hasInfiniteMaterials()) return;
            // Ask the server for its inventory screen instead of opening the vanilla one.
            UiPayloads.sendOpenInventory();
            ci.cancel();
        }
    }
}

/*
 * Returns the fixed mirrored lighting from WorldView whenever the world view is mirrored, skipping
 * the vanilla value; otherwise the vanilla value is returned.
 */
package fr.lorvezo.mod.client.mixin;

import fr.lorvezo.mod.client.world.WorldView;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.CardinalLighting;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Uses the mirrored cardinal lighting while the world view is mirrored.
 */
@Mixin(ClientLevel.class)
public abstract class ClientLevelMirrorMixin {
    @Inject(method = "cardinalLighting", at = @At("HEAD"), cancellable = true)
    private void janus$mirroredLighting(CallbackInfoReturnable<CardinalLighting> cir) {
        // This is checked on every call, so toggling the mirror takes effect without any cached
        // state here.
        if (WorldView.mirrored()) {
            cir.setReturnValue(WorldView.MIRRORED_LIGHTING);
        }
    }
}

/*
 * Forces living entities to render upside down while the world view is mirrored, overriding the
 * vanilla check.
 */
package fr.lorvezo.mod.client.mixin;

import fr.lorvezo.mod.client.world.WorldView;

import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * While the world view is mirrored, renders every living entity except
 * players and armor stands upside down.
 */
@Mixin(LivingEntityRenderer.class)
public abstract class LivingEntityUpsideDownMirrorMixin {
    @Inject(method = "isEntityUpsideDown", at = @At("HEAD"), cancellable = true)
    private void janus$mirroredMob(LivingEntity mob, CallbackInfoReturnable<Boolean> cir) {
        // Players and armor stands fall through to the vanilla check, as does every entity when
        // the view is not mirrored. A mirrored cow, for example, returns true at once.
        if (WorldView.mirrored() && !(mob instanceof Player) && !(mob instanceof ArmorStand)) {
            cir.setReturnValue(true);
        }
    }
}

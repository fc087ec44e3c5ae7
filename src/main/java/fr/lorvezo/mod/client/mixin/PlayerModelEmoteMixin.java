/*
 * Plays the running emote of a player over the pose the vanilla player model has just set; the
 * Bedrock model copies that pose, so both show the gesture.
 */
package fr.lorvezo.mod.client.mixin;

import fr.lorvezo.mod.client.skin.EmoteAnimator;

import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PlayerModel.class)
public abstract class PlayerModelEmoteMixin {
    @Inject(method = "setupAnim(Lnet/minecraft/client/renderer/entity/state/AvatarRenderState;)V", at = @At("TAIL"))
    private void janus$emote(AvatarRenderState state, CallbackInfo ci) {
        EmoteAnimator.apply((PlayerModel) (Object) this, state);
    }
}

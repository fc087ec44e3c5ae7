/*
 * Gives a player the Bedrock skin the server sent for its UUID wherever the game looks the
 * player's skin up; players without one keep their vanilla skin.
 */
package fr.lorvezo.mod.client.mixin;

import fr.lorvezo.mod.client.skin.BedrockSkins;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.player.PlayerSkin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(AbstractClientPlayer.class)
public abstract class AbstractClientPlayerSkinMixin {
    @Inject(method = "getSkin", at = @At("HEAD"), cancellable = true)
    private void janus$getSkin(CallbackInfoReturnable<PlayerSkin> cir) {
        PlayerSkin skin = BedrockSkins.skinFor(((AbstractClientPlayer) (Object) this).getUUID());
        if (skin != null) cir.setReturnValue(skin);
    }
}

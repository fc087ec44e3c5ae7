/*
 * Draws a player whose skin carries a Bedrock geometry with that model instead of the vanilla
 * one, then its animated layers over it, each with its own texture. A skin without geometry, or
 * whose model cannot be built, keeps the vanilla model.
 */
package fr.lorvezo.mod.client.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import fr.lorvezo.mod.client.skin.BedrockPlayerModel;
import fr.lorvezo.mod.client.skin.BedrockSkins;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(LivingEntityRenderer.class)
public abstract class LivingEntityRendererBedrockMixin {
    @Redirect(method = "submit", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/renderer/SubmitNodeCollector;submitModel(Lnet/minecraft/client/model/Model;Ljava/lang/Object;Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/rendertype/RenderType;II)V"))
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void janus$submitModel(SubmitNodeCollector collector, Model model, Object state, PoseStack pose,
                                   RenderType type, int light, int overlay) {
        if (!(state instanceof AvatarRenderState avatar) || !(model instanceof PlayerModel base)) {
            collector.submitModel(model, state, pose, type, light, overlay);
            return;
        }
        // The vanilla model has been posed; the Bedrock one copies that pose onto its bones.
        BedrockPlayerModel custom = BedrockSkins.modelFor(avatar.skin, base);
        if (custom != null) {
            custom.setupAnim(avatar);
            collector.submitModel(custom, avatar, pose, type, light, overlay);
        } else {
            collector.submitModel(model, state, pose, type, light, overlay);
        }
        for (BedrockSkins.Layer layer : BedrockSkins.layersFor(avatar.skin)) {
            BedrockPlayerModel frame = layer.model(base, avatar.ageInTicks);
            frame.setupAnim(avatar);
            collector.submitModel(frame, avatar, pose, frame.renderType(layer.texture), light, overlay);
        }
    }
}

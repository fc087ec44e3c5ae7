/*
 * Draws the first-person arm from a Bedrock player model instead of the vanilla one when the arm's
 * texture belongs to such a model. The hook finds the custom model by texture. It picks the
 * matching arm and sleeve by comparing the passed arm with the vanilla model's right arm, then
 * submits that part alone. If no model or arm part is found, vanilla drawing proceeds.
 */
package fr.lorvezo.mod.client.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import fr.lorvezo.mod.client.skin.BedrockPlayerModel;
import fr.lorvezo.mod.client.skin.BedrockSkins;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AvatarRenderer.class)
public abstract class AvatarRendererHandMixin {
    @Inject(method = "renderHand", at = @At("HEAD"), cancellable = true)
    private void janus$renderHand(PoseStack pose, SubmitNodeCollector collector, int packedLight,
                                  Identifier texture, ModelPart arm, boolean hasSleeve, CallbackInfo ci) {
        BedrockPlayerModel custom = BedrockSkins.modelForTexture(texture);
        if (custom == null) return;
        LivingEntityRenderer<?, ?, PlayerModel> self = (LivingEntityRenderer<?, ?, PlayerModel>) (Object) this;
        PlayerModel vanilla = self.getModel();
        // Any arm other than the vanilla right arm is treated as the left one.
        boolean right = arm == vanilla.rightArm;
        ModelPart part = custom.part(right ? "rightArm" : "leftArm");
        if (part == null) return;
        ModelPart sleeve = custom.part(right ? "rightSleeve" : "leftSleeve");
        // Resetting the pose discards any earlier rotation on the part, so only the tilt set below
        // applies.
        part.resetPose();
        part.visible = true;
        if (sleeve != null) sleeve.visible = hasSleeve;
        // A small roll of 0.1 radians, with the sign flipped for the left arm.
        part.zRot = right ? 0.1F : -0.1F;
        // Only the arm part is submitted, drawn translucent with the same texture, and the vanilla
        // arm is then skipped.
        collector.submitModelPart(part, pose, RenderTypes.entityTranslucent(texture), packedLight, OverlayTexture.NO_OVERLAY, null);
        ci.cancel();
    }
}

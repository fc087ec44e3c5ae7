/* Stand-in for the game's living entity renderer (written from the mod's calls): poses its model and submits it, upside down when asked. */
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import org.joml.Quaternionf;

public abstract class LivingEntityRenderer<T extends LivingEntity, S extends LivingEntityRenderState, M extends EntityModel<? super S>>
        extends EntityRenderer<T, S> {
    protected M model;

    protected LivingEntityRenderer(M model) { this.model = model; }

    public M getModel() { return model; }

    public abstract Identifier getTextureLocation(S state);

    @Override
    public void extractRenderState(T entity, S state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        state.yRot = entity.getYRot();
        state.xRot = entity.getXRot();
        // The body yaw is copied from the entity's yaw here, where the game uses the entity's own
        // body yaw blended by partialTick.
        state.bodyRot = entity.getYRot();
        state.isCrouching = entity.isCrouching();
        state.isUpsideDown = isEntityUpsideDown(entity);
    }

    /** Vanilla turns only specially named entities over; names are not kept here, so none is. */
    protected boolean isEntityUpsideDown(T entity) { return false; }

    @Override
    public void submit(S state, PoseStack pose, SubmitNodeCollector collector) {
        pose.pushPose();
        if (state.isUpsideDown) {
            // The lift is a fixed 2 blocks here, where the game lifts by the entity's box height
            // plus 0.1.
            pose.translate(0.0F, 2.0F, 0.0F);
            pose.mulPose(new Quaternionf().rotationZ((float) Math.PI));
        }
        pose.scale(-1.0F, -1.0F, 1.0F);
        pose.translate(0.0F, -1.501F, 0.0F);
        model.setupAnim(state);
        Identifier texture = getTextureLocation(state);
        if (texture != null)
            collector.submitModel(model, state, pose, model.renderType(texture), 0xF000F0, OverlayTexture.NO_OVERLAY);
        pose.popPose();
    }
}

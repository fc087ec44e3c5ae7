/* Stand-in for the game's player model (written from the mod's calls): the humanoid parts with their skin layers, posed from the render state. */
package net.minecraft.client.model.player;

import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.Direction;

public class PlayerModel extends EntityModel<AvatarRenderState> {
    public final ModelPart head, hat, body, jacket, rightArm, leftArm, rightSleeve, leftSleeve, rightLeg, leftLeg, rightPants, leftPants;
    public final boolean slim;

    public PlayerModel(ModelPart root, boolean slim) {
        super(root, RenderTypes::entityTranslucent);
        this.slim = slim;
        head = root.getChild("head"); hat = root.getChild("hat");
        body = root.getChild("body"); jacket = root.getChild("jacket");
        rightArm = root.getChild("right_arm"); leftArm = root.getChild("left_arm");
        rightSleeve = root.getChild("right_sleeve"); leftSleeve = root.getChild("left_sleeve");
        rightLeg = root.getChild("right_leg"); leftLeg = root.getChild("left_leg");
        rightPants = root.getChild("right_pants"); leftPants = root.getChild("left_pants");
    }

    /** The 64x64 player skin layout: inner parts and their outer layers (grown by 0.25 or 0.5). */
    public static ModelPart createRoot(boolean slim) {
        Map<String, ModelPart> parts = new LinkedHashMap<>();
        int arm = slim ? 3 : 4;
        part(parts, "head", 0, 0, -4, -8, -4, 8, 8, 8, 0, PartPose.ZERO);
        part(parts, "hat", 32, 0, -4, -8, -4, 8, 8, 8, 0.5F, PartPose.ZERO);
        part(parts, "body", 16, 16, -4, 0, -2, 8, 12, 4, 0, PartPose.ZERO);
        part(parts, "jacket", 16, 32, -4, 0, -2, 8, 12, 4, 0.25F, PartPose.ZERO);
        part(parts, "right_arm", 40, 16, -arm + 1, -2, -2, arm, 12, 4, 0, PartPose.offset(-5, 2, 0));
        part(parts, "right_sleeve", 40, 32, -arm + 1, -2, -2, arm, 12, 4, 0.25F, PartPose.offset(-5, 2, 0));
        part(parts, "left_arm", 32, 48, -1, -2, -2, arm, 12, 4, 0, PartPose.offset(5, 2, 0));
        part(parts, "left_sleeve", 48, 48, -1, -2, -2, arm, 12, 4, 0.25F, PartPose.offset(5, 2, 0));
        part(parts, "right_leg", 0, 16, -2, 0, -2, 4, 12, 4, 0, PartPose.offset(-1.9F, 12, 0));
        part(parts, "right_pants", 0, 32, -2, 0, -2, 4, 12, 4, 0.25F, PartPose.offset(-1.9F, 12, 0));
        part(parts, "left_leg", 16, 48, -2, 0, -2, 4, 12, 4, 0, PartPose.offset(1.9F, 12, 0));
        part(parts, "left_pants", 0, 48, -2, 0, -2, 4, 12, 4, 0.25F, PartPose.offset(1.9F, 12, 0));
        return new ModelPart(List.of(), parts);
    }

    private static void part(Map<String, ModelPart> parts, String name, int u, int v, float x, float y, float z,
                             float w, float h, float d, float grow, PartPose pose) {
        ModelPart part = new ModelPart(List.of(new ModelPart.Cube(u, v, x, y, z, w, h, d, grow, grow, grow, false, 64, 64,
                EnumSet.allOf(Direction.class))), new LinkedHashMap<>());
        part.setInitialPose(pose);
        part.resetPose();
        parts.put(name, part);
    }

    /** Head follows the look, arms and legs swing with the walk; each outer layer follows its part. */
    @Override
    public void setupAnim(AvatarRenderState state) {
        // This stub poses only the head look, the walk swing and the crouch, unlike the game's
        // humanoid model, which also poses the arms for held items, attacks, swimming and other
        // states.
        super.setupAnim(state);
        head.yRot = state.yRot * ((float) Math.PI / 180F);
        head.xRot = state.xRot * ((float) Math.PI / 180F);
        float swing = (float) Math.cos(state.walkAnimationPos * 0.6662F) * state.walkAnimationSpeed;
        rightArm.xRot = swing;
        leftArm.xRot = -swing;
        rightLeg.xRot = -swing * 1.4F;
        leftLeg.xRot = swing * 1.4F;
        // When crouching, the game's model also tilts both arms and shifts the arms and legs; this
        // stub moves only the body and head.
        if (state.isCrouching) { body.xRot = 0.5F; body.y += 3.2F; head.y += 4.2F; }
        hat.copyFrom(head); jacket.copyFrom(body);
        rightSleeve.copyFrom(rightArm); leftSleeve.copyFrom(leftArm);
        rightPants.copyFrom(rightLeg); leftPants.copyFrom(leftLeg);
        hat.visible = state.showHat; jacket.visible = state.showJacket;
        leftSleeve.visible = state.showLeftSleeve; rightSleeve.visible = state.showRightSleeve;
        leftPants.visible = state.showLeftPants; rightPants.visible = state.showRightPants;
    }
}

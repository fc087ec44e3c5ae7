/* Stand-in for the game's player (avatar) renderer (written from the mod's calls): skin, model, layers shown, and the first-person arms. */
package net.minecraft.client.renderer.entity.player;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.PlayerSkin;

public class AvatarRenderer<T extends Player> extends LivingEntityRenderer<T, AvatarRenderState, PlayerModel> {
    public AvatarRenderer(boolean slim) { super(new PlayerModel(PlayerModel.createRoot(slim), slim)); }

    @Override public AvatarRenderState createRenderState() { return new AvatarRenderState(); }

    @Override
    public void extractRenderState(T player, AvatarRenderState state, float partialTick) {
        super.extractRenderState(player, state, partialTick);
        state.uuid = player.getUUID();
        state.name = player.getScoreboardName();
        // The show* layer flags keep their defaults (all shown) and isSpectator stays false here,
        // where the game fills them from the player's skin-part settings and game mode.
        state.skin = skinOf(player);
    }

    /** The skin the game looks up for a player. */
    protected PlayerSkin skinOf(T player) {
        return player instanceof AbstractClientPlayer client ? client.getSkin() : DefaultPlayerSkin.get(player.getUUID());
    }

    @Override
    public Identifier getTextureLocation(AvatarRenderState state) {
        return state.skin != null ? state.skin.body().texturePath() : null;
    }

    public void renderRightHand(PoseStack pose, SubmitNodeCollector collector, int light, Identifier skin, boolean sleeve) {
        renderHand(pose, collector, light, skin, model.rightArm, sleeve);
    }

    private void renderHand(PoseStack pose, SubmitNodeCollector collector, int light, Identifier skin, ModelPart arm, boolean sleeve) {
        model.resetPose();
        arm.visible = true;
        arm.zRot = 0.1F;
        collector.submitModelPart(arm, pose, RenderTypes.entityTranslucent(skin), light, OverlayTexture.NO_OVERLAY, null);
        ModelPart layer = arm == model.rightArm ? model.rightSleeve : model.leftSleeve;
        if (sleeve) {
            layer.copyFrom(arm);
            collector.submitModelPart(layer, pose, RenderTypes.entityTranslucent(skin), light, OverlayTexture.NO_OVERLAY, null);
        }
    }
}

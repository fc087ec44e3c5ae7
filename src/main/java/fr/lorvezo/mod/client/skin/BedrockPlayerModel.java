package fr.lorvezo.mod.client.skin;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;

/**
 * Modèle de joueur bâti sur une géométrie Bedrock.
 *
 * La pose est calculée par le PlayerModel standard puis recopiée sur les
 * parties de la géométrie qui portent les mêmes noms.
 */
public final class BedrockPlayerModel extends EntityModel<AvatarRenderState> {
    /** La pose vient d'ici, comme s'il n'y avait pas eu de géométrie. */
    private final PlayerModel base;
    private final Map<String, ModelPart> parts;
    private final ModelPart head, body, leftArm, rightArm, leftLeg, rightLeg;

    public BedrockPlayerModel(BedrockGeometry geometry, PlayerModel base) {
        this(geometry.build(), base);
    }

    /** @param vOffset décalage vertical de la texture, pour afficher une image d'une texture animée. */
    public BedrockPlayerModel(BedrockGeometry geometry, PlayerModel base, float vOffset) {
        this(geometry.build(vOffset), base);
    }

    private BedrockPlayerModel(BedrockGeometry.Built built, PlayerModel base) {
        super(built.root(), RenderTypes::entityTranslucent);
        this.base = base;
        this.parts = new LinkedHashMap<>(built.parts());
        this.head = part("head");
        this.body = part("body");
        this.leftArm = part("leftArm");
        this.rightArm = part("rightArm");
        this.leftLeg = part("leftLeg");
        this.rightLeg = part("rightLeg");
    }

    /** @return la partie Bedrock demandée, ou null si la géométrie ne la définit pas. */
    public ModelPart part(String name) {
        return parts.get(BedrockGeometry.canonical(name));
    }

    @Override
    public void setupAnim(AvatarRenderState state) {
        // On laisse le modèle humanoïde calculer la pose puis on la recopie sur nos
        // parties, en gardant l'écart à la pose initiale de chaque partie.
        base.setupAnim(state);
        resetPose();
        copyPose(head, base.head);
        copyPose(body, base.body);
        copyPose(leftArm, base.leftArm);
        copyPose(rightArm, base.rightArm);
        copyPose(leftLeg, base.leftLeg);
        copyPose(rightLeg, base.rightLeg);

        boolean notSpectator = !state.isSpectator;
        setVisible("body", notSpectator);
        setVisible("leftArm", notSpectator);
        setVisible("rightArm", notSpectator);
        setVisible("leftLeg", notSpectator);
        setVisible("rightLeg", notSpectator);
        // Les couches du skin : les réglages des menus de personnalisation valent aussi ici.
        setVisible("hat", state.showHat);
        setVisible("jacket", state.showJacket);
        setVisible("leftSleeve", state.showLeftSleeve);
        setVisible("rightSleeve", state.showRightSleeve);
        setVisible("leftPants", state.showLeftPants);
        setVisible("rightPants", state.showRightPants);
        // La cape de la géométrie reste toujours masquée.
        setVisible("cape", false);
    }

    private static void copyPose(ModelPart target, ModelPart source) {
        if (target == null) return;
        var init = target.getInitialPose();
        var srcInit = source.getInitialPose();
        target.x = init.x() + (source.x - srcInit.x());
        target.y = init.y() + (source.y - srcInit.y());
        target.z = init.z() + (source.z - srcInit.z());
        target.xRot = source.xRot;
        target.yRot = source.yRot;
        target.zRot = source.zRot;
        target.xScale = source.xScale;
        target.yScale = source.yScale;
        target.zScale = source.zScale;
    }

    private void setVisible(String name, boolean visible) {
        ModelPart part = part(name);
        if (part != null) part.visible = visible;
    }
}

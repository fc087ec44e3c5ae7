/* Stand-in for the game's living entity render state (written from the mod's calls). */
package net.minecraft.client.renderer.entity.state;

public class LivingEntityRenderState extends EntityRenderState {
    public float bodyRot, yRot, xRot;
    public float walkAnimationPos, walkAnimationSpeed;
    public boolean isUpsideDown, isCrouching;
}

/* Stand-in for the game's camera (written from the mod's calls): placement from the viewed entity, rotation and field of view. */
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class Camera {
    public static final float EYE_HEIGHT = 1.62F;
    private Entity entity;
    private Vec3 position = new Vec3(0, 0, 0);
    private float xRot, yRot;
    private float baseFov = 70.0F;

    /** Places the camera on the entity for this frame (the game's per-frame setup). */
    public void setup(Entity entity, float partialTick) {
        this.entity = entity;
        alignWithEntity(partialTick);
    }

    /** Puts the camera at the entity's eyes, looking where it looks. */
    protected void alignWithEntity(float partialTick) {
        if (entity == null) return;
        setRotation(entity.getYRot(), entity.getXRot());
        setPosition(entity.getX(), entity.getY() + EYE_HEIGHT, entity.getZ());
    }

    /** The field of view for this frame, in degrees. */
    public float calculateFov(float partialTick) { return baseFov; }

    protected void setRotation(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
    }

    protected void setPosition(double x, double y, double z) { position = new Vec3(x, y, z); }

    public Vec3 position() { return position; }
    public float xRot() { return xRot; }
    public float yRot() { return yRot; }
    public Entity entity() { return entity; }
}

/*
 * Sends the camera's field of view and final placement through CameraFx. The field-of-view hook
 * passes the computed vanilla value to CameraFx.fov and returns its result. The shake hook runs
 * after the camera is aligned with its entity and adds rotation and position offsets on top.
 */
package fr.lorvezo.mod.client.mixin;

import fr.lorvezo.mod.client.camera.CameraFx;

import net.minecraft.client.Camera;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Applies the CameraFx field of view and screen shake. */
@Mixin(Camera.class)
public abstract class CameraFxMixin {
    @Shadow private float xRot;
    @Shadow private float yRot;
    @Shadow protected abstract void setRotation(float yRot, float xRot);
    @Shadow protected abstract void setPosition(double x, double y, double z);
    @Shadow public abstract Vec3 position();

    @Inject(method = "calculateFov", at = @At("RETURN"), cancellable = true)
    private void janus$fov(float partialTick, CallbackInfoReturnable<Float> cir) {
        cir.setReturnValue(CameraFx.fov(cir.getReturnValueF()));
    }

    @Inject(method = "alignWithEntity", at = @At("TAIL"))
    private void janus$shake(float partialTick, CallbackInfo ci) {
        // shake(true) gives yaw and pitch deltas, in that order, which are added to the current
        // angles. Null means there is no rotational shake.
        float[] rot = CameraFx.shake(true);
        if (rot != null) setRotation(yRot + rot[0], xRot + rot[1]);
        // shake(false) gives x, y and z deltas added to the aligned position. For example, offsets
        // {0.1, 0, -0.05} move a camera at (10, 64, 5) to (10.1, 64, 4.95).
        float[] pos = CameraFx.shake(false);
        if (pos != null) {
            Vec3 p = position();
            setPosition(p.x + pos[0], p.y + pos[1], p.z + pos[2]);
        }
    }
}

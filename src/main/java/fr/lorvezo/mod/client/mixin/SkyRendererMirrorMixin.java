/*
 * Turns the sky upside down while the mirrored view is on. Three sky passes are each wrapped in a
 * push of the model-view stack, a 180° rotation about X and a matching pop. The dark-disc pass is
 * skipped entirely in that mode. Each HEAD hook relies on its RETURN hook running on the same call
 * to keep the stack balanced.
 */
package fr.lorvezo.mod.client.mixin;

import com.mojang.blaze3d.systems.RenderSystem;

import fr.lorvezo.mod.client.world.WorldView;

import net.minecraft.client.renderer.SkyRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * En vue miroir ({@link WorldView#mirrored()}), retourne le ciel : autour des trois passes célestes
 * (disque du ciel, aurores et soleil-lune-étoiles), on compose une rotation de 180° sur X de la matrice
 * modèle-vue.
 *
 * Le disque foncé du dessous ({@code renderDarkDisc}) est retiré : sous la vue à l'envers il
 * ressortirait AU-DESSUS.
 */
@Mixin(SkyRenderer.class)
public abstract class SkyRendererMirrorMixin {

    @Inject(
        method = {"renderSkyDisc", "renderSunriseAndSunset", "renderSunMoonAndStars"},
        at = @At("HEAD")
    )
    private void janus$flipBegin(CallbackInfo ci) {
        if (!WorldView.mirrored()) {
            return;
        }
        // Pushing first keeps the rotation local to this pass; the RETURN hook pops it, so later
        // rendering sees the original matrix.
        RenderSystem.getModelViewStack().pushMatrix();
        // A rotation of π about X sends (x, y, z) to (x, -y, -z), swapping up with down and front
        // with back.
        RenderSystem.getModelViewStack().rotateX((float) Math.PI);
    }

    @Inject(
        method = {"renderSkyDisc", "renderSunriseAndSunset", "renderSunMoonAndStars"},
        at = @At("RETURN")
    )
    private void janus$flipEnd(CallbackInfo ci) {
        if (!WorldView.mirrored()) {
            return;
        }
        // Popping only while mirrored() is still true keeps push and pop paired, provided the flag
        // does not change during a single pass.
        RenderSystem.getModelViewStack().popMatrix();
    }

    @Inject(method = "renderDarkDisc", at = @At("HEAD"), cancellable = true)
    private void janus$noDarkDisc(CallbackInfo ci) {
        if (WorldView.mirrored()) {
            // Cancelling at HEAD skips the whole dark-disc body for this call.
            ci.cancel();
        }
    }

}

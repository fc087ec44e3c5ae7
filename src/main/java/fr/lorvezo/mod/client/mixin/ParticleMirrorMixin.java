/*
 * Negates the vertical step of every particle move while the mirrored view is on, leaving the two
 * horizontal steps alone.
 */
package fr.lorvezo.mod.client.mixin;

import fr.lorvezo.mod.client.world.WorldView;

import net.minecraft.client.particle.Particle;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * En vue miroir ({@link WorldView#mirrored()}), inverse le mouvement VERTICAL des particules.
 */
@Mixin(Particle.class)
public abstract class ParticleMirrorMixin {

    /**
     * {@code Particle.move(double dx, double dy, double dz)} : le deuxième argument est {@code dy} ;
     * {@code ordinal = 1} sélectionne le deuxième paramètre {@code double}.
     */
    @ModifyVariable(
        method = "move(DDD)V",
        at = @At("HEAD"),
        argsOnly = true,
        ordinal = 1
    )
    private double janus$mirroredDy(double dy) {
        // The flag is read on every call, so toggling the view affects the very next step: dy 0.04
        // becomes -0.04, and turns back to 0.04 once the view is off.
        return WorldView.mirrored() ? -dy : dy;
    }

}

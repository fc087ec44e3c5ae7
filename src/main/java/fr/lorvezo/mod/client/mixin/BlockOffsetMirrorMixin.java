/*
 * Negates the vertical part of each block state's position offset while the world view is
 * mirrored, and leaves the horizontal parts untouched.
 */
package fr.lorvezo.mod.client.mixin;

import fr.lorvezo.mod.client.world.WorldView;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Flips the vertical part of block state offsets while the world view
 * is mirrored.
 */
@Mixin(BlockBehaviour.BlockStateBase.class)
public abstract class BlockOffsetMirrorMixin {
    @Inject(method = "getOffset", at = @At("RETURN"), cancellable = true)
    private void janus$mirroredOffset(BlockPos pos, CallbackInfoReturnable<Vec3> cir) {
        Vec3 v = cir.getReturnValue();
        // This runs after the vanilla offset is computed. A zero vertical offset short-circuits
        // the test, so the mirror query is skipped for those blocks.
        if (v.y != 0.0 && WorldView.mirrored()) {
            cir.setReturnValue(new Vec3(v.x, -v.y, v.z));
        }
    }
}

/*
 * Makes every state of a JanusDefinedBlock whose definition has a model behave as non-solid,
 * non-occluding geometry. Each injection runs at the start of a BlockStateBase query and first
 * calls the shared janus$model check. When that check holds, the query is cancelled with a fixed
 * transparent answer; otherwise vanilla logic continues. The check is recomputed on every call, so
 * nothing is cached on the state.
 */
package fr.lorvezo.mod.mixin;

import fr.lorvezo.mod.block.BlockDefinition;
import fr.lorvezo.mod.block.JanusBlocks;
import fr.lorvezo.mod.block.JanusDefinedBlock;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(BlockBehaviour.BlockStateBase.class)
public abstract class BlockStateShapeMixin {

    @Shadow public abstract Block getBlock();

    /**
     * True only when the block is a JanusDefinedBlock, a definition exists for this exact state,
     * and JanusBlocks.hasModel reports a model for the state's index.
     */
    private boolean janus$model() {
        if (this.getBlock() instanceof JanusDefinedBlock jb) {
            BlockState state = (BlockState) (Object) this;
            BlockDefinition def = jb.definitionFor(state);
            // A negative state index is clamped to 0, so an index of -1 is looked up as index 0
            // rather than passed through.
            return def != null && JanusBlocks.hasModel(def, Math.max(0, jb.stateIndexFor(state)));
        }
        return false;
    }

    @Inject(method = "canOcclude", at = @At("HEAD"), cancellable = true)
    private void janus$canOcclude(CallbackInfoReturnable<Boolean> cir) {
        // Answering false for occlusion and solid rendering keeps neighbouring faces from being
        // culled behind the model.
        if (janus$model()) cir.setReturnValue(false);
    }

    @Inject(method = "isSolidRender", at = @At("HEAD"), cancellable = true)
    private void janus$solidRender(CallbackInfoReturnable<Boolean> cir) {
        if (janus$model()) cir.setReturnValue(false);
    }

    @Inject(method = "getOcclusionShape", at = @At("HEAD"), cancellable = true)
    private void janus$occlusionShape(CallbackInfoReturnable<VoxelShape> cir) {
        // An empty shape means this state hides no part of adjacent faces; the face variant below
        // does the same for every direction.
        if (janus$model()) cir.setReturnValue(Shapes.empty());
    }

    @Inject(method = "getFaceOcclusionShape", at = @At("HEAD"), cancellable = true)
    private void janus$faceOcclusionShape(Direction direction, CallbackInfoReturnable<VoxelShape> cir) {
        if (janus$model()) cir.setReturnValue(Shapes.empty());
    }

    // La lumière du ciel passe à travers la géométrie.
    @Inject(method = "propagatesSkylightDown", at = @At("HEAD"), cancellable = true)
    private void janus$skylight(CallbackInfoReturnable<Boolean> cir) {
        if (janus$model()) cir.setReturnValue(true);
    }

    @Inject(method = "getLightDampening", at = @At("HEAD"), cancellable = true)
    private void janus$lightDampening(CallbackInfoReturnable<Integer> cir) {
        // Zero dampening works with the skylight override so that light passes through the block
        // undiminished.
        if (janus$model()) cir.setReturnValue(0);
    }

    @Inject(method = "isSolid", at = @At("HEAD"), cancellable = true)
    private void janus$solid(CallbackInfoReturnable<Boolean> cir) {
        if (janus$model()) cir.setReturnValue(false);
    }
}

/*
 * Replaces the tool requirement and destroy speed of JanusDefinedBlock states with values from
 * each state's definition, injecting at the start of each query. Blocks of other types, or states
 * with no definition, fall through to the vanilla methods.
 */
package fr.lorvezo.mod.mixin;

import fr.lorvezo.mod.block.BlockDefinition;
import fr.lorvezo.mod.block.JanusDefinedBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Outils nécessaires et dureté d'un état bloc custom, depuis la définition.
 */
@Mixin(BlockBehaviour.BlockStateBase.class)
public abstract class BlockStateToolMixin {

    @Shadow public abstract Block getBlock();

    @Inject(method = "requiresCorrectToolForDrops", at = @At("HEAD"), cancellable = true)
    private void janus$requiresCorrectTool(CallbackInfoReturnable<Boolean> cir) {
        if (!(this.getBlock() instanceof JanusDefinedBlock jb)) return;
        BlockDefinition def = jb.definitionFor((BlockState) (Object) this);
        // The definition's flag is returned whether it is true or false, so it always overrides
        // vanilla once a definition exists.
        if (def != null) cir.setReturnValue(def.requiresCorrectTool());
    }

    @Inject(method = "getDestroySpeed", at = @At("HEAD"), cancellable = true)
    private void janus$hardness(BlockGetter level, BlockPos pos, CallbackInfoReturnable<Float> cir) {
        if (!(this.getBlock() instanceof JanusDefinedBlock jb)) return;
        BlockDefinition def = jb.definitionFor((BlockState) (Object) this);
        // Any negative hardness is normalised to -1f, so -5 becomes -1. Level and pos are ignored,
        // so the speed is the same at every position.
        if (def != null) cir.setReturnValue(def.hardness() < 0 ? -1f : def.hardness());
    }
}

/*
 * Overrides block-state light emission at the start of getLightEmission. For states whose block is
 * a JanusDefinedBlock with a definition, a positive light value from that definition replaces the
 * vanilla result; otherwise the original method runs unchanged.
 */
package fr.lorvezo.mod.mixin;

import fr.lorvezo.mod.block.BlockDefinition;
import fr.lorvezo.mod.block.JanusDefinedBlock;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lumière d'un état bloc custom : valeur par état depuis la définition.
 */
@Mixin(BlockBehaviour.BlockStateBase.class)
public abstract class BlockStateLightMixin {

    @Shadow public abstract Block getBlock();

    @Inject(method = "getLightEmission", at = @At("HEAD"), cancellable = true)
    private void janus$customLightEmission(CallbackInfoReturnable<Integer> cir) {
        if (!(this.getBlock() instanceof JanusDefinedBlock jb)) return;
        BlockDefinition def = jb.definitionFor((BlockState) (Object) this);
        // A null definition or a light of zero or below leaves cir untouched, so vanilla emission
        // still applies; for example, a light of 7 returns 7 without running the original method.
        if (def != null && def.light() > 0) cir.setReturnValue(def.light());
    }
}

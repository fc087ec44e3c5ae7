/*
 * Answers tag-membership queries on registry holders whose value is a JanusDefinedBlock, for block
 * tags only. Mineable tags are matched against the definition's tool code, and
 * incorrect_for_*_tool tags against its tier and requiresCorrectTool flag. Any other holder,
 * registry or tag path returns without setting a value, so the vanilla is(TagKey) check runs.
 */
package fr.lorvezo.mod.mixin;

import fr.lorvezo.mod.block.BlockDefinition;
import fr.lorvezo.mod.block.JanusDefinedBlock;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Tags de bloc d'un {@link JanusDefinedBlock} : déclare l'outil de minage depuis la définition,
 * et les tags « incorrect_for_*_tool » selon le niveau d'outil exigé. Ne s'applique qu'aux
 * références de bloc — les autres types de registre passent au comportement d'origine.
 */
@Mixin(Holder.Reference.class)
public abstract class HolderReferenceTagMixin<T> {

    /**
     * Shadowed holder value; for block holders this is the Block instance tested below.
     */
    @Shadow private T value;

    @Inject(method = "is(Lnet/minecraft/tags/TagKey;)Z", at = @At("HEAD"), cancellable = true)
    private void janus$toolTags(TagKey<T> tag, CallbackInfoReturnable<Boolean> cir) {
        if (!(this.value instanceof JanusDefinedBlock jb)) return;
        if (!tag.registry().equals(Registries.BLOCK)) return;
        // A holder stands for the whole block rather than one state, so tags follow whatever
        // definition anyDefinition returns, not a per-state one.
        BlockDefinition def = jb.anyDefinition();
        if (def == null) return;
        String path = tag.location().getPath();

        if (path.startsWith("mineable/")) {
            // An unlisted mineable path gives -1 and is left to vanilla.
            int tool = switch (path) {
                case "mineable/pickaxe" -> BlockDefinition.TOOL_PICKAXE;
                case "mineable/axe" -> BlockDefinition.TOOL_AXE;
                case "mineable/shovel" -> BlockDefinition.TOOL_SHOVEL;
                case "mineable/hoe" -> BlockDefinition.TOOL_HOE;
                default -> -1;
            };
            // Reconnu comme pioche/hache/... ssi c'est le bon outil.
            if (tool >= 0) cir.setReturnValue(def.tool() == tool);
        } else if (path.startsWith("incorrect_for_") && path.endsWith("_tool")) {
            // Wooden and gold share level 0, and stone and copper share level 1, so each pair
            // gives identical answers.
            int toolLevel = switch (path) {
                case "incorrect_for_wooden_tool", "incorrect_for_gold_tool" -> 0;
                case "incorrect_for_stone_tool", "incorrect_for_copper_tool" -> 1;
                case "incorrect_for_iron_tool" -> 2;
                case "incorrect_for_diamond_tool" -> 3;
                case "incorrect_for_netherite_tool" -> 4;
                default -> -1;
            };
            // For example, a definition with tier 2 that requires the correct tool is incorrect
            // for stone (1) but not for iron (2) or diamond (3); without that requirement, every
            // level answers false.
            if (toolLevel >= 0) {
                // Incorrect si le bloc exige un outil d'un niveau supérieur.
                cir.setReturnValue(def.requiresCorrectTool() && def.tier() > toolLevel);
            }
        }
    }
}

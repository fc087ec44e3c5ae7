/*
 * Leaves out of every creative tab's contents the items KnownItems does not allow, once they are
 * built; pool items and every item before a table is received still pass.
 */
package fr.lorvezo.mod.client.mixin;

import fr.lorvezo.mod.item.KnownItems;

import java.util.List;

import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(CreativeModeTab.class)
public abstract class CreativeModeTabKnownItemsMixin {
    @Shadow
    private List<ItemStack> displayItems;

    @Inject(method = "buildContents", at = @At("RETURN"))
    private void janus$hideUnknownItems(CreativeModeTab.ItemDisplayParameters parameters, CallbackInfo ci) {
        displayItems = displayItems.stream().filter(stack -> KnownItems.isAllowed(stack.getItem())).toList();
    }
}

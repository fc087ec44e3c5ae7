/*
 * Exposes setters for three CreativeModeTab fields so that a tab's name and icon can be replaced
 * after the tab is built.
 */
package fr.lorvezo.mod.mixin;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(CreativeModeTab.class)
public interface CreativeModeTabAccessor {
    @Accessor("displayName")
    @Mutable
    void janus$setDisplayName(Component name);

    @Accessor("iconGenerator")
    @Mutable
    void janus$setIconGenerator(Supplier<ItemStack> supplier);

    @Accessor("iconItemStack")
    void janus$setIconItemStack(ItemStack stack);
}

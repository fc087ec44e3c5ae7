/*
 * Makes the game rebuild every creative tab's contents when the known-items table changed since
 * the last build, even if the display parameters did not.
 */
package fr.lorvezo.mod.client.mixin;

import fr.lorvezo.mod.item.KnownItems;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(CreativeModeTabs.class)
public abstract class CreativeModeTabsKnownItemsMixin {
    @Shadow
    private static CreativeModeTab.ItemDisplayParameters CACHED_PARAMETERS;

    @Inject(method = "tryRebuildTabContents", at = @At("HEAD"))
    private static void janus$rebuildOnKnownItems(FeatureFlagSet features, boolean hasPermissions,
            HolderLookup.Provider holders, CallbackInfoReturnable<Boolean> cir) {
        // Forgetting the last parameters makes this call build the tabs again.
        if (KnownItems.consumeDirty()) {
            CACHED_PARAMETERS = null;
        }
    }
}

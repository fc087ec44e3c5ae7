/* Stand-in for the game's vanilla creative tabs (one tab holding the vanilla items) (written from the mod's calls). */
package net.minecraft.world.item;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.flag.FeatureFlagSet;

public final class CreativeModeTabs {
    public static final ResourceKey<CreativeModeTab> INGREDIENTS =
            ResourceKey.create(Registries.CREATIVE_MODE_TAB, Identifier.withDefaultNamespace("ingredients"));

    /** The parameters of the last build of every tab's contents (null: never built). */
    private static CreativeModeTab.ItemDisplayParameters CACHED_PARAMETERS;

    private CreativeModeTabs() {}

    /** Builds every tab's contents when the parameters differ from the last build (the creative screen asks this when it opens); true if it built. */
    public static boolean tryRebuildTabContents(FeatureFlagSet features, boolean hasPermissions, HolderLookup.Provider holders) {
        CreativeModeTab.ItemDisplayParameters parameters = new CreativeModeTab.ItemDisplayParameters(features, hasPermissions, holders);
        if (parameters.equals(CACHED_PARAMETERS)) return false;
        CACHED_PARAMETERS = parameters;
        for (CreativeModeTab tab : BuiltInRegistries.CREATIVE_MODE_TAB) tab.buildContents(parameters);
        return true;
    }

    /** Called by BuiltInRegistries so the vanilla tab comes first. */
    public static void bootstrap() {
        if (BuiltInRegistries.CREATIVE_MODE_TAB.containsKey(INGREDIENTS.location())) return;
        Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, INGREDIENTS, new CreativeModeTab.Builder()
                .title(Component.translatable("itemGroup.ingredients"))
                .icon(() -> new ItemStack(Items.PAPER))
                .displayItems((parameters, output) -> {
                    output.accept(Items.PAPER);
                    output.accept(Items.NETHER_STAR);
                })
                .build());
    }
}

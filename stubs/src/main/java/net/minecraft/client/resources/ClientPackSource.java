/* Stand-in for the game's built-in client pack source: one required pack, at the bottom, of the class path's assets (the game's and the mods'). */
package net.minecraft.client.resources;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.ClasspathPackResources;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackSelectionConfig;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackCompatibility;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraft.server.packs.repository.RepositorySource;
import net.minecraft.world.flag.FeatureFlagSet;

public class ClientPackSource implements RepositorySource {
    public static final String VANILLA_ID = "vanilla";

    /**
     * Offers only this one default pack, while the game's source also lists its other built-in
     * packs, such as programmer art and high contrast.
     */
    @Override
    public void loadPacks(Consumer<Pack> result) {
        // The title is a fixed literal here, where the game uses a translatable key.
        PackLocationInfo location = new PackLocationInfo(VANILLA_ID, Component.literal("Default"), PackSource.BUILT_IN, Optional.empty());
        ClassLoader loader = ClientPackSource.class.getClassLoader();
        Pack.ResourcesSupplier supplier = new Pack.ResourcesSupplier() {
            @Override public PackResources openPrimary(PackLocationInfo info) { return new ClasspathPackResources(info, loader); }
            @Override public PackResources openFull(PackLocationInfo info, Pack.Metadata metadata) { return openPrimary(info); }
        };
        result.accept(new Pack(location, supplier,
                new Pack.Metadata(Component.literal("The default look of the game"), PackCompatibility.COMPATIBLE, FeatureFlagSet.of(), List.of()),
                new PackSelectionConfig(true, Pack.Position.BOTTOM, true)));
    }
}

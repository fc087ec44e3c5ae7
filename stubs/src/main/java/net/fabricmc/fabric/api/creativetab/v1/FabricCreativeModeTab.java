/* Stand-in for Fabric API's creative tab builder entry point (written from the mod's calls). */
package net.fabricmc.fabric.api.creativetab.v1;

import net.minecraft.world.item.CreativeModeTab;

public final class FabricCreativeModeTab {
    private FabricCreativeModeTab() {}

    public static CreativeModeTab.Builder builder() { return new CreativeModeTab.Builder(); }
}

/* Stand-in for the game's access to a world's registries (written from the mod's calls). */
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    /** The built-in registries (the only ones the stand-in has). */
    RegistryAccess BUILT_IN = new RegistryAccess() {};
}

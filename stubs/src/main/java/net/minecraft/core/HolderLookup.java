/* Stand-in for the game's holder lookup (only its provider type is passed around) (written from the mod's calls). */
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}

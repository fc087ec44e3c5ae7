/* Stand-in for the game's pack format compatibility (written from the mod's calls). */
package net.minecraft.server.packs.repository;

public enum PackCompatibility {
    TOO_OLD, TOO_NEW, UNKNOWN, COMPATIBLE;

    public boolean isCompatible() { return this == COMPATIBLE; }
}

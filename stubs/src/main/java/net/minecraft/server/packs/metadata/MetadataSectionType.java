/* Stand-in for the game's pack metadata section type (written from the mod's calls): a named section. */
package net.minecraft.server.packs.metadata;

public record MetadataSectionType<T>(String name) {
}

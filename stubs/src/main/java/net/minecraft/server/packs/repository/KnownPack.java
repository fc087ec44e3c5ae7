/* Stand-in for the game's known-pack identity (written from the mod's calls). */
package net.minecraft.server.packs.repository;

public record KnownPack(String namespace, String id, String version) {
}

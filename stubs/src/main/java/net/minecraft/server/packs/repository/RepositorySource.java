/* Stand-in for the game's pack repository source (written from the mod's calls): offers packs to a repository. */
package net.minecraft.server.packs.repository;

import java.util.function.Consumer;

@FunctionalInterface
public interface RepositorySource {
    void loadPacks(Consumer<Pack> result);
}

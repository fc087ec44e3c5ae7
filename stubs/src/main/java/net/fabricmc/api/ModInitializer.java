/* Stand-in for Fabric's common ("main") entrypoint interface (written from the mod's calls). */
package net.fabricmc.api;

@FunctionalInterface
public interface ModInitializer {
    void onInitialize();
}

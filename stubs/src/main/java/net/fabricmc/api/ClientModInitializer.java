/* Stand-in for Fabric's client entrypoint interface (written from the mod's calls). */
package net.fabricmc.api;

@FunctionalInterface
public interface ClientModInitializer {
    void onInitializeClient();
}

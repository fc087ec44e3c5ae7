/* Stand-in for Fabric Loader's mod version (written from the mod's calls). */
package net.fabricmc.loader.api;

public interface Version {
    String getFriendlyString();
}

/* Stand-in for Fabric Loader's loaded-mod container (written from the mod's calls). */
package net.fabricmc.loader.api;

import net.fabricmc.loader.api.metadata.ModMetadata;

public interface ModContainer {
    ModMetadata getMetadata();
}

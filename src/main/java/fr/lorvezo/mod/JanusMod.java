/*
 * Common initializer: it logs the mod and protocol versions, then registers the item pool and the
 * block pool. Both registrations run from onInitialize, when the mod loads.
 */
package fr.lorvezo.mod;

import fr.lorvezo.mod.block.JanusBlocks;
import fr.lorvezo.mod.item.JanusItems;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Point d'entree commun. Aucune classe client n'est chargee ici. */
public final class JanusMod implements ModInitializer {

    public static final String MOD_ID = "janus";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        LOGGER.info("Mod Janus {} charge (protocole {})", version(), JanusProtocol.PROTOCOL_VERSION);
        JanusItems.register();
        JanusBlocks.register();
    }

    /** Version du mod telle que declaree dans fabric.mod.json. */
    public static String version() {
        // Reads the friendly version string from the mod container's metadata. When no container
        // is found under MOD_ID, the placeholder "inconnue" is returned instead.
        return FabricLoader.getInstance().getModContainer(MOD_ID)
                .map(c -> c.getMetadata().getVersion().getFriendlyString())
                .orElse("inconnue");
    }
}

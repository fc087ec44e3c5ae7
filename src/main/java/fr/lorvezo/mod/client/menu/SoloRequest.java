/*
 * Queues a solo-game request from the menu and sends it as a command once the next play connection
 * has been open for 30 ticks. register must be called once to hook the join, disconnect and tick
 * events.
 */
package fr.lorvezo.mod.client.menu;

import fr.lorvezo.mod.JanusMod;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;

/**
 * Partie solo demandée depuis le menu : une fois connecté, la commande
 * {@code /solo <slug>} part après quelques ticks par la connexion de jeu.
 */
public final class SoloRequest {

    private static volatile String pendingSlug;
    private static int waitTicks = -1;

    private SoloRequest() {
    }

    public static void arm(String slug) {
        pendingSlug = slug;
    }

    public static void register() {
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            if (pendingSlug != null) {
                // Joining without a pending slug starts no countdown.
                waitTicks = 30;
            }
        });

        // Disconnecting cancels the countdown but keeps the slug, so the next join tries again.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> waitTicks = -1);

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (waitTicks < 0) {
                return;
            }

            if (--waitTicks <= 0) {
                waitTicks = -1;

                String slug = pendingSlug;
                // The slug is consumed even when no player or connection exists, so it is not
                // retried.
                pendingSlug = null;

                if (slug != null && client.player != null && client.getConnection() != null) {
                    JanusMod.LOGGER.info("Partie solo demand\u00e9e : {}", slug);
                    client.getConnection().sendCommand("solo " + slug);
                }
            }
        });
    }
}

/*
 * Holds a one-shot restart notice in static volatile fields shared between the announcement
 * handler and disconnect handling. arm records the current server and opens a 15-second window;
 * shouldIntercept reports whether a disconnect falls in that window or during a reconnect attempt,
 * attempting keeps interception on past the window, and clear ends it.
 */
package fr.lorvezo.mod.client.menu;

import fr.lorvezo.mod.JanusMod;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.util.Util;

/**
 * Annonce de redémarrage : une fois armé, la déconnexion suivante est
 * interceptée pour se reconnecter automatiquement au même serveur au lieu
 * de renvoyer au menu.
 */
public final class ReconnectState {

    /** Délai après l'annonce pendant lequel une déconnexion est interceptée. */
    private static final long ARM_WINDOW_MS = 15_000L;

    private static volatile String address;
    private static volatile String serverName;
    private static volatile String message;
    private static volatile int expectedSeconds;
    private static volatile long armedAt;
    private static volatile boolean reconnecting;

    private ReconnectState() {
    }

    /** Mémorise le serveur courant et arme la reconnexion. */
    public static void arm(Minecraft mc, int seconds, String msg) {
        ServerData current = mc.getCurrentServer();

        // With no current server nothing changes, including any earlier notice.
        if (current == null) {
            return;
        }

        address = current.ip;
        serverName = current.name;
        message = msg;
        // At least 3 seconds: an announcement of 0 or 1 is stored as 3.
        expectedSeconds = Math.max(3, seconds);
        armedAt = Util.getMillis();

        JanusMod.LOGGER.info("Red\u00e9marrage annonc\u00e9 par {} ({}) : reconnexion automatique", serverName, msg);
    }

    /** Une déconnexion doit-elle être interceptée pour relancer ? */
    public static boolean shouldIntercept() {
        if (address == null) {
            return false;
        }

        // Once attempting has run, interception continues past the window until clear.
        return reconnecting || Util.getMillis() - armedAt < ARM_WINDOW_MS;
    }

    /** Une tentative de reconnexion démarre. */
    static void attempting() {
        reconnecting = true;
    }

    /** Reconnecté (ou reconnexion abandonnée) : l'annonce est consommée. */
    public static void clear() {
        // Nulling the address alone disables interception; name, message and seconds keep their
        // last values.
        address = null;
        reconnecting = false;
        armedAt = 0;
    }

    static String address() {
        return address;
    }

    static String serverName() {
        return serverName;
    }

    static String message() {
        return message;
    }

    static int expectedSeconds() {
        return expectedSeconds;
    }
}

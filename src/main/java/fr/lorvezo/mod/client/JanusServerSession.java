/*
 * Keeps at most one current Janus server session in a volatile field. begin and end replace the
 * whole Optional, so any thread reads either a complete session or none.
 */
package fr.lorvezo.mod.client;

import java.util.Optional;

/**
 * Holds session-scoped state about the Janus server the player is currently connected
 * to. Cleared on disconnect.
 */
public record JanusServerSession(String serverVersion, int protocolVersion) {

    private static volatile Optional<JanusServerSession> current = Optional.empty();

    public static Optional<JanusServerSession> current() {
        return current;
    }

    public static boolean isOnJanusServer() {
        return current.isPresent();
    }

    public static void begin(String serverVersion, int protocolVersion) {
        current = Optional.of(new JanusServerSession(serverVersion, protocolVersion));
    }

    public static void end() {
        current = Optional.empty();
    }
}

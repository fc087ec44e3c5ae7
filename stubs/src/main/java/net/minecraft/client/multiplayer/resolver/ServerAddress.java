/* Stand-in for the game's server address (written from the mod's calls). */
package net.minecraft.client.multiplayer.resolver;

public final class ServerAddress {
    private final String host;
    private final int port;

    public ServerAddress(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /** "host", "host:port" or "[v6]:port"; the default port is 25565. */
    public static ServerAddress parseString(String text) {
        String s = text.trim();
        int colon = s.lastIndexOf(':');
        if (s.startsWith("[")) {
            int end = s.indexOf(']');
            String h = s.substring(1, end);
            return new ServerAddress(h, end + 1 < s.length() && s.charAt(end + 1) == ':' ? port(s.substring(end + 2)) : 25565);
        }
        if (colon < 0 || s.indexOf(':') != colon) return new ServerAddress(s, 25565);
        return new ServerAddress(s.substring(0, colon), port(s.substring(colon + 1)));
    }

    /**
     * An unparseable port or one above 65535 gives 25565 in this stub, unlike the game, which
     * treats the whole address as invalid.
     */
    private static int port(String p) {
        try {
            int v = Integer.parseInt(p.trim());
            return v > 0 && v <= 65535 ? v : 25565;
        } catch (NumberFormatException e) {
            return 25565;
        }
    }

    public String getHost() { return host; }
    public int getPort() { return port; }

    @Override public String toString() { return host + ":" + port; }
}

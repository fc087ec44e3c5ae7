/* Stand-in for the game's server entry (written from the mod's calls). */
package net.minecraft.client.multiplayer;

public class ServerData {
    public String name;
    public String ip;
    public final Type type;
    private ServerPackStatus packStatus = ServerPackStatus.PROMPT;
    /** Filled by the status pinger. */
    public String motd = "";
    public long ping = -1;

    public ServerData(String name, String ip, Type type) {
        this.name = name;
        this.ip = ip;
        this.type = type;
    }

    public void setResourcePackStatus(ServerPackStatus status) { this.packStatus = status; }

    public enum Type { LAN, REALM, OTHER }

    public enum ServerPackStatus { ENABLED, DISABLED, PROMPT }
}

/* Stand-in for the game's login hello packet (written from the mod's calls): server id, public key, challenge. */
package net.minecraft.network.protocol.login;

public class ClientboundHelloPacket {
    private final String serverId;
    private final byte[] publicKey;

    public ClientboundHelloPacket(String serverId, byte[] publicKey, byte[] challenge) {
        this.serverId = serverId;
        this.publicKey = publicKey;
    }

    public String getServerId() { return serverId; }
}

/* Stand-in for the game's login-phase packet listener (written from the mod's calls). */
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.login.ClientboundHelloPacket;

public class ClientHandshakePacketListenerImpl {
    private final ServerData serverData;

    public ClientHandshakePacketListenerImpl(Minecraft minecraft, ServerData serverData) {
        this.serverData = serverData;
    }

    /** The stand-in link is not encrypted: the hello is only taken note of. */
    public void handleHello(ClientboundHelloPacket packet) {
        System.out.println("[login] hello from server \"" + packet.getServerId() + "\"");
    }

    public ServerData getServerData() { return serverData; }
}

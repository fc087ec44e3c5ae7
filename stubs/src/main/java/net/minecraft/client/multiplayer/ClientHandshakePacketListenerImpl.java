/* Stand-in for the game's login-phase packet listener (written from the mod's calls). */
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.login.ClientboundHelloPacket;

public class ClientHandshakePacketListenerImpl {
    private final Minecraft minecraft;
    private final ServerData serverData;
    private boolean encrypted;

    public ClientHandshakePacketListenerImpl(Minecraft minecraft, ServerData serverData) {
        this.minecraft = minecraft;
        this.serverData = serverData;
    }

    /** The stand-in link is not encrypted: the hello is only taken note of. */
    public void handleHello(ClientboundHelloPacket packet) {
        encrypted = true;
        System.out.println("[login] hello from server \"" + packet.getServerId() + "\"");
    }

    public boolean isEncrypted() { return encrypted; }
    public ServerData getServerData() { return serverData; }
    public Minecraft getMinecraft() { return minecraft; }
}

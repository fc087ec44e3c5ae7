/* Stand-in for the game's play-phase packet listener (written from the mod's calls). */
package net.minecraft.client.multiplayer;

import host.game.Net;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.flag.FeatureFlagSet;

public class ClientPacketListener {
    private final Net net;
    private final ServerData serverData;
    private final FeatureFlagSet enabledFeatures = FeatureFlagSet.of("vanilla");

    public ClientPacketListener(Net net, ServerData serverData) {
        this.net = net;
        this.serverData = serverData;
    }

    public FeatureFlagSet enabledFeatures() { return enabledFeatures; }
    public ServerData getServerData() { return serverData; }

    /** A chat command, without its slash. */
    public void sendCommand(String command) { net.sendCommand(command); }

    /** The server opened a container menu: the game's menu-screen factory builds the menu and its screen. */
    public void handleOpenScreen(int containerId, MenuType<?> type, Component title) {
        MenuScreens.create(type, Minecraft.getInstance(), containerId, title);
    }

    /** Encodes a payload with its serverbound codec and sends it (Fabric's send lands here). */
    public void sendPayload(CustomPacketPayload payload) { net.sendPayload(payload); }
}

/* Stand-in for the game's "connecting" screen (written from the mod's calls): startConnecting
   shows it and opens the connection through the headless client's network part. */
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.TransferState;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.network.chat.Component;

public class ConnectScreen extends MessageScreen {
    private final Screen parent;

    private ConnectScreen(Screen parent, ServerAddress address) {
        super(Component.literal("Connecting to the server..."));
        this.parent = parent;
        lines.add(Component.literal(address.getHost() + ":" + address.getPort()));
    }

    public Screen parent() { return parent; }

    public static void startConnecting(Screen parent, Minecraft minecraft, ServerAddress address, ServerData data,
                                       boolean quickPlay, TransferState transferState) {
        minecraft.setScreen(new ConnectScreen(parent, address));
        host.game.Net.connect(minecraft, address, data);
    }

    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }
}

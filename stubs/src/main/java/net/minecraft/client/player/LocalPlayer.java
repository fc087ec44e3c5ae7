/* Stand-in for the game's local player (written from the mod's calls). */
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;

public class LocalPlayer extends AbstractClientPlayer {
    public LocalPlayer(ClientLevel level, String name) { super(level, name); }

    /** Closing a menu the server opened tells the server. */
    @Override
    public void closeContainer() {
        if (containerMenu != inventoryMenu && host.game.Net.current() != null) host.game.Net.current().closeContainer(containerMenu.containerId);
        super.closeContainer();
    }
}

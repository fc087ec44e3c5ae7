/* Stand-in for the game's options (written from the mod's calls). */
package net.minecraft.client;

public class Options {
    public boolean hideGui;
    /** Held: the HUD shows the player list. */
    public final KeyMapping keyPlayerList = new KeyMapping("key.playerlist", 258);
    private boolean useNativeTransport = true;

    public boolean useNativeTransport() { return useNativeTransport; }
}

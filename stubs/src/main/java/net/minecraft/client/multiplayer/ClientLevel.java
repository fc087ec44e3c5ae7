/* Stand-in for the game's client world (written from the mod's calls). */
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.CardinalLighting;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final ClientPacketListener connection;

    public ClientLevel(ClientPacketListener connection) {
        super(true);
        this.connection = connection;
    }

    public ClientPacketListener getConnection() { return connection; }

    /** The shade per face of the plain overworld (the world renderer calls this once a frame). */
    public CardinalLighting cardinalLighting() { return new CardinalLighting(0.5F, 1.0F, 0.8F, 0.8F, 0.6F, 0.6F); }
}

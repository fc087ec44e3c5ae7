/* Stand-in for the game's client-side player (written from the mod's calls): the player as this client draws it, with its skin. */
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.PlayerSkin;

public abstract class AbstractClientPlayer extends Player {
    protected AbstractClientPlayer(ClientLevel level, String name) { super(level, name); }

    /** The skin the game looks up for this player: no skin service here, so the default one of its UUID. */
    public PlayerSkin getSkin() { return DefaultPlayerSkin.get(getUUID()); }
}

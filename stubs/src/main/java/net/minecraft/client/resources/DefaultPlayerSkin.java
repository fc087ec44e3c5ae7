/* Stand-in for the game's default player skins (written from the mod's calls): a wide or slim default chosen from the UUID. */
package net.minecraft.client.resources;

import java.util.UUID;
import net.minecraft.core.ClientAsset;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.entity.player.PlayerSkin;

public final class DefaultPlayerSkin {
    private DefaultPlayerSkin() {}

    public static PlayerSkin get(UUID uuid) {
        boolean slim = (uuid.hashCode() & 1) == 1;
        Identifier id = Identifier.withDefaultNamespace("entity/player/" + (slim ? "slim/alex" : "wide/steve"));
        return new PlayerSkin(new ClientAsset.ResourceTexture(id), null, null, slim ? PlayerModelType.SLIM : PlayerModelType.WIDE, true);
    }
}

/* Stand-in for the game's player (avatar) render state (written from the mod's calls): skin and shown skin layers. */
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.entity.player.PlayerSkin;

public class AvatarRenderState extends LivingEntityRenderState {
    public PlayerSkin skin;
    public String name = "";
    public java.util.UUID uuid;
    public boolean isSpectator;
    public boolean showHat = true, showJacket = true, showLeftSleeve = true, showRightSleeve = true, showLeftPants = true, showRightPants = true;
}

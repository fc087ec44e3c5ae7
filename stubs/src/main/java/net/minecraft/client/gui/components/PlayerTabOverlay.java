/* Stand-in for the game's player list (tab list) (written from the mod's calls): one row per player in the world, head icon then name. */
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.player.Player;

public class PlayerTabOverlay {
    private final Minecraft minecraft;

    public PlayerTabOverlay(Minecraft minecraft) { this.minecraft = minecraft; }

    public void extractRenderState(GuiGraphicsExtractor graphics, int screenWidth) {
        List<Player> players = new ArrayList<>();
        if (minecraft.player != null) players.add(minecraft.player);
        players.addAll(minecraft.gameRenderer.players());
        int width = 9 + 6 * 16, x = screenWidth / 2 - width / 2, y = 10;
        for (Player player : players) {
            graphics.fill(x, y, x + width, y + 8, 0x20FFFFFF);
            if (player instanceof AbstractClientPlayer client) PlayerFaceRenderer.draw(graphics, client.getSkin(), x, y, 8);
            graphics.text(minecraft.font, player.getScoreboardName(), x + 9, y, -1, true);
            y += 9;
        }
    }
}

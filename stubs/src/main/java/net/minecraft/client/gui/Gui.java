/* Stand-in for the game's HUD (written from the mod's calls): draws the HUD elements registered
   with Fabric's HudElementRegistry in order; each vanilla part records what it shows, the air bar
   through extractAirBubbles like the game. */
package net.minecraft.client.gui;

import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.gui.components.PlayerTabOverlay;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;

public class Gui {
    private final Minecraft minecraft;
    private final ChatComponent chat = new ChatComponent();
    private final PlayerTabOverlay tabList;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
        this.tabList = new PlayerTabOverlay(minecraft);
    }

    public ChatComponent getChat() { return chat; }

    /** The whole HUD for one frame. */
    public void extractRenderState(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        if (minecraft.options != null && minecraft.options.hideGui) return;
        for (Map.Entry<Identifier, HudElement> e : HudElementRegistry.elements()) {
            e.getValue().extractRenderState(graphics, deltaTracker);
        }
    }

    /** What a vanilla part draws: needs a player except the chat. */
    public void extractVanillaElement(Identifier id, GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        int w = graphics.guiWidth(), h = graphics.guiHeight();
        if (id.equals(VanillaHudElements.CHAT)) {
            chat.extractRenderState(graphics, h);
            return;
        }
        Player player = minecraft.player;
        if (player == null) return;
        if (id.equals(VanillaHudElements.PLAYER_LIST)) {
            // Only while the player-list key is held, like the game's tab list.
            if (minecraft.options.keyPlayerList.isDown()) tabList.extractRenderState(graphics, w);
        } else if (id.equals(VanillaHudElements.AIR_BAR)) {
            extractAirBubbles(graphics, player, 0, h - 49, w / 2 + 91);
        } else if (id.equals(VanillaHudElements.HOTBAR)) {
            graphics.blitSprite(null, Identifier.fromNamespaceAndPath("minecraft", "hud/hotbar"), w / 2 - 91, h - 22, 182, 22);
        } else if (id.equals(VanillaHudElements.BOSS_BAR)) {
            graphics.blitSprite(null, Identifier.fromNamespaceAndPath("minecraft", "hud/boss_bar"), w / 2 - 91, 12, 182, 5);
        } else if (id.equals(VanillaHudElements.SCOREBOARD)) {
            graphics.blitSprite(null, Identifier.fromNamespaceAndPath("minecraft", "hud/scoreboard"), w - 60, h / 2 - 27, 58, 54);
        } else if (id.equals(VanillaHudElements.OVERLAY_MESSAGE)) {
            graphics.blitSprite(null, Identifier.fromNamespaceAndPath("minecraft", "hud/overlay_message"), w / 2 - 60, h - 68, 120, 9);
        } else if (id.equals(VanillaHudElements.TITLE_AND_SUBTITLE)) {
            graphics.blitSprite(null, Identifier.fromNamespaceAndPath("minecraft", "hud/title_and_subtitle"), w / 2 - 60, h / 2 - 20, 120, 20);
        } else {
            graphics.blitSprite(null, Identifier.fromNamespaceAndPath("minecraft", "hud/" + id.getPath()), w / 2 - 91, h - 40, 182, 9);
        }
    }

    /** The row of air bubbles: one per 30 air, a full row while air is full. */
    private void extractAirBubbles(GuiGraphicsExtractor graphics, Player player, int vehicleHearts, int yLineAir, int xRight) {
        int max = Math.max(1, player.getMaxAirSupply());
        int air = Math.max(0, Math.min(max, player.getAirSupply()));
        int full = (int) Math.ceil(air * 10.0 / max);
        int y = yLineAir - vehicleHearts * 10;
        for (int i = 0; i < 10; i++) {
            String sprite = i < full ? "hud/air" : "hud/air_empty";
            graphics.blitSprite(null, Identifier.fromNamespaceAndPath("minecraft", sprite), xRight - i * 8 - 9, y, 9, 9);
        }
    }
}

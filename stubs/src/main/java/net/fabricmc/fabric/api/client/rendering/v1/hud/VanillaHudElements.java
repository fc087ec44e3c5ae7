/* Stand-in for Fabric API's ids of the vanilla HUD parts (written from the mod's calls); listed in
   the order the HUD draws them. */
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.List;

import net.minecraft.resources.Identifier;

/**
 * This stub has fewer ids than Fabric API's class, which also names parts such as the crosshair
 * and status effects; the ORDER list is this stub's own.
 */
public final class VanillaHudElements {
    private VanillaHudElements() {}

    public static final Identifier HOTBAR = id("hotbar");
    public static final Identifier ARMOR_BAR = id("armor_bar");
    public static final Identifier HEALTH_BAR = id("health_bar");
    public static final Identifier FOOD_BAR = id("food_bar");
    public static final Identifier AIR_BAR = id("air_bar");
    public static final Identifier MOUNT_HEALTH = id("mount_health");
    public static final Identifier INFO_BAR = id("info_bar");
    public static final Identifier EXPERIENCE_LEVEL = id("experience_level");
    public static final Identifier OVERLAY_MESSAGE = id("overlay_message");
    public static final Identifier BOSS_BAR = id("boss_bar");
    public static final Identifier SCOREBOARD = id("scoreboard");
    public static final Identifier TITLE_AND_SUBTITLE = id("title_and_subtitle");
    public static final Identifier CHAT = id("chat");
    public static final Identifier PLAYER_LIST = id("player_list");

    /** Drawing order of the vanilla parts. */
    static final List<Identifier> ORDER = List.of(HOTBAR, ARMOR_BAR, HEALTH_BAR, FOOD_BAR, AIR_BAR, MOUNT_HEALTH,
            INFO_BAR, EXPERIENCE_LEVEL, OVERLAY_MESSAGE, BOSS_BAR, SCOREBOARD, TITLE_AND_SUBTITLE, CHAT, PLAYER_LIST);

    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("minecraft", path);
    }
}

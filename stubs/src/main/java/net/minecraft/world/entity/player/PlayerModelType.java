/* Stand-in for the game's player arm model types (written from the mod's calls). */
package net.minecraft.world.entity.player;

public enum PlayerModelType {
    SLIM("slim"), WIDE("default");

    private final String id;

    PlayerModelType(String id) { this.id = id; }

    public String id() { return id; }
}

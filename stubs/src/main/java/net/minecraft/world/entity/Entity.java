/* Stand-in for the game's entity (written from the mod's calls): position, rotation, air, pose flags and age in ticks kept as state. */
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

public abstract class Entity {
    private Level level;
    private UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private float xRot, yRot;
    private int airSupply = 300;
    private boolean sprinting, crouching, swimming, passenger;
    /** Ticks this entity has lived in the client's world. */
    public int tickCount;

    protected Entity(Level level) { this.level = level; }

    /** One tick of the world for this entity: it ages. */
    public void tick() { tickCount++; }
    public Level level() { return level; }
    public Component getName() { return Component.literal(getClass().getSimpleName()); }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public float getXRot() { return xRot; }
    public float getYRot() { return yRot; }
    public void setXRot(float xRot) { this.xRot = Math.max(-90f, Math.min(90f, xRot)); }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public int getAirSupply() { return airSupply; }
    public void setAirSupply(int air) { this.airSupply = air; }
    public int getMaxAirSupply() { return 300; }
    public boolean isSprinting() { return sprinting; }
    public boolean isCrouching() { return crouching; }
    public boolean isSwimming() { return swimming; }
    public boolean isPassenger() { return passenger; }
}

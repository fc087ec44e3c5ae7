/* Stand-in for the game's particle (written from the mod's calls): position and speed, moved each tick. */
package net.minecraft.client.particle;

public class Particle {
    protected double x, y, z;
    protected double xd, yd, zd;
    protected int age, lifetime = 60;
    protected boolean removed;

    public Particle(double x, double y, double z, double xd, double yd, double zd) {
        this.x = x; this.y = y; this.z = z;
        this.xd = xd; this.yd = yd; this.zd = zd;
    }

    public void tick() {
        if (age++ >= lifetime) { removed = true; return; }
        move(xd, yd, zd);
    }

    public void move(double dx, double dy, double dz) {
        x += dx; y += dy; z += dz;
    }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public boolean isAlive() { return !removed; }
}

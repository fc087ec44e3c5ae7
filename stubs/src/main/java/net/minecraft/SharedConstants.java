/* Stand-in for the game's shared constants (written from the mod's calls). */
package net.minecraft;

public final class SharedConstants {
    private static final Version CURRENT = new Version(System.getProperty("host.gameVersion", "stand-in"));

    private SharedConstants() {}

    public static Version getCurrentVersion() { return CURRENT; }

    public record Version(String name) {}
}

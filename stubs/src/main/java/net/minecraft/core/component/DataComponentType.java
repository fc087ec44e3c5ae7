/* Stand-in for the game's data component type (a named key for a typed stack value) (written from the mod's calls). */
package net.minecraft.core.component;

public final class DataComponentType<T> {
    private final String name;

    public DataComponentType(String name) { this.name = name; }

    @Override public String toString() { return "minecraft:" + name; }
}

/* Stand-in for the game's input-with-modifier-keys interface (written from the mod's calls). */
package net.minecraft.client.input;

public interface InputWithModifiers {
    /** GLFW modifier bits (shift 1, control 2, alt 4). */
    int modifiers();

    default boolean hasShiftDown() { return (modifiers() & 1) != 0; }
    default boolean hasControlDown() { return (modifiers() & 2) != 0; }
    default boolean hasAltDown() { return (modifiers() & 4) != 0; }
}

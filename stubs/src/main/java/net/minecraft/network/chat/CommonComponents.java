/* Stand-in for the game's shared text pieces (written from the mod's calls). */
package net.minecraft.network.chat;

public final class CommonComponents {
    private CommonComponents() {}

    /** "Name: value" as an option button shows it. */
    public static MutableComponent optionNameValue(Component name, Component value) {
        return Component.empty().append(name).append(": ").append(value);
    }
}

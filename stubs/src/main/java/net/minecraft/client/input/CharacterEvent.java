/* Stand-in for the game's typed-character event (written for the console's `type` command). */
package net.minecraft.client.input;

public record CharacterEvent(int codepoint, int modifiers) implements InputWithModifiers {
    public CharacterEvent(int codepoint) {
        this(codepoint, 0);
    }

    public String codepointAsString() { return Character.toString(codepoint); }
}

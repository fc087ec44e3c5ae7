/* Stand-in for the game's formatted line of text (written from the mod's calls): here a wrapped
   line is its plain text, which is all the recorder and the Font metric need. */
package net.minecraft.util;

public interface FormattedCharSequence {
    /** The line's plain text. */
    String text();

    static FormattedCharSequence of(String text) {
        return new FormattedCharSequence() {
            @Override public String text() { return text; }
            @Override public String toString() { return text; }
        };
    }
}

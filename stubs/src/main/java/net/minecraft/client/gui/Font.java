/* Stand-in for the game's font (written from the mod's calls): a plain metric, every character
   CHAR_WIDTH pixels wide and lines 9 pixels high; nothing is rasterised. */
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;

    public int width(String text) {
        if (text == null) return 0;
        String shown = strip(text);
        return shown.codePointCount(0, shown.length()) * CHAR_WIDTH;
    }

    /** The text without its legacy formatting codes ('\u00A7' and the code after it), as it shows. */
    public static String strip(String text) {
        return text.indexOf('\u00A7') < 0 ? text : text.replaceAll("\u00A7.?", "");
    }

    public int width(Component text) {
        return text == null ? 0 : width(text.getString());
    }

    public int width(FormattedCharSequence text) {
        return text == null ? 0 : width(text.text());
    }

    /** The longest prefix of {@code text} that fits in {@code maxWidth} pixels. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int n = Math.max(0, Math.min(text.codePointCount(0, text.length()), maxWidth / CHAR_WIDTH));
        return text.substring(0, text.offsetByCodePoints(0, n));
    }

    /** Word-wraps the text to lines of at most {@code maxWidth} pixels ('\n' also breaks). */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        List<FormattedCharSequence> out = new ArrayList<>();
        int perLine = Math.max(1, maxWidth / CHAR_WIDTH);
        for (String para : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : para.split(" ", -1)) {
                while (word.codePointCount(0, word.length()) > perLine) { // a word longer than a line is cut
                    if (line.length() > 0) { out.add(FormattedCharSequence.of(line.toString())); line.setLength(0); }
                    int cut = word.offsetByCodePoints(0, perLine);
                    out.add(FormattedCharSequence.of(word.substring(0, cut)));
                    word = word.substring(cut);
                }
                if (line.length() > 0) {
                    if (line.codePointCount(0, line.length()) + 1 + word.codePointCount(0, word.length()) > perLine) {
                        out.add(FormattedCharSequence.of(line.toString()));
                        line.setLength(0);
                    } else {
                        line.append(' ');
                    }
                }
                line.append(word);
            }
            out.add(FormattedCharSequence.of(line.toString()));
        }
        return out;
    }
}

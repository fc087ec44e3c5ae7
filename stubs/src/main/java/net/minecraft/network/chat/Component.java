/* Stand-in for the game's text component (literal or translatable text with siblings) (written from the mod's calls). */
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    /** The plain text: this component's contents followed by its siblings'. */
    String getString();

    List<Component> getSiblings();

    /** This component's own style (siblings keep theirs). */
    Style getStyle();

    static MutableComponent literal(String text) { return new MutableComponent(text, null, new Object[0]); }

    static MutableComponent empty() { return literal(""); }

    /** No language is loaded: a translatable component reads as its key. */
    static MutableComponent translatable(String key, Object... args) { return new MutableComponent(null, key, args); }
}

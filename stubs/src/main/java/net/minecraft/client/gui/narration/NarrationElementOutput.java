/* Stand-in for the game's narration sink (written from the mod's calls): keeps the text given. */
package net.minecraft.client.gui.narration;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class NarrationElementOutput {
    private final List<String> said = new ArrayList<>();

    public void add(Component text) {
        said.add(text.getString());
    }

    public List<String> said() { return said; }
}

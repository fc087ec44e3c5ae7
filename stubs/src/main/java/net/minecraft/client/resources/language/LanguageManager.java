/* Stand-in for the game's language manager (written from the mod's calls). */
package net.minecraft.client.resources.language;

public class LanguageManager {
    private String selected;

    public LanguageManager(String selected) { this.selected = selected; }

    public void setSelected(String code) { this.selected = code; }
}

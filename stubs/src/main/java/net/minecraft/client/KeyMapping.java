/* Stand-in for the game's key binding (written from the mod's calls): a named key and whether it is held. */
package net.minecraft.client;

public class KeyMapping {
    private final String name;
    private final int key;
    private boolean down;

    public KeyMapping(String name, int key) {
        this.name = name;
        this.key = key;
    }

    public String getName() { return name; }
    public int key() { return key; }
    public boolean isDown() { return down; }
    public void setDown(boolean down) { this.down = down; }
}

/* Stand-in for Fabric API's HUD element registry (written from the mod's calls): an ordered list
   of (id, element) that starts with the vanilla parts; the game's Gui draws it in order. */
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

public final class HudElementRegistry {
    private HudElementRegistry() {}

    private static final List<Map.Entry<Identifier, HudElement>> ELEMENTS = new ArrayList<>();

    static {
        // A vanilla part draws through the game's Gui, looked up when drawn.
        for (Identifier id : VanillaHudElements.ORDER) {
            ELEMENTS.add(Map.entry(id, (g, delta) -> Minecraft.getInstance().gui.extractVanillaElement(id, g, delta)));
        }
    }

    public static synchronized void addLast(Identifier id, HudElement element) {
        checkFree(id);
        ELEMENTS.add(Map.entry(id, element));
    }

    public static synchronized void attachElementBefore(Identifier beforeThis, Identifier id, HudElement element) {
        checkFree(id);
        ELEMENTS.add(indexOf(beforeThis), Map.entry(id, element));
    }

    /** Replaces an element by what the function makes of it (it receives the current element). */
    public static synchronized void replaceElement(Identifier id, Function<HudElement, HudElement> replacer) {
        int i = indexOf(id);
        ELEMENTS.set(i, Map.entry(id, replacer.apply(ELEMENTS.get(i).getValue())));
    }

    /** The elements in drawing order (for the game's Gui). */
    public static synchronized List<Map.Entry<Identifier, HudElement>> elements() {
        return List.copyOf(ELEMENTS);
    }

    private static int indexOf(Identifier id) {
        for (int i = 0; i < ELEMENTS.size(); i++) if (ELEMENTS.get(i).getKey().equals(id)) return i;
        throw new IllegalArgumentException("No HUD element " + id);
    }

    private static void checkFree(Identifier id) {
        for (Map.Entry<Identifier, HudElement> e : ELEMENTS) {
            if (e.getKey().equals(id)) throw new IllegalArgumentException("HUD element " + id + " already registered");
        }
    }
}

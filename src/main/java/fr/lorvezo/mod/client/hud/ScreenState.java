/*
 * Keeps the client's table of plugin-defined screens, keyed by id, and lets callers look one up by
 * id, by vanilla window name, or as the inventory replacement. setScreens parses the whole JSON
 * into a fresh map outside the lock, then swaps it in under the SCREENS monitor. Readers therefore
 * see either the old set or the new one, never a mix, and unreadable input leaves the old set
 * untouched. Every read and write locks the same map, which is the only shared state; reset
 * empties it.
 */
package fr.lorvezo.mod.client.hud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.lorvezo.mod.JanusMod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Définitions d'écrans custom de plugin, lues depuis un JSON.
 *
 * <p>Trois modes :
 * <ul>
 *   <li>{@code live} : écran vivant.</li>
 *   <li>{@code vanilla} non vide : écran associé à une fenêtre vanilla, retenu s'il est {@code active}.</li>
 *   <li>{@code replaces} = "inventory" : écran qui remplace l'inventaire.</li>
 * </ul>
 */
public final class ScreenState {

    private ScreenState() {}

    /**
     * UN écran custom. Son rôle dépend des champs {@code live}, {@code vanilla} et {@code replaces}.
     */
    public record Screen(
            String id, String name, int w, int h, int background, boolean live,
            String vanilla, boolean active, List<HudState.Element> elements,
            String replaces, boolean noBackground) {
        /**
         * Vrai si l'écran est {@code live} ou contient un élément de type {@code slot} ou {@code inventory}.
         */
        public boolean hasSlots() {
            // A live screen counts as having slots even with no elements; otherwise a screen with
            // an empty element list returns false.
            if (live) return true;
            for (HudState.Element e : elements) {
                if (e.type().equals("slot") || e.type().equals("inventory")) return true;
            }
            return false;
        }
    }

    /**
     * A plain HashMap, so every access in this class locks on it; keys are screen ids, so a later
     * screen with the same id replaces the earlier one.
     */
    private static final Map<String, Screen> SCREENS = new HashMap<>();

    public static Screen get(String id) {
        synchronized (SCREENS) { return SCREENS.get(id); }
    }

    /** Le premier écran actif associé à {@code vanilla}, ou {@code null}. */
    public static Screen activeVanilla(String vanilla) {
        synchronized (SCREENS) {
            for (Screen s : SCREENS.values()) {
                // HashMap iteration order is not fixed, so if several active screens name the same
                // vanilla window, which one is returned is not defined.
                if (s.active() && s.vanilla().equals(vanilla)) return s;
            }
            return null;
        }
    }

    /** L'écran qui REMPLACE l'inventaire, ou {@code null}. */
    public static Screen inventoryReplacement() {
        synchronized (SCREENS) {
            for (Screen s : SCREENS.values()) {
                // The active flag is not checked here, and with several replacing screens the one
                // returned depends on map iteration order.
                if (s.replaces().equals("inventory")) return s;
            }
            return null;
        }
    }

    public static void setScreens(String json) {
        try {
            JsonObject root = JsonParser.parseString(json).getAsJsonObject();
            // The map is built before any lock is taken, so a RuntimeException on malformed input
            // (root or item not an object) aborts before SCREENS changes.
            Map<String, Screen> fresh = new HashMap<>();
            // With no "screens" key the list is empty, so a successful parse clears every screen
            // and logs 0 definitions.
            JsonArray list = root.has("screens") ? root.getAsJsonArray("screens") : new JsonArray();
            for (JsonElement item : list) {
                JsonObject s = item.getAsJsonObject();
                List<HudState.Element> elements = new ArrayList<>();
                JsonArray els = s.has("elements") ? s.getAsJsonArray("elements") : new JsonArray();
                for (JsonElement el : els) {
                    elements.add(HudState.parseElement(el.getAsJsonObject()));
                }
                // Screens with the same id, including those sharing the fallback id, overwrite
                // each other in fresh; the last one in the array wins.
                String id = HudState.str(s, "id", "");
                // Fallbacks: name takes the id, the size defaults to 100 by 100, and flags default
                // to false; List.copyOf makes the element list immutable and rejects null entries
                // with an exception caught below.
                fresh.put(id, new Screen(
                        id,
                        HudState.str(s, "name", id),
                        HudState.num(s, "w", 100),
                        HudState.num(s, "h", 100),
                        HudState.parseColor(HudState.str(s, "background", "#101010c0")),
                        HudState.bool(s, "live", false),
                        HudState.str(s, "vanilla", ""),
                        HudState.bool(s, "active", false),
                        List.copyOf(elements),
                        HudState.str(s, "replaces", ""),
                        HudState.bool(s, "no_background", false)));
            }
            // Clear and putAll happen under one lock, so no reader sees the map empty or half
            // filled.
            synchronized (SCREENS) {
                SCREENS.clear();
                SCREENS.putAll(fresh);
            }
            JanusMod.LOGGER.info("Écrans de plugin : {} définition(s)", fresh.size());
        } catch (RuntimeException e) {
            // Failure only logs; the screens from the last good call stay in place.
            JanusMod.LOGGER.warn("Écrans de plugin : définitions illisibles ({})", e.toString());
        }
    }

    /** Vide les écrans. */
    public static void reset() {
        synchronized (SCREENS) { SCREENS.clear(); }
    }
}

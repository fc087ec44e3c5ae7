/*
 * Keeps at most one item definition per pool slot in a fixed array sized to the item pool, with a
 * running count of filled slots. define stores or replaces a slot and then notifies define
 * listeners. reset empties every slot and notifies reset listeners. The query methods scan slots
 * in index order, so results follow slot order rather than arrival order.
 */
package fr.lorvezo.mod.item;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

/**
 * Table modifiable des definitions d'items du pack, par index de slot. Le rendu
 * des {@code JanusPoolItem} (nom, glint) est pilote par ces definitions.
 */
public final class ItemDefinitions {

    private ItemDefinitions() {}

    private static final ItemDefinition[] DEFINITIONS = new ItemDefinition[JanusItems.POOL_SIZE];
    private static final List<Consumer<ItemDefinition>> DEFINE_LISTENERS = new ArrayList<>();
    private static final List<Runnable> RESET_LISTENERS = new ArrayList<>();
    /**
     * Number of non-null slots: only a first write to a slot in define and a call to reset change
     * it.
     */
    private static int count;

    /** Definition du slot {@code index} (null si vide). */
    public static ItemDefinition get(int index) {
        return index >= 0 && index < DEFINITIONS.length ? DEFINITIONS[index] : null;
    }

    /** Nombre de definitions actuellement chargees. */
    public static int count() {
        return count;
    }

    /** Toutes les definitions chargees, dans l'ordre des slots. */
    public static List<ItemDefinition> all() {
        // count only sizes the list up front.
        List<ItemDefinition> out = new ArrayList<>(count);
        for (ItemDefinition d : DEFINITIONS) {
            if (d != null) {
                out.add(d);
            }
        }
        return out;
    }

    /** Items d'une categorie donnee, dans l'ordre des slots. */
    public static List<ItemDefinition> inCategory(String categoryKey) {
        List<ItemDefinition> out = new ArrayList<>();
        for (ItemDefinition d : DEFINITIONS) {
            // categoryKey must not be null, since equals is called on it; definitions with a null
            // category never match.
            if (d != null && categoryKey.equals(d.categoryKey())) {
                out.add(d);
            }
        }
        return out;
    }

    /** Premier item non vide d'une categorie. */
    public static ItemDefinition firstInCategory(String categoryKey) {
        for (ItemDefinition d : DEFINITIONS) {
            if (d != null && categoryKey.equals(d.categoryKey())) {
                return d;
            }
        }
        return null;
    }

    /** Enregistre une definition. */
    public static void define(ItemDefinition definition) {
        int index = definition.index();
        if (index < 0 || index >= DEFINITIONS.length) {
            // Out-of-range indexes are dropped without notifying any listener.
            return;
        }
        // Replacing a slot, for example defining index 5 twice, leaves count unchanged.
        if (DEFINITIONS[index] == null) {
            count++;
        }
        DEFINITIONS[index] = definition;
        // Listeners run after the slot is written, so get already returns the new definition
        // inside them.
        for (Consumer<ItemDefinition> listener : DEFINE_LISTENERS) {
            listener.accept(definition);
        }
    }

    /** Remet la table a zero. */
    public static void reset() {
        Arrays.fill(DEFINITIONS, null);
        count = 0;
        // Reset listeners run after the table and count are cleared.
        for (Runnable listener : RESET_LISTENERS) {
            listener.run();
        }
    }

    /** Rappele pour chaque definition {@link #define definie}. */
    public static void onDefine(Consumer<ItemDefinition> listener) {
        DEFINE_LISTENERS.add(listener);
    }

    /** Rappele a chaque {@link #reset()}. */
    public static void onReset(Runnable listener) {
        RESET_LISTENERS.add(listener);
    }
}

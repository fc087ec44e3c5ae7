/*
 * Tracks which registry item ids the client accepts. define replaces the whole set and marks it
 * bound. Until then, or after reset, isAllowed lets every item through, and Janus pool items
 * always pass. Every change raises a dirty flag that consumeDirty reads and clears.
 */
package fr.lorvezo.mod.item;

import fr.lorvezo.mod.block.JanusPoolBlockItem;

import java.util.BitSet;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;

/**
 * Types d'items connus cote client, par id du registre {@code BuiltInRegistries.ITEM}.
 * Tant qu'aucune table n'est recue, tout est autorise.
 */
public final class KnownItems {

    private KnownItems() {}

    private static final BitSet KNOWN = new BitSet();
    private static volatile boolean bound;
    /** Drapeau leve a chaque changement de la table. */
    private static volatile boolean dirty;

    /** Remplace toute la table. */
    public static void define(int[] ids) {
        KNOWN.clear();
        for (int id : ids) {
            // Negative ids are skipped, since BitSet rejects negative indexes.
            if (id >= 0) {
                KNOWN.set(id);
            }
        }
        bound = true;
        dirty = true;
    }

    /** Oublie tout. */
    public static void reset() {
        // Resetting an unbound table does nothing, so it raises no dirty flag.
        if (!bound) {
            return;
        }
        KNOWN.clear();
        bound = false;
        dirty = true;
    }

    /** Vrai des qu'une table a ete recue (et jusqu'au prochain reset). */
    public static boolean isBound() {
        return bound;
    }

    /** Lit-et-efface le drapeau de changement. */
    public static boolean consumeDirty() {
        boolean d = dirty;
        dirty = false;
        return d;
    }

    /** Vrai si l'item est autorise. Les items du pool Janus passent toujours :
     *  seuls les autres items sont filtres. */
    public static boolean isAllowed(Item item) {
        if (!bound) {
            return true; // aucune table recue : rien a filtrer
        }
        if (item instanceof JanusPoolItem || item instanceof JanusPoolBlockItem) {
            return true;
        }
        // Any other item whose registry id was not in the received table is rejected.
        return KNOWN.get(BuiltInRegistries.ITEM.getId(item));
    }
}

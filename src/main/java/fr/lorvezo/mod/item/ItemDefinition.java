package fr.lorvezo.mod.item;

import java.util.List;

/**
 * Definition d'un item Janus mappe sur un slot du pool.
 */
public record ItemDefinition(int index, String id, String displayName, int maxStackSize, boolean glint, List<String> lore,
                             String categoryKey, byte[] png, int armorSlot, byte[] armorPng, boolean handheld,
                             String display, String armPose) {

    /** Slot d'equipement : pas une armure. */
    public static final int ARMOR_NONE = 0;
    /** Slot d'equipement : jambieres. */
    public static final int ARMOR_LEGGINGS = 3;
}

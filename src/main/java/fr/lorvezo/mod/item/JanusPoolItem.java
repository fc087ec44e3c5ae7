/*
 * A registered pool item whose name and glint are looked up in ItemDefinitions by slot index on
 * every call, so they follow define and reset without replacing the item.
 */
package fr.lorvezo.mod.item;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Item generique du pool. Le nom et le glint sont delegues aux
 * {@linkplain ItemDefinitions definitions} recues du pack.
 */
public final class JanusPoolItem extends Item {

    /**
     * Slot in the item pool, equal to the item's position in the JanusItems registration loop.
     */
    private final int index;

    public JanusPoolItem(int index, Item.Properties properties) {
        super(properties);
        this.index = index;
    }

    public int index() {
        return index;
    }

    /** Nom personnalise recu du pack (nom par defaut si absent). */
    @Override
    public Component getName(ItemStack stack) {
        ItemDefinition def = ItemDefinitions.get(index);
        return def != null ? Component.literal(def.displayName()) : super.getName(stack);
    }

    /** Glint de la definition (comportement par defaut si absente). */
    @Override
    public boolean isFoil(ItemStack stack) {
        ItemDefinition def = ItemDefinitions.get(index);
        return def != null ? def.glint() : super.isFoil(stack);
    }

}

/* Stand-in for the game's item type (written from the mod's calls). */
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;

public class Item {
    private final Holder.Reference<Item> builtInRegistryHolder = new Holder.Reference<>(this);
    private final String descriptionId;
    private final int maxStackSize;

    public Item(Properties properties) {
        this.descriptionId = properties.descriptionId();
        this.maxStackSize = properties.maxStackSize;
    }

    public Holder.Reference<Item> builtInRegistryHolder() { return builtInRegistryHolder; }

    public String getDescriptionId() { return descriptionId; }

    public int getDefaultMaxStackSize() { return maxStackSize; }

    public Component getName(ItemStack stack) { return Component.translatable(getDescriptionId()); }

    /** Glint: the stack's override when it has one. */
    public boolean isFoil(ItemStack stack) {
        // Without a glint override this stub gives false, even for an enchanted stack; in the game
        // such a stack still glints, because its enchantments count when no override is set.
        Boolean override = stack.get(DataComponents.ENCHANTMENT_GLINT_OVERRIDE);
        return override != null && override;
    }

    @Override public String toString() { return builtInRegistryHolder.key().location().toString(); }

    public static class Properties {
        private ResourceKey<Item> id;
        private int maxStackSize = 64;
        private String descriptionId;

        public Properties setId(ResourceKey<Item> id) { this.id = id; return this; }

        /** Block items read their name from the block ("block.ns.path"). */
        Properties useBlockDescriptionPrefix() {
            descriptionId = id == null ? null : "block." + id.location().getNamespace() + "." + id.location().getPath().replace('/', '.');
            return this;
        }

        String descriptionId() {
            if (descriptionId != null) return descriptionId;
            if (id == null) throw new NullPointerException("Item id not set");
            return "item." + id.location().getNamespace() + "." + id.location().getPath().replace('/', '.');
        }
    }
}

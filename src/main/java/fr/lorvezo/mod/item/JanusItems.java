/*
 * Registers 1024 generic items back to back in the item registry and records the registry id of
 * the first one, then registers the creative tabs. stackOf builds the stack for a pack item from
 * its definition. It takes the pool item with the same index and sets name, stack size, lore and
 * glint on the stack as components.
 */
package fr.lorvezo.mod.item;

import fr.lorvezo.mod.JanusMod;
import fr.lorvezo.mod.JanusProtocol;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;

/**
 * Pool des items personnalises Janus : {@value POOL_SIZE} {@link JanusPoolItem}
 * generiques enregistres a la suite, de sorte qu'ils occupent des ids reseau
 * consecutifs. Le nom, le glint et le reste de l'apparence viennent des
 * {@link ItemDefinitions}.
 */
public final class JanusItems {

    private JanusItems() {}

    /** Taille du pool d'items. */
    public static final int POOL_SIZE = JanusProtocol.ITEM_POOL_SIZE;

    private static final JanusPoolItem[] POOL = new JanusPoolItem[POOL_SIZE];
    /**
     * Stays -1 until register has run.
     */
    private static int baseId = -1;

    /** Identifiant de l'un des items du pool. */
    public static Identifier itemId(int index) {
        return JanusProtocol.id("item_" + index);
    }

    /** Identifiant de la texture d'un item du pool. */
    public static Identifier spriteId(int index) {
        return JanusProtocol.id("item/item_" + index);
    }

    /** Item generique du pool a l'index donne. */
    public static JanusPoolItem get(int index) {
        // Index must be within 0..1023 or the array access throws; entries are null before
        // register.
        return POOL[index];
    }

    /** Premier id du registre pour le pool (les {@value POOL_SIZE} occupent
     *  des ids consecutifs a partir de la). */
    public static int baseId() {
        return baseId;
    }

    /** Enregistre le pool d'items Janus, puis cree les onglets creatifs. */
    public static void register() {
        for (int i = 0; i < POOL_SIZE; i++) {
            ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, itemId(i));
            POOL[i] = Registry.register(BuiltInRegistries.ITEM, key, new JanusPoolItem(i, new Item.Properties().setId(key)));
        }
        // Verifie sur le premier et le dernier item que le pool occupe un bloc d'ids contigu.
        baseId = BuiltInRegistries.ITEM.getId(POOL[0]);
        if (BuiltInRegistries.ITEM.getId(POOL[POOL_SIZE - 1]) != baseId + POOL_SIZE - 1) {
            throw new IllegalStateException("Pool d'items Janus non contigu dans le registre");
        }
        JanusMod.LOGGER.info("Pool d'items Janus : {} items, ids reseau {}..{}", POOL_SIZE, baseId, baseId + POOL_SIZE - 1);
        JanusCategories.register();
    }

    /** Stack pour un item du pool, aux couleurs de sa definition. */
    public static ItemStack stackOf(ItemDefinition def) {
        // def.index() must be a valid pool index. The name is set as a stack component on top of
        // the item's own name lookup.
        ItemStack stack = new ItemStack(POOL[def.index()]);
        stack.set(DataComponents.ITEM_NAME, Component.literal(def.displayName()));
        // Taille de pile bornee a 1..99.
        stack.set(DataComponents.MAX_STACK_SIZE, Math.max(1, Math.min(99, def.maxStackSize())));
        // Lore is set only when non-empty, and the glint override is only ever set to true, so a
        // definition without glint leaves the default behaviour.
        if (!def.lore().isEmpty()) {
            stack.set(DataComponents.LORE, new ItemLore(
                    def.lore().stream().map(l -> (Component) Component.literal(l)).toList()));
        }
        if (def.glint()) {
            stack.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);
        }
        return stack;
    }
}

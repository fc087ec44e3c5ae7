/*
 * Registers a fixed set of 48 creative tabs at startup and binds pack categories to them later.
 * define gives each new category key the next free tab in arrival order, then updates that tab's
 * name and icon through an accessor. Each tab's item callback looks up its key when the contents
 * are built, so it lists the current item and block definitions of that category. reset only
 * forgets the key-to-tab bindings: tabs keep their last name and icon but list nothing until they
 * are bound again.
 */
package fr.lorvezo.mod.item;

import fr.lorvezo.mod.JanusMod;
import fr.lorvezo.mod.JanusProtocol;
import fr.lorvezo.mod.block.BlockDefinition;
import fr.lorvezo.mod.block.BlockDefinitions;
import fr.lorvezo.mod.block.JanusBlocks;
import fr.lorvezo.mod.mixin.CreativeModeTabAccessor;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.fabric.api.creativetab.v1.FabricCreativeModeTab;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Pool d'onglets creatifs synchronise avec le pack.
 *
 * Chaque onglet affiche, a chaque ouverture, les items et blocs de la categorie
 * qu'il a {@linkplain #define recue}. Les categories sont rattachees aux onglets
 * par ordre d'arrivee et remises a zero par {@link #reset()}.
 */
public final class JanusCategories {

    private JanusCategories() {}

    public static final int POOL_SIZE = 48;

    /**
     * Filled by register; define casts these entries to the accessor, so register must run before
     * any define.
     */
    private static final CreativeModeTab[] TABS = new CreativeModeTab[POOL_SIZE];
    /** cle de categorie -> slot, dans l'ordre d'arrivee. */
    private static final Map<String, Integer> SLOT_OF_KEY = new LinkedHashMap<>();
    /**
     * Reverse of SLOT_OF_KEY, read by the tab callbacks; a null entry means the tab is unbound.
     */
    private static final String[] KEY_OF_SLOT = new String[POOL_SIZE];
    /**
     * Next unused tab; slots are never freed one by one, only all together by reset.
     */
    private static int nextSlot;

    public static void register() {
        for (int i = 0; i < POOL_SIZE; i++) {
            final int slot = i;
            ResourceKey<CreativeModeTab> key =
                    ResourceKey.create(Registries.CREATIVE_MODE_TAB, JanusProtocol.id("category_" + i));
            CreativeModeTab tab = FabricCreativeModeTab.builder()
                    .title(Component.literal(" "))
                    .icon(() -> new ItemStack(Items.NETHER_STAR))
                    .displayItems((parameters, output) -> {
                        // The key is read when the contents are built rather than captured at
                        // registration, so rebinding a slot changes what it shows. Items come
                        // before blocks, each in slot order.
                        String categoryKey = KEY_OF_SLOT[slot];
                        if (categoryKey == null) {
                            return;
                        }
                        for (ItemDefinition def : ItemDefinitions.inCategory(categoryKey)) {
                            output.accept(JanusItems.stackOf(def));
                        }
                        for (BlockDefinition def : BlockDefinitions.inCategory(categoryKey)) {
                            output.accept(JanusBlocks.stackOf(def));
                        }
                    })
                    .build();
            Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, key, tab);
            TABS[i] = tab;
        }
        JanusMod.LOGGER.info("Pool de categories creatives Janus : {} emplacements", POOL_SIZE);
    }

    public static CreativeModeTab[] tabs() {
        return TABS;
    }

    /** Efface les affectations categorie -> onglet. */
    public static void reset() {
        SLOT_OF_KEY.clear();
        Arrays.fill(KEY_OF_SLOT, null);
        nextSlot = 0;
    }

    /** Attribue un onglet a la categorie (le meme si deja connue) et applique son nom et son icone. */
    public static void define(CategoryDefinition def) {
        Integer slot = SLOT_OF_KEY.get(def.key());
        if (slot == null) {
            // Example: the first keys get slots 0, 1 and 2 in order. Once 48 distinct keys are
            // bound, a 49th is logged and ignored, while redefining a known key reuses its slot.
            if (nextSlot >= POOL_SIZE) {
                JanusMod.LOGGER.warn("Pool de categories creatives plein ({} max) : \"{}\" ignoree", POOL_SIZE, def.name());
                return;
            }
            slot = nextSlot++;
            SLOT_OF_KEY.put(def.key(), slot);
            KEY_OF_SLOT[slot] = def.key();
        }
        CreativeModeTabAccessor accessor = (CreativeModeTabAccessor) TABS[slot];
        accessor.janus$setDisplayName(Component.literal(def.name()));
        // Icone construite a la demande : item du pack, a defaut bloc de meme id,
        // a defaut nether star.
        ItemDefinition iconItemDef = def.iconItemId().isEmpty() ? null : findItemById(def.iconItemId());
        BlockDefinition iconBlockDef = (iconItemDef == null && !def.iconItemId().isEmpty())
                ? findBlockById(def.iconItemId()) : null;
        accessor.janus$setIconGenerator(() -> {
            if (iconItemDef != null) {
                return JanusItems.stackOf(iconItemDef);
            }
            if (iconBlockDef != null) {
                return JanusBlocks.stackOf(iconBlockDef);
            }
            return new ItemStack(Items.NETHER_STAR);
        });
        // Clearing the stored icon stack lets the new generator take effect instead of a stack
        // built earlier.
        accessor.janus$setIconItemStack(null);
    }

    private static ItemDefinition findItemById(String id) {
        // Linear scan over the loaded definitions; the first matching id wins.
        for (ItemDefinition def : ItemDefinitions.all()) {
            if (id.equals(def.id())) {
                return def;
            }
        }
        return null;
    }

    private static BlockDefinition findBlockById(String id) {
        for (BlockDefinition def : BlockDefinitions.all()) {
            if (id.equals(def.id())) {
                return def;
            }
        }
        return null;
    }
}

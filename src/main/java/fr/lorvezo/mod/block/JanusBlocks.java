/*
 * Registers the fixed block budget in order: 2048 pool blocks, each with a matching block item,
 * then 512 reserve blocks of 64 states each. After registering, it checks that the network state
 * ids and item ids come out contiguous, so a slot can be recovered from an id by subtraction. It
 * also builds and caches the outline and collision shapes of any JanusDefinedBlock from its
 * current definition, rotating the model boxes per state, and creates item stacks named after a
 * definition. The base ids stay -1 and the arrays stay null until register has run.
 */
package fr.lorvezo.mod.block;

import fr.lorvezo.mod.JanusMod;
import fr.lorvezo.mod.JanusProtocol;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Budget fixe : {@link #POOL_SIZE} blocs serveur, et autant d'items (un par
 * bloc), plus une reserve de {@link #STATE_BLOCKS} blocs a etats.
 */
public final class JanusBlocks {

    /** Taille du pool de blocs de base. */
    public static final int POOL_SIZE = JanusProtocol.BLOCK_POOL_SIZE;
    /** Blocs de la reserve d'etats. */
    public static final int STATE_BLOCKS = 512;
    /** Etats par bloc de la reserve. */
    public static final int STATES_PER_BLOCK = 64;

    /** Blocs de la reserve d'etats. Chaque valeur de la propriete {@code s}
     *  est un etat de bloc vanilla, 64 a la suite, pour un id reseau =
     *  base + index*64 + s. */
    private static final JanusStateBlock[] STATE_POOL = new JanusStateBlock[STATE_BLOCKS];
    /**
     * State id of state_0 with s = 0 once registered; the check below requires it to equal
     * baseStateId + POOL_SIZE.
     */
    private static int baseRegionStateId = -1;

    private static final JanusPoolBlock[] BLOCKS = new JanusPoolBlock[POOL_SIZE];
    private static final JanusPoolBlockItem[] ITEMS = new JanusPoolBlockItem[POOL_SIZE];
    /**
     * Pool blocks declare no properties, so each has exactly one state, and slot i corresponds to
     * state id baseStateId + i.
     */
    private static int baseStateId = -1;
    private static int baseItemId = -1;

    private JanusBlocks() {}

    /**
     * A block and its item share this identifier; index 7 gives janus:block_7 in both registries.
     */
    public static Identifier blockId(int index) {
        return JanusProtocol.id("block_" + index);
    }

    /** Id de sprite d'un bloc. */
    public static Identifier spriteId(int index) {
        // The texture path differs from blockId: index 7 gives janus:block/block_7.
        return JanusProtocol.id("block/block_" + index);
    }

    public static JanusPoolBlock get(int index) {
        // No bounds check: index must be 0 to POOL_SIZE - 1, and register must already have run.
        return BLOCKS[index];
    }

    /** State id Java du premier bloc du pool. */
    public static int baseStateId() {
        return baseStateId;
    }

    public static int baseItemId() {
        return baseItemId;
    }

    /** Les {@link #POOL_SIZE} blocs serveur, puis {@link #POOL_SIZE} items
     *  correspondants, puis {@link #STATE_BLOCKS} blocs de la reserve
     *  d'etats — tout doit etre fait avant le registry freeze. */
    public static void register() {
        // The block and the item for the same index are registered in the same iteration.
        for (int i = 0; i < POOL_SIZE; i++) {
            ResourceKey<Block> blockKey = ResourceKey.create(Registries.BLOCK, blockId(i));
            BlockBehaviour.Properties props = BlockBehaviour.Properties.of()
                    .setId(blockKey)
                    .mapColor(MapColor.STONE)
                    .sound(SoundType.STONE)
                    // Valeurs par defaut.
                    .strength(1.5f, 6.0f)
                    .dynamicShape();
            BLOCKS[i] = Registry.register(BuiltInRegistries.BLOCK, blockKey,
                    new JanusPoolBlock(i, props));

            ResourceKey<Item> itemKey = ResourceKey.create(Registries.ITEM, blockId(i));
            ITEMS[i] = Registry.register(BuiltInRegistries.ITEM, itemKey,
                    new JanusPoolBlockItem(i, BLOCKS[i], new Item.Properties().setId(itemKey)));
        }

        // Only the two ends are checked: for 2048 single-state blocks, a last id of exactly base +
        // 2047 is what lets an id map to a slot as id - baseStateId.
        baseStateId = Block.BLOCK_STATE_REGISTRY.getId(BLOCKS[0].defaultBlockState());
        int lastStateId = Block.BLOCK_STATE_REGISTRY.getId(BLOCKS[POOL_SIZE - 1].defaultBlockState());
        if (lastStateId != baseStateId + POOL_SIZE - 1) {
            throw new IllegalStateException("Pool de blocs Janus non contigu dans le registre d'etats");
        }
        // The same end-to-end check is applied to item ids.
        baseItemId = BuiltInRegistries.ITEM.getId(ITEMS[0]);
        if (BuiltInRegistries.ITEM.getId(ITEMS[POOL_SIZE - 1]) != baseItemId + POOL_SIZE - 1) {
            throw new IllegalStateException("Pool de blocs Janus non contigu dans le registre d'items");
        }
        JanusMod.LOGGER.info(
                "Pool de blocs Janus : {} blocs, states reseau {}..{}, items {}..{}",
                POOL_SIZE, baseStateId, baseStateId + POOL_SIZE - 1,
                baseItemId, baseItemId + POOL_SIZE - 1);

        // Reserve d'etats : apres le pool, ses etats doivent suivre ceux du
        // pool dans le registre d'etats.
        for (int k = 0; k < STATE_BLOCKS; k++) {
            // Reserve blocks are named state_0 to state_511. Unlike pool blocks, they get no item
            // and no loot table.
            ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, JanusProtocol.id("state_" + k));
            BlockBehaviour.Properties props = BlockBehaviour.Properties.of()
                    .setId(key)
                    .mapColor(MapColor.STONE)
                    .sound(SoundType.STONE)
                    // Valeurs par defaut.
                    .strength(1.5f, 6.0f)
                    // Pas de table de loot.
                    .noLootTable()
                    .dynamicShape();
            STATE_POOL[k] = Registry.register(BuiltInRegistries.BLOCK, key, new JanusStateBlock(k, props));
        }
        // The last id is taken from block 511 with s = 63. Contiguity then means that block k,
        // state s has id baseRegionStateId + k*64 + s; for example, k = 2 and s = 5 give base +
        // 133.
        baseRegionStateId = Block.BLOCK_STATE_REGISTRY.getId(STATE_POOL[0].defaultBlockState());
        int last = Block.BLOCK_STATE_REGISTRY.getId(STATE_POOL[STATE_BLOCKS - 1]
                .defaultBlockState().setValue(JanusStateBlock.S, STATES_PER_BLOCK - 1));
        // Requires the reserve to start right after the pool and span exactly 512 * 64 = 32768
        // ids; otherwise initialization aborts with this exception.
        if (baseRegionStateId != baseStateId + POOL_SIZE || last != baseRegionStateId + STATE_BLOCKS * STATES_PER_BLOCK - 1) {
            throw new IllegalStateException("Reserve d'etats Janus non contigue au pool dans le registre d'etats");
        }
        JanusMod.LOGGER.info("Reserve d'etats Janus : {} blocs x {} etats, states reseau {}..{}",
                STATE_BLOCKS, STATES_PER_BLOCK, baseRegionStateId, last);
    }

    public static JanusStateBlock stateBlock(int k) {
        // No bounds check: k must be 0 to STATE_BLOCKS - 1.
        return STATE_POOL[k];
    }

    /** Cache des formes par definition et index d'etat, pour ne pas les
     *  reconstruire a chaque appel de {@code getShape}. */
    private static final Map<Long, VoxelShape> SHAPES = new ConcurrentHashMap<>();
    /**
     * Records which definition object each cached shape was built from.
     */
    private static final Map<Long, BlockDefinition> SHAPE_DEFS = new ConcurrentHashMap<>();

    /** Forme d'un bloc pour un etat. Une redefinition fait reconstruire la
     *  forme au premier appel suivant. */
    public static VoxelShape shapeOf(JanusDefinedBlock block, BlockState state) {
        BlockDefinition def = block.definitionFor(state);
        if (def == null) return Shapes.block();
        // A stateIndexFor result of -1 is clamped to 0.
        int s = Math.max(0, block.stateIndexFor(state));
        // The definition index goes in the high bits and s in the low 20 bits. For example, index
        // 5 and s = 3 give 5 * 1048576 + 3 = 5242883; s never exceeds 63, so the two fields never
        // overlap.
        long key = ((long) def.index() << 20) | s;
        // The comparison is by identity. Any new definition object stored by define, even one with
        // equal content, triggers a rebuild for that key.
        if (SHAPE_DEFS.get(key) != def) {
            SHAPES.put(key, buildShape(def, s));
            SHAPE_DEFS.put(key, def);
        }
        return SHAPES.get(key);
    }

    /** Le bloc a-t-il une forme de modele (boites sinon cube plein) ? */
    public static boolean hasModel(BlockDefinition def, int state) {
        // Resolves the state's model first, so a model past the end of extraBoxes is judged on the
        // main boxes.
        float[] b = def.boxesOf(def.modelOf(state));
        return b != null && b.length >= 6;
    }

    /** Forme = union des boites du modele (pixels 0-16), avec la rotation
     *  de l'etat appliquee : axe X puis axe Y, par pas de 90. */
    private static VoxelShape buildShape(BlockDefinition def, int state) {
        float[] b = def.boxesOf(def.modelOf(state));
        // Without at least one full box, the shape is a full cube.
        if (b == null || b.length < 6) return Shapes.block();
        // The rotations are turned back into quarter-turn counts, 0 to 3.
        int rx = def.rotX(state) / 90, ry = def.rotY(state) / 90;
        VoxelShape out = Shapes.empty();
        // Trailing floats that do not make a full box are ignored; for example, 13 floats yield 2
        // boxes.
        for (int i = 0; i + 5 < b.length; i += 6) {
            double[] lo = {b[i], b[i + 1], b[i + 2]};
            double[] hi = {b[i + 3], b[i + 4], b[i + 5]};
            // Each X quarter turn sets new y = old z and new z = 16 - old y, swapping lo and hi so
            // that lo stays <= hi. For example, a box spanning y 0-4, z 2-6 becomes y 2-6, z
            // 12-16.
            for (int k = 0; k < rx; k++) { // x constant : y,z → z,-y
                double ly = lo[2], hy = hi[2];
                double lz = 16 - hi[1], hz = 16 - lo[1];
                lo[1] = ly; hi[1] = hy; lo[2] = lz; hi[2] = hz;
            }
            // Applied after the X turns. Each Y quarter turn sets new x = 16 - old z and new z =
            // old x. For example, a box spanning x 0-4, z 2-6 becomes x 10-14, z 0-4.
            for (int k = 0; k < ry; k++) { // y constant : x,z → -z,x
                double lx = 16 - hi[2], hx = 16 - lo[2];
                double lz = lo[0], hz = hi[0];
                lo[0] = lx; hi[0] = hx; lo[2] = lz; hi[2] = hz;
            }
            // Block.box takes pixel coordinates 0-16, and the boxes are merged by union.
            out = Shapes.or(out, Block.box(lo[0], lo[1], lo[2], hi[0], hi[1], hi[2]));
        }
        return out.optimize();
    }

    /** Pile d'item d'un bloc du pool, avec son nom et son eclat. */
    public static ItemStack stackOf(BlockDefinition def) {
        // def.index() must be a valid pool slot, since ITEMS is indexed without a check.
        ItemStack stack = new ItemStack(ITEMS[def.index()]);
        stack.set(DataComponents.ITEM_NAME, Component.literal(def.displayName()));
        if (def.glint()) {
            // The override is only ever set to true; a definition without glint leaves the
            // component unset.
            stack.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);
        }
        return stack;
    }
}

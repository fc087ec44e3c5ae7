/*
 * Static store of the server's block definitions, indexed by pool slot. A region table ties each
 * extra state s >= 1 of a definition to one slot of the state reserve. define and reset first
 * update the arrays, then call the registered listeners in registration order, so every listener
 * already sees the new contents. All of this is held in plain static fields with no
 * synchronization.
 */
package fr.lorvezo.mod.block;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

public final class BlockDefinitions {

    private static final BlockDefinition[] DEFINITIONS = new BlockDefinition[JanusBlocks.POOL_SIZE];
    private static final List<Consumer<BlockDefinition>> DEFINE_LISTENERS = new ArrayList<>();
    private static final List<Runnable> RESET_LISTENERS = new ArrayList<>();
    /**
     * Counts non-null slots. Replacing an already defined slot does not increment it.
     */
    private static int count;

    /** Region de la reserve d'etats → index + 1 du bloc qui la possede ;
     *  0 = region libre. */
    private static final int[] REGION_OWNER =
            new int[JanusBlocks.STATE_BLOCKS * JanusBlocks.STATES_PER_BLOCK];

    private BlockDefinitions() {}

    public static BlockDefinition get(int index) {
        // An index outside the pool returns null instead of throwing.
        return index >= 0 && index < DEFINITIONS.length ? DEFINITIONS[index] : null;
    }

    public static int count() {
        return count;
    }

    public static List<BlockDefinition> all() {
        List<BlockDefinition> out = new ArrayList<>(count);
        for (BlockDefinition d : DEFINITIONS) {
            if (d != null) out.add(d);
        }
        return out;
    }

    /** Blocs d'une categorie du menu createur, dans l'ordre de l'indice. */
    public static List<BlockDefinition> inCategory(String categoryKey) {
        List<BlockDefinition> out = new ArrayList<>();
        for (BlockDefinition d : DEFINITIONS) {
            if (d != null && categoryKey.equals(d.categoryKey())) out.add(d);
        }
        return out;
    }

    /** Le bloc proprietaire d'une region. */
    public static BlockDefinition ownerOfRegion(int r) {
        // Entries are stored as slot + 1 so that 0 can mean "free"; subtracting 1 gives back the
        // slot.
        return r >= 0 && r < REGION_OWNER.length && REGION_OWNER[r] > 0
                ? DEFINITIONS[REGION_OWNER[r] - 1] : null;
    }

    /** Le {@code s} d'une region (-1 si libre). */
    public static int stateOfRegion(int r) {
        BlockDefinition def = ownerOfRegion(r);
        // The region at regionBase holds s = 1, so s = r - regionBase + 1. For example, regionBase
        // 100 and r = 102 give s = 3.
        return def != null ? r - def.regionBase() + 1 : -1;
    }

    public static void define(BlockDefinition definition) {
        int index = definition.index();
        // A definition whose index falls outside the pool is dropped without notifying listeners.
        if (index < 0 || index >= DEFINITIONS.length) return;
        if (DEFINITIONS[index] == null) count++;
        // Redefinir libere les regions precedentes du bloc.
        for (int r = 0; r < REGION_OWNER.length; r++) {
            if (REGION_OWNER[r] == index + 1) REGION_OWNER[r] = 0;
        }
        // s starts at 1 because state 0 lives in the block's own pool slot. For example, 4 states
        // with regionBase 10 claim regions 10, 11 and 12, overwriting any previous owner. Regions
        // outside the reserve are skipped.
        for (int s = 1; s < definition.stateCount(); s++) {
            int r = definition.regionBase() + s - 1;
            if (r >= 0 && r < REGION_OWNER.length) REGION_OWNER[r] = index + 1;
        }
        DEFINITIONS[index] = definition;
        for (Consumer<BlockDefinition> listener : DEFINE_LISTENERS) {
            listener.accept(definition);
        }
    }

    public static void reset() {
        // Only the data is cleared; listeners registered with onDefine and onReset stay in place
        // across a reset.
        Arrays.fill(DEFINITIONS, null);
        Arrays.fill(REGION_OWNER, 0);
        count = 0;
        for (Runnable listener : RESET_LISTENERS) {
            listener.run();
        }
    }

    public static void onDefine(Consumer<BlockDefinition> listener) {
        DEFINE_LISTENERS.add(listener);
    }

    public static void onReset(Runnable listener) {
        RESET_LISTENERS.add(listener);
    }
}

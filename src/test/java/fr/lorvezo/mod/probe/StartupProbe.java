/*
 * Counts the janus-namespace entries in the item, block and creative-tab registries by path
 * pattern after the entrypoints have run. It also checks that pool item ids and reserve block
 * state ids form unbroken runs from their base ids. Each count or check goes into a map, along
 * with the mod version, the protocol version and whether the mod class came from the game class
 * loader.
 */
package fr.lorvezo.mod.probe;

import fr.lorvezo.mod.JanusMod;
import fr.lorvezo.mod.JanusProtocol;
import fr.lorvezo.mod.block.JanusBlocks;
import fr.lorvezo.mod.block.JanusStateBlock;
import fr.lorvezo.mod.item.JanusItems;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/** Runs in the game class loader after the entrypoints; reads the registries. */
public class StartupProbe implements Callable<Map<String, Object>> {
    @Override
    public Map<String, Object> call() {
        Map<String, Object> r = new HashMap<>();
        r.put("version", JanusMod.version());
        r.put("protocol", JanusProtocol.PROTOCOL_VERSION);
        // Reserve blocks are the "state_N" blocks, and reserveStates adds up every state each one
        // defines.
        int poolItems = 0, poolBlockItems = 0, tabs = 0, poolBlocks = 0, reserve = 0, reserveStates = 0;
        for (Item item : BuiltInRegistries.ITEM) {
            String path = janusPath(BuiltInRegistries.ITEM.getKey(item));
            if (path.matches("item_\\d+")) poolItems++;
            // A "block_N" item counts only if it is a BlockItem whose block has the same path.
            if (path.matches("block_\\d+") && item instanceof BlockItem bi
                    && BuiltInRegistries.BLOCK.getKey(bi.getBlock()).getPath().equals(path)) poolBlockItems++;
        }
        for (CreativeModeTab tab : BuiltInRegistries.CREATIVE_MODE_TAB) {
            if (janusPath(BuiltInRegistries.CREATIVE_MODE_TAB.getKey(tab)).startsWith("category_")) tabs++;
        }
        for (Block block : BuiltInRegistries.BLOCK) {
            String path = janusPath(BuiltInRegistries.BLOCK.getKey(block));
            if (path.matches("block_\\d+")) poolBlocks++;
            if (path.matches("state_\\d+")) {
                reserve++;
                reserveStates += block.getStateDefinition().getPossibleStates().size();
            }
        }
        r.put("poolItems", poolItems);
        // If pool items 0..1023 are contiguous, item 1023's id equals baseId + 1023.
        r.put("poolItemIdsContiguous", BuiltInRegistries.ITEM.getId(JanusItems.get(1023)) == JanusItems.baseId() + 1023);
        r.put("tabs", tabs);
        r.put("poolBlocks", poolBlocks);
        r.put("poolBlockItems", poolBlockItems);
        r.put("reserveBlocks", reserve);
        r.put("reserveStates", reserveStates);
        // Takes the id of the last reserve state: block 511 at S=63.
        int last = Block.BLOCK_STATE_REGISTRY.getId(JanusBlocks.stateBlock(511).defaultBlockState().setValue(JanusStateBlock.S, 63));
        // The run is contiguous only if that id is baseStateId + 2048 + 32768 − 1, that is
        // baseStateId + 34815.
        r.put("stateIdsContiguous", last == JanusBlocks.baseStateId() + 2048 + 512 * 64 - 1);
        r.put("loadedByGameLoader", JanusMod.class.getClassLoader() instanceof host.launch.GameClassLoader);
        return r;
    }

    /**
     * A null id or another namespace gives "", which matches none of the patterns above.
     */
    private static String janusPath(Identifier id) {
        return id != null && id.getNamespace().equals("janus") ? id.getPath() : "";
    }
}

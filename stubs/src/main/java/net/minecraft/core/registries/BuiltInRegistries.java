/* Stand-in for the game's built-in registries (blocks, items, creative tabs), with the few vanilla entries (written from the mod's calls). */
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class BuiltInRegistries {
    /** Registering a block also gives each of its states the next ids of Block.BLOCK_STATE_REGISTRY. */
    public static final MappedRegistry<Block> BLOCK = new MappedRegistry<>(Registries.BLOCK, Block::builtInRegistryHolder,
            block -> { for (BlockState s : block.getStateDefinition().getPossibleStates()) Block.BLOCK_STATE_REGISTRY.add(s); });
    public static final MappedRegistry<Item> ITEM = new MappedRegistry<>(Registries.ITEM, Item::builtInRegistryHolder, null);
    public static final MappedRegistry<CreativeModeTab> CREATIVE_MODE_TAB = new MappedRegistry<>(Registries.CREATIVE_MODE_TAB);

    static {
        // The vanilla entries come first, as in the game.
        Blocks.bootstrap();
        Items.bootstrap();
        CreativeModeTabs.bootstrap();
    }

    private BuiltInRegistries() {}
}

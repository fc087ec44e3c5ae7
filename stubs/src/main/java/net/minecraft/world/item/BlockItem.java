/* Stand-in for the game's item that places a block (written from the mod's calls). */
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Item.Properties properties) {
        super(properties.useBlockDescriptionPrefix());
        this.block = block;
    }

    public Block getBlock() { return block; }
}

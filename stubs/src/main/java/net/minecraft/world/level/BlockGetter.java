/* Stand-in for the game's read access to blocks of a world (written from the mod's calls). */
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public interface BlockGetter {
    BlockState getBlockState(BlockPos pos);

    /** A world with no block anywhere (air everywhere). */
    BlockGetter EMPTY = pos -> net.minecraft.world.level.block.Blocks.AIR.defaultBlockState();
}

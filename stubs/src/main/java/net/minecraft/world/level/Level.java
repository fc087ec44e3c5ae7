/* Stand-in for the game's world base class (written from the mod's calls). */
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Level implements LevelReader {
    private final boolean isClientSide;

    protected Level(boolean isClientSide) {
        this.isClientSide = isClientSide;
    }

    public boolean isClientSide() { return isClientSide; }

    public RegistryAccess registryAccess() { return RegistryAccess.BUILT_IN; }

    /** No terrain is simulated: every position holds air unless a subclass says otherwise. */
    @Override
    public BlockState getBlockState(BlockPos pos) { return BlockGetter.EMPTY.getBlockState(pos); }
}

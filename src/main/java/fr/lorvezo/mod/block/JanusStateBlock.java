/*
 * Reserve block with an integer property s from 0 to 63, so each of its 64 block states has its
 * own network state id. The pair (block index, s) maps to region index*64 + s. BlockDefinitions
 * records which definition owns each region and which of that definition's states it stands for,
 * so a definition with many states spans consecutive regions, possibly across two reserve blocks.
 * Shape, collision and pick-block item all resolve through this region lookup.
 */
package fr.lorvezo.mod.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Un bloc de la reserve d'etats Janus : chacune de ses 64 valeurs de
 * {@code s} est un veritable etat de bloc vanilla (region =
 * {@code index * 64 + s}).
 */
public final class JanusStateBlock extends Block implements JanusDefinedBlock {

    /** L'etat {@code s} dans la region du bloc. */
    public static final IntegerProperty S = IntegerProperty.create("s", 0, JanusBlocks.STATES_PER_BLOCK - 1);

    private final int index;

    public JanusStateBlock(int index, BlockBehaviour.Properties properties) {
        super(properties);
        this.index = index;
        // s = 0 is the default state, which JanusBlocks uses when computing baseRegionStateId.
        registerDefaultState(stateDefinition.any().setValue(S, 0));
    }

    public int index() {
        return index;
    }

    /** Region reseau d'un etat de ce bloc. */
    public int region(BlockState state) {
        // For example, index 3 with s = 10 gives region 3 * 64 + 10 = 202.
        return index * JanusBlocks.STATES_PER_BLOCK + state.getValue(S);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(S);
    }

    @Override
    public BlockDefinition definitionFor(BlockState state) {
        // A free region has no owner and gives null.
        return BlockDefinitions.ownerOfRegion(region(state));
    }

    @Override
    public int stateIndexFor(BlockState state) {
        // Gives -1 for a free region; otherwise the owner's s, counted from its regionBase.
        return BlockDefinitions.stateOfRegion(region(state));
    }

    @Override
    public BlockDefinition anyDefinition() {
        // Scans this block's 64 regions in order and returns the first owner found, so when two
        // definitions share the block, the one at the lower s is reported.
        for (int s = 0; s < JanusBlocks.STATES_PER_BLOCK; s++) {
            BlockDefinition def = BlockDefinitions.ownerOfRegion(index * JanusBlocks.STATES_PER_BLOCK + s);
            if (def != null) return def;
        }
        return null;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level,
                                   BlockPos pos, CollisionContext context) {
        return JanusBlocks.shapeOf(this, state);
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level,
                                            BlockPos pos, CollisionContext context) {
        BlockDefinition def = definitionFor(state);
        // A free region gets an empty collision shape, while getShape still returns a full cube
        // for it.
        if (def != null && !def.noCollision()) return JanusBlocks.shapeOf(this, state);
        return Shapes.empty();
    }

    @Override
    protected ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state, boolean includeData) {
        BlockDefinition def = definitionFor(state);
        // Picking a free region yields an empty stack.
        return def != null ? JanusBlocks.stackOf(def) : ItemStack.EMPTY;
    }
}

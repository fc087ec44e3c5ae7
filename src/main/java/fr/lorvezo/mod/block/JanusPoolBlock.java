/*
 * One block of the fixed pool, whose behaviour comes from the definition currently stored at its
 * index in BlockDefinitions. It declares no properties, so its only state is the default one, and
 * its state index is 0 whenever a definition exists. Outline and collision shapes come from the
 * shared cache in JanusBlocks, and collision becomes empty when the definition has noCollision
 * set.
 */
package fr.lorvezo.mod.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Un bloc du pool fixe : son index l'identifie et donne acces a sa
 *  definition courante dans {@link BlockDefinitions}. */
public final class JanusPoolBlock extends Block implements JanusDefinedBlock {

    private final int index;
    private BlockDefinition shapeOf;
    private VoxelShape shape = Shapes.block();

    public JanusPoolBlock(int index, BlockBehaviour.Properties properties) {
        super(properties);
        this.index = index;
    }

    public int index() {
        return index;
    }

    /** Definition courante si elle a un modele, sinon null. */
    public BlockDefinition modelDefinition() {
        BlockDefinition def = BlockDefinitions.get(index);
        // Only model 0 is checked, because this block has a single state.
        return def != null && JanusBlocks.hasModel(def, 0) ? def : null;
    }

    public VoxelShape modelShape() {
        // Always passes the default state, which is the block's only state.
        return JanusBlocks.shapeOf(this, defaultBlockState());
    }

    @Override
    public BlockDefinition definitionFor(BlockState state) {
        return BlockDefinitions.get(index);
    }

    @Override
    public int stateIndexFor(BlockState state) {
        // Returns -1 when the slot is undefined; JanusBlocks.shapeOf clamps it and then returns a
        // full cube, because the definition is null.
        return BlockDefinitions.get(index) != null ? 0 : -1;
    }

    @Override
    public BlockDefinition anyDefinition() {
        return BlockDefinitions.get(index);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level,
                                   BlockPos pos, CollisionContext context) {
        // Contour de selection = forme du modele.
        return modelShape();
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level,
                                            BlockPos pos, CollisionContext context) {
        BlockDefinition def = BlockDefinitions.get(index);
        // With no definition, collision falls back to modelShape, which is then a full cube.
        if (def != null && def.noCollision()) return Shapes.empty();
        return modelShape();
    }
}

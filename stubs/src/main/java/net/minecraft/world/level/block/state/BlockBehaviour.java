/* Stand-in for the game's block behaviour base, its properties builder and the block state base the mod's mixins target (written from the mod's calls). */
package net.minecraft.world.level.block.state;

import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    public Properties properties() { return properties; }

    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.block();
    }

    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return properties.hasCollision ? getShape(state, level, pos, context) : Shapes.empty();
    }

    protected ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state, boolean includeData) {
        return new ItemStack(((Block) this).asItem());
    }

    /** How a block's model is moved inside its cell, per position (plants): not at all, sideways, or also down. */
    public enum OffsetType { NONE, XZ, XYZ }

    public static class Properties {
        ResourceKey<Block> id;
        MapColor mapColor = MapColor.NONE;
        SoundType soundType = SoundType.STONE;
        float destroyTime;
        float explosionResistance;
        boolean hasCollision = true;
        boolean canOcclude = true;
        boolean dynamicShape;
        boolean requiresCorrectToolForDrops;
        boolean noLootTable;
        int lightEmission;
        OffsetType offsetType = OffsetType.NONE;

        public static Properties of() { return new Properties(); }

        public Properties setId(ResourceKey<Block> id) { this.id = id; return this; }
        public Properties mapColor(MapColor color) { this.mapColor = color; return this; }
        public Properties sound(SoundType sound) { this.soundType = sound; return this; }
        public Properties strength(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = Math.max(0, explosionResistance);
            return this;
        }
        public Properties strength(float both) { return strength(both, both); }
        public Properties noCollision() { this.hasCollision = false; this.canOcclude = false; return this; }
        public Properties dynamicShape() { this.dynamicShape = true; return this; }
        public Properties noLootTable() { this.noLootTable = true; return this; }
        public Properties offsetType(OffsetType type) { this.offsetType = type; return this; }

        public ResourceKey<Block> id() { return id; }
        public MapColor mapColor() { return mapColor; }
        public SoundType soundType() { return soundType; }
        public float explosionResistance() { return explosionResistance; }
    }

    /** One state of a block: the queries the game asks of it, answered from the block and its properties. */
    public abstract static class BlockStateBase extends StateHolder<Block, BlockState> {
        protected BlockStateBase(Block owner, Map<Property<?>, Comparable<?>> values) {
            super(owner, values);
        }

        protected abstract BlockState asState();

        public Block getBlock() { return owner; }

        /** Offset of the block's model inside its cell: none, or up to 1/4 block sideways (and 1/5 down) picked by a hash of the position. */
        public net.minecraft.world.phys.Vec3 getOffset(BlockPos pos) {
            OffsetType type = owner.properties.offsetType;
            if (type == OffsetType.NONE) return net.minecraft.world.phys.Vec3.ZERO;
            // This position hash is not the game's seed function, so a given position gets a
            // different offset here than in the game, though the ranges are the same.
            long h = (pos.getX() * 73856093L) ^ (pos.getY() * 19349663L) ^ (pos.getZ() * 83492791L);
            double y = type == OffsetType.XYZ ? ((h >> 4 & 15) / 15.0 - 1.0) * 0.2 : 0.0;
            return new net.minecraft.world.phys.Vec3(((h & 15) / 15.0 - 0.5) * 0.5, y, ((h >> 8 & 15) / 15.0 - 0.5) * 0.5);
        }

        public boolean is(Block block) { return owner == block; }

        public boolean is(TagKey<Block> tag) { return owner.builtInRegistryHolder().is(tag); }

        public int getLightEmission() { return owner.properties.lightEmission; }

        public boolean canOcclude() { return owner.properties.canOcclude; }

        public VoxelShape getOcclusionShape() {
            return canOcclude() ? getShape(BlockGetter.EMPTY, BlockPos.ZERO) : Shapes.empty();
        }

        /** The stand-in does not project shapes on faces: a face is hidden by the whole occlusion shape. */
        public VoxelShape getFaceOcclusionShape(Direction direction) { return getOcclusionShape(); }

        /**
         * This counts as a full block only when the occlusion shape is exactly the one unit box.
         * The game compares the space the shapes fill, so there a full cube made of several boxes
         * also counts.
         */
        public boolean isSolidRender() { return canOcclude() && Shapes.block().equals(getOcclusionShape()); }

        public boolean propagatesSkylightDown() { return getOcclusionShape().isEmpty(); }

        public int getLightDampening() { return isSolidRender() ? 15 : propagatesSkylightDown() ? 0 : 1; }

        public boolean isSolid() { return !getCollisionShape(BlockGetter.EMPTY, BlockPos.ZERO).isEmpty(); }

        public boolean requiresCorrectToolForDrops() { return owner.properties.requiresCorrectToolForDrops; }

        public float getDestroySpeed(BlockGetter level, BlockPos pos) { return owner.properties.destroyTime; }

        public VoxelShape getShape(BlockGetter level, BlockPos pos) { return getShape(level, pos, CollisionContext.empty()); }

        public VoxelShape getShape(BlockGetter level, BlockPos pos, CollisionContext context) {
            return owner.getShape(asState(), level, pos, context);
        }

        public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
            return getCollisionShape(level, pos, CollisionContext.empty());
        }

        public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos, CollisionContext context) {
            return owner.getCollisionShape(asState(), level, pos, context);
        }

        public ItemStack getCloneItemStack(LevelReader level, BlockPos pos, boolean includeData) {
            return owner.getCloneItemStack(level, pos, asState(), includeData);
        }
    }
}

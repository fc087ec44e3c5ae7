/*
 * Defines pool blocks 5 and 6 and a two-state block 7 through BlockDefinitions.define, then asks
 * their states for what the game reads: light, shapes, hardness, tool tags, occlusion and pick
 * item. Block 7's state 1 lives in region 10, which is reserve state block 0 at S=10, while S=40
 * is a region this probe leaves free. Index 8 is never defined here, so its entries show what a
 * pool block reports without a definition. Every value goes into a map keyed by name for the
 * calling test to compare.
 */
package fr.lorvezo.mod.probe;

import fr.lorvezo.mod.block.BlockDefinition;
import fr.lorvezo.mod.block.BlockDefinitions;
import fr.lorvezo.mod.block.JanusBlocks;
import fr.lorvezo.mod.block.JanusStateBlock;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Runs in the game class loader: defines blocks, then asks their states what the game would ask. */
public class BlockBehaviourProbe implements Callable<Map<String, Object>> {
    /**
     * Tags in the game's default namespace, such as mineable/pickaxe.
     */
    private static TagKey<Block> tag(String path) {
        return TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(path));
    }

    /**
     * Fills every other definition field with null, false or 1f, so only the behaviour under test
     * varies.
     */
    private static BlockDefinition def(int index, String name, int light, int tool, int tier, float hardness,
                                       boolean noCollision, float[] boxes, int regionBase, int[] stateModel, int[] stateRot) {
        return new BlockDefinition(index, "test:" + name.toLowerCase(), name, false, light, tool, tier, hardness, null, null,
                noCollision, boxes, 1f, null, null, null, null, null, regionBase, stateModel, stateRot);
    }

    /**
     * An empty shape prints as "[]", otherwise as its bounding box.
     */
    private static String shape(VoxelShape s) {
        return s.isEmpty() ? "[]" : s.bounds().toString();
    }

    @Override
    public Map<String, Object> call() {
        // Light 9, pickaxe, tier 2, hardness 3.5 and a box half a block high in sixteenths (0..16
        // by 0..8 by 0..16).
        BlockDefinitions.define(def(5, "Five", 9, BlockDefinition.TOOL_PICKAXE, 2, 3.5f, false,
                new float[]{0, 0, 0, 16, 8, 16}, 0, null, null));
        // Negative hardness, no collision and no boxes.
        BlockDefinitions.define(def(6, "Six", 0, BlockDefinition.TOOL_AXE, 0, -5f, true, new float[0], 0, null, null));
        // Two states with region base 10; state 1 takes region 10 with rotation code 4.
        BlockDefinitions.define(def(7, "Seven", 0, BlockDefinition.TOOL_NONE, 0, 1f, false,
                new float[]{0, 0, 0, 4, 16, 8}, 10, new int[]{0, 0}, new int[]{0, 4}));
        BlockGetter level = BlockGetter.EMPTY;
        BlockPos pos = BlockPos.ZERO;
        Map<String, Object> r = new HashMap<>();

        BlockState s5 = JanusBlocks.get(5).defaultBlockState();
        r.put("light5", s5.getLightEmission());
        r.put("shape5", shape(s5.getShape(level, pos)));
        r.put("collision5", shape(s5.getCollisionShape(level, pos)));
        r.put("requiresTool5", s5.requiresCorrectToolForDrops());
        r.put("hardness5", s5.getDestroySpeed(level, pos));
        r.put("pickaxe5", s5.is(tag("mineable/pickaxe")));
        r.put("axe5", s5.is(tag("mineable/axe")));
        r.put("incorrectStone5", s5.is(tag("incorrect_for_stone_tool")));
        r.put("incorrectIron5", s5.is(tag("incorrect_for_iron_tool")));
        r.put("occludes5", s5.canOcclude());
        r.put("dampening5", s5.getLightDampening());

        BlockState s6 = JanusBlocks.get(6).defaultBlockState();
        r.put("collision6", shape(s6.getCollisionShape(level, pos)));
        r.put("hardness6", s6.getDestroySpeed(level, pos));
        r.put("requiresTool6", s6.requiresCorrectToolForDrops());
        r.put("axe6", s6.is(tag("mineable/axe")));
        r.put("light6", s6.getLightEmission());

        // Reserve block 0 at S=10 is region 10, so this is block 7's state 1 with its box turned.
        BlockState s7 = JanusBlocks.stateBlock(0).defaultBlockState().setValue(JanusStateBlock.S, 10);
        r.put("rotated7", shape(s7.getShape(level, pos)));
        // The pick item comes from getCloneItemStack, which is called with a null level here.
        ItemStack pick = s7.getCloneItemStack(null, pos, false);
        r.put("pick7", pick.getHoverName().getString());
        r.put("emptyPick", pick.isEmpty());
        // Region 40 belongs to no definition, so its pick item should be empty.
        r.put("freeRegionEmpty", JanusBlocks.stateBlock(0).defaultBlockState().setValue(JanusStateBlock.S, 40)
                .getCloneItemStack(null, pos, false).isEmpty());

        BlockState s8 = JanusBlocks.get(8).defaultBlockState();
        r.put("light8", s8.getLightEmission());
        r.put("hardness8", s8.getDestroySpeed(level, pos));
        r.put("occludes8", s8.canOcclude());
        r.put("pickaxe8", s8.is(tag("mineable/pickaxe")));
        return r;
    }
}

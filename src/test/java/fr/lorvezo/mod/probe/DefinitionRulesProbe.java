/*
 * Groups four probes that run in the game class loader, built on shared helpers. Images decodes
 * block definitions from BlockPayloads frames, where negative image lengths refer back to images
 * already received. Rotation and Regions define multi-state blocks whose states 1.. occupy regions
 * of 64 S values per reserve block, so region 500 is block 7 at S=52. Regions and Countdown also
 * reload resources or tick the client to see what the runtime pack serves and when. Each probe
 * returns a LinkedHashMap, so results keep their insertion order.
 */
package fr.lorvezo.mod.probe;

import fr.lorvezo.mod.block.BlockDefinition;
import fr.lorvezo.mod.block.BlockDefinitions;
import fr.lorvezo.mod.block.JanusBlocks;
import fr.lorvezo.mod.block.JanusStateBlock;
import fr.lorvezo.mod.client.block.BlockPayloads;
import fr.lorvezo.mod.client.texture.JanusRuntimePack;
import fr.lorvezo.mod.item.ItemDefinition;
import fr.lorvezo.mod.item.ItemDefinitions;
import io.netty.buffer.Unpooled;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

/** Probes (run in the game class loader) for the rules under the definition jobs; each returns what it saw. */
public final class DefinitionRulesProbe {
    private DefinitionRulesProbe() {}

    /**
     * Two distinct small byte arrays; name() recognises them when they come back from decoding.
     */
    private static final byte[] P1 = {1, 2, 3}, P2 = {4, 5, 6, 7};

    /**
     * A block with no images and only boxes and state tables set, used for the region and rotation
     * checks.
     */
    private static BlockDefinition block(int index, float[] boxes, int regionBase, int[] stateModel, int[] stateRot) {
        return new BlockDefinition(index, "test:b" + index, "B" + index, false, 0, 0, 0, 1f, "", new byte[0], false, boxes, 0f,
                new byte[6][], null, "", null, null, regionBase, stateModel, stateRot);
    }

    /**
     * Reads the pick item of reserve block `reserve` at S=s; region reserve*64+s, as in 500 =
     * 7*64+52.
     */
    private static String pick(int reserve, int s) {
        BlockState state = JanusBlocks.stateBlock(reserve).defaultBlockState().setValue(JanusStateBlock.S, s);
        var stack = state.getCloneItemStack(null, BlockPos.ZERO, false);
        return stack.isEmpty() ? "empty" : stack.getHoverName().getString();
    }

    private static String shape(BlockState state) {
        return state.getShape(BlockGetter.EMPTY, BlockPos.ZERO).bounds().toString();
    }

    /** A resource as the game's resource manager serves it after a reload ("absent" if none). */
    private static String served(String path) throws Exception {
        var resource = Minecraft.getInstance().getResourceManager().getResource(Identifier.fromNamespaceAndPath("janus", path));
        if (resource.isEmpty()) return "absent";
        try (InputStream in = resource.get().open()) {
            return resource.get().sourcePackId() + " " + new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Block images on the wire: a negative length names an image already received, kind 0 forgets them. */
    public static final class Images implements Callable<Map<String, Object>> {
        /**
         * A byte array is written as its length then its bytes, and an Integer is written alone as
         * a negative back-reference.
         */
        private static void image(RegistryFriendlyByteBuf b, Object image) {
            if (image instanceof byte[] png) b.writeVarInt(png.length).writeBytes(png);
            else b.writeVarInt((Integer) image);
        }

        /**
         * Writes one definition in the codec's field order. The byte before the up image is 0 when
         * there is none and 2 when there is one; the rest is fixed filler.
         */
        private static void def(RegistryFriendlyByteBuf b, int index, Object main, Object up, List<Object> models) {
            b.writeVarInt(index).writeUtf("test:i" + index).writeUtf("I" + index).writeBoolean(false);
            b.writeByte(0).writeByte(0).writeByte(0).writeFloat(1f).writeUtf("");
            image(b, main);
            b.writeByte(0).writeVarInt(0).writeByte(up == null ? 0 : 2);
            if (up != null) image(b, up);
            b.writeVarInt(models.size());
            for (Object m : models) image(b, m);
            b.writeUtf("").writeVarInt(0).writeVarInt(0);
        }

        /**
         * Kind 0 carries nothing after its byte; kind 1 carries a count and then that many
         * definitions.
         */
        private static List<BlockDefinition> decode(int kind, Object[]... defs) {
            RegistryFriendlyByteBuf b = new RegistryFriendlyByteBuf(Unpooled.buffer());
            b.writeByte(kind);
            if (kind == 1) {
                b.writeVarInt(defs.length);
                for (Object[] d : defs) def(b, (Integer) d[0], d[1], d[2], Arrays.asList((Object[]) d[3]));
            }
            return BlockPayloads.ServerMessage.CODEC.decode(b).definitions();
        }

        private static String name(byte[] png) {
            return png == null ? "none" : Arrays.equals(png, P1) ? "P1" : Arrays.equals(png, P2) ? "P2" : png.length == 0 ? "empty" : "?";
        }

        @Override
        public Map<String, Object> call() {
            // The kind 0 frame forgets images received so far, so the references below can only
            // name images in this batch.
            decode(0);
            // 60 sends P1 and P2 and refers back with -1 and -2. 61 only refers back, and 62's -9
            // reaches past the two images received.
            List<BlockDefinition> first = decode(1,
                    new Object[]{60, P1, -1, new Object[]{P2, -2}},
                    new Object[]{61, -2, null, new Object[0]},
                    new Object[]{62, -9, null, new Object[0]});
            // Forgets again, so 63's -1 has nothing earlier to name.
            decode(0);
            List<BlockDefinition> after = decode(1, new Object[]{63, -1, null, new Object[0]});
            Map<String, Object> r = new LinkedHashMap<>();
            BlockDefinition d = first.get(0);
            r.put("60", name(d.png()) + " up " + name(d.facePngs()[1]) + " down " + name(d.facePngs()[0])
                    + " models " + name(d.modelPngs()[0]) + "," + name(d.modelPngs()[1]));
            r.put("61", name(first.get(1).png()));
            r.put("62", name(first.get(2).png()));
            r.put("63", name(after.get(0).png()));
            return r;
        }
    }

    /** Boxes turned per state: quarter turns on X, then on Y. */
    public static final class Rotation implements Callable<Map<String, Object>> {
        @Override
        public Map<String, Object> call() {
            // Region 500 = reserve block 7, s = 52.
            BlockDefinitions.define(block(80, new float[]{0, 0, 0, 16, 4, 8}, 500, new int[]{0, 0, 0, 0}, new int[]{0, 1, 2, 5}));
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("pool", shape(JanusBlocks.get(80).defaultBlockState()));
            for (int s = 52; s <= 54; s++) {
                BlockState state = JanusBlocks.stateBlock(7).defaultBlockState().setValue(JanusStateBlock.S, s);
                r.put("s" + s, shape(state));
                // Collision is read as well as shape, since the two are separate lookups.
                r.put("collision" + s, state.getCollisionShape(BlockGetter.EMPTY, BlockPos.ZERO).bounds().toString());
            }
            return r;
        }
    }

    /** Reserve regions: a definition's states 1.. take regions from regionBase on, across reserve blocks, and give them back when moved. */
    public static final class Regions implements Callable<Map<String, Object>> {
        @Override
        public Map<String, Object> call() throws Exception {
            Map<String, Object> r = new LinkedHashMap<>();
            float[] slab = {0, 0, 0, 16, 8, 16};
            // Four states from region base 62: states 1–3 take 62, 63 and 64. Region 64 crosses
            // into reserve block 1 at S=0, while (1,1) and (0,61) lie outside.
            BlockDefinitions.define(block(70, slab, 62, new int[]{0, 0, 0, 0}, new int[]{0, 4, 8, 12}));
            // A main texture alone (no boxes, no face images): its blockstate's model is served too.
            BlockDefinitions.define(new BlockDefinition(71, "test:b71", "B71", false, 0, 0, 0, 1f, "", P1, false, new float[0], 0f,
                    new byte[6][], null, "", null, null, 0, null, null));
            r.put("picks", pick(0, 62) + " " + pick(0, 63) + " " + pick(1, 0) + " " + pick(1, 1) + " " + pick(0, 61));
            // The reload makes the resource manager serve the runtime pack's current state and
            // model files.
            Minecraft.getInstance().getResourceManager().reload();
            r.put("state0", served("blockstates/state_0.json"));
            r.put("state1", served("blockstates/state_1.json"));
            r.put("blockstate", served("blockstates/block_70.json"));
            r.put("model", served("models/block/block_70.json"));
            r.put("textureOnly", served("blockstates/block_71.json") + " " + served("models/block/block_71.json"));
            // Moving to base 300 with two states puts state 1 at 300 = reserve block 4, S=44, and
            // regions 62–64 are given back.
            BlockDefinitions.define(block(70, slab, 300, new int[]{0, 0}, new int[]{0, 4}));
            r.put("movedPicks", pick(0, 62) + " " + pick(1, 0) + " " + pick(4, 44));
            // Reloads again so the moved regions show in the served blockstate files.
            Minecraft.getInstance().getResourceManager().reload();
            r.put("movedState0", served("blockstates/state_0.json"));
            r.put("movedState4", served("blockstates/state_4.json"));
            return r;
        }
    }

    /** The runtime pack's countdown: one reload 20 quiet ticks after the last change, none while the content is served. */
    public static final class Countdown implements Callable<Map<String, Object>> {
        /**
         * An item definition that differs only in index and image.
         */
        private static ItemDefinition item(int index, byte[] png) {
            return new ItemDefinition(index, "test:c" + index, "C" + index, 64, false, List.of(), "", png, 0, new byte[0], false, "", "");
        }

        @Override
        public Map<String, Object> call() {
            Minecraft mc = Minecraft.getInstance();
            int[] reloads = {0};
            // Counts every resource reload from here on.
            mc.getResourceManager().registerReloadListener(m -> reloads[0]++);
            Runnable tick20 = () -> { for (int i = 0; i < 20; i++) mc.tick(); };
            // Forty ticks let any reload already pending finish before the counter is reset.
            tick20.run();
            tick20.run();
            reloads[0] = 0;
            Map<String, Object> r = new LinkedHashMap<>();
            ItemDefinitions.define(item(50, P1));
            // Defining 51 after 19 ticks restarts the countdown, so after 19 more ticks no reload
            // has happened yet.
            for (int i = 0; i < 19; i++) mc.tick();
            ItemDefinitions.define(item(51, P2));
            for (int i = 0; i < 19; i++) mc.tick();
            r.put("quiet19", reloads[0] + " applied " + JanusRuntimePack.instance().isApplied());
            // The 20th and 21st ticks after the last change: the expected single reload falls
            // here.
            mc.tick();
            mc.tick();
            r.put("after21", reloads[0] + " applied " + JanusRuntimePack.instance().isApplied());
            for (int i = 0; i < 5; i++) tick20.run();
            r.put("after100more", reloads[0]);
            // Redefining 51 with the same image is content already served, so no further reload
            // should follow.
            ItemDefinitions.define(item(51, P2));
            tick20.run();
            tick20.run();
            r.put("sameContent", reloads[0]);
            // A new image for 51 changes the content and starts a new countdown.
            ItemDefinitions.define(item(51, P1));
            tick20.run();
            tick20.run();
            r.put("newContent", reloads[0]);
            return r;
        }
    }
}

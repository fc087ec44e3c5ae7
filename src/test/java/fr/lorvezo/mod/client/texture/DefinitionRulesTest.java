/*
 * Boots the client once for the class and runs four DefinitionRulesProbe probes inside it, each
 * returning a map of strings or counts compared with exact values. The probes cover block images
 * that refer back to earlier ones, boxes rotated per state, reserve regions in pick-block results
 * and in served blockstate and model JSON, and the countdown before the runtime pack reloads.
 */
package fr.lorvezo.mod.client.texture;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lorvezo.mod.Harness;
import fr.lorvezo.mod.probe.DefinitionRulesProbe;
import java.util.Map;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The rules under jobs 7 to 9, in the game started by the launcher (client side, mixins applied). */
class DefinitionRulesTest {
    /**
     * Static, so the single boot is shared by all four tests and their probes run in the same
     * game.
     */
    @BeforeAll
    static void start() throws Exception {
        Harness.boot("client");
    }

    @Test
    void blockImagesBackReferenceEarlierOnesUntilKindZero() throws Exception {
        Map<String, Object> r = Harness.probe(DefinitionRulesProbe.Images.class);
        // Keys "60" to "63" each map to a description string; only the first one has images
        // listed.
        assertEquals("P1 up P1 down none models P2,P2", r.get("60"));
        assertEquals("P2", r.get("61"));
        assertEquals("empty", r.get("62"));
        assertEquals("empty", r.get("63"));
    }

    @Test
    void boxesTurnOnXThenOnYPerState() throws Exception {
        Map<String, Object> r = Harness.probe(DefinitionRulesProbe.Rotation.class);
        assertEquals("AABB[0.0, 0.0, 0.0] -> [1.0, 0.25, 0.5]", r.get("pool"));
        assertEquals("AABB[0.0, 0.0, 0.75] -> [1.0, 0.5, 1.0]", r.get("s52"));
        assertEquals("AABB[0.0, 0.75, 0.5] -> [1.0, 1.0, 1.0]", r.get("s53"));
        assertEquals("AABB[0.0, 0.0, 0.0] -> [0.25, 0.5, 1.0]", r.get("s54"));
        // For each of states 52 to 54, the collision box must equal the outline box checked just
        // above.
        for (int s = 52; s <= 54; s++) assertEquals(r.get("s" + s), r.get("collision" + s));
    }

    @Test
    void reserveRegionsFollowTheDefinitionInPickBlockAndServedBlockstates() throws Exception {
        Map<String, Object> r = Harness.probe(DefinitionRulesProbe.Regions.class);
        // Five pick-block results: three give B70 and the last two give nothing.
        assertEquals("B70 B70 B70 empty empty", r.get("picks"));
        String state0 = (String) r.get("state0"), state1 = (String) r.get("state1");
        assertTrue(state0.startsWith("janus_runtime {\"variants\":{\"s=0\":{\"model\":\"janus:block/state_empty\"}"), state0);
        // Rotations advance by 90 degrees per state: s=62 has y 90 and s=63 has y 180, continuing
        // in state1 with s=0 at y 270.
        assertTrue(state0.contains("\"s=62\":{\"model\":\"janus:block/block_70\",\"y\":90},\"s=63\":{\"model\":\"janus:block/block_70\",\"y\":180}}}"), state0);
        assertTrue(state1.contains("\"s=0\":{\"model\":\"janus:block/block_70\",\"y\":270},\"s=1\":{\"model\":\"janus:block/state_empty\"}"), state1);
        // A plain block is served with a single variant under the empty key.
        assertEquals("janus_runtime {\"variants\":{\"\":{\"model\":\"janus:block/block_70\"}}}", r.get("blockstate"));
        assertTrue(((String) r.get("model")).contains("\"elements\":[{\"from\":[0.0,0.0,0.0],\"to\":[16.0,8.0,16.0]"), (String) r.get("model"));
        // textureOnly holds two JSON documents joined by a space: a one-variant blockstate, then a
        // cube_all model textured with its own block texture.
        assertEquals("janus_runtime {\"variants\":{\"\":{\"model\":\"janus:block/block_71\"}}} janus_runtime "
                + "{\"parent\":\"minecraft:block/cube_all\",\"textures\":{\"all\":\"janus:block/block_71\"}}", r.get("textureOnly"));
        // Moved to region 300 (reserve block 4, s = 44) with two states: the old regions are free again.
        assertEquals("empty empty B70", r.get("movedPicks"));
        // After the move, s=62 in state0 is back to state_empty.
        assertTrue(((String) r.get("movedState0")).contains("\"s=62\":{\"model\":\"janus:block/state_empty\"}"));
        assertTrue(((String) r.get("movedState4")).contains("\"s=44\":{\"model\":\"janus:block/block_70\",\"y\":90}"));
    }

    @Test
    void runtimePackReloadsOnceTwentyQuietTicksAfterTheLastChange() throws Exception {
        Map<String, Object> r = Harness.probe(DefinitionRulesProbe.Countdown.class);
        // A second definition at tick 19 restarts the wait; the reload runs on the tick after its request.
        assertEquals("0 applied false", r.get("quiet19"));
        assertEquals("1 applied true", r.get("after21"));
        // A hundred more quiet ticks add no reload: the count stays at 1.
        assertEquals(1, r.get("after100more"));
        // Defining the same content again does not reload; only new content raises the count, to
        // 2.
        assertEquals(1, r.get("sameContent"));
        assertEquals(2, r.get("newContent"));
    }
}

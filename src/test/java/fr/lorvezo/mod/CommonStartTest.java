package fr.lorvezo.mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lorvezo.mod.probe.BlockBehaviourProbe;
import fr.lorvezo.mod.probe.StartupProbe;
import java.util.Map;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs 1 and 2: the common part started by the launcher, the block mixins applied by its class loader. */
class CommonStartTest {
    @BeforeAll
    static void start() throws Exception {
        Harness.boot("server");
    }

    @Test
    void startUpRegistersThePools() throws Exception {
        Map<String, Object> r = Harness.probe(StartupProbe.class);
        assertEquals("1.0.0", r.get("version"));
        assertEquals(32, r.get("protocol"));
        assertEquals(1024, r.get("poolItems"));
        assertEquals(true, r.get("poolItemIdsContiguous"));
        assertEquals(48, r.get("tabs"));
        assertEquals(2048, r.get("poolBlocks"));
        assertEquals(2048, r.get("poolBlockItems"));
        assertEquals(512, r.get("reserveBlocks"));
        assertEquals(512 * 64, r.get("reserveStates"));
        assertEquals(true, r.get("stateIdsContiguous"));
        assertEquals(true, r.get("loadedByGameLoader"));
    }

    @Test
    void blockStatesAnswerTheirDefinitionThroughTheMixins() throws Exception {
        Map<String, Object> r = Harness.probe(BlockBehaviourProbe.class);
        // Slab-like pool block 5: light 9, pickaxe tier 2, hardness 3.5, one box (model).
        assertEquals(9, r.get("light5"));
        assertEquals("AABB[0.0, 0.0, 0.0] -> [1.0, 0.5, 1.0]", r.get("shape5"));
        assertEquals(r.get("shape5"), r.get("collision5"));
        assertEquals(true, r.get("requiresTool5"));
        assertEquals(3.5f, r.get("hardness5"));
        assertEquals(true, r.get("pickaxe5"));
        assertEquals(false, r.get("axe5"));
        assertEquals(true, r.get("incorrectStone5"));
        assertEquals(false, r.get("incorrectIron5"));
        assertEquals(false, r.get("occludes5"));
        assertEquals(0, r.get("dampening5"));
        // Pool block 6: no collision, axe, negative hardness, no light of its own.
        assertEquals("[]", r.get("collision6"));
        assertEquals(-1f, r.get("hardness6"));
        assertEquals(false, r.get("requiresTool6"));
        assertEquals(true, r.get("axe6"));
        assertEquals(0, r.get("light6"));
        // Reserve state s=1 of block 7 (region 10): its box turned a quarter on Y.
        assertEquals("AABB[0.5, 0.0, 0.0] -> [1.0, 1.0, 0.25]", r.get("rotated7"));
        assertEquals("Seven", r.get("pick7"));
        // An undefined pool block keeps the vanilla answers.
        assertEquals(0, r.get("light8"));
        assertEquals(1.5f, r.get("hardness8"));
        assertEquals(true, r.get("occludes8"));
        assertEquals(false, r.get("pickaxe8"));
        assertFalse((Boolean) r.get("emptyPick"));
        assertTrue((Boolean) r.get("freeRegionEmpty"));
    }
}

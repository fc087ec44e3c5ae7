package fr.lorvezo.mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/** Job 1's guard: when another registration lands inside the item pool, start-up stops. */
class IdContiguityTest {
    @Test
    void startUpThrowsWhenPoolIdsAreNotContiguous() throws Exception {
        // janus.test.mixins.json registers a foreign item while pool item 300 is built (the way
        // another mod reacting to registrations would).
        IllegalStateException e = assertThrows(IllegalStateException.class, () -> Harness.boot("server", "janus.test.mixins.json"));
        assertEquals("Pool d'items Janus non contigu dans le registre", e.getMessage());
    }
}

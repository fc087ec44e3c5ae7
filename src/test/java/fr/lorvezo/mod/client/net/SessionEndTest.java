/*
 * Boots the client in-process against a script server that logs in with the protocol-32 handshake
 * and then sends one item definition. It runs SessionProbe inside the game and checks the map it
 * returns: a joined session and one item before leaving, then no Janus session, no items, no level
 * and the title screen after.
 */
package fr.lorvezo.mod.client.net;

import static org.junit.jupiter.api.Assertions.assertEquals;

import fr.lorvezo.mod.Harness;
import java.util.Map;
import org.junit.jupiter.api.Test;

/** Job 4 (end of a session): leaving a Janus server ends the session and clears the per-server caches. */
class SessionEndTest {
    @Test
    void disconnectEndsTheSessionAndClearsTheCaches() throws Exception {
        // One item definition (index 0) on janus:items once joined.
        String item = "{\"channel\":\"janus:items\",\"fields\":[{\"u8\":1},{\"varint\":1},{\"varint\":0},{\"utf\":\"janus:sword\"},"
                + "{\"utf\":\"Epee\"},{\"varint\":1},{\"bool\":false},{\"varint\":0},{\"utf\":\"\"},{\"varint\":0},{\"u8\":0},"
                + "{\"varint\":0},{\"u8\":0},{\"utf\":\"\"},{\"utf\":\"\"}]}";
        // The login part comes from Stands.LOGIN, whose handshake carries varint 32 and the string
        // "s". That is why the expected session is "s/32": SessionProbe formats it as
        // serverVersion + "/" + protocolVersion.
        String script = "{" + Stands.LOGIN + ",\"play\":[" + item + "]}";
        try (var server = new Stands.Server(script)) {
            // SessionProbe reads this property for the address it connects to, so it must be set
            // before the probe runs.
            System.setProperty("test.server", server.address());
            Harness.boot("client");
            Map<String, Object> r = Harness.probe(SessionProbe.class);
            assertEquals(true, r.get("joined"));
            assertEquals("s/32", r.get("session"));
            assertEquals(1, r.get("items"));
            assertEquals(false, r.get("sessionAfter"));
            assertEquals(0, r.get("itemsAfter"));
            assertEquals(false, r.get("levelAfter"));
            assertEquals("TitleScreen", r.get("screenAfter"));
        }
    }
}

package fr.lorvezo.mod.client.net;

import static org.junit.jupiter.api.Assertions.assertEquals;

import host.launch.Launcher;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

/** Job 4 (end of a session): leaving a Janus server ends the session and clears the per-server caches. */
class SessionEndTest {
    @Test
    @SuppressWarnings("unchecked")
    void disconnectEndsTheSessionAndClearsTheCaches() throws Exception {
        // One item definition (index 0) on janus:items once joined.
        String item = "{\"channel\":\"janus:items\",\"fields\":[{\"u8\":1},{\"varint\":1},{\"varint\":0},{\"utf\":\"janus:sword\"},"
                + "{\"utf\":\"Epee\"},{\"varint\":1},{\"bool\":false},{\"varint\":0},{\"utf\":\"\"},{\"varint\":0},{\"u8\":0},"
                + "{\"varint\":0},{\"u8\":0},{\"utf\":\"\"},{\"utf\":\"\"}]}";
        String script = "{\"login\":[{\"channel\":\"janus:handshake\",\"fields\":[{\"varint\":32},{\"utf\":\"janus-server 2\"}]}],"
                + "\"play\":[" + item + "]}";
        try (var server = new Stands.Server(script)) {
            System.setProperty("test.server", server.address());
            ClassLoader game = Launcher.boot(Launcher.defaultGamePath(), List.of());
            Launcher.runEntrypoints(game, "client");
            Map<String, Object> r = (Map<String, Object>) Launcher.call(game, SessionProbe.class.getName());
            assertEquals(true, r.get("joined"));
            assertEquals("janus-server 2/32", r.get("session"));
            assertEquals(1, r.get("items"));
            assertEquals(false, r.get("sessionAfter"));
            assertEquals(0, r.get("itemsAfter"));
            assertEquals(false, r.get("levelAfter"));
            assertEquals("TitleScreen", r.get("screenAfter"));
        }
    }
}

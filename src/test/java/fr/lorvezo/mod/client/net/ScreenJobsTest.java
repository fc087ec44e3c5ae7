package fr.lorvezo.mod.client.net;

import static fr.lorvezo.mod.client.net.Stands.await;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import host.site.PlatformSite;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Issue 6 (jobs 10 and 12): server forms, plugin screens, screen definitions with the vanilla skins, the
 * inventory replacement and the plugin container screen, on the scripts and definitions of examples/ui.
 * Points are GUI pixels of the 427 x 240 console.
 */
class ScreenJobsTest {
    private static final long WAIT = 60_000;
    private static final String HANDSHAKE = "\"login\":[{\"channel\":\"janus:handshake\",\"fields\":[{\"varint\":32},{\"utf\":\"s\"}]}],";
    private static final String EXPECT = ",\"expect\":{\"janus:ui\":{\"0\":[\"varint form\",\"optutf answer\",\"optu8 cancel\"],"
            + "\"1\":[\"utf button\"],\"2\":[\"varint slot\"],\"3\":[\"varint slot\",\"utf text\"],\"4\":[]}}}";

    @TempDir Path dir;

    /** examples/ui copied beside the test's scripts, the icon site's port put in. */
    private Path ui(String sitePort) throws Exception {
        Path from = Stream.of("examples/ui", "../examples/ui").map(Path::of).filter(Files::isDirectory).findFirst().orElseThrow();
        Path to = Files.createDirectories(dir.resolve("ui"));
        try (Stream<Path> files = Files.list(from)) {
            for (Path f : files.toList()) Files.writeString(to.resolve(f.getFileName().toString()), Files.readString(f).replace("8090", sitePort));
        }
        return to;
    }

    private Stands.Server server(String play) throws Exception {
        Path script = ui("8090").resolve("test.json");
        Files.writeString(script, "{" + HANDSHAKE + "\"play\":[" + play + "]" + EXPECT);
        return new Stands.Server(script);
    }

    /** What one `screen` prints (up to the `tick 0` sent after it). */
    private static String frame(Stands.Client client) throws Exception {
        int from;
        synchronized (client.lines) { from = client.lines.size(); }
        client.send("screen").send("tick 0");
        long end = System.currentTimeMillis() + WAIT;
        while (System.currentTimeMillis() < end) {
            synchronized (client.lines) {
                List<String> seen = client.lines.subList(from, client.lines.size());
                int stop = seen.indexOf("> tick 0");
                if (stop >= 0 && seen.stream().skip(stop).anyMatch(l -> l.startsWith("ticked 0"))) {
                    return String.join("\n", seen.subList(seen.indexOf("> screen"), stop));
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no frame in:\n" + String.join("\n", client.lines));
    }

    /** Frames until one shows the text. */
    private static String until(Stands.Client client, String text) throws Exception {
        long end = System.currentTimeMillis() + WAIT;
        String f = "";
        while (System.currentTimeMillis() < end) {
            f = frame(client);
            if (f.contains(text)) return f;
        }
        throw new AssertionError("no \"" + text + "\" in:\n" + f);
    }

    @Test
    void formsAnswerCancelAndWaitForTheLoadingScreen() throws Exception {
        HttpServer site = new PlatformSite(Stream.of("examples/site", "../examples/site").map(Path::of)
                .filter(Files::isDirectory).findFirst().orElseThrow()).start(0);
        try (var server = new Stands.Server(ui(String.valueOf(site.getAddress().getPort())).resolve("forms.json"));
             var client = new Stands.Client(dir.resolve("game"))) {
            client.send("connect " + server.address());
            // Form 1 came while the loading screen was up: it opens at the first tick after it.
            await(client.lines, "[net] level ready", 1, WAIT);
            assertTrue(frame(client).startsWith("> screen\nscreen none (in game)"));
            client.send("tick 1");
            await(client.lines, "ticked 1 -> fr.lorvezo.mod.client.ui.SimpleFormScreen", 1, WAIT);
            // Icons: the url one downloaded from the site, the path one from the mod's resources.
            String simple = until(client, "blit janus:form_icon/0 69 106 85 122");
            assertTrue(simple.contains("blit janus:textures/item/item_1.png 69 130 85 146"), simple);
            client.send("click 200 138");
            await(server.lines, "kind=0 form=1 answer=\"1\" cancel=-", 1, WAIT);
            until(client, "\"Quitter la partie ?\"");
            client.send("click 280 140");
            await(server.lines, "kind=0 form=2 answer=\"false\" cancel=-", 1, WAIT);
            until(client, "\"Difficulté: Normal\"");
            client.send("click 200 85").send("type Lorvezo").send("click 74 107").send("click 330 130")
                    .send("click 200 154").send("click 80 178").send("click 200 206");
            await(server.lines, "kind=0 form=3 answer=\"[null,\"Lorvezo\",true,9.0,1,0]\" cancel=-", 1, WAIT);
            // Form 4 is replaced by form 5 (reason 1), Escape refuses form 5 (reason 0), form 6 is unreadable (0).
            await(server.lines, "kind=0 form=4 answer=- cancel=1", 1, WAIT);
            until(client, "\"Échap pour refuser\"");
            client.send("key escape");
            await(server.lines, "kind=0 form=5 answer=- cancel=0", 1, WAIT);
            await(server.lines, "kind=0 form=6 answer=- cancel=0", 1, WAIT);
            // Kind 1 closes form 7 with no answer.
            until(client, "\"Fermé par le serveur\"");
            await(server.lines, "gave up waiting for janus:ui", 1, WAIT);
            assertNull(Stands.find(server.lines, l -> l.contains("form=7")));
            assertTrue(frame(client).startsWith("> screen\nscreen none (in game)"));
        } finally {
            site.stop(0);
        }
    }

    @Test
    void aPluginScreenFormAnswersItsButtonIndex() throws Exception {
        try (var server = server("{\"channel\":\"janus:ui\",\"fields\":[{\"u8\":6},{\"deflatefile\":\"screens.json\"}]},"
                + "{\"channel\":\"janus:ui\",\"fields\":[{\"u8\":0},{\"varint\":10},{\"utf\":\"{\\\"type\\\":\\\"form\\\","
                + "\\\"title\\\":\\\"janus.screen/menu\\\",\\\"content\\\":\\\"Choisis\\\",\\\"buttons\\\":[\\\"Jouer\\\",\\\"Quitter\\\"]}\"}]},"
                + "{\"wait\":\"janus:ui\"}");
             var client = new Stands.Client(dir.resolve("game"))) {
            client.send("connect " + server.address());
            String f = until(client, "screen fr.lorvezo.mod.client.ui.PluginScreen");
            assertTrue(f.contains("fill 218 111 294 129 #FF6A2D2D") && f.contains("\"Quitter\"") && f.contains("\"Choisis\""), f);
            client.send("click 250 120");
            await(server.lines, "kind=0 form=10 answer=\"1\" cancel=-", 1, WAIT);
            client.send("tick 15");
            await(client.lines, "ticked 15 -> none", 1, WAIT);
        }
    }

    @Test
    void activeDefinitionsSkinTheVanillaScreens() throws Exception {
        String play = "{\"channel\":\"janus:ui\",\"fields\":[{\"u8\":5},{\"lenfile\":\"skins.json\"}]}";
        String[] opens = {"crafting", "generic_9x3", "generic_9x6", "furnace"};
        for (String open : opens) {
            play += ",{\"open\":\"" + open + "\",\"title\":\"" + open + "\",\"items\":{\"0\":\"minecraft:paper\"}},{\"wait\":\"container_close\"}";
        }
        try (var server = server(play); var client = new Stands.Client(dir.resolve("game"))) {
            client.send("connect " + server.address());
            await(client.lines, "Écrans de plugin : 5 définition(s)", 1, WAIT);
            // Each skinned screen: no vanilla texture, no recipe book button, the skin's cells and its slots.
            String[] items = {"item item.minecraft.paper x1 264 66", "item item.minecraft.paper x1 133 67",
                    "item item.minecraft.paper x1 133 31", "item item.minecraft.paper x1 176 53"};
            for (int i = 0; i < opens.length; i++) {
                await(client.lines, "[net] open screen minecraft:" + opens[i], 1, WAIT);
                String f = frame(client);
                assertFalse(f.contains("blit") || f.contains("recipe_book"), f);
                assertTrue(f.contains("#FF8B8B8B") && f.contains(items[i]), f);
                client.send("key escape");
                await(server.lines, "got container_close", i + 1, WAIT);
            }
            client.send("key e");
            await(client.lines, "key E -> net.minecraft.client.gui.screens.inventory.InventoryScreen", 1, WAIT);
            String f = frame(client);
            assertTrue(f.contains("text 225 98 #FFFFFFFF \"Janus\"") && f.contains("entity Joueur 151 45 203 115"), f);
            assertFalse(f.contains("inventory.png") || f.contains("recipe_book"), f);
        }
    }

    @Test
    void theInventoryKeyAsksTheServerForItsReplacement() throws Exception {
        try (var server = server("{\"channel\":\"janus:ui\",\"fields\":[{\"u8\":5},{\"lenfile\":\"screens.json\"}]},{\"wait\":\"janus:ui\"}");
             var client = new Stands.Client(dir.resolve("game"))) {
            client.send("connect " + server.address());
            await(client.lines, "Écrans de plugin : 3 définition(s)", 1, WAIT);
            client.send("key e");
            await(client.lines, "key E -> none", 1, WAIT);
            await(server.lines, "payload janus:ui (1 bytes): kind=4", 1, WAIT);
        }
    }

    @Test
    void aJanusScreenChestOpensThePluginContainerScreen() throws Exception {
        try (var server = server("{\"channel\":\"janus:ui\",\"fields\":[{\"u8\":5},{\"lenfile\":\"screens.json\"}]},"
                + "{\"open\":\"generic_9x6\",\"id\":1,\"title\":\"janus.screen/shop\",\"items\":{\"0\":\"minecraft:paper\",\"1\":\"minecraft:nether_star 3\"}},"
                + "{\"wait\":\"container_close\"}");
             var client = new Stands.Client(dir.resolve("game"))) {
            client.send("connect " + server.address());
            await(client.lines, "[net] open screen minecraft:generic_9x6 #1 -> fr.lorvezo.mod.client.ui.PluginContainerScreen", 1, WAIT);
            String f = frame(client);
            assertTrue(f.contains("text 133 44 #FF404040 \"Boutique\"") && f.contains("item item.minecraft.nether_star x3 156 58 172 74")
                    && f.contains("text 183 62 #FF808080 \"Code\""), f);
            client.send("click 278 66");
            await(server.lines, "kind=1 button=\"ok\"", 1, WAIT);
            client.send("click 164 66");
            await(server.lines, "kind=2 slot=1", 1, WAIT);
            client.send("click 200 66").send("type A1");
            await(server.lines, "kind=3 slot=2 text=\"A1\"", 1, WAIT);
            // The keyed carrier kept its item; slot 0 is a real slot: its paper goes to the cursor (drawn at 135-8, 60-8).
            client.send("click 135 60");
            f = frame(client);
            assertTrue(f.contains("item item.minecraft.nether_star x3 156 58") && f.contains("item item.minecraft.paper x1 127 52")
                    && !f.contains("item item.minecraft.paper x1 133 58"), f);
            client.send("key escape");
            await(server.lines, "container 1 closed", 1, WAIT);
        }
    }
}

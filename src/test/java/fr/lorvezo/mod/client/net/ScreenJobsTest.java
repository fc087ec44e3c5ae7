/*
 * Runs the mod's client against script servers and checks its screens through the frames and lines
 * both sides log. Each test builds a play script, connects a Stands.Client, sends input commands
 * such as clicks, keys, typing and ticks, and then waits for server or client lines in order.
 * Screen definitions reach the client as janus:ui kind 5 or kind 6 payloads, and forms arrive as
 * kind 0. The client's answers return on the same channel in the shapes EXPECT declares. The
 * examples/ui files are first copied into the temporary directory, so the forms test can put a
 * live icon site's port into them.
 */
package fr.lorvezo.mod.client.net;

import static fr.lorvezo.mod.client.net.Stands.await;
import static fr.lorvezo.mod.client.net.Stands.has;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import fr.lorvezo.mod.Harness;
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
    /**
     * Declares, for each kind byte, the fields of the janus:ui payloads the client sends back: 0
     * is a form answer, 1 a button, 2 a slot, 3 a slot with its text and 4 nothing. The string
     * also closes the script's outer brace, so it must stay the last piece of any script that
     * server() builds.
     */
    private static final String EXPECT = ",\"expect\":{\"janus:ui\":{\"0\":[\"varint form\",\"optutf answer\",\"optu8 cancel\"],"
            + "\"1\":[\"utf button\"],\"2\":[\"varint slot\"],\"3\":[\"varint slot\",\"utf text\"],\"4\":[]}}}";

    @TempDir Path dir;

    /** examples/ui copied beside the test's scripts, the icon site's port put in. */
    private Path ui(String sitePort) throws Exception {
        // Each file is read as text and written back with every "8090" replaced by the given port.
        // server() passes "8090" itself, which leaves the copies unchanged.
        Path to = Files.createDirectories(dir.resolve("ui"));
        try (Stream<Path> files = Files.list(Harness.examples("ui"))) {
            for (Path f : files.toList()) Files.writeString(to.resolve(f.getFileName().toString()), Files.readString(f).replace("8090", sitePort));
        }
        return to;
    }

    private Stands.Server server(String play) throws Exception {
        // Puts the play steps between the shared login and EXPECT. The copied ui directory is
        // handed over with the script, beside the files its fields name.
        return new Stands.Server("{" + Stands.LOGIN + ",\"play\":[" + play + "]" + EXPECT, ui("8090"));
    }

    @Test
    void formsAnswerCancelAndWaitForTheLoadingScreen() throws Exception {
        // Port 0 lets the system pick a free port, and that real port is written into the copied
        // forms script. The site is not one of the try's resources, so the finally block stops it.
        HttpServer site = new PlatformSite(Harness.examples("site")).start(0);
        try (var server = new Stands.Server(ui(String.valueOf(site.getAddress().getPort())).resolve("forms.json"));
             var client = new Stands.Client(dir.resolve("game"))) {
            client.connect(server);
            // Form 1 came while the loading screen was up: it opens at the first tick after it.
            await(client.lines, "[net] level ready", 1);
            // Until a tick has run, the form that came during loading is not yet shown.
            assertTrue(client.output("screen", 0).get(0).startsWith("screen none (in game)"));
            client.send("tick 1");
            await(client.lines, "ticked 1 -> fr.lorvezo.mod.client.ui.SimpleFormScreen", 1);
            // Icons: the url one downloaded from the site, the path one from the mod's resources.
            List<String> simple = client.frameWith("blit janus:form_icon/0 69 106 85 122", 0);
            assertTrue(has(simple, "blit janus:textures/item/item_1.png 69 130 85 146"), simple.toString());
            client.send("click 200 138");
            await(server.lines, "kind=0 form=1 answer=\"1\" cancel=-", 1);
            client.frameWith("\"Quitter la partie ?\"", 0);
            client.send("click 280 140");
            await(server.lines, "kind=0 form=2 answer=\"false\" cancel=-", 1);
            client.frameWith("\"Difficulté: Normal\"", 0);
            // Fills form 3 one control at a time. The logged answer holds one value per control in
            // order, with null for the first and the typed name second.
            client.send("click 200 85").send("type Lorvezo").send("click 74 107").send("click 330 130")
                    .send("click 200 154").send("click 80 178").send("click 200 206");
            await(server.lines, "kind=0 form=3 answer=\"[null,\"Lorvezo\",true,9.0,1,0]\" cancel=-", 1);
            // Form 4 is replaced by form 5 (reason 1), Escape refuses form 5 (reason 0), form 6 is unreadable (0).
            await(server.lines, "kind=0 form=4 answer=- cancel=1", 1);
            client.frameWith("\"Échap pour refuser\"", 0);
            client.send("key escape");
            await(server.lines, "kind=0 form=5 answer=- cancel=0", 1);
            await(server.lines, "kind=0 form=6 answer=- cancel=0", 1);
            // Kind 1 closes form 7 with no answer.
            client.frameWith("\"Fermé par le serveur\"", 0);
            await(server.lines, "gave up waiting for janus:ui", 1);
            // No answer for form 7 is ever logged, because the server closed that form itself.
            assertNull(Stands.find(server.lines, l -> l.contains("form=7")));
            assertTrue(client.output("screen", 0).get(0).startsWith("screen none (in game)"));
        } finally {
            site.stop(0);
        }
    }

    @Test
    void aPluginScreenFormAnswersItsButtonIndex() throws Exception {
        // Kind 6 carries the definitions as a deflated file and kind 5 as a length-prefixed one.
        // The kind 0 form that follows names its screen through the janus.screen/menu title.
        try (var server = server("{\"channel\":\"janus:ui\",\"fields\":[{\"u8\":6},{\"deflatefile\":\"screens.json\"}]},"
                + "{\"channel\":\"janus:ui\",\"fields\":[{\"u8\":0},{\"varint\":10},{\"utf\":\"{\\\"type\\\":\\\"form\\\","
                + "\\\"title\\\":\\\"janus.screen/menu\\\",\\\"content\\\":\\\"Choisis\\\",\\\"buttons\\\":[\\\"Jouer\\\",\\\"Quitter\\\"]}\"}]},"
                + "{\"wait\":\"janus:ui\"}");
             var client = new Stands.Client(dir.resolve("game"))) {
            client.connect(server);
            List<String> f = client.frameWith("screen fr.lorvezo.mod.client.ui.PluginScreen", 0);
            assertTrue(has(f, "fill 218 111 294 129 #FF6A2D2D") && has(f, "\"Quitter\"") && has(f, "\"Choisis\""), f.toString());
            // The point (250, 120) lies inside the 218..294 by 111..129 fill drawn for "Quitter",
            // the second button, so the answer is its index "1".
            client.send("click 250 120");
            await(server.lines, "kind=0 form=10 answer=\"1\" cancel=-", 1);
            // Fifteen ticks later the client has no screen open, so answering closed the form.
            client.send("tick 15");
            await(client.lines, "ticked 15 -> none", 1);
        }
    }

    @Test
    void activeDefinitionsSkinTheVanillaScreens() throws Exception {
        String play = "{\"channel\":\"janus:ui\",\"fields\":[{\"u8\":5},{\"lenfile\":\"skins.json\"}]}";
        String[] opens = {"crafting", "generic_9x3", "generic_9x6", "furnace"};
        // Each open is followed by a wait for container_close, so the server opens the next screen
        // only after the client has closed the previous one.
        for (String open : opens) {
            play += ",{\"open\":\"" + open + "\",\"title\":\"" + open + "\",\"items\":{\"0\":\"minecraft:paper\"}},{\"wait\":\"container_close\"}";
        }
        try (var server = server(play); var client = new Stands.Client(dir.resolve("game"))) {
            client.connect(server);
            await(client.lines, "Écrans de plugin : 5 définition(s)", 1);
            // Each skinned screen: no vanilla texture, no recipe book button, the skin's cells and its slots.
            String[] items = {"item item.minecraft.paper x1 264 66", "item item.minecraft.paper x1 133 67",
                    "item item.minecraft.paper x1 133 31", "item item.minecraft.paper x1 176 53"};
            // items[i] is the paper's expected draw position in opens[i]'s skin.
            for (int i = 0; i < opens.length; i++) {
                await(client.lines, "[net] open screen minecraft:" + opens[i], 1);
                List<String> f = client.output("screen", 0);
                assertFalse(has(f, "blit") || has(f, "recipe_book"), f.toString());
                assertTrue(has(f, "#FF8B8B8B") && has(f, items[i]), f.toString());
                client.send("key escape");
                // Earlier closes stay in server.lines, so the i-th screen needs i + 1 matches.
                await(server.lines, "got container_close", i + 1);
            }
            // The player inventory is skinned as well: it has no inventory.png blit and no recipe
            // book.
            client.send("key e");
            await(client.lines, "key E -> net.minecraft.client.gui.screens.inventory.InventoryScreen", 1);
            List<String> f = client.output("screen", 0);
            assertTrue(has(f, "text 225 98 #FFFFFFFF \"Janus\"") && has(f, "entity Joueur 151 45 203 115"), f.toString());
            assertFalse(has(f, "inventory.png") || has(f, "recipe_book"), f.toString());
        }
    }

    @Test
    void theInventoryKeyAsksTheServerForItsReplacement() throws Exception {
        try (var server = server("{\"channel\":\"janus:ui\",\"fields\":[{\"u8\":5},{\"lenfile\":\"screens.json\"}]},{\"wait\":\"janus:ui\"}");
             var client = new Stands.Client(dir.resolve("game"))) {
            client.connect(server);
            await(client.lines, "Écrans de plugin : 3 définition(s)", 1);
            client.send("key e");
            // Pressing E opens nothing locally. Instead the client sends a kind 4 payload, which
            // is only its kind byte, hence 1 byte.
            await(client.lines, "key E -> none", 1);
            await(server.lines, "payload janus:ui (1 bytes): kind=4", 1);
        }
    }

    @Test
    void aJanusScreenChestOpensThePluginContainerScreen() throws Exception {
        try (var server = server("{\"channel\":\"janus:ui\",\"fields\":[{\"u8\":5},{\"lenfile\":\"screens.json\"}]},"
                + "{\"open\":\"generic_9x6\",\"id\":1,\"title\":\"janus.screen/shop\",\"items\":{\"0\":\"minecraft:paper\",\"1\":\"minecraft:nether_star 3\"}},"
                + "{\"wait\":\"container_close\"}");
             var client = new Stands.Client(dir.resolve("game"))) {
            client.connect(server);
            // The janus.screen/ title makes the chest open as the plugin container screen and not
            // the vanilla one.
            await(client.lines, "[net] open screen minecraft:generic_9x6 #1 -> fr.lorvezo.mod.client.ui.PluginContainerScreen", 1);
            List<String> f = client.output("screen", 0);
            assertTrue(has(f, "text 133 44 #FF404040 \"Boutique\"") && has(f, "item item.minecraft.nether_star x3 156 58 172 74")
                    && has(f, "text 183 62 #FF808080 \"Code\""), f.toString());
            client.send("click 278 66");
            await(server.lines, "kind=1 button=\"ok\"", 1);
            // x = 164 falls within the nether star's 156..172 box, so the click reports slot 1.
            client.send("click 164 66");
            await(server.lines, "kind=2 slot=1", 1);
            // (200, 66) focuses slot 2's text field, the one labelled "Code", and the typed A1 is
            // sent with that slot.
            client.send("click 200 66").send("type A1");
            await(server.lines, "kind=3 slot=2 text=\"A1\"", 1);
            // The keyed carrier kept its item; slot 0 is a real slot: its paper goes to the cursor (drawn at 135-8, 60-8).
            client.send("click 135 60");
            f = client.output("screen", 0);
            // The nether star is still drawn at its carrier, while the paper has left slot 0's
            // position and moved to the cursor.
            assertTrue(has(f, "item item.minecraft.nether_star x3 156 58") && has(f, "item item.minecraft.paper x1 127 52")
                    && !has(f, "item item.minecraft.paper x1 133 58"), f.toString());
            client.send("key escape");
            await(server.lines, "container 1 closed", 1);
        }
    }
}

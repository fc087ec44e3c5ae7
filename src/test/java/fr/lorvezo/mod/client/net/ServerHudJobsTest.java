/*
 * Checks the server HUD, the reconnect screen, the mirrored view, camera effects and air bubbles
 * by running the client against script servers. Each single-connection script first waits for the
 * client's janus:camera payload and then plays steps made by helpers. ui() frames a janus:ui
 * payload as its kind byte plus extra fields, and camera() frames a janus:camera payload from raw
 * fields. Assertions read logged frames in GUI pixels, so HUD values given in design pixels appear
 * scaled by 240/270, about 0.889.
 */
package fr.lorvezo.mod.client.net;

import static fr.lorvezo.mod.client.net.Stands.LOGIN;
import static fr.lorvezo.mod.client.net.Stands.await;
import static fr.lorvezo.mod.client.net.Stands.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.List;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Issue 7 (jobs 11, 13, 14, 15 and 16): the server HUD and the chat width, reconnect, the mirrored view,
 * camera effects and air bubbles, each through the launcher with a script server. GUI pixels of the
 * 427 x 240 console; the HUD's design unit there is 240 / 270.
 */
class ServerHudJobsTest {
    @TempDir Path dir;

    /** One connection's script: the login, then the play steps once the client's empty janus:camera payload came. */
    private static String connection(String play) {
        // The wait holds the play steps back until the client has sent its janus:camera payload
        // after joining. The camera test checks that this payload is 0 bytes.
        return "{" + LOGIN + ",\"play\":[{\"wait\":\"janus:camera\"}," + play + "]}";
    }

    private Stands.Server server(String play) throws Exception {
        return new Stands.Server(connection(play), dir);
    }

    private static String ui(int kind, String fields) {
        // fields is appended right after the kind byte, so it must begin with a comma, or be empty
        // for a payload with only the kind.
        return "{\"channel\":\"janus:ui\",\"fields\":[{\"u8\":" + kind + "}" + fields + "]}";
    }

    private static String camera(String fields) {
        return "{\"channel\":\"janus:camera\",\"fields\":[" + fields + "]}";
    }

    @Test
    void hudImageLayoutAndLinesDrawInPlaceMoveVanillaPartsAndSetTheChatWidthUntilLeaving() throws Exception {
        BufferedImage png = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        // A blank 16 x 16 image is written to disk and then sent as the "panel" texture.
        ImageIO.write(png, "png", dir.resolve("panel.png").toFile());
        // Worked through for the image: the widget's left edge is 427 − (4 + 120) × 0.889 ≈ 316.8
        // GUI px. The image's x of 98 adds about 87.1, giving 404, and its 16 design px span about
        // 14.2, giving 418. Its y is (4 + 12) × 0.889 ≈ 14.
        String layout = "{\"rev\":1,\"items\":["
                + "{\"widget\":true,\"anchor\":\"top_right\",\"x\":-4,\"y\":4,\"w\":120,\"h\":40,\"elements\":["
                + "{\"type\":\"rect\",\"w\":120,\"h\":40,\"image\":\"panel\",\"slice\":4},"
                + "{\"type\":\"rect\",\"x\":6,\"y\":6,\"w\":8,\"h\":8,\"color\":\"#ff5555\"},"
                + "{\"type\":\"image\",\"x\":98,\"y\":12,\"w\":16,\"h\":16,\"image\":\"panel\"},"
                + "{\"type\":\"text\",\"parent\":0,\"x\":18,\"y\":6,\"line\":0}]},"
                + "{\"anchor\":\"left_middle\",\"x\":4,\"w\":40,\"h\":80,\"elements\":[{\"type\":\"player\",\"always\":true}]},"
                + "{\"anchor\":\"bottom_middle\",\"y\":-30,\"w\":182,\"h\":50,\"elements\":[{\"type\":\"part\",\"key\":\"hotbar\"}]},"
                + "{\"anchor\":\"bottom_left\",\"w\":200,\"h\":90,\"elements\":[{\"type\":\"part\",\"key\":\"chat\"}]}]}";
        String play = "{\"game\":\"chat Bienvenue sur le serveur Janus, la partie commence\"},"
                + ui(2, ",{\"utf\":\"panel\"},{\"lenfile\":\"panel.png\"}") + ","
                + ui(3, ",{\"utf\":" + new Gson().toJson(layout) + "}") + ","
                + ui(4, ",{\"varint\":1},{\"utf\":\"Score : 12\"}");
        try (var server = server(play); var client = new Stands.Client(dir)) {
            client.connect(server);
            List<String> f = client.frameWith("Score : 12", 0);
            // The 9-slice panel is nine blits; the plain image stretches the whole texture.
            assertEquals(10, f.stream().filter(l -> l.startsWith("  blit janus:hud/panel")).count(), String.join("\n", f));
            assertTrue(has(f, "blit janus:hud/panel 404 14 418 28 uv 0 0 16x16 of 16x16"));
            assertTrue(has(f, "fill 322 9 329 16 #FFFF5555"));
            // The scale 0.89 is 240/270 rounded.
            assertTrue(has(f, "text 332 10 #FFFFFFFF \"Score : 12\" shadow scale 0.89"));
            assertTrue(has(f, "entity Joueur 4 75 35 139"));
            // The hotbar is moved 27 px up (30 design pixels); the chat is 200 design pixels wide, 178 - 12 in GUI.
            assertTrue(has(f, "sprite minecraft:hud/hotbar 122 191 304 213"));
            // 200 × 0.889 ≈ 177.8, which rounds to 178, and 178 − 12 gives 166 px of text. The
            // fill from 0 to 174 adds 8 px to that.
            assertTrue(has(f, "fill 0 199 174 208 #80000000"), "chat box 166 + 8 wide");
            assertTrue(has(f, "\"Bienvenue sur le serveur\""), "chat cut to 166 px");

            client.send("disconnect");
            f = client.frameWith("TitleScreen", 0);
            // Once the client has left, no janus:hud texture is drawn any more.
            assertFalse(has(f, "janus:hud"));
        }
    }

    @Test
    void restartNoticeThenCloseShowsTheCountdownThatReconnectsOutsideTheWindowItIsVanillaAndBackToMenuGivesUp() throws Exception {
        String notice = ui(7, ",{\"varint\":30},{\"utf\":\"Mise à jour\"}");
        // Three connection scripts, used in turn for the first join, the countdown's reconnect and
        // the manual connect. At 20 ticks per second, the second waits 320 ticks (16 s) before
        // closing, while the other two close after half a second.
        String script = "{\"connections\":[" + connection(notice + ",{\"ticks\":10},{\"close\":true}") + ","
                + connection(notice + ",{\"ticks\":320},{\"close\":true}") + "," + connection(notice + ",{\"ticks\":10},{\"close\":true}") + "]}";
        try (var server = new Stands.Server(script); var client = new Stands.Client(dir)) {
            client.connect(server);
            await(client.lines, "[net] connection lost", 1);
            List<String> f = client.frameWith("JanusReconnectScreen", 0);
            assertTrue(has(f, "\"Mise à jour\""));
            assertTrue(has(f, "\"Ça prend en général 30 s\""));
            // The screen pings once its first 2 s are over, then reconnects to the same server.
            client.send("tick 80");
            await(server.lines, "status request", 1);
            await(client.lines, "[net] joined", 2);
            // The second notice is 16 s old when the server closes: the vanilla screen shows.
            await(client.lines, "[net] connection lost", 2);
            client.frameWith("screens.DisconnectedScreen", 0);

            client.connect(server);
            await(client.lines, "[net] connection lost", 3);
            f = client.frameWith("JanusReconnectScreen", 0);
            assertTrue(has(f, "\"Retour au menu\""));
            // x = 213 is the middle of the 427 px screen, where the "Retour au menu" button is
            // clicked.
            client.send("click 213 174");
            client.frameWith("screens.TitleScreen", 0);
            client.send("tick 60");
            await(client.lines, "ticked 60 -> net.minecraft.client.gui.screens.TitleScreen", 1);
            synchronized (server.lines) {
                // The only status request is the first countdown's ping; none comes after going
                // back to the menu and 60 more ticks.
                assertEquals(1, server.lines.stream().filter(l -> l.contains("status request")).count(), "no ping after giving up");
            }
        }
    }

    @Test
    void mirroredViewTurnsTheHookedFrameValuesAndMobsOverAndBack() throws Exception {
        // Kind 8 turns the view over, and after 100 ticks kind 9 turns it back.
        String play = "{\"game\":\"spawn Vache\"},{\"game\":\"spawn armor_stand\"}," + ui(8, "") + ",{\"ticks\":100}," + ui(9, "");
        try (var server = server(play); var client = new Stands.Client(dir)) {
            client.connect(server);
            List<String> f = client.frameWith("world sky disc upside-down", 0);
            assertTrue(has(f, "world lighting CardinalLighting[down=1.0, up=0.5,"));
            assertTrue(has(f, "world sky sun-moon-stars upside-down"));
            assertFalse(has(f, "dark-disc"));
            assertTrue(has(f, "world particle dy -0.04"));
            assertTrue(f.stream().filter(l -> l.contains("world player ")).noneMatch(l -> l.endsWith("upside-down")), "players stay upright");
            assertTrue(f.contains("  world mob Vache upside-down") && f.contains("  world mob ArmorStand"), "mobs turn, armour stands do not");
            // Only the plant's y offset changes sign, from 0.16 to -0.16; x and z stay the same.
            assertTrue(has(f, "world block minecraft:short_grass at 1,0,2 offset -0.15,0.16,0.12"), "the plant's vertical offset turns");
            f = client.frameWith("world sky disc upright", 0);
            assertTrue(has(f, "world lighting CardinalLighting[down=0.5, up=1.0,"));
            assertTrue(has(f, "world sky dark-disc upright"));
            assertTrue(has(f, "world particle dy +0.04"));
            assertTrue(f.contains("  world mob Vache"));
            assertTrue(has(f, "world block minecraft:short_grass at 1,0,2 offset -0.15,-0.16,0.12"), "and back, sideways parts kept");
        }
    }

    @Test
    void cameraFadeFovAndShakePlayUntilResetAfterTheEmptyJoinPayload() throws Exception {
        // The u8 values 16, 24 and 64 are 0x10, 0x18 and 0x40, the colour of the #FF101840 fade
        // fill.
        String play = camera("{\"u8\":1},{\"u8\":16},{\"u8\":24},{\"u8\":64},{\"float\":0},{\"float\":1000},{\"float\":0}") + ","
                + camera("{\"u8\":2},{\"float\":90},{\"float\":0},{\"u8\":4}") + ","
                + camera("{\"u8\":3},{\"float\":1},{\"float\":1000},{\"u8\":0}") + ",{\"ticks\":100}," + camera("{\"u8\":4}");
        try (var server = server(play); var client = new Stands.Client(dir)) {
            client.connect(server);
            // await returns the matching line, so its byte count can be checked.
            assertTrue(await(server.lines, "payload janus:camera", 1).endsWith("(0 bytes)"));
            List<String> f = client.frameWith("world camera fov 90.0", 0);
            assertEquals("  fill 0 0 427 240 #FF101840", f.get(f.size() - 1), "the fade is drawn last, over the HUD");
            assertFalse(has(f, "at 0.00,1.62,0.00"), "the shake moves the camera");
            // After the kind 4 reset that follows 100 ticks, the field of view is back to 70 and
            // the camera is at rest at 0, 1.62, 0.
            f = client.frameWith("world camera fov 70.0 at 0.00,1.62,0.00", 0);
            assertFalse(has(f, "#FF101840"));
        }
    }

    @Test
    void airBubblesHideWhileAirIsFullWithWaterBreathingOnly() throws Exception {
        // Water breathing with full air hides the bubbles. Air 200 shows them despite the effect,
        // and air 300 without the effect shows them full.
        String play = "{\"game\":\"effect water_breathing\"},{\"ticks\":60},{\"game\":\"air 200\"},{\"ticks\":60},"
                + "{\"game\":\"effect none\"},{\"game\":\"air 300\"}";
        try (var server = server(play); var client = new Stands.Client(dir)) {
            client.connect(server);
            await(client.lines, "[net] game effect water_breathing", 1);
            assertFalse(has(client.output("screen", 0), "hud/air"));
            await(client.lines, "[net] game air 200", 1);
            List<String> f = client.output("screen", 0);
            // With 200 of the vanilla 300 air, three of the ten bubbles show empty.
            assertEquals(3, f.stream().filter(l -> l.contains("sprite minecraft:hud/air_empty")).count());
            await(client.lines, "[net] game air 300", 1);
            f = client.output("screen", 0);
            // At 300 air with no effect, all ten bubbles are full.
            assertEquals(10, f.stream().filter(l -> l.contains("sprite minecraft:hud/air ")).count());
        }
    }
}

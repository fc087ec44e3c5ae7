/*
 * Sets HUD layouts as JSON through HudState and checks the rectangles HudRenderer draws for
 * janus:hud, the part offsets it gives vanilla elements and the chat width it reports. Every test
 * first joins a stand-alone server entry and begins a Janus session, since the layout only applies
 * during one; afterwards the layout, the session and any restart notice are cleared so nothing
 * carries over. Design coordinates run over 480 x 270 and are scaled by 240 / 270 = 8/9 into the
 * 427 x 240 GUI. The restart notice is checked by drawing JanusReconnectScreen and searching its
 * text.
 */
package fr.lorvezo.mod.client.hud;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lorvezo.mod.Harness;
import fr.lorvezo.mod.client.JanusServerSession;
import fr.lorvezo.mod.client.menu.JanusReconnectScreen;
import fr.lorvezo.mod.client.menu.ReconnectState;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.ServerData;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The rules under the server HUD and the restart notice of janus:ui (issue 7): anchors in the 480 x 270
 * design space, vanilla part deltas and the chat width, the reconnect window. The window is 854 x 480
 * at GUI scale 2 (427 x 240), so one design pixel is 240 / 270 GUI pixels.
 */
class ServerUiRulesTest {
    private static final Minecraft MC = Minecraft.getInstance();

    @BeforeAll
    static void register() {
        // Harness.hud finds the element by its key janus:hud, so it must be registered before any
        // test draws.
        HudRenderer.register();
    }

    @BeforeEach
    void join() {
        ServerData data = new ServerData("Janus", "127.0.0.1:1", ServerData.Type.OTHER);
        // Joining gives the client a current server, which ReconnectState.arm needs in the last
        // test.
        MC.joinWorld(new ClientPacketListener(null, data), data);
        JanusServerSession.begin("test", 32);
    }

    @AfterEach
    void leave() {
        HudState.reset();
        JanusServerSession.end();
        ReconnectState.clear();
    }

    private static String part(String anchor, int x, int y, int w, int h, String key) {
        // One group holding a single part element with the given key.
        return "{\"anchor\":\"" + anchor + "\",\"x\":" + x + ",\"y\":" + y + ",\"w\":" + w + ",\"h\":" + h
                + ",\"elements\":[{\"type\":\"part\",\"key\":\"" + key + "\"}]}";
    }

    private static List<String> hud() {
        return Harness.hud("hud");
    }

    @Test
    void groupsArePinnedByTheirAnchorInTheDesignSpaceAndOnlyWidgetsScale() {
        String rect = ",\"elements\":[{\"type\":\"rect\",\"w\":40,\"h\":20,\"color\":\"#112233\"}]}";
        HudState.setLayout("{\"items\":["
                + "{\"anchor\":\"bottom_right\",\"x\":-4,\"y\":-4,\"w\":40,\"h\":20" + rect + ","
                + "{\"anchor\":\"center\",\"w\":40,\"h\":20" + rect + ","
                + "{\"anchor\":\"nowhere\",\"x\":10,\"y\":10,\"w\":40,\"h\":20" + rect + ","
                + "{\"widget\":true,\"anchor\":\"top_right\",\"w\":20,\"h\":10,\"scale\":2" + rect + ","
                + "{\"anchor\":\"top_right\",\"w\":40,\"h\":20,\"scale\":2" + rect + "]}");
        // Each design coordinate is multiplied by 8/9 and rounded: the first group's left edge 436
        // becomes 387.6, so 388, and its top 246 becomes 218.7, so 219.
        assertEquals(List.of(
                "fill 388 219 423 236 #FF112233",   // 480 - 4 - 40, 270 - 4 - 20
                "fill 196 111 231 129 #FF112233",   // 240 - 20, 135 - 10
                "fill 9 9 44 27 #FF112233",         // an unknown anchor is the top left
                "fill 391 0 462 36 #FF112233",      // widget 40 x 20 at scale 2, its box 40 wide: 480 - 40
                "fill 391 0 427 18 #FF112233"), hud());   // a plain group ignores its scale
        // Without a Janus session the same layout draws nothing.
        JanusServerSession.end();
        assertEquals(List.of(), hud(), "off a Janus server");
    }

    @Test
    void partsMoveTheVanillaBoxOntoTheirAnchorPointAndSetTheChatWidth() {
        HudState.setLayout("{\"items\":[" + part("bottom_middle", 0, -30, 182, 50, "hotbar") + ","
                + part("right_middle", 0, 0, 100, 110, "scoreboard") + "," + part("top_left", 0, 0, 10, 10, "compass") + ","
                + "{\"widget\":true,\"w\":10,\"h\":10,\"elements\":[{\"type\":\"part\",\"key\":\"bossbar\"}]},"
                + part("bottom_left", 0, 0, 200, 90, "chat") + "]}");
        // partDelta gives the x and y shift in GUI pixels as floats, and null for keys without a
        // vanilla box, for widgets and for keys no group places.
        assertArrayEquals(new float[]{1 / 3f, -80 / 3f}, HudRenderer.partDelta("hotbar", 427, 240), 1e-3f);
        assertArrayEquals(new float[]{-1 / 3f, 0}, HudRenderer.partDelta("scoreboard", 427, 240), 1e-3f);
        assertNull(HudRenderer.partDelta("compass", 427, 240), "no vanilla box for that key");
        assertNull(HudRenderer.partDelta("bossbar", 427, 240), "widgets are not parts");
        assertNull(HudRenderer.partDelta("title", 427, 240), "not placed");
        // [x, y, w, h] in GUI pixels: 200 * 8/9 rounds to 178 wide, 90 * 8/9 = 80 high, so the
        // bottom-left box starts at 240 - 80 = 160.
        assertArrayEquals(new int[]{0, 160, 178, 80}, HudRenderer.vanillaPartRect("chat"));
        // The margin taken off is 12: 178 - 12 = 166.
        assertEquals(166, HudRenderer.chatWidth(), "178 minus the margin");

        // 30 design pixels give 27 GUI pixels, 27 - 12 = 15, which is raised to the floor of 20.
        HudState.setLayout("{\"items\":[" + part("bottom_left", 0, 0, 30, 90, "chat") + "]}");
        assertEquals(20, HudRenderer.chatWidth(), "at least 20");
        HudState.setLayout("{\"items\":[]}");
        assertEquals(-1, HudRenderer.chatWidth(), "no chat part: vanilla width");
        // The chat part is present again, so only the ended session brings back -1.
        HudState.setLayout("{\"items\":[" + part("bottom_left", 0, 0, 200, 90, "chat") + "]}");
        JanusServerSession.end();
        assertEquals(-1, HudRenderer.chatWidth(), "off a Janus server");
    }

    @Test
    void aRestartNoticeNeedsACurrentServerAndHoldsUntilCleared() {
        // The 1 passed here is announced as 3 s, the lowest the screen shows.
        ReconnectState.arm(MC, 1, "Redémarrage rapide");
        assertTrue(ReconnectState.shouldIntercept(), "inside the 15 s window");
        JanusReconnectScreen screen = new JanusReconnectScreen();
        // init gives the screen its size before a frame is drawn.
        screen.init(MC, 427, 240);
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(427, 240);
        screen.extractFrame(g, 0, 0, 0);
        String frame = String.join("\n", g.drawn());
        assertTrue(frame.contains("\"Redémarrage rapide\""), frame);
        assertTrue(frame.contains("\"Ça prend en général 3 s\""), "at least 3 s announced");
        assertTrue(frame.contains("\"Reconnexion automatique à Janus…\""), frame);
        ReconnectState.clear();
        assertFalse(ReconnectState.shouldIntercept());

        // Disconnecting leaves no current server, so the arm below has nothing to reconnect to.
        MC.disconnect(null);
        ReconnectState.arm(MC, 30, "sans serveur");
        assertFalse(ReconnectState.shouldIntercept(), "no current server: nothing armed");
    }
}

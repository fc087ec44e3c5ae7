/*
 * Whole title-menu scenarios run here. A scripted game server, the account service and a copy of
 * the example site run inside the test's JVM, while a client process is fed clicks, keys, scrolls
 * and ticks, and its rendered frames and log are searched for expected text. The copied site and
 * the launcher file have their example ports rewritten to the ephemeral ones, which ties them to
 * this run's servers. The site is started inside each test, through menu or directly, so the site
 * field stays null until then. Subclasses of PlatformSite override wallet and buy to give paid
 * accounts.
 */
package fr.lorvezo.mod.client.net;

import static fr.lorvezo.mod.client.net.Stands.await;
import static fr.lorvezo.mod.client.net.Stands.has;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;
import fr.lorvezo.mod.Harness;
import host.account.AccountService;
import host.site.PlatformSite;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Issue 9 (jobs 18 to 21): the title menu on examples/site and examples/launcher.json, the game server,
 * account service and site started in-process, the client as the README starts it. Screen points are
 * GUI pixels of the 427 x 240 console: tiles (90,80) (200,80) (90,165) (200,165), page arrows (349,20)
 * (377,20), play button (326,193), side panel (320,110), private-game choice (260,128).
 */
class MenuJobsTest {
    @TempDir Path dir;
    private Stands.Server game;
    private HttpServer accounts, site;
    private Path siteDir;

    @BeforeEach
    void servers() throws Exception {
        // The game server has an empty script, so clients can join it with nothing further played.
        game = new Stands.Server("{}");
        accounts = new AccountService(null).start(0);
        // The example site with its game server address moved to this test's server.
        Path from = Harness.examples("site");
        siteDir = dir.resolve("site");
        // The walk is opened with try-with-resources so its directory stream is closed.
        try (Stream<Path> files = Files.walk(from)) {
            for (Path f : files.toList()) {
                Path to = siteDir.resolve(from.relativize(f).toString());
                // JSON files get the example port 25565 rewritten to this game server's port; all
                // other files are copied unchanged.
                if (Files.isDirectory(f)) Files.createDirectories(to);
                else if (f.toString().endsWith(".json")) Files.writeString(to, Files.readString(f).replace("25565", port(game)));
                else Files.copy(f, to);
            }
        }
    }

    @AfterEach
    void stop() throws Exception {
        // The site is still null if a test failed before starting it.
        if (site != null) site.stop(0);
        accounts.stop(0);
        game.close();
    }

    /**
     * Keeps everything after the first colon, so host:port gives just the port text.
     */
    private static String port(Stands.Server s) { return s.address().substring(s.address().indexOf(':') + 1); }

    /** examples/launcher.json with its ports moved to this test's site, account service and game server. */
    private void launcher(String replaceFrom, String replaceTo) throws Exception {
        // Ports 8090, 8091 and 25565 of the example become this run's site, account service and
        // game server; the last replacement lets a caller change one more string.
        Harness.config(dir, "launcher.json", Files.readString(Harness.examples("launcher.json"))
                .replace("8090", "" + site.getAddress().getPort()).replace("8091", "" + accounts.getAddress().getPort())
                .replace("25565", port(game)).replace(replaceFrom, replaceTo));
    }

    /** The game on the menu of the example site, once its catalogue is shown. */
    private Stands.Client menu(PlatformSite platform, String... options) throws Exception {
        site = platform.start(0);
        // The same string on both sides, so apart from the ports the example is written unchanged.
        launcher("\"playerName\"", "\"playerName\"");
        Stands.Client client = new Stands.Client(dir, options);
        try {
            // Waits for the catalogue's first page before handing the client out, and closes the
            // process if that wait fails so no client is left running.
            client.frameWith("\"Page 1 / 2\"", 5); // the catalogue is in
            return client;
        } catch (Throwable t) {
            client.close();
            throw t;
        }
    }

    /**
     * Builds the wallet JSON the site returns: a balance, a grades object and an array of owned
     * items.
     */
    private static JsonObject wallet(int balance, JsonObject grades, String... owned) {
        JsonObject w = new JsonObject();
        w.addProperty("balance", balance);
        w.add("grades", grades);
        JsonArray a = new JsonArray();
        for (String o : owned) a.add(o);
        w.add("owned", a);
        return w;
    }

    @Test
    void menuShowsThePlatformCataloguePagesSelectsAndJoinsByButtonAndEnter() throws Exception {
        try (var client = menu(new PlatformSite(siteDir))) {
            await(client.lines, "[game] ready, screen fr.lorvezo.mod.client.menu.JanusTitleScreen", 1);
            List<String> f = client.frameWith("blit janus:experience/3", 5);
            for (String t : List.of("\"JANUSDEMO\"", "\"Page 1 / 2\"", "\"le ciel tombe\"", "\"En ligne · 12 joueurs\"",
                    "\"la lave monte\"", "\"tout est à l'envers\"", "\"Démarrage…\"", "\"je suis géant\"", "\"Hors ligne\"",
                    "\"Testeur\"", "\"Quitter\"", "\"Options\"", "sprite minecraft:icon/language", "uv 0 0 64x32", "uv 0 0 16x16"))
                assertTrue(has(f, t), t);
            // Two example entries must not appear as tiles: the lobby and the one without a Java
            // server.
            assertFalse(has(f, "Salon") || has(f, "sans serveur"), "lobby and the entry without a Java server are not tiles");
            // Paging: click, then scroll and arrow keys, all wrapping.
            client.send("click 377 20");
            // 377,20 is the next-page arrow; page 2 shows the second half of the catalogue and
            // none of the first page's taglines.
            f = client.frameWith("\"Page 2 / 2\"", 5);
            assertTrue(has(f, "\"tout glisse\"") && has(f, "\"Mise à jour…\"") && has(f, "gradient") && !has(f, "le ciel tombe"));
            // Going next from the last page wraps around to page 1.
            client.send("click 377 20");
            client.frameWith("\"Page 1 / 2\"", 5);
            // Scrolling moves forward a page, RIGHT from the last page wraps to the first, and
            // LEFT from the first wraps to the last.
            client.send("scroll 100 100 1");
            client.frameWith("\"Page 2 / 2\"", 5);
            client.send("key RIGHT");
            client.frameWith("\"Page 1 / 2\"", 5);
            client.send("key LEFT");
            client.frameWith("\"Page 2 / 2\"", 5);
            // The previous arrow brings the menu back to page 1, so the tile clicks below hit the
            // first page's tiles.
            client.send("click 349 20");
            // Select, deselect, select again: the side panel follows.
            client.send("click 90 80");
            // Selecting the first tile puts the play button in the side panel.
            assertTrue(has(client.frameWith("\"▶ Jouer\"", 5), "#FFFACC15"));
            client.send("click 90 80");
            // A second click on the same tile deselects it, and the panel falls back to the global
            // board.
            assertFalse(has(client.frameWith("\"Classement global\"", 5), "▶ Jouer"));
            // Unpaid wallet: no "vip" grade, so skyrush's solo mode offers no choice and the button joins.
            client.send("click 90 80").send("click 326 193");
            await(client.lines, "click handled -> net.minecraft.client.gui.screens.ConnectScreen", 1);
            await(client.lines, "[net] joined " + game.address(), 1);
            client.send("disconnect");
            // Disconnecting returns to this menu, not to the vanilla title screen.
            client.frameWith("screen fr.lorvezo.mod.client.menu.JanusTitleScreen", 5);
            // The second tile is selected and joined with Enter instead of the button.
            client.send("click 200 80").send("key ENTER");
            await(client.lines, "key ENTER handled -> net.minecraft.client.gui.screens.ConnectScreen", 1);
            // This is the second join, so the await counts to 2.
            await(client.lines, "[net] joined " + game.address(), 2);
        }
    }

    @Test
    void leaderboardPanelShowsTheBoardsAndOpensTheFullScreen() throws Exception {
        try (var client = menu(new PlatformSite(siteDir))) {
            // The panel opens on the global board, showing the player's own rank.
            List<String> f = client.frameWith("\"Toi : #9 · niveau 12", 5);
            assertTrue(has(f, "\"Classement global\"") && has(f, "\"Hortense\"") && has(f, "\"niv 88\""));
            assertFalse(has(f, "\"Ines\""), "eight rows only");
            client.send("click 90 80");
            // Selecting the first tile switches the panel to that experience's board, with a
            // different rank for the player.
            f = client.frameWith("\"Toi : #2 · niveau 26 · 42 000", 5);
            assertTrue(has(f, "#FF34D399 \"testeur\""), "own row highlighted");
            // The gap: the side panel opens the full screen, with the menu as its parent.
            client.send("click 320 110");
            // The full screen shows more rows than the panel's eight, including Ines.
            f = client.frameWith("\"Toi : #9 · niveau 12 · 9 001 xp\"", 5);
            assertTrue(has(f, "screen fr.lorvezo.mod.client.menu.LeaderboardScreen") && has(f, "\"CLASSEMENTS\"")
                    && has(f, "\"Toutes les expériences\"") && has(f, "\"Ines\""));
            // Inside the full screen, the click at 60,71 switches boards and the one at 40,16 goes
            // back to the parent menu.
            client.send("click 60 71");
            client.frameWith("\"Toi : #2 · niveau 26 · 42 000 xp\"", 5);
            client.send("click 40 16");
            client.frameWith("screen fr.lorvezo.mod.client.menu.JanusTitleScreen", 5);
        }
    }

    @Test
    void privateGameWithAVipGradeConnectsToTheLobbyAndSendsSolo() throws Exception {
        // Paid wallet: test code only.
        PlatformSite paid = new PlatformSite(siteDir) {
            // The grade maps to an expiry in epoch milliseconds one hour ahead, so it counts as
            // active.
            @Override protected JsonObject wallet(String certificate) {
                JsonObject grades = new JsonObject();
                grades.addProperty("vip", System.currentTimeMillis() + 3_600_000L);
                return MenuJobsTest.wallet(900, grades);
            }
        };
        try (var client = menu(paid)) {
            // The paid balance on screen shows that the menu received the overridden wallet.
            client.frameWith("\"900 ◆\"", 5);
            client.send("click 90 80").send("click 326 193");
            assertTrue(has(client.frameWith("\"★ Partie privée\"", 5), "\"Serveur public\""));
            // Choosing the private game still connects to this run's game server.
            client.send("click 260 128");
            await(client.lines, "[net] joined " + game.address(), 1);
            // The ticks give the client time to send its command after joining; the server must
            // then receive /solo with the experience's slug.
            client.send("tick 35");
            await(game.lines, "command /solo skyrush", 1);
            await(client.lines, "Partie solo demandée : skyrush", 1);
        }
    }

    @Test
    void earlyAccessIsLockedWithACountdownAndUnpaidUnlockOpensTheStore() throws Exception {
        try (var client = menu(new PlatformSite(siteDir))) {
            // Second page, second tile: the early-access experience.
            client.send("click 377 20").send("click 200 80");
            // "0 ◆": the signed wallet call was checked by the site and answered unpaid.
            client.frameWith("\"0 ◆\"", 5);
            List<String> f = client.frameWith("\"Débloquer · 500 ◆\"", 5);
            assertTrue( has(f, "\"Bêta-testeur\"") && has(f, "\"l'ombre me suit\""));
            // The number of days depends on the current date, so only the shape of the countdown
            // is matched.
            assertTrue(f.stream().anyMatch(l -> l.matches(".*\"Dans \\d+ jours\".*")), "countdown");
            // With a zero balance, the play button opens the store page instead of buying.
            client.send("click 326 193");
            await(client.lines, "[platform] open http://127.0.0.1:" + site.getAddress().getPort() + "/boutique.html", 1);
            // After the store opens, the menu stays on the locked state.
            assertTrue(has(client.output("screen", 1), "\"Débloquer · 500 ◆\""));
        }
    }

    @Test
    void enoughBalanceBuysEarlyAccessThroughTheSignedCall() throws Exception {
        // The site's request thread writes to this list and the test thread reads it, hence a
        // concurrent list.
        List<String> bought = new java.util.concurrent.CopyOnWriteArrayList<>();
        PlatformSite paid = new PlatformSite(siteDir) {
            @Override protected JsonObject wallet(String c) {
                // Before any purchase the wallet holds 900; after one it holds 400 and owns the
                // item, matching the 500 price.
                return bought.isEmpty() ? MenuJobsTest.wallet(900, new JsonObject()) : MenuJobsTest.wallet(400, new JsonObject(), "acces_ombre");
            }
            // Records the item and reports success, because add on this list returns true.
            @Override protected boolean buy(String c, String item) { return bought.add(item); }
        };
        try (var client = menu(paid)) {
            client.frameWith("\"900 ◆\"", 5);
            client.send("click 377 20").send("click 200 80");
            client.frameWith("\"Débloquer · 500 ◆\"", 5);
            // Enter on a locked tile with enough balance buys it.
            client.send("key ENTER");
            List<String> f = client.frameWith("\"400 ◆\"", 5);
            assertTrue(has(f, "\"▶ Jouer\""), "owned now");
            assertTrue(bought.equals(List.of("acces_ombre")), bought.toString());
            // No store page was opened, so the unlock went through the purchase call alone.
            assertNull(Stands.find(client.lines, l -> l.contains("[platform] open")));
        }
    }

    @Test
    void twoLauncherServersWithoutPlatformShowBothNames() throws Exception {
        // Job 4's start: without launcher.json the client is ready on the vanilla title screen.
        try (var client = new Stands.Client(dir)) {
            await(client.lines, "Mod Janus pret (client)", 1);
            await(client.lines, "[game] ready, screen net.minecraft.client.gui.screens.TitleScreen", 1);
        }
        // Three servers: a plain one, one with a malformed colour and a padded address, and one
        // with a blank address that must not appear.
        Harness.config(dir, "launcher.json", "{\"servers\":[{\"slug\":\"a\",\"name\":\"Alpha\",\"address\":\"" + game.address() + "\"},"
                + "{\"slug\":\"b\",\"name\":\"Beta\",\"color\":\"#zz0000\",\"address\":\" " + game.address() + " \"},"
                + "{\"slug\":\"c\",\"name\":\"Vide\",\"address\":\" \"}]}");
        try (var client = new Stands.Client(dir)) {
            await(client.lines, "[game] ready, screen fr.lorvezo.mod.client.menu.JanusTitleScreen", 1);
            List<String> f = client.frameWith("\"Beta\"", 5);
            // With no platform configured, the header shows the default platform name.
            assertTrue(has(f, "\"Alpha\"") && has(f, "\"JANUS\"") && !has(f, "Vide"));
            // Options and language open the game's screens over the menu; Escape comes back.
            client.send("click 305 226").send("key ESCAPE").send("click 262 227").send("key ESCAPE");
            await(client.lines, "click handled -> net.minecraft.client.gui.screens.options.OptionsScreen", 1);
            await(client.lines, "click handled -> net.minecraft.client.gui.screens.options.LanguageSelectScreen", 1);
            await(client.lines, "key ESCAPE handled -> fr.lorvezo.mod.client.menu.JanusTitleScreen", 2);
            // The second tile is Beta, whose padded address still reaches the game server.
            client.send("click 200 80").send("key ENTER");
            await(client.lines, "[net] joined " + game.address(), 1);
        }
    }

    @Test
    void catalogueFallsBackToLocalServersThenToTheSitesList() throws Exception {
        // A port with nothing listening, so every call to it fails.
        int dead = Stands.deadPort();
        site = new PlatformSite(siteDir).start(0);
        // Platform down, local servers: those stay, the footer in the error colour.
        launcher("\"platformUrl\": \"http://127.0.0.1:" + site.getAddress().getPort(), "\"platformUrl\": \"http://127.0.0.1:" + dead);
        try (var client = new Stands.Client(dir)) {
            List<String> f = client.frameWith("\"Serveur local\"", 5);
            // Local servers win here, so the site's own entries are not shown.
            assertTrue(has(f, "#FFF87171 \"JanusDemo") && !has(f, "Survie du site"));
        }
        // Platform down, no local server: the site's /api/launcher list (blank address dropped).
        Harness.config(dir, "launcher.json", "{\"siteUrl\":\"http://127.0.0.1:" + site.getAddress().getPort()
                + "/\",\"platformUrl\":\"http://127.0.0.1:" + dead + "\"}");
        try (var client = new Stands.Client(dir)) {
            List<String> f = client.frameWith("\"Créatif du site\"", 5);
            // The site's entry without an address is not shown.
            assertTrue(has(f, "\"Survie du site\"") && !has(f, "Sans adresse"));
        }
        // Nothing reachable: the message in place of the grid.
        Harness.config(dir, "launcher.json", "{\"platformUrl\":\"http://127.0.0.1:" + dead + "\"}");
        try (var client = new Stands.Client(dir)) {
            client.frameWith("\"Plateforme injoignable : nouvel essai dans quelques secondes.\"", 5);
        }
        // janus.platform without any file enables the menu on the platform's catalogue.
        Files.delete(dir.resolve("config/janus/launcher.json"));
        // The -D option is passed to the client process, with no launcher.json present.
        try (var client = new Stands.Client(dir, "-Djanus.platform=http://127.0.0.1:" + site.getAddress().getPort())) {
            assertTrue(has(client.frameWith("\"En ligne · 12 joueurs\"", 5), "\"JANUS\""));
            // 366,226 is the quit button, and clicking it stops the game.
            client.send("click 366 226");
            await(client.lines, "[game] Stopping!", 1);
        }
    }

    @Test
    void autoplayJoinsTheExperienceByItself() throws Exception {
        // The autoplay property names an experience slug, and the menu joins it without any click.
        try (var client = menu(new PlatformSite(siteDir), "-Djanus.autoplay=lave")) {
            client.send("tick 100");
            await(client.lines, "Autoplay : lave", 1);
            await(client.lines, "[net] joined " + game.address(), 1);
        }
    }

    @Test
    void menuSelectUnlockAndShotOpenTheStoreThenCaptureAndStop() throws Exception {
        // The three properties select ombre, press unlock and capture the menu on their own; with
        // the unpaid wallet the unlock opens the store.
        try (var client = menu(new PlatformSite(siteDir), "-Djanus.menuSelect=ombre", "-Djanus.menuUnlock", "-Djanus.menuShot=menu")) {
            client.send("tick 260");
            await(client.lines, "[platform] open http://127.0.0.1:" + site.getAddress().getPort() + "/boutique.html", 1);
            await(client.lines, "Capture du menu : Saved screenshot as menu.png", 1);
            await(client.lines, "[game] Stopping!", 1);
            // The screenshot must exist and must not be empty.
            assertTrue(Files.size(dir.resolve("screenshots/menu.png")) > 0);
        }
    }

    @Test
    void reconnectShotCapturesTheCountdownScreen() throws Exception {
        // The first connection sends a janus:ui message after 5 ticks and disconnects after 5
        // more; the empty second connection accepts the client when it comes back.
        try (var restart = new Stands.Server("{\"connections\":[{\"play\":[{\"ticks\":5},{\"channel\":\"janus:ui\","
                + "\"fields\":[{\"u8\":7},{\"varint\":5},{\"utf\":\"Mise à jour\"}]},{\"ticks\":5},{\"disconnect\":\"Redémarrage\"}]},{}]}");
             var client = new Stands.Client(dir, "-Djanus.reconnectShot=reco")) {
            client.connect(restart).send("tick 60");
            await(client.lines, "Capture de la reconnexion : Saved screenshot as reco.png", 1);
            assertTrue(Files.size(dir.resolve("screenshots/reco.png")) > 0);
        }
    }

    @Test
    void gameShotAimsWithPitchAndYawThenCapturesAndStops() throws Exception {
        // The pitch and yaw properties are applied to the camera once the client is in the world.
        try (var client = new Stands.Client(dir, "-Djanus.gameShot=jeu:4", "-Djanus.gameShotPitch=30", "-Djanus.gameShotYaw=-90")) {
            client.connect(game);
            await(client.lines, "[net] joined", 1);
            // The frame reports the rotation as yaw first, then pitch.
            assertTrue(has(client.frameWith("rot -90.0,30.0", 5), "world camera"));
            // The ticks let the scheduled capture run, after which the client stops by itself.
            client.send("tick 100");
            await(client.lines, "Capture en jeu : Saved screenshot as jeu.png", 1);
            await(client.lines, "[game] Stopping!", 1);
            assertTrue(Files.size(dir.resolve("screenshots/jeu.png")) > 0);
        }
    }
}

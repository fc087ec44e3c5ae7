package fr.lorvezo.mod.client.net;

import static fr.lorvezo.mod.client.net.Stands.await;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;
import host.account.AccountService;
import host.site.PlatformSite;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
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
    private static final long WAIT = 60_000;

    @TempDir Path dir;
    private Stands.Server game;
    private HttpServer accounts, site;
    private Path siteDir;

    @BeforeEach
    void servers() throws Exception {
        game = new Stands.Server("{}");
        accounts = new AccountService(null).start(0);
        // The example site with its game server address moved to this test's server.
        Path from = examples().resolve("site");
        siteDir = dir.resolve("site");
        try (Stream<Path> files = Files.walk(from)) {
            for (Path f : files.toList()) {
                Path to = siteDir.resolve(from.relativize(f).toString());
                if (Files.isDirectory(f)) Files.createDirectories(to);
                else if (f.toString().endsWith(".json")) Files.writeString(to, Files.readString(f).replace("25565", port(game)));
                else Files.copy(f, to);
            }
        }
    }

    @AfterEach
    void stop() throws Exception {
        if (site != null) site.stop(0);
        accounts.stop(0);
        game.close();
    }

    private static Path examples() {
        return Stream.of("examples", "../examples").map(Path::of).filter(Files::isDirectory).findFirst().orElseThrow();
    }

    private static String port(Stands.Server s) { return s.address().substring(s.address().indexOf(':') + 1); }

    /** examples/launcher.json with its ports moved to this test's site, account service and game server. */
    private void launcher(String replaceFrom, String replaceTo) throws Exception {
        Path file = dir.resolve("config/janus/launcher.json");
        Files.createDirectories(file.getParent());
        Files.writeString(file, Files.readString(examples().resolve("launcher.json"))
                .replace("8090", "" + site.getAddress().getPort()).replace("8091", "" + accounts.getAddress().getPort())
                .replace("25565", port(game)).replace(replaceFrom, replaceTo));
    }

    /** The game on the menu of the example site, once its catalogue is shown. */
    private Stands.Client menu(PlatformSite platform, String... options) throws Exception {
        site = platform.start(0);
        launcher("\"playerName\"", "\"playerName\"");
        Stands.Client client = new Stands.Client(dir, options);
        try {
            frameWith(client, "\"Page 1 / 2\""); // the catalogue is in
            return client;
        } catch (Throwable t) {
            client.close();
            throw t;
        }
    }

    /** The lines of one `screen` (a `tick 1` after it marks the end). */
    private List<String> frame(Stands.Client client) throws Exception {
        long marks;
        synchronized (client.lines) { marks = client.lines.stream().filter(l -> l.startsWith("ticked 1 ->")).count(); }
        client.send("screen").send("tick 1");
        await(client.lines, "ticked 1 ->", (int) marks + 1, WAIT);
        synchronized (client.lines) {
            List<String> all = client.lines, out = new ArrayList<>();
            for (String l : all.subList(all.lastIndexOf("> screen") + 1, all.size())) {
                if (l.equals("> tick 1")) break;
                out.add(l);
            }
            return out;
        }
    }

    /** Ticks until a frame holds the text. */
    private List<String> frameWith(Stands.Client client, String text) throws Exception {
        long end = System.currentTimeMillis() + WAIT;
        while (true) {
            List<String> f = frame(client);
            if (has(f, text) || System.currentTimeMillis() > end) {
                assertTrue(has(f, text), text + " in\n" + String.join("\n", f));
                return f;
            }
            client.send("tick 4");
        }
    }

    private static boolean has(List<String> frame, String text) {
        return frame.stream().anyMatch(l -> l.contains(text));
    }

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
            await(client.lines, "[game] ready, screen fr.lorvezo.mod.client.menu.JanusTitleScreen", 1, WAIT);
            List<String> f = frameWith(client, "blit janus:experience/3");
            for (String t : List.of("\"MINECRAFTMAIS\"", "\"Page 1 / 2\"", "\"le ciel tombe\"", "\"En ligne · 12 joueurs\"",
                    "\"la lave monte\"", "\"tout est à l'envers\"", "\"Démarrage…\"", "\"je suis géant\"", "\"Hors ligne\"",
                    "\"Testeur\"", "\"Quitter\"", "\"Options\"", "sprite minecraft:icon/language", "uv 0 0 64x32", "uv 0 0 16x16"))
                assertTrue(has(f, t), t);
            assertFalse(has(f, "Salon") || has(f, "sans serveur"), "lobby and the entry without a Java server are not tiles");
            // Paging: click, then scroll and arrow keys, all wrapping.
            client.send("click 377 20");
            f = frameWith(client, "\"Page 2 / 2\"");
            assertTrue(has(f, "\"tout glisse\"") && has(f, "\"Mise à jour…\"") && has(f, "gradient") && !has(f, "le ciel tombe"));
            client.send("click 377 20");
            frameWith(client, "\"Page 1 / 2\"");
            client.send("scroll 100 100 1");
            frameWith(client, "\"Page 2 / 2\"");
            client.send("key RIGHT");
            frameWith(client, "\"Page 1 / 2\"");
            client.send("key LEFT");
            frameWith(client, "\"Page 2 / 2\"");
            client.send("click 349 20");
            // Select, deselect, select again: the side panel follows.
            client.send("click 90 80");
            assertTrue(has(frameWith(client, "\"▶ Jouer\""), "#FFFACC15"));
            client.send("click 90 80");
            assertFalse(has(frameWith(client, "\"Classement global\""), "▶ Jouer"));
            // Unpaid wallet: no "vip" grade, so skyrush's solo mode offers no choice and the button joins.
            client.send("click 90 80").send("click 326 193");
            await(client.lines, "click handled -> net.minecraft.client.gui.screens.ConnectScreen", 1, WAIT);
            await(client.lines, "[net] joined " + game.address(), 1, WAIT);
            client.send("disconnect");
            frameWith(client, "screen fr.lorvezo.mod.client.menu.JanusTitleScreen");
            client.send("click 200 80").send("key ENTER");
            await(client.lines, "key ENTER handled -> net.minecraft.client.gui.screens.ConnectScreen", 1, WAIT);
            await(client.lines, "[net] joined " + game.address(), 2, WAIT);
        }
    }

    @Test
    void leaderboardPanelShowsTheBoardsAndOpensTheFullScreen() throws Exception {
        try (var client = menu(new PlatformSite(siteDir))) {
            List<String> f = frameWith(client, "\"Toi : #9 · niveau 12");
            assertTrue(has(f, "\"Classement global\"") && has(f, "\"Hortense\"") && has(f, "\"niv 88\""));
            assertFalse(has(f, "\"Ines\""), "eight rows only");
            client.send("click 90 80");
            f = frameWith(client, "\"Toi : #2 · niveau 26 · 42 000");
            assertTrue(has(f, "#FF34D399 \"testeur\""), "own row highlighted");
            // The gap: the side panel opens the full screen, with the menu as its parent.
            client.send("click 320 110");
            f = frameWith(client, "\"Toi : #9 · niveau 12 · 9 001 xp\"");
            assertTrue(has(f, "screen fr.lorvezo.mod.client.menu.LeaderboardScreen") && has(f, "\"CLASSEMENTS\"")
                    && has(f, "\"Toutes les expériences\"") && has(f, "\"Ines\""));
            client.send("click 60 71");
            frameWith(client, "\"Toi : #2 · niveau 26 · 42 000 xp\"");
            client.send("click 40 16");
            frameWith(client, "screen fr.lorvezo.mod.client.menu.JanusTitleScreen");
        }
    }

    @Test
    void privateGameWithAVipGradeConnectsToTheLobbyAndSendsSolo() throws Exception {
        // Paid wallet: test code only.
        PlatformSite paid = new PlatformSite(siteDir) {
            @Override protected JsonObject wallet(String certificate) {
                JsonObject grades = new JsonObject();
                grades.addProperty("vip", System.currentTimeMillis() + 3_600_000L);
                return MenuJobsTest.wallet(900, grades);
            }
        };
        try (var client = menu(paid)) {
            frameWith(client, "\"900 ◆\"");
            client.send("click 90 80").send("click 326 193");
            assertTrue(has(frameWith(client, "\"★ Partie privée\""), "\"Serveur public\""));
            client.send("click 260 128");
            await(client.lines, "[net] joined " + game.address(), 1, WAIT);
            client.send("tick 35");
            await(game.lines, "command /solo skyrush", 1, WAIT);
            await(client.lines, "Partie solo demandée : skyrush", 1, WAIT);
        }
    }

    @Test
    void earlyAccessIsLockedWithACountdownAndUnpaidUnlockOpensTheStore() throws Exception {
        try (var client = menu(new PlatformSite(siteDir))) {
            client.send("click 377 20").send("click 200 80");
            // "0 ◆": the signed wallet call was checked by the site and answered unpaid.
            frameWith(client, "\"0 ◆\"");
            List<String> f = frameWith(client, "\"Débloquer · 500 ◆\"");
            assertTrue( has(f, "\"Bêta-testeur\"") && has(f, "\"l'ombre me suit\""));
            assertTrue(f.stream().anyMatch(l -> l.matches(".*\"Dans \\d+ jours\".*")), "countdown");
            client.send("click 326 193");
            await(client.lines, "[platform] open http://127.0.0.1:" + site.getAddress().getPort() + "/boutique.html", 1, WAIT);
            assertTrue(has(frame(client), "\"Débloquer · 500 ◆\""));
        }
    }

    @Test
    void enoughBalanceBuysEarlyAccessThroughTheSignedCall() throws Exception {
        List<String> bought = new java.util.concurrent.CopyOnWriteArrayList<>();
        PlatformSite paid = new PlatformSite(siteDir) {
            @Override protected JsonObject wallet(String c) {
                return bought.isEmpty() ? MenuJobsTest.wallet(900, new JsonObject()) : MenuJobsTest.wallet(400, new JsonObject(), "acces_ombre");
            }
            @Override protected boolean buy(String c, String item) { return bought.add(item); }
        };
        try (var client = menu(paid)) {
            frameWith(client, "\"900 ◆\"");
            client.send("click 377 20").send("click 200 80");
            frameWith(client, "\"Débloquer · 500 ◆\"");
            client.send("key ENTER");
            List<String> f = frameWith(client, "\"400 ◆\"");
            assertTrue(has(f, "\"▶ Jouer\""), "owned now");
            assertTrue(bought.equals(List.of("acces_ombre")), bought.toString());
            assertNull(Stands.find(client.lines, l -> l.contains("[platform] open")));
        }
    }

    @Test
    void twoLauncherServersWithoutPlatformShowBothNames() throws Exception {
        Path file = dir.resolve("config/janus/launcher.json");
        Files.createDirectories(file.getParent());
        Files.writeString(file, "{\"servers\":[{\"slug\":\"a\",\"name\":\"Alpha\",\"address\":\"" + game.address() + "\"},"
                + "{\"slug\":\"b\",\"name\":\"Beta\",\"color\":\"#zz0000\",\"address\":\" " + game.address() + " \"},"
                + "{\"slug\":\"c\",\"name\":\"Vide\",\"address\":\" \"}]}");
        try (var client = new Stands.Client(dir)) {
            await(client.lines, "[game] ready, screen fr.lorvezo.mod.client.menu.JanusTitleScreen", 1, WAIT);
            List<String> f = frameWith(client, "\"Beta\"");
            assertTrue(has(f, "\"Alpha\"") && has(f, "\"JANUS\"") && !has(f, "Vide"));
            // Options and language open the game's screens over the menu; Escape comes back.
            client.send("click 305 226").send("key ESCAPE").send("click 262 227").send("key ESCAPE");
            await(client.lines, "click handled -> net.minecraft.client.gui.screens.options.OptionsScreen", 1, WAIT);
            await(client.lines, "click handled -> net.minecraft.client.gui.screens.options.LanguageSelectScreen", 1, WAIT);
            await(client.lines, "key ESCAPE handled -> fr.lorvezo.mod.client.menu.JanusTitleScreen", 2, WAIT);
            client.send("click 200 80").send("key ENTER");
            await(client.lines, "[net] joined " + game.address(), 1, WAIT);
        }
    }

    @Test
    void catalogueFallsBackToLocalServersThenToTheSitesList() throws Exception {
        int dead;
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) { dead = s.getLocalPort(); }
        site = new PlatformSite(siteDir).start(0);
        // Platform down, local servers: those stay, the footer in the error colour.
        launcher("\"platformUrl\": \"http://127.0.0.1:" + site.getAddress().getPort(), "\"platformUrl\": \"http://127.0.0.1:" + dead);
        try (var client = new Stands.Client(dir)) {
            List<String> f = frameWith(client, "\"Serveur local\"");
            assertTrue(has(f, "#FFF87171 \"MinecraftMais") && !has(f, "Survie du site"));
        }
        // Platform down, no local server: the site's /api/launcher list (blank address dropped).
        Files.writeString(dir.resolve("config/janus/launcher.json"), "{\"siteUrl\":\"http://127.0.0.1:" + site.getAddress().getPort()
                + "/\",\"platformUrl\":\"http://127.0.0.1:" + dead + "\"}");
        try (var client = new Stands.Client(dir)) {
            List<String> f = frameWith(client, "\"Créatif du site\"");
            assertTrue(has(f, "\"Survie du site\"") && !has(f, "Sans adresse"));
        }
        // Nothing reachable: the message in place of the grid.
        Files.writeString(dir.resolve("config/janus/launcher.json"), "{\"platformUrl\":\"http://127.0.0.1:" + dead + "\"}");
        try (var client = new Stands.Client(dir)) {
            frameWith(client, "\"Plateforme injoignable : nouvel essai dans quelques secondes.\"");
        }
        // janus.platform without any file enables the menu on the platform's catalogue.
        Files.delete(dir.resolve("config/janus/launcher.json"));
        try (var client = new Stands.Client(dir, "-Djanus.platform=http://127.0.0.1:" + site.getAddress().getPort())) {
            assertTrue(has(frameWith(client, "\"En ligne · 12 joueurs\""), "\"JANUS\""));
            client.send("click 366 226");
            await(client.lines, "[game] Stopping!", 1, WAIT);
        }
    }

    @Test
    void autoplayJoinsTheExperienceByItself() throws Exception {
        try (var client = menu(new PlatformSite(siteDir), "-Djanus.autoplay=lave")) {
            client.send("tick 100");
            await(client.lines, "Autoplay : lave", 1, WAIT);
            await(client.lines, "[net] joined " + game.address(), 1, WAIT);
        }
    }

    @Test
    void menuSelectUnlockAndShotOpenTheStoreThenCaptureAndStop() throws Exception {
        try (var client = menu(new PlatformSite(siteDir), "-Djanus.menuSelect=ombre", "-Djanus.menuUnlock", "-Djanus.menuShot=menu")) {
            client.send("tick 260");
            await(client.lines, "[platform] open http://127.0.0.1:" + site.getAddress().getPort() + "/boutique.html", 1, WAIT);
            await(client.lines, "Capture du menu : Saved screenshot as menu.png", 1, WAIT);
            await(client.lines, "[game] Stopping!", 1, WAIT);
            assertTrue(Files.size(dir.resolve("screenshots/menu.png")) > 0);
        }
    }

    @Test
    void reconnectShotCapturesTheCountdownScreen() throws Exception {
        try (var restart = new Stands.Server("{\"connections\":[{\"play\":[{\"ticks\":5},{\"channel\":\"janus:ui\","
                + "\"fields\":[{\"u8\":7},{\"varint\":5},{\"utf\":\"Mise à jour\"}]},{\"ticks\":5},{\"disconnect\":\"Redémarrage\"}]},{}]}");
             var client = new Stands.Client(dir, "-Djanus.reconnectShot=reco")) {
            client.send("connect " + restart.address()).send("tick 60");
            await(client.lines, "Capture de la reconnexion : Saved screenshot as reco.png", 1, WAIT);
            assertTrue(Files.size(dir.resolve("screenshots/reco.png")) > 0);
        }
    }

    @Test
    void gameShotAimsWithPitchAndYawThenCapturesAndStops() throws Exception {
        try (var client = new Stands.Client(dir, "-Djanus.gameShot=jeu:4", "-Djanus.gameShotPitch=30", "-Djanus.gameShotYaw=-90")) {
            client.send("connect " + game.address());
            await(client.lines, "[net] joined", 1, WAIT);
            assertTrue(has(frameWith(client, "rot -90.0,30.0"), "world camera"));
            client.send("tick 100");
            await(client.lines, "Capture en jeu : Saved screenshot as jeu.png", 1, WAIT);
            await(client.lines, "[game] Stopping!", 1, WAIT);
            assertTrue(Files.size(dir.resolve("screenshots/jeu.png")) > 0);
        }
    }
}

/*
 * Unit checks of the title menu's rules, each calling a static parser or helper directly instead
 * of going through a running client. The setup points the host.gameDir property at a temporary
 * directory, so Harness.config writes the files that MenuConfig.loadLocal then reads. The teardown
 * puts that property back and clears the two launch properties the tests set. Wherever a colour is
 * missing or malformed, the assertions expect the same fallback value, 0xFF2DD4BF.
 */
package fr.lorvezo.mod.client.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import fr.lorvezo.mod.Harness;
import host.site.PlatformSite;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.ExecutionException;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules under the title menu (issue 9): launcher.json, the catalogue and its fallbacks, leaderboards. */
class MenuRulesTest {
    /**
     * A new directory for each test, so every test starts with no launcher.json and no
     * account.json.
     */
    @TempDir Path dir;
    private String gameDir;

    @BeforeEach
    void gameDir() throws Exception {
        // Saved before it is overwritten, so the teardown can restore the value the build passed
        // in.
        gameDir = System.getProperty("host.gameDir");
        System.setProperty("host.gameDir", dir.toString());
    }

    @AfterEach
    void restore() {
        if (gameDir != null) System.setProperty("host.gameDir", gameDir);
        // Cleared in every case, because a leftover janus.server would make each later loadLocal
        // ignore the file, and janus.platform would override its platformUrl.
        System.clearProperty("janus.server");
        System.clearProperty("janus.platform");
    }

    @Test
    void coloursTakeSixHexDigitsWithOneOptionalHashAndBecomeOpaque() {
        // A valid input gets alpha 0xFF added, so pure black comes back opaque instead of as 0.
        assertEquals(0xFF22D3EE, MenuConfig.parseColor("#22d3ee"));
        assertEquals(0xFF22D3EE, MenuConfig.parseColor("22D3EE"));
        assertEquals(0xFF000000, MenuConfig.parseColor("#000000"));
        // The rejected forms are a doubled hash, three digits, eight digits including alpha, a
        // non-hex digit, no text at all and a word; each one falls back to the default instead of
        // throwing.
        for (String bad : List.of("##22d3ee", "#abc", "#ff22d3ee", "#12zz45", "", "bleu"))
            assertEquals(0xFF2DD4BF, MenuConfig.parseColor(bad), bad);
    }

    @Test
    void launcherServersDropBlankAddressesTrimAndFillDefaults() throws Exception {
        Harness.config(dir, "account.json", "{\"name\":\"Compte\"}");
        // The file holds five entries: one with only a padded address, one with a blank address,
        // one with no address, a bare number, and a full entry with a malformed colour.
        Harness.config(dir, "launcher.json", "{\"platformUrl\":\"  \",\"servers\":[{\"address\":\" 127.0.0.1:1 \"},"
                + "{\"slug\":\"v\",\"name\":\"Vide\",\"address\":\"   \"},{\"name\":\"Sans\"},3,"
                + "{\"slug\":\"b\",\"name\":\"B\",\"tagline\":\"t\",\"color\":\"#12zz45\",\"address\":\"h:2\",\"url\":\"u\"}]}");
        MenuConfig c = MenuConfig.loadLocal();
        // The first entry's name falls back to its untrimmed address, while the address itself is
        // trimmed; the blank, missing and non-object entries are dropped, and the bad colour gets
        // the default.
        assertEquals(List.of(new MenuConfig.Server("", " 127.0.0.1:1 ", "", 0xFF2DD4BF, "127.0.0.1:1", ""),
                new MenuConfig.Server("b", "B", "t", 0xFF2DD4BF, "h:2", "u")), c.servers);
        assertNull(c.platformUrl, "blank platformUrl");
        assertEquals("Compte", c.playerName, "account.json name without playerName");
        assertEquals("Janus", c.platformName);
        assertEquals("", c.siteUrl);
        // This is true because the file exists, even though its platformUrl is blank.
        assertTrue(MenuConfig.enabled());

        Harness.config(dir, "launcher.json", "{\"playerName\":\"Moi\",\"platformUrl\":\"http://fichier\",\"authUrl\":\" http://auth \"}");
        // An explicit playerName beats the name still present in account.json.
        assertEquals("Moi", MenuConfig.loadLocal().playerName);
        assertEquals("http://fichier", MenuConfig.loadLocal().platformUrl);
        // authUrl comes from the same file and is trimmed.
        assertEquals("http://auth", MenuConfig.authUrl());
    }

    @Test
    void launchPropertiesOverrideTheFileAndBrokenFilesGiveAnEmptyConfig() throws Exception {
        // In a fresh directory neither launcher.json nor the janus.platform property exists yet.
        assertFalse(MenuConfig.enabled(), "no file, no property");
        System.setProperty("janus.platform", " http://plateforme ");
        assertTrue(MenuConfig.enabled());
        Harness.config(dir, "launcher.json", "{\"platformUrl\":\"http://fichier\",\"servers\":[{\"address\":\"a:1\"}]}");
        // The property, trimmed, beats the file's own platformUrl.
        assertEquals("http://plateforme", MenuConfig.loadLocal().platformUrl);

        // There are three ways to break the file: unparsable JSON, servers given as an object
        // instead of an array, and siteUrl given as an object; each gives no servers but keeps the
        // property's platform.
        for (String broken : List.of("{pas du json", "{\"servers\":{\"address\":\"a:1\"}}", "{\"siteUrl\":{}}")) {
            Harness.config(dir, "launcher.json", broken);
            MenuConfig c = MenuConfig.loadLocal();
            assertEquals(List.of(), c.servers, broken);
            assertEquals("http://plateforme", c.platformUrl, broken);
        }

        // janus.server wins outright: one development entry, the file is not read.
        System.setProperty("janus.server", " 127.0.0.1:26300 ");
        MenuConfig dev = MenuConfig.loadLocal();
        // The raw property text goes, untrimmed, into the third slot, while the address is
        // trimmed; the entry is preselected and the platform is dropped, even though
        // janus.platform is still set.
        assertEquals(List.of(new MenuConfig.Server("dev", "Serveur de d\u00e9veloppement", " 127.0.0.1:26300 ", 0xFF2DD4BF,
                "127.0.0.1:26300", "")), dev.servers);
        assertEquals("dev", dev.selected);
        assertNull(dev.platformUrl);
    }

    @Test
    void siteListReplacesTheServersAndItsPlatformYieldsToTheLaunchOverride() throws Exception {
        Path root = dir.resolve("site");
        Files.createDirectories(root.resolve("api"));
        // ${site} is expanded to the site's base URL, as the check on url + "/p" shows; the second
        // entry has an empty address and must be dropped.
        Files.writeString(root.resolve("api/launcher.json"), "{\"platformUrl\":\"${site}/p\",\"servers\":["
                + "{\"slug\":\"s\",\"name\":\"Site\",\"address\":\" h:3 \"},{\"address\":\"\"}]}");
        // Port 0 takes any free port, which is then read back from the server's address.
        HttpServer site = new PlatformSite(root).start(0);
        String url = "http://127.0.0.1:" + site.getAddress().getPort();
        try {
            // The doubled trailing slash on siteUrl must not leak into the expanded platform URL.
            Harness.config(dir, "launcher.json", "{\"siteUrl\":\"" + url + "//\",\"platformUrl\":\"http://local\",\"playerName\":\"Moi\"}");
            MenuConfig fromSite = MenuConfig.fetchFromSite(MenuConfig.loadLocal()).get();
            // The site's list replaces the local one, and its padded address is trimmed.
            assertEquals(List.of(new MenuConfig.Server("s", "Site", "", 0xFF2DD4BF, "h:3", "")), fromSite.servers);
            assertEquals(url + "/p", fromSite.platformUrl);
            // Fields the site does not send keep their local values.
            assertEquals("Moi", fromSite.playerName);

            System.setProperty("janus.platform", "http://lancement");
            assertEquals("http://lancement", MenuConfig.fetchFromSite(MenuConfig.loadLocal()).get().platformUrl);

            Files.delete(root.resolve("api/launcher.json"));
            // Deleting the file makes the site answer 404, which surfaces as the future's
            // exception.
            assertThrows(ExecutionException.class, () -> MenuConfig.fetchFromSite(MenuConfig.loadLocal()).get(), "404");
            Harness.config(dir, "launcher.json", "{}");
            // Without a siteUrl the future is already failed when it is returned, with no request
            // made.
            assertTrue(MenuConfig.fetchFromSite(MenuConfig.loadLocal()).isCompletedExceptionally(), "no site");
        } finally {
            site.stop(0);
        }
    }

    @Test
    void catalogueKeepsEntriesWithAJavaServerAndLocalServersBecomeUnknownTiles() {
        // Six elements: a number, a full entry, a blank host, port 0, an entry with no java block,
        // and an entry with only java and an unparsable releaseAt.
        List<ExperienceList.Experience> list = ExperienceList.parse(JsonParser.parseString("[7,"
                + "{\"slug\":\"a\",\"java\":{\"host\":\"h\",\"port\":1},\"color\":\"vert\",\"modes\":{\"solo\":true},"
                + "\"lobby\":true,\"releaseAt\":\"2999-01-01T00:00:00Z\"},"
                + "{\"slug\":\"b\",\"java\":{\"host\":\" \",\"port\":1}},{\"slug\":\"c\",\"java\":{\"host\":\"h\",\"port\":0}},"
                + "{\"slug\":\"d\"},{\"java\":{\"host\":\"h\",\"port\":2},\"releaseAt\":\"demain\"}]").getAsJsonArray());
        // Only the full entry and the last one survive the filter.
        assertEquals(2, list.size());
        ExperienceList.Experience a = list.get(0), d = list.get(1);
        assertEquals("h:1", a.address());
        // A releaseAt far in the future marks the entry as upcoming.
        assertTrue(a.solo() && a.lobby() && a.upcoming());
        // A colour word is rejected here just as parseColor rejects it.
        assertEquals(0xFF2DD4BF, a.color());
        // Missing fields take defaults, and the unparsable date becomes 0, so the entry is not
        // upcoming.
        assertEquals(List.of("", "?", "offline", 0L), List.of(d.slug(), d.name(), d.status(), d.releaseAt()));
        assertFalse(d.upcoming() || d.online() || d.solo() || d.lobby());

        List<ExperienceList.Experience> local = ExperienceList.fromServers(List.of(
                new MenuConfig.Server("x", "X", "", 1, "[::1]:26301", ""),
                new MenuConfig.Server("y", "Y", "", 1, "h", ""),
                new MenuConfig.Server("z", "Z", "", 1, "h:port", "")));
        // A bracketed IPv6 address keeps its port, while a missing port and a non-numeric port
        // both become 25565.
        assertEquals(List.of("[::1]:26301", "h:25565", "h:25565"), local.stream().map(ExperienceList.Experience::address).toList());
        // Local servers have no live status, icon or release date, so every tile reads unknown.
        assertTrue(local.stream().allMatch(e -> "unknown".equals(e.status()) && e.icon() == null && !e.upcoming()));
    }

    @Test
    void aLogoAddressThatIsNoHttpUrlFailsItsDownloadInsteadOfThrowing() {
        // A non-http scheme and an unencoded space both make get return null instead of throwing.
        for (String bad : List.of("ftp://127.0.0.1/icons/lave.png", "http://127.0.0.1/icons/la ve.png"))
            assertNull(ExperienceIcons.get(bad), bad);
    }

    @Test
    void leaderboardsPutGlobalFirstAndFillMissingFields() {
        // The input holds a full board, a non-object, and a board with nothing but an empty top
        // list.
        List<LeaderboardScreen.Board> boards = LeaderboardScreen.parse(JsonParser.parseString("{\"experiences\":["
                + "{\"slug\":\"s\",\"name\":\"S\",\"color\":\"bleu\",\"top\":[{\"name\":\"A\"},{\"rank\":7,\"name\":\"B\",\"xp\":9001,\"level\":3}]},"
                + "5,{\"top\":[]}]}").getAsJsonObject());
        assertEquals(3, boards.size());
        // A Global board is put first even though the input has none, and its top list is empty.
        assertEquals(List.of("", "Global", List.of()), List.of(boards.get(0).slug(), boards.get(0).title(), boards.get(0).top()));
        // A row without rank, xp or level comes back as rank 1 with zeros.
        assertEquals(List.of(new LeaderboardScreen.Entry(1, "A", 0, 0), new LeaderboardScreen.Entry(7, "B", 9001, 3)), boards.get(1).top());
        assertEquals(0xFF2DD4BF, boards.get(1).color());
        assertEquals(List.of("", "?"), List.of(boards.get(2).slug(), boards.get(2).title()));
        // Thousands are grouped in threes with a space, so 1234567 becomes 1 234 567, while 999
        // stays as it is.
        assertEquals(List.of("0", "999", "9 001", "1 234 567"),
                List.of(LeaderboardScreen.number(0), LeaderboardScreen.number(999), LeaderboardScreen.number(9001), LeaderboardScreen.number(1234567)));
    }

    @Test
    void colorsReplaceAlphaBlendEveryChannelAndPickAReadableText() {
        assertEquals(0x80345678, Colors.withAlpha(0x12345678, 0x80));
        // Alpha outside 0..255 is clamped: -5 becomes 0x00 and 999 becomes 0xFF.
        assertEquals(0x00345678, Colors.withAlpha(0xFF345678, -5));
        assertEquals(0xFF345678, Colors.withAlpha(0x00345678, 999));
        assertEquals(0xFF1F2937, Colors.mix(0xFF1F2937, 0xFFFFFFFF, 0f));
        assertEquals(0xFFFFFFFF, Colors.mix(0xFF1F2937, 0xFFFFFFFF, 1f));
        // The fraction is clamped to 0..1, so -1 and 2 give back the end colours.
        assertEquals(0xFF1F2937, Colors.mix(0xFF1F2937, 0xFFFFFFFF, -1f));
        assertEquals(0xFFFFFFFF, Colors.mix(0xFF1F2937, 0xFFFFFFFF, 2f));
        // Each channel moves that share of the way toward the target and is rounded: red 0x1F +
        // 224 × 0.12 = 57.88 gives 0x3A, green 0x29 + 214 × 0.12 = 66.68 gives 0x43, blue 0x37 +
        // 200 × 0.12 = 79 gives 0x4F.
        assertEquals(0xFF3A434F, Colors.mix(0xFF1F2937, 0xFFFFFFFF, 0.12f), "12 % toward white (hover)");
        // Halfway from transparent black to opaque white, every channel, alpha included, gives
        // 127.5, which rounds to 0x80.
        assertEquals(0x80808080, Colors.mix(0x00000000, 0xFFFFFFFF, 0.5f), "alpha blended too");
        assertEquals(0xFF111827, Colors.onColor(0xFFFFFFFF));
        assertEquals(0xFF111827, Colors.onColor(0x00979797), "alpha ignored");
        // Grey 0x959595, just below 0x979797, already takes white text, so the light/dark
        // threshold lies between those two greys.
        assertEquals(0xFFFFFFFF, Colors.onColor(0xFF959595));
        assertEquals(0xFFFFFFFF, Colors.onColor(0xFF000000));
    }
}

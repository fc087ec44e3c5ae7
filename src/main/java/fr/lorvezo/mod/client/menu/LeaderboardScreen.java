/*
 * Shows player rankings fetched from the platform: one global board plus one board per experience,
 * picked from a column of tab buttons. The selected board shows its top rows and a footer with the
 * local player's own line. The constructor starts load straight away. fetch parses the answer off
 * the client thread, and the result is stored through Minecraft.execute. Until then, status holds
 * the loading or error text, which is shown instead of the table. Because init can run before the
 * data arrives, extractRenderState rebuilds the widgets once when boards first becomes non-empty,
 * and every tab click rebuilds them again so the selected style moves.
 */
package fr.lorvezo.mod.client.menu;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.lorvezo.mod.JanusMod;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Classements des joueurs, dans le menu.
 *
 * <p>Les données viennent de l'API de la plateforme
 * ({@code GET /api/leaderboards}).
 */
public class LeaderboardScreen extends Screen {

    private static final int BG = 0xF0070A12;
    private static final int CARD_BG = 0xFF0E1320;
    private static final int MUTED = 0xFF94A3B8;
    private static final int GOLD = 0xFFFBBF24;
    /**
     * Upper limit on table rows; fewer rows are drawn when the card is too short.
     */
    private static final int ROWS = 20;

    private static final HttpClient HTTP = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(6))
            .build();

    private final Screen parent;
    private final String platformUrl;
    /**
     * Compared case-insensitively with entry names to highlight the local player. The constructor
     * turns null into the empty string.
     */
    private final String me;
    private final int accent;

    record Entry(int rank, String name, long xp, int level) {}

    /** Un classement : global ou celui d'une expérience. */
    record Board(String slug, String title, int color, List<Entry> top) {}

    /**
     * Replaced as a whole on the client thread when loading succeeds. It starts empty, and parse
     * always puts the Global board at index 0.
     */
    private List<Board> boards = List.of();
    /**
     * Index into boards; 0 is always the Global board.
     */
    private int tab;
    /**
     * Non-null while loading or after a failure. While it is set, the card shows only this text.
     */
    private String status = "Chargement…";
    /**
     * Set once the widgets have been rebuilt with loaded data, so the rebuild in
     * extractRenderState happens only once.
     */
    private boolean built;

    public LeaderboardScreen(Screen parent, String platformUrl, String me, int accent) {
        super(Component.literal("Classements"));
        this.parent = parent;
        this.platformUrl = platformUrl;
        this.me = me == null ? "" : me;
        this.accent = accent;
        // Called from the constructor, so the request is already in flight before init runs.
        load();
    }

    // -- Données ------------------------------------------------------------

    static CompletableFuture<List<Board>> fetch(String platformUrl) {
        // Trailing slashes are removed, as in ExperienceList.fetch, before api/leaderboards is
        // appended.
        String url = platformUrl.replaceAll("/+$", "") + "/api/leaderboards";
        HttpRequest req = HttpRequest.newBuilder(URI.create(url))
                .timeout(Duration.ofSeconds(8))
                .header("User-Agent", "JanusMod/" + JanusMod.version())
                .GET()
                .build();
        return HTTP.sendAsync(req, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8))
                .thenApply(res -> {
                    // A status other than 200, or a body that is not a JSON object, fails the
                    // future. load then shows it as unavailable.
                    if (res.statusCode() != 200) {
                        throw new IllegalStateException("HTTP " + res.statusCode());
                    }
                    return parse(JsonParser.parseString(res.body()).getAsJsonObject());
                });
    }

    private void load() {
        // Without a platform URL no request is made, and this message stays in place of the table.
        if (platformUrl == null) {
            status = "Plateforme inconnue.";
            return;
        }
        fetch(platformUrl).whenComplete((parsed, err) -> {
            // The warning is logged on the thread that completes the future. Only the field
            // updates are handed to the client thread.
            if (err != null) JanusMod.LOGGER.warn("Classements : {}", err.toString());
            Minecraft.getInstance().execute(() -> {
                if (err == null) {
                    boards = parsed;
                    status = null;
                } else {
                    status = "Classements indisponibles.";
                }
            });
        });
    }

    static List<Board> parse(JsonObject root) {
        List<Board> out = new ArrayList<>();
        // Global always comes first, even when the global key is missing. In that case
        // getAsJsonArray gives null and entries returns an empty list.
        out.add(new Board("", "Global", GOLD, entries(root.getAsJsonArray("global"))));

        JsonArray exps = root.has("experiences") && root.get("experiences").isJsonArray()
                ? root.getAsJsonArray("experiences") : new JsonArray();
        for (JsonElement e : exps) {
            if (!e.isJsonObject()) continue;
            JsonObject o = e.getAsJsonObject();
            // For each experience, name defaults to ?, color to #2dd4bf and slug to empty. A
            // missing top array gives an empty board, which still gets its own tab.
            String name = o.has("name") ? o.get("name").getAsString() : "?";
            int color = MenuConfig.parseColor(o.has("color") && !o.get("color").isJsonNull()
                    ? o.get("color").getAsString() : "#2dd4bf");
            String slug = o.has("slug") && !o.get("slug").isJsonNull() ? o.get("slug").getAsString() : "";
            out.add(new Board(slug, name, color, entries(o.getAsJsonArray("top"))));
        }
        return out;
    }

    private static List<Entry> entries(JsonArray arr) {
        List<Entry> out = new ArrayList<>();
        if (arr == null) return out;
        for (JsonElement e : arr) {
            if (!e.isJsonObject()) continue;
            JsonObject o = e.getAsJsonObject();
            out.add(new Entry(
                    o.has("rank") ? o.get("rank").getAsInt() : out.size() + 1,
                    o.has("name") ? o.get("name").getAsString() : "?",
                    o.has("xp") ? o.get("xp").getAsLong() : 0,
                    o.has("level") ? o.get("level").getAsInt() : 0));
        }
        return out;
    }

    /** Retire le préfixe « minecraft mais » des noms d'onglets. */
    private static String shortName(String name) {
        // The prefix test ignores case, but the rest keeps its casing, so Minecraft Mais X becomes
        // X. Other names are returned unchanged.
        if (name.toLowerCase().startsWith("minecraft mais ")) return name.substring("minecraft mais ".length());
        return name;
    }

    static String number(long n) {
        String s = Long.toString(n);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            // Adds a space before each group of three digits, counted from the right. For example,
            // 1234567 becomes 1 234 567 and 999 stays 999.
            if (i > 0 && (s.length() - i) % 3 == 0) b.append(' ');
            b.append(s.charAt(i));
        }
        return b.toString();
    }

    // -- Mise en page -------------------------------------------------------

    private int left() {
        // 4% of the width, never less than 12 px. On a screen 854 px wide this gives 34 px.
        return Math.max(12, (int) (width * 0.04f));
    }

    @Override
    protected void init() {
        int left = left();
        addRenderableWidget(new MenuButton(left, 8, 70, 18, Component.literal("← Retour"),
                MenuButton.Style.GHOST, accent, () -> minecraft.setScreen(parent)));

        // Sélecteur de classement : une colonne d'onglets à gauche.
        int y = 40;
        // Tab width is 22% of the screen, clamped to 100–150 px; a width of 500 gives 110 px.
        // extractRenderState repeats this formula to place the card beside the tabs.
        int tabW = Math.min(150, Math.max(100, (int) (width * 0.22f)));
        // While boards is empty, no tab is added. Otherwise tabs are stacked 22 px apart, and the
        // loop stops once the next one would start below height - 30.
        for (int i = 0; i < Math.max(1, boards.size()); i++) {
            if (boards.isEmpty()) break;
            final int idx = i;
            Board b = boards.get(i);
            // The Global tab keeps its full title and GOLD. Other tabs use the shortened title and
            // their board color, and the selected tab is drawn PRIMARY.
            addRenderableWidget(new MenuButton(left, y, tabW, 18,
                    Component.literal(i == 0 ? b.title() : shortName(b.title())),
                    i == tab ? MenuButton.Style.PRIMARY : MenuButton.Style.GHOST,
                    i == 0 ? GOLD : b.color(),
                    () -> {
                        tab = idx;
                        // Rebuilding runs init again, so the button styles follow the new tab.
                        rebuildWidgets();
                    }));
            y += 22;
            if (y > height - 30) break;
        }
    }

    // -- Rendu --------------------------------------------------------------

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        g.fill(0, 0, width, height, BG);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // Les widgets existent d'abord sans données (chargement asynchrone) :
        // dès qu'on en a, on construit les onglets.
        if (!built && !boards.isEmpty()) {
            built = true;
            rebuildWidgets();
        }

        super.extractRenderState(g, mouseX, mouseY, partialTick);

        int left = left();
        // Drawn 80 px to the right of the left margin, clear of the 70 px back button.
        g.text(font, Component.literal("CLASSEMENTS").withStyle(ChatFormatting.BOLD), left + 80, 13, GOLD, false);

        int tabW = Math.min(150, Math.max(100, (int) (width * 0.22f)));
        int px = left + tabW + 12;
        int py = 40;
        // The card fills the width left after the tabs, a 12 px gap and the right margin, and ends
        // 14 px above the bottom of the screen.
        int pw = width - px - left;
        int ph = height - py - 14;
        Colors.roundRect(g, px, py, pw, ph, CARD_BG);

        if (status != null) {
            // The status text is centred in the card and replaces the table completely.
            g.text(font, status, px + (pw - font.width(status)) / 2, py + ph / 2 - 4, MUTED, false);
            return;
        }

        // Clamped so that a tab index past the end cannot go out of range. boards is non-empty
        // here: status is null only after a successful load, and parse always adds Global.
        Board b = boards.get(Math.min(tab, boards.size() - 1));
        g.text(font, Component.literal(tab == 0 ? "Toutes les expériences" : b.title()).withStyle(ChatFormatting.BOLD),
                px + 10, py + 8, 0xFFFFFFFF, false);

        // Row height is the card height minus 50 px for header and footer, divided by ROWS and
        // clamped to 10–13 px. For example, ph 250 gives 200 / 20 = 10, and ph 350 gives 15, which
        // is cut to 13.
        int rowH = Math.max(10, Math.min(13, (ph - 50) / ROWS));
        int y = py + 24;
        Entry mine = null;
        // Searches the whole list, not only the rows drawn, and the last case-insensitive match
        // wins. An empty me matches only an empty name.
        for (Entry e : b.top()) if (e.name().equalsIgnoreCase(me)) mine = e;

        if (b.top().isEmpty()) {
            g.text(font, "Personne n'est encore classé ici.", px + 10, y + 4, MUTED, false);
        }

        for (int i = 0; i < Math.min(ROWS, b.top().size()); i++, y += rowH) {
            Entry e = b.top().get(i);
            // Stops before a row would enter the 20 px footer zone at the bottom of the card, even
            // if fewer than ROWS rows have been drawn.
            if (y + rowH > py + ph - 20) break;
            boolean isMe = e.name().equalsIgnoreCase(me);
            if (isMe) {
                g.fill(px + 4, y - 2, px + pw - 4, y + rowH - 2, Colors.withAlpha(accent, 60));
            }
            // Ranks 1, 2 and 3 each get their own color; every other rank uses MUTED.
            int rankColor = e.rank() == 1 ? GOLD : e.rank() == 2 ? 0xFFE5E7EB : e.rank() == 3 ? 0xFFF59E0B : MUTED;
            g.text(font, "#" + e.rank(), px + 10, y, rankColor, false);
            g.text(font, e.name(), px + 40, y, isMe ? 0xFF34D399 : 0xFFFFFFFF, false);
            String right = "niveau " + e.level() + " · " + number(e.xp()) + " xp";
            // Right-aligned by measuring the text with font.width, 10 px in from the card's right
            // edge.
            g.text(font, right, px + pw - 10 - font.width(right), y, MUTED, false);
        }

        // Pied : rang du joueur local, ou une invitation à jouer.
        String foot = mine != null
                ? "Toi : #" + mine.rank() + " · niveau " + mine.level() + " · " + number(mine.xp()) + " xp"
                : "Joue pour gagner de l'XP et entrer au classement.";
        // The footer shows the player's entry even when that entry lies beyond the rows drawn.
        g.text(font, foot, px + 10, py + ph - 14, mine != null ? 0xFF34D399 : MUTED, false);
    }

    @Override
    public void onClose() {
        // Closing returns to the parent screen instead of leaving the menu.
        minecraft.setScreen(parent);
    }
}

/*
 * Shows a home menu in place of the game's title, multiplayer, world-select and safety screens. It
 * offers a paged grid of experiences from a platform catalogue, a side panel with leaderboards or
 * early-access unlocks, and a connection to the chosen server. Everything is drawn in a fixed
 * 480×270 virtual space: init computes scale and origin, and ux/uy map the mouse back into that
 * space, so hit tests and drawing share the same rectangles. Catalogue, leaderboards, shop prices
 * and wallet sit in static fields that tick refreshes through refresh, and each async reply is
 * applied on the game thread via minecraft.execute. The selection is kept as a slug, and while the
 * mode overlay (modeFor) is open it captures clicks, scrolling and hover.
 */
package fr.lorvezo.mod.client.menu;

import fr.lorvezo.mod.JanusMod;
import fr.lorvezo.mod.client.menu.ExperienceList.Experience;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.SharedConstants;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.util.Util;

import org.lwjgl.glfw.GLFW;

/**
 * Menu principal Janus : fond animé du jeu, grille du catalogue de la
 * plateforme (icône ou bannière, nom, statut), et bouton qui lance la connexion
 * au serveur de l'expérience.
 *
 * <p>L'interface est dessinée en coordonnées virtuelles 480×270 puis mise à
 * l'échelle du GUI : elle garde exactement les mêmes proportions quelle que
 * soit la résolution (fenêtre 16:9, 4:3, grand écran…).
 */
public class JanusTitleScreen extends Screen {

    // Toute l'interface vit dans cette zone virtuelle, puis mise à l'échelle.
    private static final int W = 480;
    private static final int H = 270;

    // La liste des expériences vient de la plateforme : taille dynamique. Tuiles
    // en grille, pagination, et un panneau latéral.
    private static final int COLS = 2;
    private static final int ROWS = 2;
    /**
     * 2×2 gives 4 tiles per page; pages(), the click loop and the draw loop all index the shown
     * list as page * PER_PAGE + i.
     */
    private static final int PER_PAGE = COLS * ROWS;
    // Tuiles + panneau latéral : x/y de chaque case et du panneau droit.
    private static final int TILE_W = 140;
    /**
     * With TILE_W 140 and GAP 8, the columns start at x 10 and 158, and the second ends at 298, so
     * the grid stays clear of the side panel at SIDE_X 306.
     */
    private static final int TILE_H = 108;
    private static final int GAP = 8;
    /**
     * Rows start at y 42 and 158; two rows plus the gap end at 266, inside the 270 height.
     */
    private static final int TOP = 42;
    // Bannière haute + nom AU-DESSOUS : l'info se lit d'un coup d'œil.
    private static final int BANNER_H = 74;
    /**
     * Offsets are relative to the tile top: the name band 80..96 sits under the banner (4 + 74 =
     * 78), and the status line is drawn at NAME_Y + NAME_H + 1.
     */
    private static final int NAME_Y = 80;   // plage du nom (3 lignes en 0.5)
    private static final int NAME_H = 16;
    // Panneau latéral droit : classement ou accès de la case sélectionnée.
    private static final int SIDE_X = 306;
    private static final int SIDE_W = 164;
    private static final int SIDE_ROWS = 8; // lignes du classement affichées
    /**
     * The play button band 232..258 is shared by inPlay and both side-panel drawing paths, so the
     * drawn button and its click area always match.
     */
    private static final int PLAY_Y = 232;
    private static final int PLAY_H = 26;

    // Sélection bien visible : liseré jaune + fond teinté.
    private static final int SELECTED = 0xFFFACC15;
    private static final int SELECTED_BG = 0xFF2A2410;
    private static final int PLAY = 0xFF15803D;
    private static final int LINE = 0xFF374151;
    // Rafraîchissement des classements : toutes les minutes.
    private static final long BOARDS_MS = 60_000L;

    // Palette : teintes foncées.
    private static final int PANEL = 0xF20B0F19;   // fond du volet
    private static final int HEADER = 0xFF111827;  // bandeau du haut
    private static final int TILE = 0xFF151B2B;    // fond d'une tuile
    private static final int BUTTON = 0xFF1F2937;  // bouton de l'interface
    private static final int GOLD_BG = 0xFF3A2A0C; // fond doré
    private static final int MUTED = 0xFF94A3B8;   // texte secondaire
    private static final int OK = 0xFF34D399;      // en ligne / succès
    private static final int BAD = 0xFFF87171;     // hors ligne / erreur
    private static final int WAIT = 0xFFFBBF24;    // démarrage
    // Rafraîchissement de la vie des serveurs (en ligne / hors ligne / joueurs).
    private static final long REFRESH_MS = 10_000L;

    // Config = branding + overrides locaux, chargée une fois.
    private static MenuConfig config;

    // Expériences du catalogue (plateforme, ou serveurs statiques en secours).
    private static List<Experience> experiences = List.of();
    /**
     * Prevents overlapping catalogue requests; it is cleared on the game thread when the reply
     * lands, success or failure.
     */
    private static boolean fetching;
    private static boolean fetchFailed; // la derniere requete a la plateforme a echoue
    private static boolean fromSite;    // liste issue des serveurs du site (secours)
    /**
     * Zero means no catalogue fetch has started yet, which the empty-grid message treats like a
     * fetch in progress.
     */
    private static long lastFetch;

    // Page courante + sélection (slug).
    private static int page;
    /**
     * Stored as a slug rather than an index, so the selection survives reordering;
     * selectedExperience clears it once the slug is no longer shown.
     */
    private static String selected;

    // Classements : rafraîchis ici, en arrière-plan, sans geler l'écran. Une
    // entrée par expérience (+ le classement global).
    private static List<LeaderboardScreen.Board> boards = List.of();
    private static boolean boardsFetching;
    /**
     * Stamped when a leaderboard request starts, so a failed request also waits the full minute
     * before retrying.
     */
    private static long boardsAt;

    // Portefeuille Boutique : lu via des requêtes signées ; le serveur reste
    // seul juge des droits.
    private static final String SHOP_DOMAIN = "MINECRAFTMAIS-BOUTIQUE-v1";
    /**
     * Null until the first successful account reply; accessTo reports null (not yet read) in that
     * state.
     */
    private static com.google.gson.JsonObject wallet; // dernier compte reçu
    private static boolean walletBusy;
    private static long walletAt;
    /**
     * Replaced as a whole by refreshShop rather than mutated, keyed by the value of shop items in
     * the "acces" slot and looked up by experience slug.
     */
    private static java.util.Map<String, Integer> earlyPrice = java.util.Map.of(); // slug → prix
    private static String storeUrl = "";
    private static long shopAt;

    // Client HTTP de la boutique.
    private static final java.net.http.HttpClient HTTP = java.net.http.HttpClient.newBuilder()
            .connectTimeout(java.time.Duration.ofSeconds(6)).build();

    /**
     * Zero until the first init; the test hooks measure their delays from this moment.
     */
    private long openedAt;      // ouverture du menu (capture et autoplay des tests)
    private float scale = 1f;   // mise à l'échelle du GUI
    /**
     * Screen-space origin of the scaled interface, recomputed by init on every resize.
     */
    private int px, py;         // origine de l'interface à l'échelle
    // Expérience dont on choisit le mode (public / privé).
    private Experience modeFor;
    // Bord droit utile du pied de page : la version ne va pas chercher sous le bouton.
    private int footerRight;
    /**
     * Static, so the autoplay connection happens once per game session even though a new screen
     * instance is built each time.
     */
    private static boolean autoplayed; // -Djanus.autoplay : une seule fois
    private boolean shotTaken;
    private static boolean unlockTried; // -Djanus.menuUnlock : une seule fois

    /**
     * The title comes from the configuration current at construction time.
     */
    public JanusTitleScreen() {
        // Titre : nom de la plateforme.
        super(net.minecraft.network.chat.Component.literal(MenuConfig.current().platformName));
    }

    /**
     * Vrai pour les écrans d'accueil que Janus remplace (titre, multijoueur,
     * choix du monde, sécurité).
     */
    public static boolean replaces(Screen screen) {
        // Lets callers swap any of these four vanilla screens for home().
        return screen instanceof net.minecraft.client.gui.screens.TitleScreen
                || screen instanceof net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen
                || screen instanceof net.minecraft.client.gui.screens.worldselection.SelectWorldScreen
                || screen instanceof net.minecraft.client.gui.screens.multiplayer.SafetyScreen;
    }

    /**
     * L'écran d'accueil : le menu Janus s'il est activé, le titre vanilla sinon.
     */
    public static Screen home() {
        // Falls back to the vanilla title screen when MenuConfig reports the menu as disabled.
        return MenuConfig.enabled() ? new JanusTitleScreen()
                : new net.minecraft.client.gui.screens.TitleScreen();
    }

    /**
     * Les tuiles affichées = les expériences, sans le salon.
     */
    private static List<Experience> shown() {
        // Builds a fresh list on every call from the static catalogue, leaving out lobby entries;
        // callers index it by page.
        List<Experience> out = new java.util.ArrayList<>();
        for (Experience e : experiences) if (!e.lobby()) out.add(e);
        return out;
    }

    private static int pages() {
        // Ceiling division with a floor of 1: 5 tiles give (5 + 3) / 4 = 2 pages, and 0 tiles give
        // 1 page, so clamping with n - 1 never goes negative.
        return Math.max(1, (shown().size() + PER_PAGE - 1) / PER_PAGE);
    }

    private void refreshBoards() {
        // Does nothing without a platform URL or while a leaderboard request is in flight.
        if (config == null || config.platformUrl == null || boardsFetching) return;
        // The first call passes because boardsAt is zero; after that a request starts at most once
        // per minute.
        if (boardsAt != 0 && Util.getMillis() - boardsAt < BOARDS_MS) return;
        boardsFetching = true;
        boardsAt = Util.getMillis();
        // The reply is applied on the game thread; on error the previous boards stay displayed and
        // a warning is logged.
        LeaderboardScreen.fetch(config.platformUrl).whenComplete((list, err) -> minecraft.execute(() -> {
            boardsFetching = false;
            if (err == null) boards = list;
            else JanusMod.LOGGER.warn("Menu Janus : classements indisponibles ({})", err.toString());
        }));
    }

    // ── Boutique : catalogue public (JSON anonyme). ──

    private static java.util.concurrent.CompletableFuture<com.google.gson.JsonObject> getJson(String url) {
        // Sends an anonymous GET with an 8 s timeout and parses the body as a JSON object; a parse
        // error or a non-object body makes the returned future fail.
        var req = java.net.http.HttpRequest.newBuilder(java.net.URI.create(url))
                .timeout(java.time.Duration.ofSeconds(8))
                .header("User-Agent", "JanusMod/" + JanusMod.version())
                .GET().build();
        return HTTP.sendAsync(req, java.net.http.HttpResponse.BodyHandlers.ofString(java.nio.charset.StandardCharsets.UTF_8))
                .thenApply(r -> com.google.gson.JsonParser.parseString(r.body()).getAsJsonObject());
    }

    /**
     * Strips trailing slashes so the appended "/api/..." paths never produce a double slash;
     * "host//" becomes "host".
     */
    private String base() { return config.platformUrl.replaceAll("/+$", ""); }

    /** Prix « accès anticipé » par expérience + URL d'achat (catalogue public). */
    private void refreshShop() {
        // Needs both a configuration and a platform URL.
        if (config == null || config.platformUrl == null) return;
        // Throttled to once per minute and stamped before the request, so a failed request is not
        // retried on every tick.
        if (Util.getMillis() - shopAt < BOARDS_MS && shopAt != 0) return;
        shopAt = Util.getMillis();
        getJson(base() + "/api/shop").whenComplete((o, err) -> minecraft.execute(() -> {
            // On error or without an "items" array, the reply is dropped and the previous prices
            // and store URL are kept.
            if (err != null || o == null || !o.has("items")) return;
            java.util.Map<String, Integer> prices = new java.util.HashMap<>();
            for (var e : o.getAsJsonArray("items")) {
                var it = e.getAsJsonObject();
                // Only items whose slot is "acces" become prices, keyed by the item's value and
                // paired with its integer price.
                if (it.has("slot") && "acces".equals(it.get("slot").getAsString()) && it.has("value")) {
                    prices.put(it.get("value").getAsString(), it.get("price").getAsInt());
                }
            }
            // Swapping in the new map means readers never see a half-filled one.
            earlyPrice = prices;
            // Empty when the field is missing or JSON null, in which case unlock has nowhere to
            // send an unaffordable purchase.
            storeUrl = o.has("storeUrl") && !o.get("storeUrl").isJsonNull() ? o.get("storeUrl").getAsString() : "";
        }));
    }

    /** Appel signé au compte Boutique : le message (domaine + JSON horodaté) est
     *  signé par le compte du joueur, certificat joint. Le serveur reste juge
     *  des droits : on affiche juste le résultat. */
    private void walletCall(com.google.gson.JsonObject data) {
        // One wallet call at a time: a buy issued while a read is in flight returns here without
        // being sent.
        if (config == null || config.platformUrl == null || walletBusy) return;
        walletBusy = true;
        // The caller's object is extended with a 24-hex-character nonce from 12 random bytes and a
        // timestamp in seconds, before it is serialised and signed.
        data.addProperty("nonce", java.util.HexFormat.of().formatHex(randomBytes()));
        data.addProperty("ts", System.currentTimeMillis() / 1000);
        byte[] json = data.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
        // Layout is domain bytes, one zero byte left by the zero-filled array, then the JSON; for
        // example, a 25-byte domain and 40 bytes of JSON give 66 bytes with the zero at index 25.
        byte[] message = new byte[(SHOP_DOMAIN.length() + 1 + json.length)];
        System.arraycopy(SHOP_DOMAIN.getBytes(java.nio.charset.StandardCharsets.US_ASCII), 0, message, 0, SHOP_DOMAIN.length());
        System.arraycopy(json, 0, message, SHOP_DOMAIN.length() + 1, json.length);

        // The server receives the exact signed bytes: the certificate, the Base64 signature and
        // the Base64 message itself.
        fr.lorvezo.mod.client.auth.JanusAccount.prove(message).thenCompose(proof -> {
            var body = new com.google.gson.JsonObject();
            body.addProperty("certificate", proof.certificate());
            body.addProperty("signature", java.util.Base64.getEncoder().encodeToString(proof.signature()));
            body.addProperty("message", java.util.Base64.getEncoder().encodeToString(message));
            var req = java.net.http.HttpRequest.newBuilder(java.net.URI.create(base() + "/api/shop/compte"))
                    .timeout(java.time.Duration.ofSeconds(10)).header("Content-Type", "application/json")
                    .header("User-Agent", "JanusMod/" + JanusMod.version())
                    .POST(java.net.http.HttpRequest.BodyPublishers.ofString(body.toString())).build();
            return HTTP.sendAsync(req, java.net.http.HttpResponse.BodyHandlers.ofString(java.nio.charset.StandardCharsets.UTF_8));
        }).whenComplete((res, err) -> minecraft.execute(() -> {
            walletBusy = false;
            walletAt = Util.getMillis();
            if (err != null || res == null || res.statusCode() != 200) {
                JanusMod.LOGGER.warn("Boutique : {}", err != null ? err.toString() : (res == null ? "?" : res.statusCode() + " " + res.body()));
                return;
            }
            var o = com.google.gson.JsonParser.parseString(res.body()).getAsJsonObject();
            // The stored wallet changes only when the reply holds a "wallet" object; any other
            // successful reply leaves the previous one in place.
            if (o.has("wallet") && o.get("wallet").isJsonObject()) wallet = o.getAsJsonObject("wallet");
        }));
    }

    private static byte[] randomBytes() {
        // 12 bytes from SecureRandom, used as the per-message nonce.
        byte[] b = new byte[12];
        new java.security.SecureRandom().nextBytes(b);
        return b;
    }

    /** Relit le compte (toutes les minutes), pour le solde affiché. */
    private void refreshWallet() {
        // Throttled to once per minute after the first read; walletCall itself returns early
        // without a platform URL or while busy.
        if (Util.getMillis() - walletAt < BOARDS_MS && walletAt != 0) return;
        var d = new com.google.gson.JsonObject();
        d.addProperty("op", "get");
        walletCall(d);
    }

    /** Solde (depuis le dernier portefeuille reçu). */
    private static int balance() { return wallet != null && wallet.has("balance") ? wallet.get("balance").getAsInt() : 0; }
    /** Un grade quelconque est-il actif ? (il donne les accès anticipés). */
    private static boolean gradeActive() {
        // "grades" maps a grade id to an expiry in epoch milliseconds; any expiry still in the
        // future counts, so {"vip": now + 1000} is active.
        if (wallet == null || !wallet.has("grades") || !wallet.get("grades").isJsonObject()) return false;
        for (var g : wallet.getAsJsonObject("grades").entrySet())
            if (g.getValue().getAsLong() > System.currentTimeMillis()) return true;
        return false;
    }

    /** Un grade précis est-il actif ? */
    private static boolean hasGrade(String id) {
        // Same expiry rule as gradeActive, applied to one id; a missing id means not active.
        if (wallet == null || !wallet.has("grades") || !wallet.get("grades").isJsonObject()) return false;
        var g = wallet.getAsJsonObject("grades").get(id);
        return g != null && g.getAsLong() > System.currentTimeMillis();
    }
    /** Accès anticipé de ce jeu ? (grade actif ≡ tous les accès). null = pas encore lu. */
    private Boolean accessTo(String slug) {
        // Tri-state result; callers test Boolean.TRUE.equals, so both null (not yet read) and
        // false are treated as locked.
        if (wallet == null) return null;
        if (gradeActive()) return true;
        if (wallet.has("owned")) {
            // Per-game ownership is an entry "acces_" + slug in the "owned" array.
            for (var o : wallet.getAsJsonArray("owned")) if (("acces_" + slug).equals(o.getAsString())) return true;
        }
        return false;
    }

    /** Pas encore possédé : acheter si le solde le permet, sinon ouvrir la boutique. */
    private void unlock(Experience e) {
        // Buys when the wallet is known, a price is listed and the balance covers it: balance 120
        // against price 100 sends a buy. Balance 80 opens the store URL if one exists, and
        // otherwise nothing happens.
        Integer price = earlyPrice.get(e.slug());
        if (wallet != null && price != null && balance() >= price) {
            var d = new com.google.gson.JsonObject();
            d.addProperty("op", "buy");
            d.addProperty("item", "acces_" + e.slug());
            walletCall(d);
        } else if (!storeUrl.isBlank()) {
            Util.getPlatform().openUri(storeUrl);
        }
    }

    /**
     * Leaderboards, shop and wallet are refreshed even while the catalogue fetch is in flight,
     * because each has its own guard and throttle.
     */
    private void refresh(boolean force) {
        if (config == null) config = MenuConfig.loadLocal();
        refreshBoards(); // global + par expérience, en arrière-plan
        refreshShop();
        refreshWallet();
        if (fetching) return;
        // toutes les 10 s, ou tout de suite si on n'a encore rien (première requête).
        if (!force && Util.getMillis() - lastFetch < REFRESH_MS && !experiences.isEmpty()) return;
        lastFetch = Util.getMillis();
        // Pas de plateforme : on s'en remet directement aux serveurs de la config.
        if (config.platformUrl == null) {
            experiences = ExperienceList.fromServers(config.servers);
            fromSite = true;
            return;
        }
        fetching = true;
        // Completion always clears fetching on the game thread before the result is examined.
        ExperienceList.fetch(config.platformUrl).whenComplete((list, err) ->
                minecraft.execute(() -> {
                    fetching = false;
                    if (err == null) {
                        experiences = list;
                        fetchFailed = false;
                        fromSite = false; // la plateforme a repris la main
                    } else {
                        JanusMod.LOGGER.warn("Menu Janus : plateforme {} injoignable ({})", config.platformUrl, err.toString());
                        fetchFailed = true;
                        // repli : les serveurs du site
                        if (experiences.isEmpty() || fromSite) fallbackToSite();
                    }
                    // Keeps the page valid after the list size changes: on page index 2 of 3, if
                    // the list shrinks to 1 page, page becomes 0.
                    page = Math.min(page, pages() - 1);
                }));
    }

    /** Bascule sur la liste des serveurs du site. */
    private void fallbackToSite() {
        // Serveurs déjà dans la config, sinon on les télécharge.
        if (!config.servers.isEmpty()) {
            // Servers already in the configuration are used directly, with no network call.
            experiences = ExperienceList.fromServers(config.servers);
            fromSite = true;
            return;
        }
        // Otherwise the site configuration is downloaded, and it replaces config and the list only
        // when it returns at least one server.
        MenuConfig.fetchFromSite(config).whenComplete((cfg, err) -> minecraft.execute(() -> {
            if (err == null && !cfg.servers.isEmpty()) {
                config = cfg; // config du site
                experiences = ExperienceList.fromServers(cfg.servers);
                fromSite = true;
            }
        }));
    }

    @Override
    protected void init() {
        // init runs again on every resize; the opening timestamp and log line are recorded only
        // the first time.
        if (openedAt == 0) {
            openedAt = Util.getMillis();
            JanusMod.LOGGER.info("Menu Janus ouvert");
        }
        // The catalogue fetch is forced only when the list is empty, so resizing does not trigger
        // extra requests.
        refresh(experiences.isEmpty());

        // Échelle : l'interface 480×270 tient dans la fenêtre, bords de 8 px,
        // barre du bas de 34 px gardée. Même rendu en 16:9, 4:3 ou plein écran.
        scale = Math.max(0.5f, Math.min((this.width - 16) / (float) W, (this.height - 34) / (float) H));
        px = Math.round((this.width - W * scale) / 2f);
        py = Math.max(6, Math.round((this.height - 24 - H * scale) / 2f));

        // Options / Quitter : dans une bande sous l'interface.
        int by = Math.min(this.height - 22, Math.round(py + H * scale + 6));
        int bw = 58;
        // Quit is aligned to the right edge of the scaled interface, with Options 4 px to its
        // left.
        int x = Math.round(px + W * scale) - bw;
        this.addRenderableWidget(new MenuButton(x, by, bw, 18,
                net.minecraft.network.chat.Component.literal("Quitter"), MenuButton.Style.GHOST, 0xFF2DD4BF,
                () -> minecraft.stop()));
        x -= bw + 4;
        this.addRenderableWidget(new MenuButton(x, by, bw, 18,
                net.minecraft.network.chat.Component.literal("Options"), MenuButton.Style.GHOST, 0xFF2DD4BF,
                () -> minecraft.setScreen(new net.minecraft.client.gui.screens.options.OptionsScreen(this, minecraft.options, false))));

        // Sélecteur de langue (globe, comme l'accueil de Minecraft).
        x -= 24;
        net.minecraft.client.gui.components.SpriteIconButton lang = net.minecraft.client.gui.components.CommonButtons.language(
                20, b -> minecraft.setScreen(new net.minecraft.client.gui.screens.options.LanguageSelectScreen(
                        this, minecraft.options, minecraft.getLanguageManager())), true);
        lang.setPosition(x, by - 1);
        this.addRenderableWidget(lang);
        // Le pied de page affiche la version : il s'arrête avant les boutons.
        footerRight = x - 6;
    }

    // ---------- Géométrie (coordonnées virtuelles) ----------

    private float ux(double mx) { return (float) ((mx - px) / scale); }
    private float uy(double my) { return (float) ((my - py) / scale); }
    /**
     * Half-open rectangle: the right and bottom edges are outside.
     */
    private static boolean in(float x, float y, int rx, int ry, int rw, int rh) {
        return x >= rx && x < rx + rw && y >= ry && y < ry + rh;
    }
    /**
     * Index i is the position within the page: i = 3 is column 1, row 1, giving x 158 and y 158.
     */
    private static int tileX(int i) { return 10 + (i % COLS) * (TILE_W + GAP); }
    private static int tileY(int i) { return TOP + (i / COLS) * (TILE_H + GAP); }

    /** Expérience sélectionnée (par slug), null si aucune. */
    private static Experience selectedExperience() {
        // A lookup against the shown list with a side effect: a slug that is gone or has become a
        // lobby clears the selection.
        if (selected == null) return null;
        for (Experience e : shown()) if (e.slug().equals(selected)) return e;
        selected = null;
        return null;
    }

    private static boolean inPlay(float x, float y) {
        // The same rectangle the play button is drawn in, 6 px inside each side of the panel.
        return in(x, y, SIDE_X + 6, PLAY_Y, SIDE_W - 12, PLAY_H);
    }

    /** Jouable maintenant ? (« inconnu » = on tente quand même). */
    private static boolean playable(Experience e) {
        // The "unknown" status also counts as playable, so a connection is attempted anyway.
        return e.online() || "unknown".equals(e.status());
    }

    // ---------- Entrée (clic souris + clavier) ----------

    /** Lance l'expérience, ou propose le choix du mode si elle s'y prête. */
    private void choose(Experience e) {
        // Nothing happens for an unplayable experience, matching the grey "Indisponible" button.
        if (!playable(e)) return;
        // VIP + expérience solo : on propose le mode (public ou privé).
        // Sinon : connexion directe.
        if (e.solo() && hasGrade("vip") && ExperienceList.lobbyPort > 0) {
            modeFor = e;
            return;
        }
        join(e);
    }

    private void join(Experience e) {
        // Server data with resource packs enabled; the connect screen returns to this menu as its
        // parent.
        ServerData data = new ServerData(e.name(), e.address(), ServerData.Type.OTHER);
        data.setResourcePackStatus(ServerData.ServerPackStatus.ENABLED);
        ConnectScreen.startConnecting(this, minecraft,
                new ServerAddress(e.host(), e.port()), data, false, null);
    }

    /** Partie privée : arme la demande, puis connecte au lobby. */
    private void solo(Experience e) {
        // Needs a lobby host and port; without them the private game cannot start and the click
        // does nothing.
        String host = ExperienceList.lobbyHost;
        int port = ExperienceList.lobbyPort;
        if (host == null || host.isBlank() || port <= 0) return;
        // The request is armed with the slug before the lobby connection starts.
        SoloRequest.arm(e.slug());
        ServerData data = new ServerData(e.name() + " (privée)", host + ":" + port, ServerData.Type.OTHER);
        data.setResourcePackStatus(ServerData.ServerPackStatus.ENABLED);
        ConnectScreen.startConnecting(this, minecraft, new ServerAddress(host, port), data, false, null);
    }

    /** Pseudo du joueur (config, sinon compte du jeu). */
    private String me() {
        // The configured player name wins over the game account name.
        return config != null && config.playerName != null ? config.playerName : minecraft.getUser().getName();
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Only the left button is handled here; other buttons go to super.
        if (event.button() == 0) {
            float x = ux(event.x()), y = uy(event.y());
            // Choix du mode (public / privé) pour un VIP.
            if (modeFor != null) {
                Experience e = modeFor;
                if (in(x, y, 120, 150, 116, 22)) { modeFor = null; join(e); return true; }
                if (in(x, y, 244, 150, 116, 22)) { modeFor = null; solo(e); return true; }
                if (in(x, y, 200, 180, 80, 16)) { modeFor = null; return true; }
                return true;
            }
            int n = pages();
            // Bouton du volet droit : joue (ou débloque) l'expérience sélectionnée.
            Experience sel = selectedExperience();
            if (sel != null && inPlay(x, y)) {
                // An upcoming experience without confirmed access routes to unlock instead of
                // play.
                if (sel.upcoming() && !Boolean.TRUE.equals(accessTo(sel.slug()))) unlock(sel);
                else choose(sel);
                return true;
            }
            // Volet du classement (hors accès anticipé) : ouvre l'écran complet des classements.
            if ((sel == null || !sel.upcoming()) && in(x, y, SIDE_X, TOP, SIDE_W, TILE_H * 2 + GAP - 2)) {
                minecraft.setScreen(new LeaderboardScreen(this, config.platformUrl, me(), 0xFF2DD4BF));
                return true;
            }
            // Flèches de page.
            if (n > 1 && in(x, y, 404, 10, 30, 18)) {
                // Wraps around: floorMod(0 - 1, 3) = 2 goes from the first page to the last.
                page = Math.floorMod(page - 1, n);
                return true;
            }
            if (n > 1 && in(x, y, 440, 10, 30, 18)) {
                page = Math.floorMod(page + 1, n);
                return true;
            }

            List<Experience> list = shown();
            // Hit-tests only the tiles that exist on the current page; a partial last page stops
            // at the list end.
            for (int i = 0; i < PER_PAGE; i++) {
                int idx = page * PER_PAGE + i;
                if (idx >= list.size()) break;
                if (in(x, y, tileX(i), tileY(i), TILE_W, TILE_H)) {
                    String slug = list.get(idx).slug();
                    // Clicking the selected tile again deselects it.
                    selected = slug.equals(selected) ? null : slug; // re-clic = désélection
                    return true;
                }
            }
        }
        // Widgets such as Quit, Options and language are matched by super in screen coordinates.
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
        int n = pages();
        if (n > 1 && modeFor == null) {
            // Scrolling down moves to the next page and scrolling up to the previous one, both
            // wrapping; the overlay blocks this.
            page = Math.floorMod(page + (scrollY < 0 ? 1 : -1), n);
            return true;
        }
        return super.mouseScrolled(x, y, scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        int k = event.key();
        // Échap referme le choix du mode.
        if (k == GLFW.GLFW_KEY_ESCAPE && modeFor != null) { modeFor = null; return true; }
        // Entrée (ou Pavé⏎) : joue l'expérience sélectionnée, si le choix du mode n'est pas ouvert.
        Experience sel = selectedExperience();
        // Enter follows the same play-or-unlock rule as the panel button.
        if (sel != null && modeFor == null && (k == GLFW.GLFW_KEY_ENTER || k == GLFW.GLFW_KEY_KP_ENTER)) {
            if (sel.upcoming() && !Boolean.TRUE.equals(accessTo(sel.slug()))) unlock(sel);
            else choose(sel);
            return true;
        }
        // Flèches : pages.
        int n = pages();
        // Arrow keys wrap through pages like the header arrows.
        if (n > 1 && (k == GLFW.GLFW_KEY_RIGHT || k == GLFW.GLFW_KEY_LEFT)) {
            page = Math.floorMod(page + (k == GLFW.GLFW_KEY_RIGHT ? 1 : -1), n);
            return true;
        }
        return super.keyPressed(event);
    }

    // Échap ne ferme pas le menu d'accueil.
    @Override
    public boolean shouldCloseOnEsc() {
        // Returning false keeps Escape from closing the home menu.
        return false;
    }

    // ---------- Données ----------

    @Override
    public void tick() {
        // refresh throttles each data source on its own, so calling it every tick is cheap.
        refresh(false);
        devScreenshot(); // -Djanus.menuShot=nom : capture PNG l'image et quitte
        devAutoplay();   // -Djanus.autoplay=slug : se connecte tout seul à l'exp
    }

    /** -Djanus.autoplay=slug : dès que l'expérience est jouable, connexion auto. */
    private void devAutoplay() {
        // Waits 3 s after opening, then connects to the first catalogue entry with that slug,
        // lobby entries included, once it is playable.
        String slug = System.getProperty("janus.autoplay");
        if (slug == null || autoplayed || Util.getMillis() - openedAt < 3000) return;
        for (Experience e : experiences) if (e.slug().equals(slug) && playable(e)) {
            autoplayed = true;
            JanusMod.LOGGER.info("Autoplay : {}", slug);
            join(e);
            return;
        }
    }

    /** -Djanus.menuSelect / -Djanus.menuShot : test reproductible du panneau latéral. */
    private void devScreenshot() {
        String pick = System.getProperty("janus.menuSelect");
        // Applied only during the first 5 s and only while nothing is selected, so a deselection
        // made later sticks.
        if (pick != null && openedAt != 0 && selected == null && Util.getMillis() - openedAt < 5000) {
            selected = pick; // auto-sélection passagère (test)
        }
        // -Djanus.menuUnlock : déclenche le déblocage de l'expérience sélectionnée.
        Experience sel = selectedExperience();
        // Fires at most once, after 2.5 s, with the wallet loaded and an upcoming experience
        // selected.
        if (System.getProperty("janus.menuUnlock") != null && !unlockTried
                && wallet != null && sel != null && sel.upcoming()
                && Util.getMillis() - openedAt > 2500) {
            unlockTried = true;
            unlock(sel);
        }
        String shot = System.getProperty("janus.menuShot");
        if (shot == null || shotTaken) return;
        // laisser la 1re requête (liste + icônes en cache) se terminer
        if (Util.getMillis() - openedAt < (System.getProperty("janus.menuUnlock") != null ? 10000 : 5000)) return;
        shotTaken = true;
        JanusMod.LOGGER.info("Capture du menu demandée");
        // Captures the main render target as a PNG in the game directory, then stops the game on
        // the game thread.
        Screenshot.grab(minecraft.gameDirectory, shot + ".png", minecraft.getMainRenderTarget(), 1, msg -> {
            JanusMod.LOGGER.info("Capture du menu : {}", msg.getString());
            minecraft.execute(minecraft::stop);
        });
    }

    private static String statusText(Experience e) {
        // The § codes colour the text; the plural applies only above one player, so 0 players
        // reads "0 joueur".
        return switch (e.status()) {
            case "online" -> "§aEn ligne §7· " + e.players() + (e.players() > 1 ? " joueurs" : " joueur");
            case "starting" -> "§eDémarrage…";
            case "updating" -> "§eMise à jour…";
            case "unknown" -> "§7Serveur";
            default -> "§cHors ligne";
        };
    }

    /** Logo : nom dynamique de la plateforme, accent optionnellement coloré. */
    private static net.minecraft.network.chat.Component brand() {
        MenuConfig c = MenuConfig.current();
        String name = c.platformName.toUpperCase(java.util.Locale.ROOT);
        String accent = c.brandAccent.toUpperCase(java.util.Locale.ROOT);
        // Splits off a matching accent suffix: name "ABCXYZ" with accent "xyz" gives bold "ABC"
        // followed by bold green "XYZ". An accent equal to the whole name, or empty, gives a
        // single bold word.
        if (!accent.isEmpty() && name.endsWith(accent) && name.length() > accent.length()) {
            return net.minecraft.network.chat.Component.literal(
                    name.substring(0, name.length() - accent.length())).withStyle(ChatFormatting.BOLD)
                    .append(net.minecraft.network.chat.Component.literal(accent).withStyle(ChatFormatting.BOLD, ChatFormatting.GREEN));
        }
        return net.minecraft.network.chat.Component.literal(name).withStyle(ChatFormatting.BOLD);
    }

    /** Nom allégé : sans le préfixe commun des titres (le nom entier s'il ne
     *  reste rien). */
    static String rest(String name) {
        String prefix = MenuConfig.current().titlePrefix.toLowerCase(java.util.Locale.ROOT);
        // The prefix is compared case-insensitively, then leading spaces, ellipses and dots are
        // removed. With prefix "abc", "ABC… Foo" becomes "Foo", while "ABC" alone stays "ABC".
        if (!prefix.isEmpty() && name.toLowerCase(java.util.Locale.ROOT).startsWith(prefix)) {
            String r = name.substring(prefix.length()).replaceFirst("^[\\s….]+", "");
            return r.isEmpty() ? name : r;
        }
        return name;
    }

    /** Fond vide : le panorama est dessiné avec l'interface. */
    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
    }

    private void button(GuiGraphicsExtractor g, int x, int y, int w, int h, int color,
                        net.minecraft.network.chat.Component text, boolean hover) {
        // Hover blends the colour 12 % toward white; the text is centred, with (h - 8) / 2
        // centring an 8 px glyph row.
        Colors.roundRect(g, x, y, w, h, hover ? Colors.mix(color, 0xFFFFFFFF, 0.12f) : color);
        g.text(this.font, text, x + (w - this.font.width(text)) / 2, y + (h - 8) / 2, 0xFFFFFFFF, true);
    }

    /** Ligne de texte réduite (pour tenir dans le volet latéral à 480 px). */
    private void small(GuiGraphicsExtractor g, String text, float x, float y, float s, int color) {
        // Push and pop keep the scale from leaking into later drawing.
        g.pose().pushMatrix();
        g.pose().translate(x, y);
        g.pose().scale(s, s);
        g.text(this.font, text, 0, 0, color, false);
        g.pose().popMatrix();
    }

    /** Petit cadenas dessiné. */
    private static void drawLock(GuiGraphicsExtractor g, int x, int y) {
        // A 12×14 pixel lock: ring top, two ring sides, body, then keyhole.
        int ring = 0xFFD1D5DB, body = 0xFFF5F5F5, hole = 0xFF374151;
        g.fill(x + 3, y, x + 9, y + 2, ring);            // haut de l'anneau
        g.fill(x + 2, y + 1, x + 4, y + 6, ring);        // montant gauche
        g.fill(x + 8, y + 1, x + 10, y + 6, ring);       // montant droit
        g.fill(x, y + 6, x + 12, y + 14, body);          // corps du cadenas
        g.fill(x + 5, y + 8, x + 7, y + 12, hole);       // trou de la serrure
    }

    /** « Dans 5 jours » / « Demain » / « Dans 6 h » jusqu'à la sortie. */
    private static String countdown(long at) {
        // Seconds left: 200,000 s gives "Dans 2 jours", 90,000 s gives "Demain", and 5,000 s gives
        // (5000 + 3599) / 3600 = 2 hours. A past date gives 1 h through the max.
        long left = (at - System.currentTimeMillis()) / 1000;
        if (left >= 172_800) return "Dans " + (left / 86_400) + " jours";
        if (left >= 86_400) return "Demain";
        return "Dans " + Math.max(1, (left + 3599) / 3600) + " h";
    }

    /** Volet latéral pour une expérience À VENIR : verrouillée + accès anticipé
     *  (achat avec le solde, sinon lien vers la boutique). */
    private void drawUpcoming(GuiGraphicsExtractor g, Experience sel, float mx, float my, boolean free) {
        g.text(this.font, net.minecraft.network.chat.Component.literal("Bêta-testeur")
                .withStyle(ChatFormatting.BOLD, ChatFormatting.LIGHT_PURPLE), SIDE_X + 8, 51, 0xFFFFFFFF, false);
        small(g, "Accès anticipé aux jeux", SIDE_X + 8, 65, 0.8f, MUTED);
        boolean vip = gradeActive();
        // Null while the wallet is unread; the button then shows "Débloquer", as for a known lack
        // of access.
        Boolean ok = accessTo(sel.slug());
        small(g, vip ? "✔" : "plateforme.example/boutique", SIDE_X + 8, 77, 0.8f,
                vip ? OK : 0xFFFFFFFF);
        g.fill(SIDE_X + 6, 92, SIDE_X + SIDE_W - 6, 93, LINE);
        g.text(this.font, net.minecraft.network.chat.Component.literal("Ce jeu seulement")
                .withStyle(ChatFormatting.BOLD, ChatFormatting.AQUA), SIDE_X + 8, 100, 0xFFFFFFFF, false);
        Integer price = earlyPrice.get(sel.slug());
        boolean play = Boolean.TRUE.equals(ok);
        // A purchase is possible only with a listed price, a loaded wallet and enough balance;
        // this colours the button violet, while an unaffordable one stays grey.
        boolean afford = price != null && wallet != null && balance() >= price;
        String label = play ? "▶ Jouer"
                : "Débloquer" + (price != null ? " · " + price + " ◆" : "");
        button(g, SIDE_X + 6, PLAY_Y, SIDE_W - 12, PLAY_H,
                play ? PLAY : (afford ? 0xFF6D28D9 : BUTTON),
                net.minecraft.network.chat.Component.literal(label).withStyle(ChatFormatting.BOLD),
                free && inPlay(mx, my));
    }

    /** Panneau latéral droit : classement de l'expérience sélectionnée,
     *  sinon classement global. */
    private void drawSide(GuiGraphicsExtractor g, float mx, float my, boolean free) {
        // Calling it may clear a selection that has disappeared from the list.
        Experience sel = selectedExperience();
        // fond comme les tuiles de gauche
        Colors.roundRect(g, SIDE_X, TOP, SIDE_W, TILE_H * 2 + GAP - 2, TILE);

        // Upcoming experiences replace the leaderboard with the unlock panel.
        if (sel != null && sel.upcoming()) {
            drawUpcoming(g, sel, mx, my, free);
            return;
        }

        LeaderboardScreen.Board board = null;
        for (LeaderboardScreen.Board b : boards) {
            // Without a selection, only the first board counts, and only when its slug is empty.
            // With a selection, the last board whose slug matches is used.
            if (sel == null ? b.slug().isEmpty() && boards.indexOf(b) == 0
                            : sel.slug().equals(b.slug())) board = b;
        }

        g.text(this.font, net.minecraft.network.chat.Component.literal(
                sel == null ? "Classement global" : "Classement")
                .withStyle(ChatFormatting.BOLD, ChatFormatting.GOLD), SIDE_X + 8, 49, 0xFFFFFFFF, false);
        String sub = sel == null ? "Toutes les expériences" : rest(sel.name());
        // Trimmed to 185 px before drawing at 0.8 scale, so it takes about 148 px, inside the 164
        // px panel.
        small(g, this.font.plainSubstrByWidth(sub, 185), SIDE_X + 8, 61, 0.8f, MUTED);
        g.fill(SIDE_X + 6, 72, SIDE_X + SIDE_W - 6, 73, LINE);

        String me = me();
        List<LeaderboardScreen.Entry> top = board != null ? board.top() : List.of();
        LeaderboardScreen.Entry mine = null;
        // The player's own entry is searched across all returned entries, case-insensitively, even
        // beyond the eight rows shown.
        for (LeaderboardScreen.Entry e : top) if (e.name().equalsIgnoreCase(me)) mine = e;

        for (int r = 0; r < Math.min(SIDE_ROWS, top.size()); r++) {
            LeaderboardScreen.Entry e = top.get(r);
            // Rows 14 px apart run from y 78 to 176 for eight rows, above the divider at 194.
            int ry = 78 + r * 14;
            // The first three ranks get their own colours; the rest use the muted colour.
            int rc = r == 0 ? WAIT : r == 1 ? 0xFFFFFFFF : r == 2 ? BAD : MUTED;
            g.text(this.font, "#" + e.rank(), SIDE_X + 8, ry, rc, false);
            boolean isMe = e.name().equalsIgnoreCase(me);
            String name = this.font.plainSubstrByWidth(e.name(), 70);
            g.text(this.font, isMe ? net.minecraft.network.chat.Component.literal(name).withStyle(ChatFormatting.BOLD)
                            : net.minecraft.network.chat.Component.literal(name),
                    SIDE_X + 30, ry, isMe ? OK : 0xFFFFFFFF, false);
            String lvl = "niv " + e.level();
            g.text(this.font, lvl, SIDE_X + SIDE_W - 8 - this.font.width(lvl), ry, MUTED, false);
        }
        g.fill(SIDE_X + 6, 194, SIDE_X + SIDE_W - 6, 195, LINE);
        if (mine != null) {
            String moi = "Toi : #" + mine.rank() + " · niveau " + mine.level()
                    + " · " + LeaderboardScreen.number(mine.xp()) + " xp";
            small(g, this.font.plainSubstrByWidth(moi, 185), SIDE_X + 8, 200, 0.8f, OK);
        }

        // Bouton de jeu de l'expérience sélectionnée (bas du panneau).
        if (sel != null) {
            boolean ready = playable(sel);
            // Shows "Démarrage…" while starting and "Indisponible" for any other unplayable
            // status.
            String label = ready ? "▶ Jouer" : "starting".equals(sel.status()) ? "Démarrage…" : "Indisponible";
            int color = ready ? PLAY : BUTTON;
            button(g, SIDE_X + 6, PLAY_Y, SIDE_W - 12, PLAY_H, color,
                    net.minecraft.network.chat.Component.literal(label).withStyle(ChatFormatting.BOLD),
                    free && ready && inPlay(mx, my));
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // The panorama is drawn first, then a dark veil, then the scaled interface on top.
        extractPanorama(g, partialTick);
        // léger voile sombre : le texte reste lisible quelle que soit l'image.
        g.fill(0, 0, this.width, this.height, 0xB0070A12);

        float mx = ux(mouseX), my = uy(mouseY);
        // While the mode overlay is open, hover highlights behind it are disabled.
        boolean free = modeFor == null;

        // L'interface, à l'échelle, depuis le coin haut-gauche.
        g.pose().pushMatrix();
        g.pose().translate(px, py);
        g.pose().scale(scale, scale);
        Colors.roundRect(g, 0, 0, W, H, PANEL);

        // Bandeau du haut : logo dynamique + solde + navigation.
        Colors.roundRect(g, 0, 0, W, 38, HEADER);
        g.text(this.font, brand(), 14, 15, 0xFFFFFFFF, true);
        // Solde calé à droite, avant les flèches s'il y a plusieurs pages.
        if (wallet != null) {
            String sol = balance() + " ◆";
            // With several pages the balance ends at x 296, leaving room for the page label and
            // the arrows; otherwise it ends at 466.
            int right = pages() > 1 ? 296 : 466;
            g.text(this.font, sol, right - this.font.width(sol), 15, 0xFF55FFFF, false);
        }

        // Pagination : à droite du bandeau.
        int n = pages();
        // The page is clamped at draw time as well, in case the list shrank since the last click.
        page = Math.min(page, n - 1);
        if (n > 1) {
            String p = "Page " + (page + 1) + " / " + n;
            g.text(this.font, p, 396 - this.font.width(p), 15, MUTED, false);
            button(g, 404, 10, 30, 18, BUTTON, net.minecraft.network.chat.Component.literal("<"),
                    free && in(mx, my, 404, 10, 30, 18));
            button(g, 440, 10, 30, 18, BUTTON, net.minecraft.network.chat.Component.literal(">"),
                    free && in(mx, my, 440, 10, 30, 18));
        }

        // Zone grille (page courante uniquement).
        List<Experience> list = shown();
        if (list.isEmpty()) {
            // Priority: searching (fetch running or never started), then platform unreachable,
            // then an empty catalogue.
            String msg = fetching || lastFetch == 0 ? "Recherche des expériences…"
                    : fetchFailed ? "Plateforme injoignable : nouvel essai dans quelques secondes."
                    : "Aucune expérience ouverte pour l'instant.";
            // Centred within the grid area left of the side panel, never starting before x 10.
            g.text(this.font, msg, Math.max(10, (SIDE_X - this.font.width(msg)) / 2), 130, MUTED, false);
        }
        for (int i = 0; i < PER_PAGE; i++) {
            int idx = page * PER_PAGE + i;
            if (idx >= list.size()) break;
            Experience e = list.get(idx);
            int x = tileX(i), y = tileY(i);
            boolean hover = free && in(mx, my, x, y, TILE_W, TILE_H);
            boolean isSel = e.slug().equals(selected);

            // Carte : bordure si sélectionnée, fond foncé uni.
            if (isSel) Colors.roundRect(g, x - 2, y - 2, TILE_W + 4, TILE_H + 4, SELECTED);
            int bg = isSel ? SELECTED_BG : TILE;
            Colors.roundRect(g, x, y, TILE_W, TILE_H, hover ? Colors.mix(bg, 0xFFFFFFFF, 0.07f) : bg);

            // Bannière (ou icône à défaut), assombrie si injouable.
            ExperienceIcons.Icon img = ExperienceIcons.get(e.banner() != null ? e.banner() : e.icon());
            int bx = x + 4, by = y + 4, bw = TILE_W - 8;
            if (img != null) {
                // The whole texture is stretched into the banner box; unplayable experiences are
                // tinted grey.
                g.blit(RenderPipelines.GUI_TEXTURED, img.id(), bx, by, 0, 0, bw, BANNER_H,
                        img.width(), img.height(), img.width(), img.height(), playable(e) ? 0xFFFFFFFF : 0xFF808080);
            } else {
                Colors.roundGradient(g, bx, by, bw, BANNER_H, Colors.mix(e.color(), 0xFFFFFFFF, 0.1f), Colors.mix(e.color(), 0xFF000000, 0.5f));
            }
            if (hover) Colors.roundOutline(g, bx - 1, by - 1, bw + 2, BANNER_H + 2, 0xFFFFFFFF);

            // À venir : la bannière devient un teaser — voile + cadenas + compte à rebours.
            if (e.upcoming()) {
                // Upcoming experiences get a veil over the banner, a centred lock and the release
                // countdown.
                g.fill(bx, by, bx + bw, by + BANNER_H, 0xB4000000);
                int cx = bx + bw / 2, cy = by + BANNER_H / 2;
                drawLock(g, cx - 6, cy - 14);
                net.minecraft.network.chat.Component c = net.minecraft.network.chat.Component.literal(countdown(e.releaseAt())).withStyle(ChatFormatting.BOLD);
                g.text(this.font, c, cx - this.font.width(c) / 2, cy + 4, 0xFFFFFFFF, true);
            }

            // Nom sous la bannière : l'échelle baisse jusqu'à ce qu'il tienne.
            net.minecraft.network.chat.Component name = net.minecraft.network.chat.Component.literal(rest(e.name()))
                    .withStyle(isSel ? new ChatFormatting[]{ChatFormatting.BOLD, ChatFormatting.YELLOW}
                                     : new ChatFormatting[]{ChatFormatting.BOLD});
            float s = 0.8f;
            java.util.List<net.minecraft.util.FormattedCharSequence> lines = this.font.split(name, (int) ((bw - 4) / s));
            // Tries scales 0.8, 0.6, then 0.5 and keeps the first where the lines fit in 17 px.
            // Two lines at 0.8 need 16 px and fit; three lines need 24 at 0.8, 18 at 0.6 and 15 at
            // 0.5. If none fits, 0.5 is kept.
            for (float t : new float[]{0.8f, 0.6f, 0.5f}) {
                s = t;
                // The wrap width grows as the scale shrinks: 128 / 0.8 = 160 px of unscaled text
                // per line.
                lines = this.font.split(name, (int) ((bw - 4) / s));
                if (lines.size() * 10 * s <= NAME_H + 1) break;
            }
            // Centres the wrapped lines vertically in the 16 px name band.
            float ly = y + NAME_Y + (NAME_H - lines.size() * 10 * s) / 2f;
            for (net.minecraft.util.FormattedCharSequence line : lines) {
                g.pose().pushMatrix();
                g.pose().translate(x + 6, ly);
                g.pose().scale(s, s);
                g.text(this.font, line, 0, 0, 0xFFFFFFFF, true);
                g.pose().popMatrix();
                ly += 10 * s;
            }
            // Statut dessous : vie du serveur (en ligne, hors ligne, démarrage…).
            g.text(this.font, statusText(e), x + 6, y + NAME_Y + NAME_H + 1, 0xFFFFFFFF, false);
        }

        // Volet droit : classement ou accès anticipé de la case sélectionnée.
        drawSide(g, mx, my, free);

        // Mode (public / privé) : serveur public ou partie privée (VIP).
        if (modeFor != null) {
            // The overlay is drawn last inside the scaled space; its button rectangles repeat
            // those tested in mouseClicked.
            g.fill(0, 0, W, H, 0x9A000000);
            Colors.roundRect(g, 100, 84, 280, 116, HEADER);
            Colors.roundOutline(g, 100, 84, 280, 116, Colors.withAlpha(modeFor.color(), 200));
            net.minecraft.network.chat.Component t = net.minecraft.network.chat.Component.literal(rest(modeFor.name())).withStyle(ChatFormatting.BOLD);
            g.text(this.font, t, (W - this.font.width(t)) / 2, 108, 0xFFFFFFFF, true);
            button(g, 120, 150, 116, 22, Colors.mix(modeFor.color(), 0xFF000000, 0.35f), net.minecraft.network.chat.Component.literal("Serveur public").withStyle(ChatFormatting.BOLD), in(mx, my, 120, 150, 116, 22));
            button(g, 244, 150, 116, 22, 0xFFB45309, net.minecraft.network.chat.Component.literal("★ Partie privée").withStyle(ChatFormatting.BOLD), in(mx, my, 244, 150, 116, 22));
            button(g, 200, 180, 80, 16, BUTTON, net.minecraft.network.chat.Component.literal("Annuler"), in(mx, my, 200, 180, 80, 16));
        }
        // The transform is popped before super, so the widgets draw in screen coordinates.
        g.pose().popMatrix();

        super.extractRenderState(g, mouseX, mouseY, partialTick);

        // Pied de page en coordonnées écran (sur la bande libre sous l'interface) :
        // pseudo à gauche, version en clair à droite.
        String who = config != null && config.playerName != null ? config.playerName : minecraft.getUser().getName();
        // The footer sits 11 px below the scaled interface but never closer than 17 px to the
        // screen bottom.
        int fy = Math.min(this.height - 17, Math.round(py + H * scale + 11));
        g.fill(px, fy + 2, px + 4, fy + 6, OK);
        g.text(this.font, who, px + 7, fy, 0xFFFFFFFF, false);
        // The suffix tells where the list comes from; the site source takes precedence over the
        // unreachable notice.
        String src = fromSite ? "serveurs du site" : fetchFailed ? "plateforme injoignable" : "";
        String version = MenuConfig.current().platformName + " · mod " + JanusMod.version()
                + " · Minecraft " + SharedConstants.getCurrentVersion().name()
                + (src.isEmpty() ? "" : " · " + src);
        // S'arrêter AVANT les boutons : si la version déborde, on la tronque.
        int vx = px + 7 + this.font.width(who) + 10;
        if (this.font.width(version) > footerRight - vx) {
            // Room for the "…" is reserved before trimming, so the truncated text still ends
            // before footerRight.
            version = this.font.plainSubstrByWidth(version, Math.max(0, footerRight - vx - this.font.width("…"))) + "…";
        }
        // Nothing is drawn when 12 px or less remain before the buttons.
        if (footerRight - vx > 12) {
            g.text(this.font, version, vx, fy, fetchFailed ? BAD : 0xFF475569, false);
        }
    }
}

/*
 * Builds the menu's display configuration from launch properties, launcher.json and account.json,
 * and can replace its server list with one from the site. A janus.server property wins outright
 * and yields a single development entry; otherwise the file is parsed, and any read or parse
 * failure falls back to an empty configuration. The janus.platform property overrides the platform
 * URL from both the file and the site. current() loads the local version once and caches it, while
 * fetchFromSite completes with a copy carrying the remote servers and leaves the cache untouched.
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
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.loader.api.FabricLoader;

/**
 * La configuration d'affichage du menu.
 *
 * <p>Jamais de serveur codé en dur : tout vient de {@code config/janus/launcher.json}.
 * La liste des serveurs peut ensuite être complétée par le site —
 * {@code GET {siteUrl}/api/launcher}.
 */
public final class MenuConfig {

    /** Repli de la marque quand rien n'est précisé nulle part. */
    public static final String DEFAULT_NAME = "Janus";

    /** Origine du site. Vide si inconnue. */
    public final String siteUrl;

    /** URL de la plateforme, null si inconnue. */
    public final String platformUrl;

    /** Slug du serveur sélectionné par défaut. */
    public final String selected;

    /** Nom du compte à afficher, null si inconnu. */
    public final String playerName;

    /**
     * Entries read from the file or site always have a non-blank, trimmed address, because
     * blank-address entries are dropped during parsing.
     */
    public final List<Server> servers;

    /** Nom de la plateforme. */
    public final String platformName;

    /** Préfixe du titre, vide par défaut. */
    public final String titlePrefix;

    /** Couleur de marque précisée par la plateforme (hex), vide sinon. */
    public final String brandAccent;

    /**
     * color is opaque ARGB; tagline and url default to empty strings, and name defaults to the
     * address when missing.
     */
    public record Server(String slug, String name, String tagline, int color, String address, String url) {
    }

    private MenuConfig(
            String siteUrl,
            String platformUrl,
            String selected,
            String playerName,
            List<Server> servers,
            String platformName,
            String titlePrefix,
            String brandAccent
    ) {
        this.siteUrl = siteUrl;
        this.platformUrl = platformUrl;
        this.selected = selected;
        this.playerName = playerName;
        this.servers = servers;
        this.platformName = platformName;
        this.titlePrefix = titlePrefix;
        this.brandAccent = brandAccent;
    }

    /**
     * Copies every field except the platform URL and the servers, which are the two values
     * fetchFromSite takes from the site.
     */
    private MenuConfig withServers(String platformUrl, List<Server> servers) {
        return new MenuConfig(this.siteUrl, platformUrl, this.selected, this.playerName, servers, this.platformName, this.titlePrefix, this.brandAccent);
    }

    /** Le menu n'est actif qu'avec un serveur forcé, une plateforme ou un launcher.json. */
    public static boolean enabled() {
        String server = System.getProperty("janus.server");
        // && binds tighter than ||, so either a non-blank janus.server or a janus.platform
        // override enables the menu without any file.
        if (server != null && !server.isBlank() || platformOverride() != null) {
            return true;
        }
        return Files.isRegularFile(dir().resolve("launcher.json"));
    }

    /** Lu une fois, puis gardé en cache. */
    private static MenuConfig cached;

    /**
     * Synchronized so that concurrent first calls load only once; the result is never refreshed,
     * so later property or file changes are seen only through a direct loadLocal call.
     */
    public static synchronized MenuConfig current() {
        if (cached == null) {
            cached = loadLocal();
        }

        return cached;
    }

    /**
     * URL du portail d'authentification, ou null si launcher.json n'en
     * déclare pas.
     */
    public static String authUrl() {
        // Rereads the file on every call instead of using the cache; a missing file, malformed
        // JSON or an object value all give null.
        try {
            Path path = dir().resolve("launcher.json");

            if (!Files.isRegularFile(path)) {
                return null;
            }

            JsonObject data = JsonParser.parseString(Files.readString(path, StandardCharsets.UTF_8)).getAsJsonObject();
            String url = str(data, "authUrl", null);

            return url == null || url.isBlank() ? null : url.trim();
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * L'URL de plateforme passée au lancement ({@code janus.platform}). Elle
     * prime sur le fichier comme sur le site.
     */
    private static String platformOverride() {
        String platform = System.getProperty("janus.platform");

        return platform == null || platform.isBlank() ? null : platform.trim();
    }

    private static Path dir() {
        return FabricLoader.getInstance().getConfigDir().resolve("janus");
    }

    /** Version locale : ne lit que le disque, retombe sur une config vide en cas d'erreur. */
    public static MenuConfig loadLocal() {
        // Serveur forcé au lancement : une seule entrée de développement.
        String server = System.getProperty("janus.server");

        // The file is not read at all here; the raw property becomes the tagline while the address
        // is stored trimmed.
        if (server != null && !server.isBlank()) {
            return new MenuConfig(
                    "",
                    null,
                    "dev",
                    accountName(),
                    List.of(new Server("dev", "Serveur de d\u00e9veloppement", server, 0xFF2DD4BF, server.trim(), "")),
                    DEFAULT_NAME,
                    "",
                    ""
            );
        }

        try {
            Path path = dir().resolve("launcher.json");

            if (Files.isRegularFile(path)) {
                JsonObject data = JsonParser.parseString(
                        Files.readString(path, StandardCharsets.UTF_8)
                ).getAsJsonObject();

                String identity = str(data, "playerName", null);
                String explicit = platformOverride();
                // The launch override wins over the file; a blank file value is turned into null
                // below.
                String platformUrl = explicit != null ? explicit : str(data, "platformUrl", null);

                // playerName from the file takes priority over account.json. A servers key that is
                // not an array, or an object where a string is expected, throws and lands in the
                // catch.
                return new MenuConfig(
                        str(data, "siteUrl", ""),
                        platformUrl == null || platformUrl.isBlank() ? null : platformUrl,
                        str(data, "selected", null),
                        identity != null ? identity : accountName(),
                        servers(data.getAsJsonArray("servers")),
                        str(data, "platformName", DEFAULT_NAME),
                        str(data, "titlePrefix", ""),
                        str(data, "brandAccent", "")
                );
            }
        } catch (Exception exception) {
            JanusMod.LOGGER.warn("Menu Janus : launcher.json illisible ({})", exception.toString());
        }

        // The fallback still honours janus.platform and the account name, with no servers and no
        // selection.
        return new MenuConfig("", platformOverride(), null, accountName(), List.of(), DEFAULT_NAME, "", "");
    }

    /**
     * Source distante : {@code GET {siteUrl}/api/launcher}. Remplace la liste
     * des serveurs ; échoue sans site configuré ou sur une réponse autre que 200.
     */
    public static CompletableFuture<MenuConfig> fetchFromSite(MenuConfig local) {
        // Returns an already-failed future, so callers handle a missing site the same way as a
        // network failure.
        if (local.siteUrl == null || local.siteUrl.isBlank()) {
            return CompletableFuture.failedFuture(new IllegalStateException("pas de site configur\u00e9"));
        }

        // Trailing slashes are stripped first so the joined path never gets a doubled slash,
        // however many the site value ends with.
        String url = local.siteUrl.replaceAll("/+$", "") + "/api/launcher";
        // A new client is built per call; connecting may take 8 s and the whole request 10 s
        // before the future fails.
        HttpClient http = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(8)).build();

        HttpRequest request = HttpRequest.newBuilder(URI.create(url))
                .timeout(Duration.ofSeconds(10))
                .header("User-Agent", "JanusMod/" + JanusMod.version())
                .GET()
                .build();

        return http.sendAsync(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8)).thenApply(response -> {
            // Any status other than 200, including other 2xx codes, completes the future
            // exceptionally.
            if (response.statusCode() != 200) {
                throw new IllegalStateException("HTTP " + response.statusCode());
            }

            JsonObject data = JsonParser.parseString(response.body()).getAsJsonObject();
            String platformUrl = local.platformUrl;

            // The site's platform URL is used only without a launch override and when the key
            // holds a non-null value; otherwise the local one stays.
            if (platformOverride() == null && data.has("platformUrl") && !data.get("platformUrl").isJsonNull()) {
                platformUrl = data.get("platformUrl").getAsString();
            }

            // A response with no servers array yields an empty list, which still replaces the
            // local servers.
            return local.withServers(platformUrl, servers(data.getAsJsonArray("servers")));
        });
    }

    private static List<Server> servers(JsonArray array) {
        List<Server> out = new ArrayList<>();

        // Null input returns an empty list, so callers need no null check.
        if (array == null) {
            return out;
        }

        for (JsonElement element : array) {
            if (!element.isJsonObject()) {
                continue;
            }

            JsonObject server = element.getAsJsonObject();
            // Read before trimming, so the untrimmed value serves as the name default while the
            // stored address is trimmed.
            String address = str(server, "address", "");

            // Un serveur sans adresse n'est pas un serveur : rien à rejoindre.
            if (address.isBlank()) {
                continue;
            }

            // The default colour string parses to the same value parseColor falls back to.
            out.add(new Server(
                    str(server, "slug", ""),
                    str(server, "name", address),
                    str(server, "tagline", ""),
                    parseColor(str(server, "color", "#2dd4bf")),
                    address.trim(),
                    str(server, "url", "")
            ));
        }

        return out;
    }

    /** Le nom du compte enregistré dans account.json, s'il existe. */
    private static String accountName() {
        // Any failure, from an unreadable file to a non-object root, gives null so callers fall
        // back to no name.
        try {
            Path path = dir().resolve("account.json");

            if (!Files.isRegularFile(path)) {
                return null;
            }

            return str(JsonParser.parseString(Files.readString(path, StandardCharsets.UTF_8)).getAsJsonObject(), "name", null);
        } catch (Exception ignored) {
            return null;
        }
    }

    /** {@code #22d3ee} (ou sans {@code #}) vers un ARGB opaque. */
    static int parseColor(String hex) {
        try {
            // Only one leading # is removed; the rest must be exactly six characters, so three- or
            // eight-character forms fall back.
            String h = hex.startsWith("#") ? hex.substring(1) : hex;

            if (h.length() != 6) {
                return 0xFF2DD4BF;
            }

            // Alpha is forced opaque, so #22d3ee gives 0xFF22D3EE; non-hex characters throw
            // NumberFormatException and return the fallback.
            return 0xFF000000 | Integer.parseInt(h, 16);
        } catch (NumberFormatException ignored) {
            return 0xFF2DD4BF;
        }
    }

    private static String str(JsonObject o, String key, String def) {
        JsonElement e = o.get(key);

        // Absent keys and JSON null give def; a number comes back as its string, while an object
        // throws, to be caught by the caller's try or by the future.
        return e == null || e.isJsonNull() ? def : e.getAsString();
    }
}

/*
 * Proves the player's Janus identity using three files in the janus config directory: an Ed25519
 * device key, an account refresh token and the auth service address. prove runs off the calling
 * thread and loads or creates the key and the account. It then trades the refresh token and the
 * raw public key for a certificate over HTTP, and signs the message with the private key. The key
 * pair and the last certificate are cached in static fields for the process lifetime, guarded by
 * synchronized methods. Every failure reaches the caller as an AccountException with a
 * player-readable message.
 */
package fr.lorvezo.mod.client.auth;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.lorvezo.mod.JanusMod;
import fr.lorvezo.mod.client.menu.MenuConfig;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.PosixFilePermissions;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.time.Duration;
import java.util.Arrays;
import java.util.Base64;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.loader.api.FabricLoader;

// Compte Janus : fichiers dans config/janus/ — device.key (clé d'appareil, Ed25519),
// account.json (refreshToken du compte Janus) et auth.properties (adresse du service).

public final class JanusAccount {

    /**
     * Uses a 10-second connect timeout and never follows redirects, so a redirecting service ends
     * up in the non-200 error path.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(10))
            .followRedirects(HttpClient.Redirect.NEVER)
            .build();

    private static KeyPair deviceKey;

    /**
     * The certificate cache is valid only for the refresh token it was issued for. Its expiry is
     * in seconds, as returned by the service.
     */
    private static String cachedCertificate;
    private static long cachedCertificateExpiry;
    private static String cachedCertificateToken;

    private JanusAccount() {}

    public record Proof(String certificate, byte[] signature) {}

    /** Échec de compte, avec un message utilisable tel quel. */
    public static final class AccountException extends RuntimeException {
        public AccountException(final String message) { super(message); }
    }

    private static Path dir() {
        return FabricLoader.getInstance().getConfigDir().resolve("janus");
    }

    /**
     * Prouve l'identité : certificat + signature de {@code message}. Crée le compte
     * invité s'il n'existe pas encore. Exécuté de façon asynchrone.
     */
    public static CompletableFuture<Proof> prove(final byte[] message) {
        // Runs on the default async executor because file I/O and HTTP calls block. The key comes
        // first because the certificate request sends its public half.
        return CompletableFuture.supplyAsync(() -> {
            try {
                final KeyPair key = deviceKey();
                final Account account = loadOrCreateAccount();
                final String certificate = certificate(account, key);

                final Signature sig = Signature.getInstance("Ed25519");
                sig.initSign(key.getPrivate());
                sig.update(message);
                return new Proof(certificate, sig.sign());
            } catch (final AccountException e) {
                throw e;
            } catch (final IOException e) {
                JanusMod.LOGGER.warn("Janus Auth injoignable", e);
                throw new AccountException("Service de comptes injoignable (" + e.getMessage() + ").");
            } catch (final Exception e) {
                JanusMod.LOGGER.error("Compte : échec inattendu", e);
                throw new AccountException("Erreur interne du mod : " + e);
            }
        });
    }

    // ─── Compte invité ───

    private record Account(String authUrl, String refreshToken, String name) {}

    private static synchronized Account loadOrCreateAccount() throws IOException, InterruptedException {
        final Path file = dir().resolve("account.json");
        // An existing account.json is used as is. Its own authUrl wins over the configured one, a
        // missing refreshToken aborts, and a missing name becomes a question mark.
        if (Files.exists(file)) {
            final JsonObject json = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
            final String url = json.has("authUrl") ? json.get("authUrl").getAsString() : authUrl();
            if (!json.has("refreshToken")) {
                throw new AccountException("account.json invalide (pas de refreshToken).");
            }
            return new Account(url, json.get("refreshToken").getAsString(),
                    json.has("name") ? json.get("name").getAsString() : "?");
        }

        final String url = authUrl();
        // With no file yet, a guest account is requested with an empty JSON body, and any non-200
        // reply aborts with the service's error text.
        final HttpResponse<String> res = post(url, "/v1/java/guest", "{}");
        final JsonObject json = parse(res);
        if (res.statusCode() != 200) {
            throw new AccountException(error(json, res));
        }
        // The profile entry is dropped before saving. The stored authUrl comes from the service
        // reply, not from the configuration.
        json.remove("profile");
        Files.createDirectories(dir());
        writeSecret(file, json.toString());
        JanusMod.LOGGER.info("Compte invite Janus cree : {}", json.get("name").getAsString());
        return new Account(json.get("authUrl").getAsString(), json.get("refreshToken").getAsString(),
                json.get("name").getAsString());
    }

    private static synchronized String certificate(final Account account, final KeyPair key)
            throws IOException, InterruptedException {
        final long now = System.currentTimeMillis() / 1000L;
        // Reuse needs the same refresh token and more than 120 seconds left. With expiresAt 1000,
        // a now of 879 reuses the cache, while 880 fetches a new certificate.
        if (cachedCertificate != null
                && account.refreshToken.equals(cachedCertificateToken)
                && cachedCertificateExpiry - 120 > now) {
            return cachedCertificate;
        }
        final JsonObject body = new JsonObject();
        body.addProperty("refreshToken", account.refreshToken);
        // The service receives the 32 raw key bytes, not the X.509 encoding.
        body.addProperty("publicKey", Base64.getEncoder().encodeToString(rawPublicKey(key.getPublic())));
        final HttpResponse<String> res = post(account.authUrl, "/v1/java/certificate", body.toString());
        final JsonObject json = parse(res);
        // 401 is checked before the generic status test to give a specific message about a revoked
        // account file.
        if (res.statusCode() == 401) {
            throw new AccountException("Ton fichier account.json n'est plus valide (révoqué depuis le site ?). "
                    + "Télécharge-en un nouveau sur le site, ou supprime-le pour jouer en invité.");
        }
        if (res.statusCode() != 200) {
            throw new AccountException(error(json, res));
        }
        cachedCertificate = json.get("certificate").getAsString();
        cachedCertificateExpiry = json.get("expiresAt").getAsLong();
        cachedCertificateToken = account.refreshToken;
        return cachedCertificate;
    }

    // ─── Réglages ───

    private static String authUrl() throws IOException {
        final Path file = dir().resolve("auth.properties");
        final Properties props = new Properties();
        if (Files.exists(file)) {
            try (InputStream in = Files.newInputStream(file)) {
                props.load(in);
            }
        }
        // Lookup order is auth-url in auth.properties, then MenuConfig.authUrl(). If both are
        // blank or null, the method throws.
        String url = props.getProperty("auth-url", "").trim();
        if (url.isEmpty()) url = MenuConfig.authUrl();
        if (url == null || url.isBlank()) {
            throw new AccountException("Ce serveur utilise des comptes, mais aucun service de comptes "
                    + "n'est configuré (config/janus/auth.properties : auth-url=…).");
        }
        // The file is written only when missing, recording the address that was chosen. An
        // existing file is never rewritten here.
        if (!Files.exists(file)) {
            Files.createDirectories(dir());
            Files.writeString(file, "# Adresse du service de comptes Janus (Janus Auth)\nauth-url=" + url + "\n");
        }
        // Trailing slashes are stripped so appending a path such as /v1/java/guest never produces
        // a double slash.
        return url.replaceAll("/+$", "");
    }

    // ─── Clé d'appareil ───

    private static synchronized KeyPair deviceKey() throws Exception {
        if (deviceKey != null) return deviceKey;
        final Path file = dir().resolve("device.key");
        if (Files.exists(file)) {
            // device.key holds the Base64 PKCS#8 private key and the Base64 X.509 public key
            // joined by a dot, the same format written below.
            final String[] parts = Files.readString(file).trim().split("\\.");
            final KeyFactory kf = KeyFactory.getInstance("Ed25519");
            final PrivateKey priv = kf.generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(parts[0])));
            final PublicKey pub = kf.generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(parts[1])));
            deviceKey = new KeyPair(pub, priv);
        } else {
            deviceKey = KeyPairGenerator.getInstance("Ed25519").generateKeyPair();
            Files.createDirectories(dir());
            writeSecret(file, Base64.getEncoder().encodeToString(deviceKey.getPrivate().getEncoded())
                    + "." + Base64.getEncoder().encodeToString(deviceKey.getPublic().getEncoded()));
        }
        return deviceKey;
    }

    private static byte[] rawPublicKey(final PublicKey key) {
        final byte[] der = key.getEncoded();
        // An X.509-encoded Ed25519 public key ends with the 32-byte raw key, so the last 32 bytes
        // of the DER are taken.
        return Arrays.copyOfRange(der, der.length - 32, der.length);
    }

    private static void writeSecret(final Path file, final String content) throws IOException {
        // The content goes to a .tmp sibling, limited to owner read and write, then is atomically
        // moved over the target, so readers see either the old file or the whole new one.
        final Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
        Files.writeString(tmp, content, StandardCharsets.UTF_8);
        try {
            Files.setPosixFilePermissions(tmp, PosixFilePermissions.fromString("rw-------"));
        } catch (final UnsupportedOperationException ignored) {}
        Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    private static HttpResponse<String> post(final String base, final String path, final String body)
            throws IOException, InterruptedException {
        // Each request also has a 10-second overall timeout and a JSON content type. send blocks
        // the calling thread until the reply arrives.
        final HttpRequest req = HttpRequest.newBuilder(URI.create(base + path))
                .timeout(Duration.ofSeconds(10))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(body))
                .build();
        return HTTP.send(req, HttpResponse.BodyHandlers.ofString());
    }

    private static JsonObject parse(final HttpResponse<String> res) {
        try {
            return JsonParser.parseString(res.body()).getAsJsonObject();
        } catch (final RuntimeException e) {
            // An empty, non-JSON or non-object body yields an empty object, so error() falls back
            // to the HTTP status message.
            return new JsonObject();
        }
    }

    private static String error(final JsonObject json, final HttpResponse<String> res) {
        return json.has("error") ? json.get("error").getAsString()
                : "Le service de comptes a répondu HTTP " + res.statusCode();
    }
}

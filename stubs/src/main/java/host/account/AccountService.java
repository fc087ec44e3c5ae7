/* Stand-in for the Janus account service: guest accounts and signed certificates over HTTP on loopback (JDK HttpServer). */
package host.account;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AccountService {
    private static final long LIFETIME_S = 3600;
    private final KeyPair key;
    /** refresh token -> account {id, name}. */
    private final Map<String, JsonObject> accounts = new ConcurrentHashMap<>();
    private final Path store;
    private String url;

    /** store: a JSON file keeping the accounts across restarts, or null. */
    public AccountService(Path store) throws Exception {
        this.key = KeyPairGenerator.getInstance("Ed25519").generateKeyPair();
        this.store = store;
        if (store != null && Files.exists(store)) {
            JsonParser.parseString(Files.readString(store)).getAsJsonObject().entrySet()
                    .forEach(e -> accounts.put(e.getKey(), e.getValue().getAsJsonObject()));
        }
    }

    /** java host.account.AccountService [PORT] [ACCOUNTS.json] */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8091;
        new AccountService(args.length > 1 ? Path.of(args[1]) : null).start(port);
    }

    /** Starts on 127.0.0.1 (port 0 = a free one). */
    public HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", this::handle);
        server.start();
        System.out.println("[account] listening on " + url);
        return server;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int status;
        JsonObject out = new JsonObject();
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (!ex.getRequestMethod().equals("POST")) {
                status = 405;
                out.addProperty("error", "Méthode non permise");
            } else if (path.equals("/v1/java/guest")) {
                status = 200;
                guest(out);
            } else if (path.equals("/v1/java/certificate")) {
                status = certificate(JsonParser.parseString(body.isBlank() ? "{}" : body).getAsJsonObject(), out);
            } else {
                status = 404;
                out.addProperty("error", "Route inconnue : " + path);
            }
        } catch (Exception e) {
            status = 400;
            out = new JsonObject();
            out.addProperty("error", "Requête invalide : " + e.getMessage());
        }
        System.out.println("[account] " + ex.getRequestMethod() + " " + path + " -> " + status);
        byte[] bytes = out.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    private void guest(JsonObject out) {
        byte[] token = new byte[24];
        new SecureRandom().nextBytes(token);
        String refresh = Base64.getUrlEncoder().withoutPadding().encodeToString(token);
        String id = UUID.randomUUID().toString();
        String name = "Invite" + (1000 + new SecureRandom().nextInt(9000));
        JsonObject account = new JsonObject();
        account.addProperty("id", id);
        account.addProperty("name", name);
        accounts.put(refresh, account);
        save();
        out.addProperty("refreshToken", refresh);
        out.addProperty("name", name);
        out.addProperty("authUrl", url);
        JsonObject profile = new JsonObject();
        profile.addProperty("id", id);
        profile.addProperty("guest", true);
        out.add("profile", profile);
        System.out.println("[account] guest account " + name + " created");
    }

    private int certificate(JsonObject in, JsonObject out) throws Exception {
        JsonObject account = in.has("refreshToken") ? accounts.get(in.get("refreshToken").getAsString()) : null;
        if (account == null) {
            out.addProperty("error", "Jeton de compte inconnu ou révoqué");
            return 401;
        }
        byte[] raw = in.has("publicKey") ? Base64.getDecoder().decode(in.get("publicKey").getAsString()) : new byte[0];
        if (raw.length != 32) {
            out.addProperty("error", "Clé publique Ed25519 attendue (32 octets en Base64)");
            return 400;
        }
        long expiresAt = System.currentTimeMillis() / 1000L + LIFETIME_S;
        JsonObject cert = new JsonObject();
        cert.addProperty("account", account.get("id").getAsString());
        cert.addProperty("name", account.get("name").getAsString());
        cert.addProperty("publicKey", Base64.getEncoder().encodeToString(raw));
        cert.addProperty("expiresAt", expiresAt);
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String payload = b64.encodeToString(cert.toString().getBytes(StandardCharsets.UTF_8));
        Signature sig = Signature.getInstance("Ed25519");
        sig.initSign(key.getPrivate());
        sig.update(payload.getBytes(StandardCharsets.US_ASCII));
        out.addProperty("certificate", payload + "." + b64.encodeToString(sig.sign()));
        out.addProperty("expiresAt", expiresAt);
        return 200;
    }

    private void save() {
        if (store == null) return;
        JsonObject all = new JsonObject();
        accounts.forEach(all::add);
        try {
            Files.writeString(store, all.toString());
        } catch (IOException e) {
            System.out.println("[account] cannot save " + store + ": " + e);
        }
    }
}

/* Stand-in for the platform site: catalogue, leaderboards, shop, launcher list, images and the billing wallet (written from the mod's calls). */
package host.site;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.HexFormat;

/**
 * Serves a folder: a path names the file under it, or that name plus ".json" (so GET /api/experiences
 * reads api/experiences.json); in JSON files "${site}" becomes this site's origin. POST /api/shop/compte
 * is the wallet: a certificate, a signature and the signed message (domain, a zero byte, JSON with op
 * "get" or "buy"). Billing answers unpaid and refuses every purchase; only a test may subclass it.
 */
public class PlatformSite {

    /** Signed wallet messages start with it. */
    public static final String DOMAIN = "MINECRAFTMAIS-BOUTIQUE-v1";

    private final Path root;

    public PlatformSite(Path root) {
        this.root = root.toAbsolutePath().normalize();
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) throw new IllegalArgumentException("usage: host.site.PlatformSite PORT FOLDER");
        HttpServer server = new PlatformSite(Path.of(args[1])).start(Integer.parseInt(args[0]));
        System.out.println("site: http://127.0.0.1:" + server.getAddress().getPort() + " serving " + args[1]);
    }

    /** Listens on 127.0.0.1 (port 0 picks a free one). */
    public HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server;
    }

    /** The wallet of the account a certificate names. Billing: unpaid, no grade, nothing owned. */
    protected JsonObject wallet(String certificate) {
        JsonObject w = new JsonObject();
        w.addProperty("balance", 0);
        w.add("grades", new JsonObject());
        w.add("owned", new JsonArray());
        return w;
    }

    /** Takes a purchase; billing refuses them all. */
    protected boolean buy(String certificate, String item) {
        return false;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
            if (path.equals("/api/shop/compte")) {
                if (method.equals("POST")) compte(ex);
                else send(ex, 405, error("POST attendu"));
            } else if (method.equals("GET")) {
                file(ex, path);
            } else {
                send(ex, 405, error("GET attendu"));
            }
            System.out.println(method + " " + path + " -> " + ex.getResponseCode());
        } catch (RuntimeException e) {
            send(ex, 500, error(e.toString()));
        } finally {
            ex.close();
        }
    }

    private void file(HttpExchange ex, String path) throws IOException {
        Path f = root.resolve(path.replaceFirst("^/+", "")).normalize();
        if (!Files.isRegularFile(f) && !f.equals(root)) f = f.resolveSibling(f.getFileName() + ".json");
        if (!f.startsWith(root) || !Files.isRegularFile(f)) {
            send(ex, 404, error("introuvable : " + path));
            return;
        }
        String name = f.getFileName().toString().toLowerCase(), u = "; charset=utf-8";
        String type = name.endsWith(".json") ? "application/json" + u : name.endsWith(".png") ? "image/png"
                : name.matches(".*\\.jpe?g") ? "image/jpeg" : name.endsWith(".html") ? "text/html" + u
                : "application/octet-stream";
        byte[] body = Files.readAllBytes(f);
        if (name.endsWith(".json")) {
            String origin = "http://127.0.0.1:" + ex.getLocalAddress().getPort();
            body = new String(body, StandardCharsets.UTF_8).replace("${site}", origin).getBytes(StandardCharsets.UTF_8);
        }
        send(ex, 200, type, body);
    }

    /** Body: {"certificate", "signature", "message"}, the last two in Base64. */
    private void compte(HttpExchange ex) throws IOException {
        String certificate, op, item;
        try {
            JsonObject req = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            certificate = req.get("certificate").getAsString();
            byte[] msg = Base64.getDecoder().decode(req.get("message").getAsString());
            byte[] domain = DOMAIN.getBytes(StandardCharsets.US_ASCII);
            int n = domain.length;
            if (msg.length <= n || !Arrays.equals(msg, 0, n, domain, 0, n) || msg[n] != 0) {
                send(ex, 400, error("message hors domaine " + DOMAIN));
                return;
            }
            // Certificate: Base64url JSON {account, name, publicKey, expiresAt}, a dot, a seal.
            JsonObject cert = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(certificate.split("\\.")[0]), StandardCharsets.UTF_8)).getAsJsonObject();
            Signature v = Signature.getInstance("Ed25519");
            v.initVerify(KeyFactory.getInstance("Ed25519").generatePublic(new X509EncodedKeySpec(HexFormat.of().parseHex(
                    "302a300506032b6570032100" + HexFormat.of().formatHex(Base64.getDecoder().decode(cert.get("publicKey").getAsString()))))));
            v.update(msg);
            if (!v.verify(Base64.getDecoder().decode(req.get("signature").getAsString()))
                    || cert.get("expiresAt").getAsLong() < System.currentTimeMillis() / 1000) {
                send(ex, 401, error("signature ou certificat invalide"));
                return;
            }
            JsonObject data = JsonParser.parseString(new String(msg, n + 1, msg.length - n - 1, StandardCharsets.UTF_8)).getAsJsonObject();
            op = data.get("op").getAsString();
            item = data.has("item") ? data.get("item").getAsString() : null;
            System.out.println("compte " + cert.get("name").getAsString() + ": " + data);
        } catch (RuntimeException | GeneralSecurityException e) {
            send(ex, 400, error("requ\u00eate invalide (" + e.getMessage() + ")"));
            return;
        }
        JsonObject out = new JsonObject();
        if (op.equals("buy") && (item == null || !buy(certificate, item))) {
            out.addProperty("error", "achat refus\u00e9 : paiement non effectu\u00e9");
            out.add("wallet", wallet(certificate));
            send(ex, 402, out);
            return;
        }
        if (!op.equals("get") && !op.equals("buy")) {
            send(ex, 400, error("op inconnue : " + op));
            return;
        }
        out.add("wallet", wallet(certificate));
        send(ex, 200, out);
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return o;
    }

    private static void send(HttpExchange ex, int status, JsonObject json) throws IOException {
        send(ex, status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }
}

/* Stand-in for a Janus game server: plays a JSON script (hello, login queries, play payloads) to each client over host.server.Frames on loopback. */
package host.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import io.netty.buffer.Unpooled;
import net.minecraft.network.FriendlyByteBuf;

public final class GameServer {
    private static final HexFormat HEX = HexFormat.of();
    /** X.509 prefix of an Ed25519 public key; the raw 32 bytes follow. */
    private static final byte[] ED25519_X509 = HEX.parseHex("302a300506032b6570032100");

    private final JsonObject script;
    private final Path base;
    private final byte[] publicKey;
    private int connections;

    public GameServer(JsonObject script, Path base) throws Exception {
        this.script = script;
        this.base = base;
        KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
        rsa.initialize(1024);
        this.publicKey = rsa.generateKeyPair().getPublic().getEncoded();
    }

    /** java host.server.GameServer SCRIPT.json [PORT] */
    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.out.println("usage: GameServer SCRIPT.json [PORT]");
            return;
        }
        Path file = Path.of(args[0]);
        JsonObject script = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        int port = args.length > 1 ? Integer.parseInt(args[1]) : script.has("port") ? script.get("port").getAsInt() : 25565;
        // The socket is bound to the loopback address only, while a Minecraft server with no
        // server-ip set listens on every interface.
        new GameServer(script, file.toAbsolutePath().getParent()).serve(new ServerSocket(port, 8, InetAddress.getLoopbackAddress()));
    }

    /** Accepts clients one after the other until the socket is closed. */
    public void serve(ServerSocket server) throws IOException {
        log("listening on 127.0.0.1:" + server.getLocalPort());
        while (!server.isClosed()) {
            Socket s;
            try {
                s = server.accept();
            } catch (IOException e) {
                break;
            }
            // Each session runs to its end on this thread before the next accept, so clients are
            // served one at a time, unlike a Minecraft server, which serves connected players
            // concurrently.
            try (Socket socket = s) {
                session(socket);
            } catch (Exception e) {
                log("session ended: " + e);
            }
        }
    }

    /** Where the printed lines go (tests may collect them). */
    public java.util.function.Consumer<String> sink = line -> {
        System.out.println(line);
        System.out.flush();
    };

    private void log(String line) {
        for (String l : line.split("\n")) sink.accept(l.startsWith("[server]") ? l : "[server] " + l);
    }

    private JsonObject scriptFor(int index) {
        if (!script.has("connections")) return script;
        JsonArray list = script.getAsJsonArray("connections");
        return list.get(Math.min(index, list.size() - 1)).getAsJsonObject();
    }

    private void session(Socket socket) throws Exception {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        Frames.Frame first = Frames.read(in);
        if (first == null) return;
        if (first.type() == Frames.STATUS_REQUEST) {
            log("status request");
            Frames.write(out, Frames.STATUS_RESPONSE, buf().writeUtf(str(script, "motd", "Janus stand-in")).toByteArray());
            return;
        }
        JsonObject sc = scriptFor(connections++);
        log("login from " + first.body().readUtf() + " (connection " + connections + ")");
        Map<String, BlockingQueue<byte[]>> received = new ConcurrentHashMap<>();
        BlockingQueue<Frames.Frame> replies = new LinkedBlockingQueue<>();
        JsonObject expect = sc.has("expect") ? sc.getAsJsonObject("expect") : new JsonObject();
        Thread reader = new Thread(() -> {
            try {
                Frames.Frame f;
                while ((f = Frames.read(in)) != null) {
                    switch (f.type()) {
                        case Frames.LOGIN_REPLY -> replies.add(f);
                        case Frames.COMMAND -> log("command /" + f.body().readUtf());
                        case Frames.CONTAINER_CLOSE -> {
                            log("container " + f.body().readVarInt() + " closed");
                            received.computeIfAbsent("container_close", k -> new LinkedBlockingQueue<>()).add(new byte[0]);
                        }
                        case Frames.PLAY -> {
                            String channel = f.body().readUtf();
                            byte[] bytes = f.body().toByteArray();
                            log("payload " + channel + " (" + bytes.length + " bytes)" + describe(expect.get(channel), bytes));
                            received.computeIfAbsent(channel, k -> new LinkedBlockingQueue<>()).add(bytes);
                        }
                        default -> log("frame " + f.type() + " " + HEX.formatHex(f.body().toByteArray()));
                    }
                }
                log("client closed the connection");
            } catch (IOException e) {
                log("connection closed: " + e.getMessage());
            }
            replies.add(new Frames.Frame(-1, null));
        }, "server reader");
        reader.setDaemon(true);
        reader.start();

        boolean hello = !sc.has("hello") || sc.get("hello").getAsBoolean();
        if (hello) {
            byte[] challenge = new byte[4];
            new SecureRandom().nextBytes(challenge);
            FriendlyByteBuf b = buf().writeUtf(str(sc, "serverId", "")).writeVarInt(publicKey.length).writeBytes(publicKey)
                    .writeVarInt(challenge.length).writeBytes(challenge);
            Frames.write(out, Frames.HELLO, b.toByteArray());
            log("hello sent (public key " + publicKey.length + " bytes)");
        } else {
            log("no hello (no key)");
        }
        int id = 0;
        for (JsonElement e : array(sc, "login")) {
            JsonObject q = e.getAsJsonObject();
            String channel = q.get("channel").getAsString();
            byte[] body = fields(array(q, "fields"));
            Frames.write(out, Frames.LOGIN_QUERY, buf().writeVarInt(id).writeUtf(channel).writeBytes(body).toByteArray());
            log("query " + id + " " + channel + " " + HEX.formatHex(body));
            Frames.Frame r = replies.poll(60, TimeUnit.SECONDS);
            if (r == null || r.type() < 0) {
                log("no reply to query " + id);
                return;
            }
            FriendlyByteBuf rb = r.body();
            int rid = rb.readVarInt();
            if (!rb.readBoolean()) {
                log("reply " + rid + " " + channel + ": not understood");
            } else {
                byte[] bytes = rb.toByteArray();
                String typed = q.has("expect") && q.get("expect").isJsonPrimitive() && q.get("expect").getAsString().equals("auth")
                        ? auth(body, bytes, hello) : describe(q.get("expect"), bytes);
                log("reply " + rid + " " + channel + " (" + bytes.length + " bytes)" + typed);
            }
            id++;
        }
        Frames.write(out, Frames.LOGIN_SUCCESS, new byte[0]);
        log("login success, client joins");
        for (JsonElement e : array(sc, "play")) {
            JsonObject p = e.getAsJsonObject();
            if (p.has("wait")) {
                String channel = p.get("wait").getAsString();
                byte[] got = received.computeIfAbsent(channel, k -> new LinkedBlockingQueue<>())
                        .poll(p.has("timeout") ? p.get("timeout").getAsLong() : 60, TimeUnit.SECONDS);
                log(got == null ? "gave up waiting for " + channel : "got " + channel);
            } else if (p.has("ticks")) {
                Thread.sleep(p.get("ticks").getAsLong() * 50L);
            } else if (p.has("channel")) {
                byte[] body = fields(array(p, "fields"));
                Frames.write(out, Frames.PLAY_S, buf().writeUtf(p.get("channel").getAsString()).writeBytes(body).toByteArray());
                log("sent " + p.get("channel").getAsString() + " (" + body.length + " bytes)");
            } else if (p.has("open")) {
                // A container menu opened the way a game server does: id, menu type, title, then its items.
                String type = p.get("open").getAsString();
                FriendlyByteBuf b = buf().writeVarInt(p.has("id") ? p.get("id").getAsInt() : 1)
                        .writeUtf(type.contains(":") ? type : "minecraft:" + type).writeUtf(str(p, "title", ""));
                JsonObject items = p.has("items") ? p.getAsJsonObject("items") : new JsonObject();
                b.writeVarInt(items.size());
                for (Map.Entry<String, JsonElement> item : items.entrySet()) {
                    String[] v = item.getValue().getAsString().split(" ");
                    b.writeVarInt(Integer.parseInt(item.getKey())).writeUtf(v[0]).writeVarInt(v.length > 1 ? Integer.parseInt(v[1]) : 1);
                }
                Frames.write(out, Frames.OPEN_SCREEN, b.toByteArray());
                log("opened " + type + " \"" + str(p, "title", "") + "\" with " + items.size() + " item(s)");
            } else if (p.has("addPlayer")) {
                String name = p.get("addPlayer").getAsString();
                UUID uuid = p.has("uuid") ? UUID.fromString(p.get("uuid").getAsString())
                        : UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
                Frames.write(out, Frames.ADD_PLAYER, buf().writeUUID(uuid).writeUtf(name).toByteArray());
                log("added player " + name + " " + uuid);
            } else if (p.has("loading")) {
                boolean on = p.get("loading").getAsBoolean();
                Frames.write(out, Frames.LOADING, buf().writeBoolean(on).toByteArray());
                log(on ? "level loading" : "level ready");
            } else if (p.has("game")) {
                Frames.write(out, Frames.GAME, buf().writeUtf(p.get("game").getAsString()).toByteArray());
                log("sent game " + p.get("game").getAsString());
            } else if (p.has("disconnect")) {
                Frames.write(out, Frames.DISCONNECT, buf().writeUtf(p.get("disconnect").getAsString()).toByteArray());
                log("disconnect: " + p.get("disconnect").getAsString());
                return;
            } else if (p.has("close")) {
                log("closing the connection");
                return;
            }
        }
        log("script done, connection kept until the client leaves");
        reader.join();
    }

    private static FriendlyByteBuf buf() { return new FriendlyByteBuf(Unpooled.buffer()); }

    private static String str(JsonObject o, String key, String def) { return o.has(key) ? o.get(key).getAsString() : def; }

    private static JsonArray array(JsonObject o, String key) { return o.has(key) ? o.getAsJsonArray(key) : new JsonArray(); }

    /** Typed fields, one {"type": value} object each. */
    private byte[] fields(JsonArray fields) throws IOException {
        FriendlyByteBuf b = buf();
        for (JsonElement e : fields) {
            Map.Entry<String, JsonElement> f = e.getAsJsonObject().entrySet().iterator().next();
            JsonElement v = f.getValue();
            switch (f.getKey()) {
                case "varint" -> b.writeVarInt(v.getAsInt());
                case "utf" -> b.writeUtf(v.getAsString(), Integer.MAX_VALUE / 4);
                case "u8" -> b.writeByte(v.getAsInt());
                case "bool" -> b.writeBoolean(v.getAsBoolean());
                case "int" -> b.writeInt(v.getAsInt());
                case "long" -> b.writeLong(v.getAsLong());
                case "float" -> b.writeFloat(v.getAsFloat());
                case "uuid" -> b.writeUUID(UUID.fromString(v.getAsString()));
                case "bytes" -> b.writeBytes(HEX.parseHex(v.getAsString().replace(" ", "")));
                case "random" -> {
                    byte[] r = new byte[v.getAsInt()];
                    new SecureRandom().nextBytes(r);
                    b.writeBytes(r);
                }
                case "file" -> b.writeBytes(Files.readAllBytes(base.resolve(v.getAsString())));
                case "deflatefile" -> {
                    // Raw size, compressed size, then the file's bytes deflated (janus:ui kind 6).
                    byte[] data = Files.readAllBytes(base.resolve(v.getAsString()));
                    java.util.zip.Deflater deflater = new java.util.zip.Deflater();
                    deflater.setInput(data);
                    deflater.finish();
                    java.io.ByteArrayOutputStream z = new java.io.ByteArrayOutputStream();
                    byte[] chunk = new byte[4096];
                    while (!deflater.finished()) z.write(chunk, 0, deflater.deflate(chunk));
                    deflater.end();
                    b.writeVarInt(data.length).writeVarInt(z.size()).writeBytes(z.toByteArray());
                }
                case "lenfile" -> {
                    byte[] data = Files.readAllBytes(base.resolve(v.getAsString()));
                    b.writeVarInt(data.length).writeBytes(data);
                }
                default -> throw new IllegalArgumentException("unknown field type " + f.getKey());
            }
        }
        return b.toByteArray();
    }

    /** Reads bytes as the expected fields ("type label" strings); an object picks a list by the first u8. */
    static String describe(JsonElement expect, byte[] bytes) {
        if (expect == null) return bytes.length == 0 ? "" : ": " + HEX.formatHex(bytes);
        FriendlyByteBuf b = FriendlyByteBuf.of(bytes);
        StringBuilder sb = new StringBuilder(":");
        try {
            List<JsonElement> list;
            if (expect.isJsonObject()) {
                int kind = b.readUnsignedByte();
                sb.append(" kind=").append(kind);
                JsonElement l = expect.getAsJsonObject().get(String.valueOf(kind));
                list = l == null ? List.of() : l.getAsJsonArray().asList();
            } else {
                list = expect.getAsJsonArray().asList();
            }
            for (JsonElement e : list) {
                String[] f = e.getAsString().split(" ", 2);
                String label = f.length > 1 ? f[1] : f[0];
                Object value = switch (f[0]) {
                    case "varint" -> b.readVarInt();
                    case "utf" -> "\"" + b.readUtf(1 << 20) + "\"";
                    case "u8" -> b.readUnsignedByte();
                    case "bool" -> b.readBoolean();
                    case "int" -> b.readInt();
                    case "long" -> b.readLong();
                    case "float" -> b.readFloat();
                    case "uuid" -> b.readUUID();
                    case "optutf" -> b.readBoolean() ? "\"" + b.readUtf(1 << 20) + "\"" : "-";
                    case "optu8" -> b.readBoolean() ? b.readUnsignedByte() : "-";
                    case "lenbytes" -> {
                        byte[] d = new byte[b.readVarInt()];
                        b.readBytes(d);
                        yield d.length + " bytes " + HEX.formatHex(d);
                    }
                    default -> {
                        if (!f[0].startsWith("bytes:")) throw new IllegalArgumentException("unknown type " + f[0]);
                        byte[] d = new byte[Integer.parseInt(f[0].substring(6))];
                        b.readBytes(d);
                        yield HEX.formatHex(d);
                    }
                };
                sb.append(' ').append(label).append('=').append(value);
            }
        } catch (RuntimeException e) {
            sb.append(" [unreadable: ").append(e.getMessage()).append(']');
        }
        if (b.readableBytes() > 0) sb.append(" rest=").append(HEX.formatHex(b.toByteArray()));
        return sb.length() == 1 ? "" : sb.toString();
    }

    /** The janus:auth reply: status 0 with certificate and signature (checked), or status 1 and a message. */
    private String auth(byte[] query, byte[] reply, boolean hello) {
        FriendlyByteBuf b = FriendlyByteBuf.of(reply);
        int status = b.readVarInt();
        if (status != 0) return ": status=" + status + " message=\"" + b.readUtf(4096) + "\"";
        String certificate = b.readUtf(4096);
        byte[] signature = new byte[b.readVarInt()];
        b.readBytes(signature);
        StringBuilder sb = new StringBuilder(": status=0 certificate=" + certificate + " signature=" + signature.length + " bytes");
        try {
            JsonObject cert = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(certificate.split("\\.")[0]),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            sb.append("\ncertificate account=").append(cert.get("account").getAsString())
              .append(" name=").append(cert.get("name").getAsString())
              .append(" expiresAt=").append(cert.get("expiresAt").getAsLong());
            byte[] raw = Base64.getDecoder().decode(cert.get("publicKey").getAsString());
            byte[] x509 = Arrays.copyOf(ED25519_X509, ED25519_X509.length + raw.length);
            System.arraycopy(raw, 0, x509, ED25519_X509.length, raw.length);
            FriendlyByteBuf q = FriendlyByteBuf.of(query);
            q.readVarInt();
            byte[] nonce = new byte[32];
            q.readBytes(nonce);
            byte[] message = signedMessage(nonce, hello ? publicKey : new byte[0]);
            Signature v = Signature.getInstance("Ed25519");
            v.initVerify(KeyFactory.getInstance("Ed25519").generatePublic(new X509EncodedKeySpec(x509)));
            v.update(message);
            sb.append("\nauth signature ").append(v.verify(signature) ? "VALID" : "INVALID");
        } catch (Exception e) {
            sb.append("\nauth signature INVALID (").append(e).append(')');
        }
        return sb.toString();
    }

    /** What the mod signs: the label, a zero byte, the nonce and the SHA-256 of the server's public key. */
    static byte[] signedMessage(byte[] nonce, byte[] serverKey) throws Exception {
        byte[] label = "JANUS-AUTH-JAVA-v1".getBytes(StandardCharsets.US_ASCII);
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(serverKey);
        byte[] m = new byte[label.length + 1 + nonce.length + hash.length];
        System.arraycopy(label, 0, m, 0, label.length);
        System.arraycopy(nonce, 0, m, label.length + 1, nonce.length);
        System.arraycopy(hash, 0, m, label.length + 1 + nonce.length, hash.length);
        return m;
    }
}

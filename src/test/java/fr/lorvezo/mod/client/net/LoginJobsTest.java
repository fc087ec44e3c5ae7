/*
 * A scripted fake server and a real client process run together to check how the mod answers
 * during login. The helpers build the JSON steps of a script: handshake sends a protocol number
 * and a server version and lists the fields the client must answer, while auth sends a challenge
 * version with 32 random bytes. The assertions read both the server's and the client's logs,
 * counting occurrences, so one client can be checked across several connections.
 */
package fr.lorvezo.mod.client.net;

import static fr.lorvezo.mod.client.net.Stands.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import fr.lorvezo.mod.Harness;
import host.account.AccountService;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 5 and 6: the login handshake and the account proof, client and servers started as the README does. */
class LoginJobsTest {
    @TempDir Path dir;

    /**
     * The expect list gives, in order, the seven fields the server decodes from the reply; the
     * assertions later read them back as key=value text.
     */
    private static String handshake(int protocol) {
        return "{\"channel\":\"janus:handshake\",\"fields\":[{\"varint\":" + protocol + "},{\"utf\":\"janus-server 2\"}],"
                + "\"expect\":[\"varint protocol\",\"utf version\",\"varint itemBase\",\"varint items\","
                + "\"varint stateBase\",\"varint blockItemBase\",\"varint control\"]}";
    }

    private static String auth(int version) {
        return "{\"channel\":\"janus:auth\",\"fields\":[{\"varint\":" + version + "},{\"random\":32}],\"expect\":\"auth\"}";
    }

    /**
     * Joins the log into one text so the pattern can span lines, then returns the first capture as
     * an int; it fails, naming the pattern, when nothing matches.
     */
    private static int number(List<String> log, String regex) {
        Matcher m = Pattern.compile(regex).matcher(String.join("\n", log));
        assertTrue(m.find(), regex);
        return Integer.parseInt(m.group(1));
    }

    @Test
    void handshakeAnswersWithTheModsIdsAndAnotherProtocolOnlyWarns() throws Exception {
        String version;
        // The expected version is read from the packaged mod metadata, so the assertion holds
        // whatever version is built.
        try (var r = new InputStreamReader(getClass().getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            version = JsonParser.parseReader(r).getAsJsonObject().get("version").getAsString();
        }
        // Two connections in turn: the first speaks protocol 32, the second 31.
        String script = "{\"connections\":[{\"login\":[" + handshake(32) + "]},{\"login\":[" + handshake(31) + "]}]}";
        try (var server = new Stands.Server(script); var client = new Stands.Client(dir)) {
            client.connect(server);
            await(client.lines, "[net] joined", 1);
            client.send("disconnect").connect(server);
            // The count 2 waits for the second join, the one after the disconnect.
            await(client.lines, "[net] joined", 2);

            // The ids the reply must carry are the ones the pools logged at start-up.
            int itemBase = number(client.lines, "Pool d'items Janus : 1024 items, ids reseau (\\d+)\\.\\.");
            // The state base and the block item base come from the same start-up line, matched by
            // two patterns.
            int stateBase = number(client.lines, "Pool de blocs Janus : 2048 blocs, states reseau (\\d+)\\.\\.");
            int blockItemBase = number(client.lines, "states reseau \\d+\\.\\.\\d+, items (\\d+)\\.\\.");
            String expected = ": protocol=32 version=\"" + version + "\" itemBase=" + itemBase + " items=1024 stateBase="
                    + stateBase + " blockItemBase=" + blockItemBase + " control=2048";
            assertTrue(await(server.lines, "reply 0 janus:handshake", 1).endsWith(expected));
            // Protocol 31: the same reply goes back, the client only warns.
            assertTrue(await(server.lines, "reply 0 janus:handshake", 2).endsWith(expected));
            await(client.lines, "au protocole 31 alors que ce mod parle le protocole 32", 1);
            assertNotNull(Stands.find(client.lines, l -> l.contains("Serveur Janus janus-server 2 (protocole 32)")));
        }
    }

    @Test
    void accountProofIsValidAndItsFilesAreReusedOnTheNextRun() throws Exception {
        // The account service runs on a free port, and auth.properties points the client at it.
        HttpServer accounts = new AccountService(null).start(0);
        Harness.config(dir, "auth.properties", "auth-url=http://127.0.0.1:" + accounts.getAddress().getPort() + "\n");
        String script = "{\"login\":[" + handshake(32) + "," + auth(1) + "]}";
        // One certificate line per run is kept so the two runs can be compared once both are done.
        String[] certified = new String[2];
        String key = null, account = null;
        try {
            for (int run = 0; run < 2; run++) {
                try (var server = new Stands.Server(script); var client = new Stands.Client(dir)) {
                    client.connect(server);
                    await(client.lines, "[net] joined", 1);
                    assertTrue(await(server.lines, "reply 1 janus:auth", 1).contains(": status=0 certificate="));
                    await(server.lines, "auth signature VALID", 1);
                    // The expiry is cut off because it may differ between runs; the rest of the
                    // line must match.
                    certified[run] = await(server.lines, "certificate account=", 1).replaceAll(" expiresAt=.*", "");
                }
                Path deviceKey = dir.resolve("config/janus/device.key"), accountJson = dir.resolve("config/janus/account.json");
                // The first run must have created both files in the shared directory.
                assertTrue(Files.isRegularFile(deviceKey) && Files.isRegularFile(accountJson));
                if (run == 0) {
                    key = Files.readString(deviceKey);
                    account = Files.readString(accountJson);
                } else {
                    // On the second run, with the same directory, the files must come back
                    // unchanged instead of being made again.
                    assertEquals(key, Files.readString(deviceKey));
                    assertEquals(account, Files.readString(accountJson));
                }
            }
        } finally {
            accounts.stop(0);
        }
        // The same guest account was certified on both runs.
        assertEquals(certified[0], certified[1]);
    }

    @Test
    void refusedProofsAnswerStatusOneWithTheModsMessage() throws Exception {
        HttpServer accounts = new AccountService(null).start(0);
        // The auth URL points at a closed port, so a connection that has to reach it finds no
        // account service.
        Harness.config(dir, "auth.properties", "auth-url=http://127.0.0.1:" + Stands.deadPort() + "\n");
        // Three scripted connections: an unknown challenge version 2, a session with hello set to
        // false, and a plain version 1 challenge.
        String script = "{\"connections\":[{\"login\":[" + auth(2) + "]},{\"hello\":false,\"login\":[" + auth(1) + "]},"
                + "{\"login\":[" + auth(1) + "]}]}";
        try (var server = new Stands.Server(script); var client = new Stands.Client(dir)) {
            for (int n = 1; n <= 4; n++) {
                // Written only before the fourth join, so that join reaches the live service with
                // a token the service does not know.
                if (n == 4) {
                    // A revoked account: its refresh token is unknown to the service.
                    Harness.config(dir, "account.json", "{\"authUrl\":\"http://127.0.0.1:" + accounts.getAddress().getPort()
                            + "\",\"refreshToken\":\"revoked\",\"name\":\"Ancien\"}");
                }
                client.connect(server);
                await(client.lines, "[net] joined", n);
                client.send("disconnect");
            }
            String[] expected = {
                "status=1 message=\"Version du défi de compte inconnue (2) : mets le mod à jour.\"",
                "status=1 message=\"Le serveur n'a pas chiffré la connexion : identité non transmise.\"",
                "status=1 message=\"Service de comptes injoignable (",
                "status=1 message=\"Ton fichier account.json n'est plus valide (révoqué depuis le site ?)"};
            for (int n = 1; n <= 4; n++) {
                // In each script the auth challenge is the only login step, hence index 0, so the
                // nth occurrence is the nth connection's answer.
                String reply = await(server.lines, "reply 0 janus:auth", n);
                assertTrue(reply.contains(expected[n - 1]), reply);
            }
        } finally {
            accounts.stop(0);
        }
    }
}

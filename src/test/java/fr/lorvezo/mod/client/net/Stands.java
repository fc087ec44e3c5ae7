package fr.lorvezo.mod.client.net;

import static org.junit.jupiter.api.Assertions.fail;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import host.server.GameServer;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** The child-process harness: the client started as the README does (a child JVM on the launcher), the script server in-process. */
final class Stands {
    /** How long a test waits for anything the game or a server prints. */
    static final long WAIT = 60_000;
    /** A script's login: the handshake of a Janus server on protocol 32. */
    static final String LOGIN = "\"login\":[{\"channel\":\"janus:handshake\",\"fields\":[{\"varint\":32},{\"utf\":\"s\"}]}]";

    private Stands() {}

    /** Waits until the lines hold `count` lines containing `text`; returns the last of them. */
    static String await(List<String> lines, String text, int count) throws InterruptedException {
        long end = System.currentTimeMillis() + WAIT;
        while (System.currentTimeMillis() < end) {
            List<String> hits;
            synchronized (lines) {
                hits = lines.stream().filter(l -> l.contains(text)).toList();
            }
            if (hits.size() >= count) return hits.get(count - 1);
            Thread.sleep(50);
        }
        synchronized (lines) {
            fail("no " + count + "x \"" + text + "\" in:\n" + String.join("\n", lines));
        }
        return null;
    }

    /** A loopback port nobody listens on. */
    static int deadPort() throws Exception {
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) { return s.getLocalPort(); }
    }

    static boolean has(List<String> frame, String text) {
        return frame.stream().anyMatch(l -> l.contains(text));
    }

    static String find(List<String> lines, Predicate<String> p) {
        synchronized (lines) {
            return lines.stream().filter(p).findFirst().orElse(null);
        }
    }

    /** host.server.GameServer on a free loopback port, its printed lines collected. */
    static final class Server implements AutoCloseable {
        final List<String> lines = new ArrayList<>();
        final ServerSocket socket;

        Server(String script) throws Exception {
            this(script, Path.of("."));
        }

        /** A script file, its "file" and "lenfile" fields read beside it. */
        Server(Path file) throws Exception {
            this(java.nio.file.Files.readString(file), file.toAbsolutePath().getParent());
        }

        /** A script, its "file" and "lenfile" fields read from base. */
        Server(String script, Path base) throws Exception {
            JsonObject json = JsonParser.parseString(script).getAsJsonObject();
            GameServer server = new GameServer(json, base);
            server.sink = l -> { synchronized (lines) { lines.add(l); } };
            socket = new ServerSocket(0, 8, InetAddress.getLoopbackAddress());
            Thread t = new Thread(() -> {
                try { server.serve(socket); } catch (Exception ignored) { }
            }, "test game server");
            t.setDaemon(true);
            t.start();
        }

        String address() { return "127.0.0.1:" + socket.getLocalPort(); }

        @Override public void close() throws Exception { socket.close(); }
    }

    /** The game started like the README's command: a new JVM on host.launch.Launcher, console on stdin. */
    static final class Client implements AutoCloseable {
        final List<String> lines = new ArrayList<>();
        private final Process process;
        private final Writer in;

        /** options: extra JVM options, e.g. -Djanus.autoplay=slug. */
        Client(Path gameDir, String... options) throws Exception {
            List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                    "-Dhost.gameDir=" + gameDir));
            command.addAll(List.of(options));
            command.addAll(List.of("-cp", System.getProperty("java.class.path"), "host.launch.Launcher"));
            process = new ProcessBuilder(command).redirectErrorStream(true).start();
            in = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
            Thread t = new Thread(() -> {
                try (BufferedReader r = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                    String l;
                    while ((l = r.readLine()) != null) synchronized (lines) { lines.add(l); }
                } catch (Exception ignored) { }
            }, "test client output");
            t.setDaemon(true);
            t.start();
            await(lines, "[game] ready", 1);
        }

        /** The lines one console command printed; the `tick <ticks>` sent after it marks their end (and runs that many ticks). */
        List<String> output(String command, int ticks) throws Exception {
            String mark = "tick " + ticks;
            int from;
            synchronized (lines) { from = lines.size(); }
            send(command).send(mark);
            long end = System.currentTimeMillis() + WAIT;
            while (System.currentTimeMillis() < end) {
                synchronized (lines) {
                    List<String> seen = lines.subList(from, lines.size());
                    int stop = seen.indexOf("> " + mark);
                    if (stop >= 0 && seen.stream().skip(stop).anyMatch(l -> l.startsWith("ticked " + ticks + " ->"))) {
                        return List.copyOf(seen.subList(seen.indexOf("> " + command) + 1, stop));
                    }
                }
                Thread.sleep(50);
            }
            synchronized (lines) {
                return fail("no end of \"" + command + "\" in:\n" + String.join("\n", lines));
            }
        }

        /** `screen` again (with a `tick <ticks>` after each) until a frame holds the text: payloads and fetches land a little later. */
        List<String> frameWith(String text, int ticks) throws Exception {
            long end = System.currentTimeMillis() + WAIT;
            List<String> f;
            do {
                f = output("screen", ticks);
                if (has(f, text)) return f;
            } while (System.currentTimeMillis() < end);
            return fail("no \"" + text + "\" in:\n" + String.join("\n", f));
        }

        Client connect(Server server) throws Exception {
            return send("connect " + server.address());
        }

        Client send(String command) throws Exception {
            in.write(command + "\n");
            in.flush();
            return this;
        }

        @Override
        public void close() throws Exception {
            try {
                try { send("quit"); } catch (java.io.IOException stopped) { } // a game that stopped itself (captures)
                process.waitFor(20, java.util.concurrent.TimeUnit.SECONDS);
            } finally {
                process.destroyForcibly();
            }
        }
    }
}

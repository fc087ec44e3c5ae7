/* The host's launcher: reads fabric.mod.json, starts sponge-mixin, loads the game and mods through the transforming loader, calls the entrypoints, runs the client console. */
package host.launch;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipFile;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

public final class Launcher {
    private static GameClassLoader current;

    private Launcher() {}

    /**
     * Starts the game the way Fabric would: system properties host.gameDir (default "run"), host.side
     * (client, the default, or server), host.gamePath (optional: the game class path, else every
     * directory of the class path and every jar holding fabric.mod.json or net/minecraft).
     */
    public static void main(String[] args) throws Exception {
        String side = System.getProperty("host.side", "client");
        ClassLoader game = boot(defaultGamePath(), List.of());
        runEntrypoints(game, side);
        if (!"server".equals(side)) {
            Class<?> console;
            try {
                console = Class.forName("host.game.Console", true, game);
            } catch (ClassNotFoundException e) {
                log("no host.game.Console on the class path: nothing more to run");
                return;
            }
            console.getMethod("run", String[].class).invoke(null, (Object) args);
        }
    }

    /** The game class path when none is given: host.gamePath, else the class path's game and mod entries. */
    public static List<Path> defaultGamePath() {
        String given = System.getProperty("host.gamePath");
        List<Path> out = new ArrayList<>();
        for (String e : (given != null ? given : System.getProperty("java.class.path")).split(File.pathSeparator)) {
            if (e.isBlank()) continue;
            Path p = Path.of(e).toAbsolutePath();
            if (given != null || Files.isDirectory(p) || isGameJar(p)) out.add(p);
        }
        return out;
    }

    private static boolean isGameJar(Path jar) {
        if (!Files.isRegularFile(jar)) return false;
        try (ZipFile z = new ZipFile(jar.toFile())) {
            return z.getEntry("fabric.mod.json") != null || z.getEntry("net/minecraft/") != null
                    || z.stream().anyMatch(en -> en.getName().startsWith("net/minecraft/"));
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Boots Mixin (once per JVM) with the mixin configs that the fabric.mod.json files list plus
     * extraConfigs, and returns the game class loader over gamePath. Nothing is run yet: call
     * {@link #runEntrypoints}. For tests: {@code Launcher.boot(Launcher.defaultGamePath(), List.of())}.
     */
    public static synchronized ClassLoader boot(List<Path> gamePath, List<String> extraConfigs) throws IOException {
        if (current != null) throw new IllegalStateException("The game is already booted in this JVM");
        URL[] urls = new URL[gamePath.size()];
        for (int i = 0; i < urls.length; i++) {
            try {
                urls[i] = gamePath.get(i).toUri().toURL();
            } catch (MalformedURLException e) {
                throw new IllegalArgumentException(e);
            }
        }
        GameClassLoader loader = new GameClassLoader(urls, Launcher.class.getClassLoader());
        HostMixinService.setLoader(loader);
        current = loader;

        List<String> configs = new ArrayList<>();
        for (JsonObject mod : mods(loader)) {
            log("mod " + mod.get("id").getAsString() + " " + (mod.has("version") ? mod.get("version").getAsString() : "?"));
            for (String cfg : strings(mod.get("mixins"))) configs.add(cfg);
        }
        configs.addAll(extraConfigs);

        MixinBootstrap.init();
        // The configs' "client" mixins apply only on the client side (host.side, client by default).
        MixinEnvironment.getDefaultEnvironment().setSide("server".equals(System.getProperty("host.side"))
                ? MixinEnvironment.Side.SERVER : MixinEnvironment.Side.CLIENT);
        for (String cfg : configs) {
            if (loader.getResource(cfg) == null) {
                log("mixin config " + cfg + " not found: skipped");
                continue;
            }
            if (!hasMixinClasses(loader, cfg)) {
                log("mixin config " + cfg + ": none of its mixin classes is on the game class path: skipped");
                continue;
            }
            Mixins.addConfiguration(cfg);
        }
        try {
            Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            gotoPhase.setAccessible(true);
            gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
            gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot move the mixin environment to DEFAULT", e);
        }
        if (!HostMixinService.hasTransformer()) throw new IllegalStateException("Mixin offered no transformer");
        Thread.currentThread().setContextClassLoader(loader);
        return loader;
    }

    /** False when a config lists mixins and none of their classes is there (e.g. a part left out of the build). */
    private static boolean hasMixinClasses(GameClassLoader loader, String cfg) throws IOException {
        JsonObject json;
        try (Reader r = new InputStreamReader(loader.getResource(cfg).openStream(), StandardCharsets.UTF_8)) {
            json = JsonParser.parseReader(r).getAsJsonObject();
        }
        String pkg = json.has("package") ? json.get("package").getAsString().replace('.', '/') + "/" : "";
        List<String> names = new ArrayList<>();
        for (String list : new String[]{"mixins", "client", "server"}) names.addAll(strings(json.get(list)));
        for (String name : names) {
            if (loader.findResource(pkg + name.replace('.', '/') + ".class") != null) return true;
        }
        return names.isEmpty();
    }

    /** Creates and calls the "main" entrypoints, then (side client) the "client" ones; an absent class is logged and skipped. */
    public static void runEntrypoints(ClassLoader game, String side) throws Exception {
        List<JsonObject> mods = mods(game);
        call(game, mods, "main", "onInitialize");
        if (!"server".equals(side)) call(game, mods, "client", "onInitializeClient");
    }

    /** Creates the named class through the game class loader and calls it (a test probe: Callable of JDK types). */
    public static Object call(ClassLoader game, String callableClass) throws Exception {
        Object probe = Class.forName(callableClass, true, game).getDeclaredConstructor().newInstance();
        return ((Callable<?>) probe).call();
    }

    private static void call(ClassLoader game, List<JsonObject> mods, String kind, String method) throws Exception {
        for (JsonObject mod : mods) {
            if (!mod.has("entrypoints") || !mod.getAsJsonObject("entrypoints").has(kind)) continue;
            for (String name : strings(mod.getAsJsonObject("entrypoints").get(kind))) {
                Class<?> cls;
                try {
                    cls = Class.forName(name, true, game);
                } catch (ClassNotFoundException e) {
                    log(kind + " entrypoint " + name + " not found: skipped");
                    continue;
                }
                Object instance = cls.getDeclaredConstructor().newInstance();
                try {
                    cls.getMethod(method).invoke(instance);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    if (cause instanceof Exception ex) throw ex;
                    if (cause instanceof Error err) throw err;
                    throw e;
                }
            }
        }
    }

    /** Every fabric.mod.json on the game class path. */
    private static List<JsonObject> mods(ClassLoader game) throws IOException {
        List<JsonObject> out = new ArrayList<>();
        List<String> seen = new ArrayList<>();
        for (URL url : Collections.list(game.getResources("fabric.mod.json"))) {
            try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                JsonObject json = JsonParser.parseReader(r).getAsJsonObject();
                String id = json.get("id").getAsString();
                if (!seen.contains(id)) {
                    seen.add(id);
                    out.add(json);
                }
            }
        }
        return out;
    }

    /** A string, an array of strings, or an array of {"value": ...} / {"config": ...} objects. */
    private static List<String> strings(JsonElement e) {
        List<String> out = new ArrayList<>();
        if (e == null || e.isJsonNull()) return out;
        JsonArray array = e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
        if (!e.isJsonArray()) array.add(e);
        for (JsonElement item : array) {
            if (item.isJsonPrimitive()) out.add(item.getAsString());
            else if (item.isJsonObject() && item.getAsJsonObject().has("value")) out.add(item.getAsJsonObject().get("value").getAsString());
            else if (item.isJsonObject() && item.getAsJsonObject().has("config")) out.add(item.getAsJsonObject().get("config").getAsString());
        }
        return out;
    }

    private static void log(String message) {
        System.err.println("[launcher] " + message);
    }
}

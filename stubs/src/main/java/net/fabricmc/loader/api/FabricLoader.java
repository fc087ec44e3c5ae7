/* Stand-in for Fabric Loader's API: game/config dirs and the mods found as fabric.mod.json on the class path (written from the mod's calls). */
package net.fabricmc.loader.api;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.fabricmc.loader.api.metadata.ModMetadata;

public interface FabricLoader {
    static FabricLoader getInstance() { return Impl.INSTANCE; }

    Path getGameDir();
    Path getConfigDir();
    Optional<ModContainer> getModContainer(String id);
    Collection<ModContainer> getAllMods();
    boolean isModLoaded(String id);

    /** The host's loader: game dir from system property host.gameDir (default "run"). */
    final class Impl implements FabricLoader {
        static final Impl INSTANCE = new Impl();
        private final Map<String, ModContainer> mods = new LinkedHashMap<>();

        private Impl() {
            try {
                Enumeration<URL> found = FabricLoader.class.getClassLoader().getResources("fabric.mod.json");
                while (found.hasMoreElements()) {
                    try (Reader r = new InputStreamReader(found.nextElement().openStream(), StandardCharsets.UTF_8)) {
                        JsonObject json = JsonParser.parseReader(r).getAsJsonObject();
                        String id = json.get("id").getAsString();
                        // A missing version becomes 0.0.0 here, whereas Fabric Loader rejects a
                        // fabric.mod.json that lacks one.
                        String version = json.has("version") ? json.get("version").getAsString() : "0.0.0";
                        String name = json.has("name") ? json.get("name").getAsString() : id;
                        ModMetadata meta = new Meta(id, () -> version, name);
                        mods.putIfAbsent(id, () -> meta);
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        private record Meta(String getId, Version getVersion, String getName) implements ModMetadata {}

        @Override public Path getGameDir() { return Path.of(System.getProperty("host.gameDir", "run")).toAbsolutePath(); }
        @Override public Path getConfigDir() {
            Path dir = getGameDir().resolve("config");
            try {
                return java.nio.file.Files.createDirectories(dir);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        @Override public Optional<ModContainer> getModContainer(String id) { return Optional.ofNullable(mods.get(id)); }
        @Override public Collection<ModContainer> getAllMods() { return mods.values(); }
        /**
         * Only mods found on the class path count here; Fabric Loader also reports built-in ids
         * such as minecraft and java as loaded.
         */
        @Override public boolean isModLoaded(String id) { return mods.containsKey(id); }
    }
}

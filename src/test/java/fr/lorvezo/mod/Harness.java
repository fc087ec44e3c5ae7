package fr.lorvezo.mod;

import host.launch.Launcher;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/** Test side shared by the in-process tests: the game booted by the launcher, probes run in it, the examples, config files, a HUD element drawn. */
public final class Harness {
    private static ClassLoader game;

    private Harness() {}

    /** Boots the game in this JVM (once: Mixin is global) and runs the side's entrypoints ("server" = main, "client" = main + client). */
    public static void boot(String side, String... mixinConfigs) throws Exception {
        game = Launcher.boot(Launcher.defaultGamePath(), List.of(mixinConfigs));
        Launcher.runEntrypoints(game, side);
    }

    /** What a probe (a Callable of the test classes) returns, run in the game's class loader. */
    @SuppressWarnings("unchecked")
    public static <T> T probe(Class<?> probe) throws Exception {
        return (T) Launcher.call(game, probe.getName());
    }

    /** A file of the repository's examples folder (tests run from the repository or from mod/). */
    public static Path examples(String path) {
        return Stream.of("examples", "../examples").map(Path::of).filter(Files::isDirectory).findFirst().orElseThrow().resolve(path);
    }

    /** Writes config/janus/&lt;name&gt; of a game directory. */
    public static void config(Path gameDir, String name, String content) throws Exception {
        Path file = gameDir.resolve("config/janus/" + name);
        Files.createDirectories(file.getParent());
        Files.writeString(file, content);
    }

    /** What the registered HUD element janus:&lt;path&gt; draws over the 427 x 240 GUI. */
    public static List<String> hud(String path) {
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(427, 240);
        HudElementRegistry.elements().stream().filter(e -> e.getKey().equals(JanusProtocol.id(path)))
                .findFirst().orElseThrow().getValue().extractRenderState(g, DeltaTracker.ONE);
        return g.drawn();
    }
}

/* Stand-in for the game's utility class (written from the mod's calls): clock, IO pool, platform. */
package net.minecraft.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;

public final class Util {
    private static final ExecutorService IO = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "IO-Worker");
        t.setDaemon(true);
        return t;
    });

    private Util() {}

    public static long getMillis() { return System.nanoTime() / 1_000_000L; }

    public static ExecutorService nonCriticalIoPool() { return IO; }

    public static OS getPlatform() { return OS.HEADLESS; }

    /** The headless platform opens nothing; it keeps and logs the addresses asked for. */
    public enum OS {
        HEADLESS;

        public static final List<String> OPENED = new CopyOnWriteArrayList<>();

        public void openUri(String uri) {
            OPENED.add(uri);
            System.out.println("[platform] open " + uri);
        }
    }
}

/* The host's child-first class loader: loads game and mod classes from the game class path through the mixin transformer. */
package host.launch;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;

public final class GameClassLoader extends URLClassLoader {
    static {
        registerAsParallelCapable();
    }

    public GameClassLoader(URL[] gamePath, ClassLoader parent) {
        super("game", gamePath, parent);
    }

    /** Classes that must stay shared with the host: the launcher itself. */
    private static boolean fromParent(String name) {
        return name.startsWith("host.launch.") || name.startsWith("java.");
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null && !fromParent(name)) {
                URL url = findResource(name.replace('.', '/') + ".class");
                if (url != null) c = defineFrom(name, url);
            }
            if (c == null) return super.loadClass(name, resolve);
            if (resolve) resolveClass(c);
            return c;
        }
    }

    private Class<?> defineFrom(String name, URL url) throws ClassNotFoundException {
        byte[] bytes;
        try (InputStream in = url.openStream()) {
            bytes = in.readAllBytes();
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
        bytes = HostMixinService.transform(name, bytes);
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            String pkg = name.substring(0, dot);
            if (getDefinedPackage(pkg) == null) {
                try {
                    definePackage(pkg, null, null, null, null, null, null, null);
                } catch (IllegalArgumentException alreadyDefined) {
                    // defined concurrently
                }
            }
        }
        return defineClass(name, bytes, 0, bytes.length);
    }

    /** Bytes of a class as found on the game class path (or, for libraries and the JDK, through the parent). */
    byte[] rawBytes(String name) throws IOException {
        String res = name.replace('.', '/') + ".class";
        URL url = findResource(res);
        try (InputStream in = url != null ? url.openStream() : getParent().getResourceAsStream(res)) {
            return in == null ? null : in.readAllBytes();
        }
    }

    /** Resources are looked up on the game class path first. */
    @Override
    public URL getResource(String name) {
        URL url = findResource(name);
        return url != null ? url : super.getResource(name);
    }

    @Override
    public Enumeration<URL> getResources(String name) throws IOException {
        Set<URL> all = new LinkedHashSet<>(Collections.list(findResources(name)));
        all.addAll(Collections.list(getParent().getResources(name)));
        return Collections.enumeration(all);
    }
}

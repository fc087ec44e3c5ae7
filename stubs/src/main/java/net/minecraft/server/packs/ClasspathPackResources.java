/* Stand-in for the game's built-in resources (the game's and the mods' assets/** on the class path), read through a class loader. */
package net.minecraft.server.packs;

import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BiConsumer;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.metadata.MetadataSectionType;
import net.minecraft.server.packs.resources.IoSupplier;

public class ClasspathPackResources implements PackResources {
    private final PackLocationInfo location;
    private final ClassLoader loader;

    public ClasspathPackResources(PackLocationInfo location, ClassLoader loader) {
        this.location = location;
        this.loader = loader;
    }

    @Override public IoSupplier<InputStream> getRootResource(String... elements) {
        return supplier(String.join("/", elements));
    }

    @Override public IoSupplier<InputStream> getResource(PackType type, Identifier id) {
        return supplier(type.getDirectory() + "/" + id.getNamespace() + "/" + id.getPath());
    }

    private IoSupplier<InputStream> supplier(String path) {
        URL url = loader.getResource(path);
        return url == null ? null : url::openStream;
    }

    @Override public void listResources(PackType type, String namespace, String directory, ResourceOutput output) {
        String base = type.getDirectory() + "/" + namespace + "/";
        walk(base + directory, (entry, url) -> {
            Identifier id = Identifier.tryBuild(namespace, entry.substring(base.length()));
            if (id != null) output.accept(id, url::openStream);
        });
    }

    @Override public Set<String> getNamespaces(PackType type) {
        Set<String> out = new TreeSet<>();
        String base = type.getDirectory() + "/";
        walk(type.getDirectory(), (entry, url) -> {
            int slash = entry.indexOf('/', base.length());
            if (slash > base.length()) out.add(entry.substring(base.length(), slash));
        });
        return out;
    }

    /** Visits every file under a class-path folder, in directories and in jars: (path in the class path, url). */
    private void walk(String folder, BiConsumer<String, URL> visitor) {
        Enumeration<URL> roots;
        try {
            roots = loader.getResources(folder);
        } catch (IOException e) {
            return;
        }
        for (URL root : Collections.list(roots)) {
            try {
                if ("file".equals(root.getProtocol())) {
                    Path dir = Path.of(root.toURI());
                    try (Stream<Path> files = Files.walk(dir)) {
                        for (Path p : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator)
                            visitor.accept(folder + "/" + dir.relativize(p).toString().replace('\\', '/'), p.toUri().toURL());
                    }
                } else if ("jar".equals(root.getProtocol())) {
                    JarURLConnection connection = (JarURLConnection) root.openConnection();
                    try (JarFile jar = new JarFile(connection.getJarFileURL().getPath())) {
                        for (JarEntry e : Collections.list(jar.entries()))
                            if (!e.isDirectory() && e.getName().startsWith(folder + "/"))
                                visitor.accept(e.getName(), new URL("jar:" + connection.getJarFileURL() + "!/" + e.getName()));
                    }
                }
            } catch (IOException | URISyntaxException | RuntimeException ignored) {
                // an unreadable root holds nothing for us
            }
        }
    }

    /**
     * Always null here, since no pack.mcmeta is read; the game's pack resources read the requested
     * section from the pack's pack.mcmeta.
     */
    @Override public <T> T getMetadataSection(MetadataSectionType<T> type) { return null; }

    @Override public PackLocationInfo location() { return location; }

    @Override public void close() {}
}

// Stand-in for Minecraft's MultiPackResourceManager: serves <assets|data>/<ns>/... from every classpath root
// (directories and jars, following jar manifests' Class-Path) and then from data-pack folders added with addDataPack.
package net.minecraft.server.packs.resources;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiPredicate;
import java.util.function.Predicate;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;

/**
 * Builds its pack list from the classpath and from added folders, and rereads every root on each
 * lookup; the game's manager is instead given a fixed list of packs when it is made.
 */
public class MultiPackResourceManager implements ResourceManager {
    private final PackType type;
    private final List<Path> dataPacks = new CopyOnWriteArrayList<>();

    public MultiPackResourceManager(PackType type) { this.type = type; }

    /** Stand-in: adds a pack folder (one that holds data/<namespace>/... or assets/<namespace>/...); later packs win. */
    public void addDataPack(Path folder) { dataPacks.add(folder.toAbsolutePath().normalize()); }

    public Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter) {
        String prefix = path.isEmpty() || path.endsWith("/") ? path : path + "/";
        Map<ResourceLocation, Resource> out = new TreeMap<>();
        scan((ns, p) -> p.startsWith(prefix), (id, r) -> { if (filter.test(id)) out.put(id, r); });
        return out;
    }

    public Optional<Resource> getResource(ResourceLocation location) {
        Resource[] found = new Resource[1];
        scan((ns, p) -> ns.equals(location.getNamespace()) && p.equals(location.getPath()), (id, r) -> found[0] = r);
        return Optional.ofNullable(found[0]);
    }

    private interface Sink { void accept(ResourceLocation id, Resource r); }

    private void scan(BiPredicate<String, String> want, Sink sink) {
        // Added data packs are moved to the end of the roots so their files replace classpath
        // files with the same id, as later packs override earlier ones in the game.
        List<Path> roots = new ArrayList<>(classpathRoots());
        roots.removeAll(dataPacks);
        roots.addAll(dataPacks);
        String dir = type.getDirectory() + "/";
        for (Path root : roots) {
            String packId = root.getFileName() == null ? root.toString() : root.getFileName().toString();
            try {
                if (Files.isDirectory(root)) {
                    Path base = root.resolve(type.getDirectory());
                    if (!Files.isDirectory(base)) continue;
                    try (Stream<Path> files = Files.walk(base)) {
                        for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile).sorted()::iterator)
                            offer(base.relativize(f).toString().replace(File.separatorChar, '/'), want, sink, packId, () -> Files.newInputStream(f));
                    }
                } else if (Files.isRegularFile(root)) {
                    try (ZipFile zip = new ZipFile(root.toFile())) {
                        for (ZipEntry e : Collections.list(zip.entries())) {
                            String name = e.getName();
                            if (e.isDirectory() || !name.startsWith(dir)) continue;
                            offer(name.substring(dir.length()), want, sink, packId, () -> openZipEntry(root, name));
                        }
                    }
                }
            } catch (IOException | UncheckedIOException ignored) {
                // an unreadable root contributes nothing
            }
        }
    }

    private static void offer(String rel, BiPredicate<String, String> want, Sink sink, String packId, IoSupplier<InputStream> in) {
        int i = rel.indexOf('/');
        if (i <= 0) return;
        String ns = rel.substring(0, i), path = rel.substring(i + 1);
        if (!want.test(ns, path)) return;
        ResourceLocation id = ResourceLocation.tryBuild(ns, path); // files with invalid names are skipped
        if (id != null) sink.accept(id, new Resource(packId, in));
    }

    private static InputStream openZipEntry(Path jar, String name) throws IOException {
        ZipFile zip = new ZipFile(jar.toFile());
        ZipEntry e = zip.getEntry(name);
        if (e == null) { zip.close(); throw new IOException("Missing " + name + " in " + jar); }
        return new FilterInputStream(zip.getInputStream(e)) {
            public void close() throws IOException { try { super.close(); } finally { zip.close(); } }
        };
    }

    private Set<Path> classpathRoots() {
        Set<Path> roots = new LinkedHashSet<>();
        for (String e : System.getProperty("java.class.path", "").split(File.pathSeparator))
            if (!e.isEmpty()) addRoot(roots, Path.of(e));
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        if (cl == null) cl = MultiPackResourceManager.class.getClassLoader();
        try {
            for (Enumeration<URL> urls = cl.getResources(type.getDirectory()); urls.hasMoreElements(); ) {
                URL u = urls.nextElement();
                if (u.getProtocol().equals("file")) addRoot(roots, Path.of(u.toURI()).getParent());
                else if (u.getProtocol().equals("jar")) {
                    String s = u.getPath();
                    int bang = s.indexOf("!/");
                    if (bang > 0 && s.startsWith("file:")) addRoot(roots, Path.of(URI.create(s.substring(0, bang))));
                }
            }
        } catch (Exception ignored) {
            // keep whatever roots were found
        }
        return roots;
    }

    private static void addRoot(Set<Path> roots, Path p) {
        p = p.toAbsolutePath().normalize();
        if (!Files.exists(p) || !roots.add(p) || !Files.isRegularFile(p)) return;
        try (JarFile jar = new JarFile(p.toFile())) {
            Manifest m = jar.getManifest();
            String cp = m == null ? null : m.getMainAttributes().getValue("Class-Path");
            if (cp == null) return;
            for (String entry : cp.trim().split("\\s+")) {
                if (entry.isEmpty()) continue;
                URI u = p.toUri().resolve(entry);
                if ("file".equals(u.getScheme())) addRoot(roots, Path.of(u));
            }
        } catch (Exception ignored) {
            // not a jar, or a bad Class-Path entry
        }
    }
}

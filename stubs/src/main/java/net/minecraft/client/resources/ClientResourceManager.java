// Stand-in for Minecraft 1.20.1 (client): own small working code, written from the mod's calls.
package net.minecraft.client.resources;

import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

/**
 * The client's packs, bottom first: the assets on the class path (the mods' and the game's,
 * assets/NS/...), then every folder under GAMEDIR/resourcepacks in name order (PACK/assets/NS/...),
 * so a later pack is on top.
 */
public class ClientResourceManager implements ResourceManager {
    public static final String CLASS_PATH_PACK = "mod_resources";

    private final File gameDirectory;
    private final ClassLoader loader = ClientResourceManager.class.getClassLoader();
    private List<File> packs = List.of();

    public ClientResourceManager(File gameDirectory) {
        this.gameDirectory = gameDirectory;
        rescan();
    }

    /** Looks at the resourcepacks folder again (the packs present at the time of a reload are used). */
    public void rescan() {
        // Only folders under resourcepacks count as packs here, each one whether or not it holds a
        // pack.mcmeta, stacked in name order. The game also loads zipped packs, and it uses only
        // the packs enabled in its options, stacked in the order the player chose.
        File[] dirs = new File(gameDirectory, "resourcepacks").listFiles(File::isDirectory);
        List<File> found = dirs == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(dirs));
        found.sort((a, b) -> a.getName().compareTo(b.getName()));
        packs = Collections.unmodifiableList(found);
    }

    private static String assetPath(ResourceLocation location) {
        return "assets/" + location.getNamespace() + "/" + location.m_135815_();
    }

    /** getResourceStack */
    @Override
    public List<Resource> m_213829_(ResourceLocation location) {
        String path = assetPath(location);
        List<Resource> out = new ArrayList<>();
        try {
            Enumeration<URL> urls = loader.getResources(path);
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                out.add(new Resource(CLASS_PATH_PACK, url::openStream));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (File pack : packs) {
            File f = new File(pack, path);
            if (f.isFile()) out.add(new Resource("file/" + pack.getName(), () -> new FileInputStream(f)));
        }
        return out;
    }

    @Override
    public Map<ResourceLocation, Resource> listResources(String folder, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> out = new TreeMap<>();
        try {
            Enumeration<URL> roots = loader.getResources("assets");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if (root.getProtocol().equals("file")) {
                    listDir(Paths.get(root.toURI()), folder, filter, CLASS_PATH_PACK, out);
                } else if (root.getProtocol().equals("jar")) {
                    listJar(root, folder, filter, out);
                }
            }
            for (File pack : packs) listDir(new File(pack, "assets").toPath(), folder, filter, "file/" + pack.getName(), out);
        } catch (Exception e) {
            throw new IllegalStateException("Can't list " + folder, e);
        }
        return out;
    }

    /** assets/NS/FOLDER/... under a directory */
    private static void listDir(Path assets, String folder, Predicate<ResourceLocation> filter, String packId,
                                Map<ResourceLocation, Resource> out) throws IOException {
        if (!Files.isDirectory(assets)) return;
        try (Stream<Path> namespaces = Files.list(assets)) {
            for (Path ns : (Iterable<Path>) namespaces::iterator) {
                Path dir = ns.resolve(folder);
                if (!Files.isDirectory(dir)) continue;
                try (Stream<Path> files = Files.walk(dir)) {
                    for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                        String rel = ns.relativize(f).toString().replace(File.separatorChar, '/');
                        ResourceLocation id = ResourceLocation.m_135820_(ns.getFileName() + ":" + rel);
                        if (id != null && filter.test(id)) out.put(id, new Resource(packId, () -> Files.newInputStream(f)));
                    }
                }
            }
        }
    }

    private static void listJar(URL assetsUrl, String folder, Predicate<ResourceLocation> filter,
                                Map<ResourceLocation, Resource> out) throws IOException {
        JarURLConnection conn = (JarURLConnection) assetsUrl.openConnection();
        URL jarUrl = conn.getJarFileURL();
        try (JarFile jar = new JarFile(new File(toUri(jarUrl)))) {
            for (JarEntry e : Collections.list(jar.entries())) {
                String name = e.getName();
                if (e.isDirectory() || !name.startsWith("assets/")) continue;
                String[] parts = name.split("/", 3);
                if (parts.length < 3 || !parts[2].startsWith(folder + "/")) continue;
                ResourceLocation id = ResourceLocation.m_135820_(parts[1] + ":" + parts[2]);
                if (id == null || !filter.test(id) || out.containsKey(id)) continue;
                URL url = new URL("jar:" + jarUrl + "!/" + name);
                out.put(id, new Resource(CLASS_PATH_PACK, url::openStream));
            }
        }
    }

    private static java.net.URI toUri(URL url) {
        try {
            return url.toURI();
        } catch (java.net.URISyntaxException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The texts of the packs' lang files (assets/NS/lang/en_us.json), later packs on top. */
    public Map<String, String> packLanguageTexts() {
        Map<String, String> texts = new HashMap<>();
        for (File pack : packs) {
            File[] namespaces = new File(pack, "assets").listFiles(File::isDirectory);
            if (namespaces == null) continue;
            Arrays.sort(namespaces);
            for (File ns : namespaces) {
                File lang = new File(ns, "lang/en_us.json");
                if (!lang.isFile()) continue;
                try (InputStreamReader r = new InputStreamReader(new FileInputStream(lang), StandardCharsets.UTF_8)) {
                    Language.putAll(texts, r);
                } catch (Exception e) {
                    System.out.println("Can't read " + lang + ": " + e);
                }
            }
        }
        return texts;
    }
}

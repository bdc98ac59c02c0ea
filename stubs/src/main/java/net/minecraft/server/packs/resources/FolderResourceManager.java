// Stand-in for Minecraft 1.20.1: own small working code, written from the mod's calls.
package net.minecraft.server.packs.resources;

import net.minecraft.resources.ResourceLocation;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

/**
 * The files of pack folders: PACK/KIND/NAMESPACE/PATH, KIND being "data" or "assets". Packs are listed
 * bottom first, so a later pack's copy of a file wins. A pack root may be a folder or a path inside a zip
 * file system; missing roots are skipped.
 */
public class FolderResourceManager implements ResourceManager {
    private static final Logger LOGGER = LogManager.getLogger();

    private final String kind;
    private final List<Path> packRoots;

    public FolderResourceManager(String kind, List<Path> packRoots) {
        this.kind = kind;
        this.packRoots = List.copyOf(packRoots);
    }

    private static String packId(Path root) {
        Path name = root.getFileName();
        return name == null ? root.toString() : name.toString();
    }

    @Override
    public List<Resource> m_213829_(ResourceLocation location) {
        List<Resource> stack = new ArrayList<>();
        for (Path root : packRoots) {
            Path file = root.resolve(kind).resolve(location.getNamespace());
            for (String part : location.m_135815_().split("/")) file = file.resolve(part);
            if (Files.isRegularFile(file)) stack.add(resource(root, file));
        }
        return stack;
    }

    @Override
    public Map<ResourceLocation, Resource> listResources(String folder, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> found = new TreeMap<>();
        for (Path root : packRoots) {
            Path kindDir = root.resolve(kind);
            if (!Files.isDirectory(kindDir)) continue;
            try (Stream<Path> namespaces = Files.list(kindDir)) {
                for (Path nsDir : namespaces.filter(Files::isDirectory).sorted().toList()) {
                    String ns = nsDir.getFileName().toString().replace("/", "");
                    Path base = nsDir;
                    for (String part : folder.split("/")) base = base.resolve(part);
                    if (!Files.isDirectory(base)) continue;
                    try (Stream<Path> files = Files.walk(base)) {
                        for (Path file : files.filter(Files::isRegularFile).sorted().toList()) {
                            String path = relative(nsDir, file);
                            ResourceLocation id = ResourceLocation.validNamespace(ns) && ResourceLocation.validPath(path)
                                    ? new ResourceLocation(ns, path) : null;
                            if (id == null) {
                                LOGGER.warn("Invalid path in pack {}: {}:{}, ignoring", packId(root), ns, path);
                            } else if (filter.test(id)) {
                                found.put(id, resource(root, file));
                            }
                        }
                    }
                }
            } catch (IOException e) {
                // A folder that can't be listed aborts the whole listing here, while the game's
                // path packs log the error and go on.
                throw new UncheckedIOException(e);
            }
        }
        return found;
    }

    /** The file's path below the namespace folder, joined with '/'. */
    private static String relative(Path nsDir, Path file) {
        StringBuilder sb = new StringBuilder();
        for (Path part : nsDir.relativize(file)) {
            if (sb.length() > 0) sb.append('/');
            sb.append(part.toString().replace("/", ""));
        }
        return sb.toString();
    }

    private static Resource resource(Path root, Path file) {
        return new Resource(packId(root), () -> Files.newInputStream(file));
    }
}

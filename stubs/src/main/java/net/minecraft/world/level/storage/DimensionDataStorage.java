// Stand-in for Minecraft 1.20.1: own small working code, written from the mod's calls.
package net.minecraft.world.level.storage;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.world.level.saveddata.SavedData;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

/** Saved data by name: one instance each, read from DIR/NAME.dat (SNBT text, under "data") and written back when dirty. */
public class DimensionDataStorage {
    private final Path dir;
    private final Map<String, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(Path dir) { this.dir = dir; }

    /** computeIfAbsent */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> loader, Supplier<T> factory, String name) {
        SavedData d = cache.get(name);
        if (d == null) {
            Path file = dir.resolve(name + ".dat");
            if (Files.exists(file)) {
                try {
                    d = loader.apply(TagParser.m_129359_(Files.readString(file, StandardCharsets.UTF_8)).m_128469_("data"));
                } catch (IOException | CommandSyntaxException e) {
                    // A file that cannot be read throws here, while Minecraft logs the error and
                    // starts from fresh data.
                    throw new IllegalStateException("Can't read saved data " + file, e);
                }
            } else d = factory.get();
            cache.put(name, d);
        }
        return (T) d;
    }

    public void save() {
        cache.forEach((name, d) -> {
            if (!d.isDirty()) return;
            CompoundTag root = new CompoundTag();
            root.m_128365_("data", d.m_7176_(new CompoundTag()));
            try {
                Files.createDirectories(dir);
                // The data is written as plain SNBT text with no DataVersion, while Minecraft
                // writes gzip-compressed binary NBT, so saved files don't carry over either way.
                Files.writeString(dir.resolve(name + ".dat"), root.toString(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            d.setDirty(false);
        });
    }
}

// Stand-in for Minecraft 1.20.1: own small working code, written from the mod's calls.
package net.minecraft.server.packs.resources;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.profiling.ProfilerFiller;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import java.io.IOException;
import java.io.Reader;
import java.util.Map;
import java.util.TreeMap;

/**
 * Reads every DIR/**.json of the packs into a map keyed ns:path (without DIR/ and .json), skipping (with a
 * log line) a file that is not JSON, and hands the map to apply. It extends the raw
 * SimplePreparableReloadListener, so a subclass may override either apply(Map, ...) or m_5787_(Object, ...).
 */
@SuppressWarnings("rawtypes")
public abstract class SimpleJsonResourceReloadListener extends SimplePreparableReloadListener {
    private static final Logger LOGGER = LogManager.getLogger();
    private static final String SUFFIX = ".json";

    private final Gson gson;
    private final String directory;

    protected SimpleJsonResourceReloadListener(Gson gson, String directory) {
        this.gson = gson;
        this.directory = directory;
    }

    @Override
    protected Map<ResourceLocation, JsonElement> prepare(ResourceManager manager, ProfilerFiller profiler) {
        Map<ResourceLocation, JsonElement> out = new TreeMap<>();
        int prefix = directory.length() + 1;
        for (Map.Entry<ResourceLocation, Resource> e : manager.listResources(directory, id -> id.m_135815_().endsWith(SUFFIX)).entrySet()) {
            ResourceLocation file = e.getKey();
            String path = file.m_135815_();
            ResourceLocation id = new ResourceLocation(file.getNamespace(), path.substring(prefix, path.length() - SUFFIX.length()));
            try (Reader reader = e.getValue().m_215508_()) {
                out.put(id, read(reader));
            } catch (IOException | RuntimeException ex) {
                LOGGER.error("Couldn't parse data file {} from {}: {}", id, file, ex.getMessage());
            }
        }
        return out;
    }

    /** One whole JSON document, read strictly. */
    private JsonElement read(Reader reader) throws IOException {
        JsonReader json = new JsonReader(reader);
        JsonElement element = gson.getAdapter(JsonElement.class).read(json);
        if (json.peek() != JsonToken.END_DOCUMENT) throw new JsonParseException("text after the JSON value");
        return element;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void m_5787_(Object prepared, ResourceManager manager, ProfilerFiller profiler) {
        apply((Map<ResourceLocation, JsonElement>) prepared, manager, profiler);
    }

    protected abstract void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler);
}

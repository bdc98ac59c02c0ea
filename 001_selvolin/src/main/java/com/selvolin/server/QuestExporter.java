/*
 * Writes every world quest as a JSON file into a datapack folder tree under the server directory,
 * plus a pack.mcmeta. A first pass turns each quest name into a unique file slug and maps the
 * world id to "namespace:slug". A second pass serializes each quest with QuestJson, rewriting ids
 * it references through that map. It returns the number of files and the pack root for the command
 * to report.
 */
package com.selvolin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.selvolin.data.Quest;
import com.selvolin.data.QuestData;
import com.selvolin.data.QuestJson;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.Normalizer;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.server.MinecraftServer;

/**
 * Exporta las misiones del mundo a una carpeta con estructura de datapack.
 *
 * Salida: {@code <directorio del servidor>/selvolin_export/<namespace>/} con
 * {@code pack.mcmeta} y {@code data/<namespace>/selvolin/quests/<nombre>.json}.
 */
public final class QuestExporter {
    private QuestExporter() {}

    public record Result(int count, Path path) {}

    public static Result export(MinecraftServer server, String namespace) throws IOException {
        // The namespace is both the folder under selvolin_export and the namespace inside data/.
        Path root = server.m_6237_().toPath().resolve("selvolin_export").resolve(namespace);
        Path dir = root.resolve("data").resolve(namespace).resolve("selvolin").resolve("quests");
        Files.createDirectories(dir);

        // id de mundo -> namespace:nombre; los nombres repetidos llevan sufijo _2, _3...
        Map<String, String> idMap = new LinkedHashMap<>();
        Set<String> used = new HashSet<>();
        // The id map must be complete before any file is written, so that a quest can reference
        // one that comes later in the list.
        for (Quest q : QuestData.get(server).worldQuests()) {
            String base = slug(q.name);
            String slug = base;
            int n = 2;
            while (!used.add(slug)) slug = base + "_" + (n++);
            idMap.put(q.id, namespace + ":" + slug);
        }

        Gson gson = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
        int count = 0;
        for (Quest q : QuestData.get(server).worldQuests()) {
            // Recovers the bare slug by cutting "namespace:" off the mapped id.
            String fileName = idMap.get(q.id).substring(namespace.length() + 1) + ".json";
            // Referenced ids that are not world quests, such as pack quests, pass through
            // unchanged.
            JsonObject json = QuestJson.toJson(q, id -> idMap.getOrDefault(id, id));
            Files.writeString(dir.resolve(fileName), gson.toJson(json), StandardCharsets.UTF_8);
            count++;
        }
        // Written after all quest files, with pack_format fixed at 15 and the namespace in the
        // description.
        Files.writeString(root.resolve("pack.mcmeta"),
                "{\"pack\":{\"pack_format\":15,\"description\":\"SelvoLin export (" + namespace + ")\"}}",
                StandardCharsets.UTF_8);
        return new Result(count, root);
    }

    /**
     * Trace: "¡Caza del Lobo!" loses accents, lowercases, collapses each non-alphanumeric run to
     * "_" giving "_caza_del_lobo_", then trims to "caza_del_lobo". It is capped at 40 characters,
     * and a name with no usable characters becomes "quest".
     */
    private static String slug(String name) {
        String s = Normalizer.normalize(name, Normalizer.Form.NFD)
                .replaceAll("\\p{M}+", "").toLowerCase(Locale.ROOT)
                .replaceAll("[^a-z0-9]+", "_").replaceAll("^_+|_+$", "");
        if (s.length() > 40) s = s.substring(0, 40);
        return s.isEmpty() ? "quest" : s;
    }
}

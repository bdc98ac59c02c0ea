/*
 * Writes the world's own quests and sections from QuestData into a datapack folder that
 * PackSectionLoader and the quest loader can read back. The method works in two passes. First it
 * maps each source id to "namespace:slug", built from the display name, and it does this
 * separately for quests and sections. Then it writes one JSON file per entry, rewriting references
 * through that map. Last comes a pack.mcmeta.
 */
package com.selvolin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.selvolin.data.Quest;
import com.selvolin.data.QuestData;
import com.selvolin.data.QuestJson;
import com.selvolin.data.QuestSection;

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
 * Exporta las misiones y secciones del mundo ({@link QuestData}) como un datapack. Genera
 * {@code selvolin_export/<namespace>/} con la ruta {@code data/<namespace>/selvolin/quests/*.json},
 * sus secciones y {@code pack.mcmeta}.
 */
public final class QuestExporter {
    private QuestExporter() {}

    /**
     * count is the number of quest files written; section files are not counted. path is the
     * datapack root folder.
     */
    public record Result(int count, Path path) {}

    public static Result export(MinecraftServer server, String namespace) throws IOException {
        // The caller has to make sure namespace is safe as a directory name, as
        // QuestCommands.export does with its pattern.
        Path root = server.m_6237_().toPath().resolve("selvolin_export").resolve(namespace);
        Path dir = root.resolve("data").resolve(namespace).resolve("selvolin").resolve("quests");
        Files.createDirectories(dir);

        // id-origen → "namespace:slug" con colisiones de slug desambiguadas con sufijo numérico.
        Map<String, String> idMap = new LinkedHashMap<>();
        Set<String> used = new HashSet<>();
        // Slug clashes get a numeric suffix: three quests named "Café", "cafe" and "CAFE" become
        // "cafe", "cafe_2" and "cafe_3", in iteration order.
        for (Quest q : QuestData.get(server).worldQuests()) {
            String base = slug(q.name);
            String slug = base;
            int n = 2;
            while (!used.add(slug)) slug = base + "_" + (n++);
            // Both loops store into idMap keyed by the source id, so quest and section ids share
            // this one map.
            idMap.put(q.id, namespace + ":" + slug);
        }

        // sección-origen → "namespace:slug" (con su propio espacio de slugs).
        Set<String> usedSections = new HashSet<>();
        for (QuestSection sec : QuestData.get(server).worldSections()) {
            String base = slug(sec.name);
            String slug = base;
            int n = 2;
            while (!usedSections.add(slug)) slug = base + "_" + (n++);
            idMap.put(sec.id, namespace + ":" + slug);
        }

        Gson gson = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
        int count = 0;
        for (Quest q : QuestData.get(server).worldQuests()) {
            // The file name is the mapped id without its "namespace:" prefix. For example,
            // "myns:cafe_2" gives "cafe_2.json".
            String fileName = idMap.get(q.id).substring(namespace.length() + 1) + ".json";
            // References to ids with no entry in idMap stay exactly as they were.
            JsonObject json = QuestJson.toJson(q, id -> idMap.getOrDefault(id, id));
            Files.writeString(dir.resolve(fileName), gson.toJson(json), StandardCharsets.UTF_8);
            count++;
        }

        // Secciones → data/<ns>/selvolin/sections/. El nombre del archivo es el slug del mapa.
        if (!QuestData.get(server).worldSections().isEmpty()) {
            Path secDir = root.resolve("data").resolve(namespace).resolve("selvolin").resolve("sections");
            Files.createDirectories(secDir);
            for (QuestSection sec : QuestData.get(server).worldSections()) {
                String fileName = idMap.get(sec.id).substring(namespace.length() + 1) + ".json";
                Files.writeString(secDir.resolve(fileName),
                        gson.toJson(QuestJson.sectionToJson(sec)), StandardCharsets.UTF_8);
            }
        }

        Files.writeString(root.resolve("pack.mcmeta"),
                "{\"pack\":{\"pack_format\":15,\"description\":\"SelvoLin export (" + namespace + ")\"}}",
                StandardCharsets.UTF_8);
        return new Result(count, root);
    }

    /** Limpia el nombre a un slug de recurso válido ([a-z0-9_]); vacío → "quest". */
    private static String slug(String name) {
        String s = Normalizer.normalize(name, Normalizer.Form.NFD)
                .replaceAll("\\p{M}+", "")                       // quita acentos
                .toLowerCase(Locale.ROOT)
                .replaceAll("[^a-z0-9]+", "_")                   // todo lo demás a "_"
                .replaceAll("^_+|_+$", "");
        if (s.length() > 40) s = s.substring(0, 40);
        return s.isEmpty() ? "quest" : s;
    }
}

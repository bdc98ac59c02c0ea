/*
 * Reloads the quest sections that datapacks provide each time the game reloads its resources. Each
 * JSON file is parsed with QuestJson.sectionFromJson, using the file's resource location as the
 * section id. The full result replaces what PackSections holds, so sections whose files are gone
 * drop out after a reload.
 */
package com.selvolin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.selvolin.SelvoLin;
import com.selvolin.data.PackSections;
import com.selvolin.data.QuestJson;
import com.selvolin.data.QuestSection;

import java.util.Map;
import java.util.TreeMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

/**
 * Lee las secciones de datapack ({@code data/<ns>/selvolin/sections/*.json}) y las publica en
 * {@link PackSections}.
 */
public class PackSectionLoader extends SimpleJsonResourceReloadListener {
    private static final Gson GSON = new GsonBuilder().create();

    public PackSectionLoader() {
        // Reads the JSON files under the "selvolin/sections" folder of each namespace.
        super(GSON, "selvolin/sections");
    }

    protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager,
                         ProfilerFiller profiler) {
        // The TreeMap orders sections by their id string, so "a:x" comes before "b:a" no matter
        // what order the files were listed in.
        Map<String, QuestSection> loaded = new TreeMap<>();
        for (var e : files.entrySet()) {
            String id = e.getKey().toString();
            // If one file fails to parse, including one whose root is not an object, only that
            // file is logged and skipped, and the rest still load.
            try {
                loaded.put(id, QuestJson.sectionFromJson(id, e.getValue().getAsJsonObject()));
            } catch (Exception ex) {
                SelvoLin.LOGGER.warn("SelvoLin: se omite la sección de datapack '{}': {}", id, ex.getMessage());
            }
        }
        PackSections.set(loaded);
        SelvoLin.LOGGER.info("SelvoLin: {} secciones de datapack cargadas.", loaded.size());
    }

    /**
     * Forwards the untyped argument, cast to a map, to apply.
     */
    protected void m_5787_(Object o, ResourceManager manager, ProfilerFiller filler) {
        apply((Map) o, manager, filler);
    }
}

/*
 * Reload listener that reads quest JSON from every namespace's "selvolin/quests" data folder and
 * parses each file with QuestJson. It replaces the whole PackQuests set on each reload. A file
 * that fails to parse is logged and skipped without stopping the others. After storing, it queues
 * a refresh of online players on the server if one is running.
 */
package com.selvolin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.selvolin.SelvoLin;
import com.selvolin.data.PackQuests;
import com.selvolin.data.Quest;
import com.selvolin.data.QuestJson;

import java.util.Map;
import java.util.TreeMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Carga las misiones de datapack de data/&lt;ns&gt;/selvolin/quests/.
 * Es solo LECTURA: nunca modifica el directorio. Tras cargar, refresca a los
 * jugadores conectados (QuestManager.broadcastRefresh).
 */
public class PackQuestLoader extends SimpleJsonResourceReloadListener {

    private static final Gson GSON = new GsonBuilder().create();

    /**
     * Listens to JSON files under the "selvolin/quests" folder of each namespace's data directory.
     */
    public PackQuestLoader() {
        super(GSON, "selvolin/quests");
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager,
                         ProfilerFiller profiler) {
        // A TreeMap keeps quests ordered by id, so PackQuests receives them in a stable order
        // across reloads.
        Map<String, Quest> loaded = new TreeMap<>();
        for (Map.Entry<ResourceLocation, JsonElement> e : files.entrySet()) {
            // The key is the file's resource location without folder or extension, so
            // data/foo/selvolin/quests/a.json yields "foo:a".
            String id = e.getKey().toString();
            try {
                loaded.put(id, QuestJson.fromJson(id, e.getValue().getAsJsonObject()));
            } catch (Exception ex) {
                SelvoLin.LOGGER.warn("SelvoLin: se omite la misión de datapack '{}': {}", id, ex.getMessage());
            }
        }
        // Replaces the previous pack set outright, even when nothing loaded.
        PackQuests.set(loaded);
        SelvoLin.LOGGER.info("SelvoLin: {} misiones de datapack cargadas.", loaded.size());

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // The server is null during loads before one exists; otherwise the refresh is queued
        // through execute rather than run inside the reload.
        if (server != null) server.execute(() -> QuestManager.broadcastRefresh(server));
    }
}

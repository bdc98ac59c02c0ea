package com.selvolin.data;

import java.util.Map;

/**
 * Misiones que vienen de los datos cargados (data/&lt;ns&gt;/selvolin/quests/*.json).
 * Son estaticas: no se persisten ni se crean en el juego, y se separan de las
 * creadas in-world para poder recargarlas sin tocar el SavedData.
 */
public final class PackQuests {

    private PackQuests() {}

    // Mapa nuevo en cada recarga, asi los lectores nunca ven uno a medio rellenar.
    private static volatile Map<String, Quest> quests = Map.of();

    /** Sube en cada recarga del pack. */
    private static volatile int version = 0;

    /**
     * Replaces the whole map and bumps version. QuestData.ofType compares this version to rebuild
     * its index.
     */
    public static void set(Map<String, Quest> loaded) {
        quests = loaded;
        version++;
    }

    public static Map<String, Quest> all() {
        return quests;
    }

    public static Quest get(String id) {
        return quests.get(id);
    }

    public static int version() {
        return version;
    }
}

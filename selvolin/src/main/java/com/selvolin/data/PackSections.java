/*
 * Holds the loaded section map in a volatile static. set() swaps the whole map at once, and get()
 * returns null for an unknown id.
 */
package com.selvolin.data;

import java.util.Map;

/** Registre global de les seccions carregades. */
public final class PackSections {
    private PackSections() {}

    private static volatile Map<String, QuestSection> sections = Map.of();

    public static void set(Map<String, QuestSection> loaded) {
        sections = loaded;
    }

    public static Map<String, QuestSection> all() {
        return sections;
    }

    public static QuestSection get(String id) {
        return sections.get(id);
    }
}

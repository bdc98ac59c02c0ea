package com.selvolin.data;

import java.util.Locale;

/** Los tipos de misión soportados. */
public enum QuestType {
    KILL,     // matar    <mob id o #tag de tipo>
    BREAK,    // romper   <#bloque o bloque>
    EAT,      // comer    <ítem>
    CRAFT,    // crear    <ítem>
    SMELT,    // fundir   <ítem>
    DELIVER;  // entregar <ítem>

    /** Clave de traducción lista para mostrar. */
    public String key() {
        // Locale.ROOT avoids locale-specific lowercasing, such as the Turkish dotless i.
        return "selvolin.type." + name().toLowerCase(Locale.ROOT);
    }

    /** Busca el tipo por nombre sin distinguir mayúsculas; null si no es un tipo de misión. */
    public static QuestType byName(String name) {
        if (name == null) return null;
        // Case is ignored, so the lowercase names written to JSON match.
        for (QuestType t : values()) if (t.name().equalsIgnoreCase(name)) return t;
        return null;
    }
}

package com.selvolin.data;

import java.util.Locale;

/**
 * Forma del progreso de una misión.
 *  - INDIVIDUAL: cada jugador progresa por su cuenta.
 *  - COMMUNITY: el aporte es colectivo y se completa entre todos.
 */
public enum QuestScope {
    INDIVIDUAL,
    COMMUNITY;

    /** Por id serializado; lo desconocido o null cae a INDIVIDUAL. */
    public static QuestScope byName(String name) {
        // Matching ignores case. A null, empty or unrecognized value gives INDIVIDUAL.
        if (name != null) {
            for (QuestScope s : values()) {
                if (s.name().equalsIgnoreCase(name)) return s;
            }
        }
        return INDIVIDUAL;
    }

    public String key() {
        // Produces keys such as "selvolin.scope.community".
        return "selvolin.scope." + name().toLowerCase(Locale.ROOT);
    }
}

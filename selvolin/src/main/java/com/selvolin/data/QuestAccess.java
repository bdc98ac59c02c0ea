package com.selvolin.data;

import java.util.Locale;

/** Por donde se puede tomar o entregar una mision. */
public enum QuestAccess {
    /** Solo hablando con el quest-NPC (por defecto). */
    NPC,
    /** Solo desde el libro. */
    BOOK,
    /** Por ambos lados. */
    BOTH;

    /**
     * Matching ignores case, and a null or unknown name gives NPC.
     */
    public static QuestAccess byName(String name) {
        if (name != null) {
            for (QuestAccess a : values()) if (a.name().equalsIgnoreCase(name)) return a;
        }
        return NPC;
    }

    /**
     * True for NPC and BOTH.
     */
    public boolean viaNpc() {
        return this != BOOK;
    }

    /**
     * True for BOOK and BOTH.
     */
    public boolean viaBook() {
        return this != NPC;
    }

    /**
     * For example, BOTH gives "selvolin.access.both".
     */
    public String key() {
        return "selvolin.access." + name().toLowerCase(Locale.ROOT);
    }
}

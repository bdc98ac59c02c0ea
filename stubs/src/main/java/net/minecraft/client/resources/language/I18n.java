// Stand-in for Minecraft 1.20.1 (client): own small working code, written from the mod's calls.
package net.minecraft.client.resources.language;

import net.minecraft.locale.Language;

import java.util.IllegalFormatException;

/** The client's translations (the lang files and the resource packs' texts). */
public final class I18n {
    private I18n() {}

    /** get: the key's text formatted with the arguments (the key itself when it has no text). */
    public static String m_118938_(String key, Object... args) {
        String text = Language.getInstance().getOrDefault(key);
        try {
            return String.format(text, args);
        } catch (IllegalFormatException e) {
            return "Format error: " + text;
        }
    }

    /** exists */
    public static boolean m_118936_(String key) { return Language.getInstance().has(key); }
}

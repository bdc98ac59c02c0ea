// Stand-in for Minecraft 1.20.1: own small working code, written from the mod's calls.
package net.minecraft.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.io.Reader;

/** JSON reading helpers: typed members, with JsonSyntaxException when a member is missing or of another type. */
public final class GsonHelper {
    /**
     * Missing members give the same "expected to find a value" message whatever type was asked
     * for, while the game's helpers name the expected type, such as a string or a JsonArray.
     */
    private GsonHelper() {}

    private static String kind(JsonElement e) {
        if (e == null || e.isJsonNull()) return "null";
        if (e.isJsonArray()) return "an array";
        if (e.isJsonObject()) return "an object";
        return e.getAsJsonPrimitive().isNumber() ? "a number" : e.getAsJsonPrimitive().isBoolean() ? "a boolean" : "a string";
    }

    private static JsonElement member(JsonObject o, String key) {
        if (!o.has(key)) throw new JsonSyntaxException("Missing " + key + ", expected to find a value");
        return o.get(key);
    }

    /** convertToString */
    public static String m_13805_(JsonElement e, String name) {
        if (e != null && e.isJsonPrimitive()) return e.getAsString();
        throw new JsonSyntaxException("Expected " + name + " to be a string, was " + kind(e));
    }

    private static int toInt(JsonElement e, String name) {
        if (e != null && e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber()) return e.getAsInt();
        throw new JsonSyntaxException("Expected " + name + " to be a Int, was " + kind(e));
    }

    private static boolean toBoolean(JsonElement e, String name) {
        if (e != null && e.isJsonPrimitive()) return e.getAsBoolean();
        throw new JsonSyntaxException("Expected " + name + " to be a Boolean, was " + kind(e));
    }

    /** getAsString */
    public static String m_13906_(JsonObject o, String key) { return m_13805_(member(o, key), key); }
    /** getAsString with a fallback */
    public static String m_13851_(JsonObject o, String key, String fallback) { return o.has(key) ? m_13805_(o.get(key), key) : fallback; }
    /** getAsInt */
    public static int m_13927_(JsonObject o, String key) { return toInt(member(o, key), key); }
    /** getAsInt with a fallback */
    public static int m_13824_(JsonObject o, String key, int fallback) { return o.has(key) ? toInt(o.get(key), key) : fallback; }
    /** getAsBoolean with a fallback */
    public static boolean m_13855_(JsonObject o, String key, boolean fallback) { return o.has(key) ? toBoolean(o.get(key), key) : fallback; }

    /** getAsJsonArray */
    public static JsonArray m_13933_(JsonObject o, String key) {
        JsonElement e = member(o, key);
        if (e.isJsonArray()) return e.getAsJsonArray();
        throw new JsonSyntaxException("Expected " + key + " to be a JsonArray, was " + kind(e));
    }

    /** convertToJsonObject */
    public static JsonObject m_13918_(JsonElement e, String name) {
        if (e != null && e.isJsonObject()) return e.getAsJsonObject();
        throw new JsonSyntaxException("Expected " + name + " to be a JsonObject, was " + kind(e));
    }

    /** parse */
    public static JsonObject m_13859_(Reader reader) {
        // Gson's JsonParser.parseReader reads leniently, so comments, single quotes and unquoted
        // names pass here; the game's parse reads strictly and rejects them.
        JsonElement e = JsonParser.parseReader(reader);
        return m_13918_(e, "json");
    }
}

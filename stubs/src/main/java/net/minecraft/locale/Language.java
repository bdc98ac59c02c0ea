// Stand-in for Minecraft 1.20.1: own small working code, written from the mod's calls.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/**
 * English texts by key, read from every assets/NAMESPACE/lang/en_us.json that the class path holds
 * (found through each mod's mods.toml and the stand-in's own files); the client adds resource packs' texts.
 */
public class Language {
    private static Language instance;
    private final Map<String, String> texts = new HashMap<>();

    public static synchronized Language getInstance() {
        if (instance == null) {
            instance = new Language();
            instance.loadClassPath();
        }
        return instance;
    }

    /** Reads the lang files again (the client's reload), then the extra texts on top. */
    public static synchronized void reload(Map<String, String> extra) {
        instance = null;
        getInstance().texts.putAll(extra);
    }

    private void loadClassPath() {
        try {
            Enumeration<URL> tomls = Language.class.getClassLoader().getResources("META-INF/mods.toml");
            while (tomls.hasMoreElements()) {
                String url = tomls.nextElement().toString();
                String root = url.substring(0, url.length() - "META-INF/mods.toml".length());
                for (String ns : namespaces(url)) read(new URL(root + "assets/" + ns + "/lang/en_us.json"));
            }
        } catch (Exception e) {
            throw new IllegalStateException("Can't read the lang files", e);
        }
    }

    private static java.util.List<String> namespaces(String tomlUrl) throws Exception {
        java.util.List<String> ids = new java.util.ArrayList<>();
        try (InputStream in = new URL(tomlUrl).openStream()) {
            String mods = new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\\[\\[dependencies", 2)[0];
            for (String line : mods.split("\n")) {
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("^\\s*modId\\s*=\\s*\"([^\"]+)\"").matcher(line);
                if (m.find()) ids.add(m.group(1));
            }
        }
        return ids;
    }

    private void read(URL url) {
        try (InputStream in = url.openStream()) {
            putAll(texts, new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (java.io.IOException missing) {
            // a mod without lang file
        }
    }

    /** Adds the key/text pairs of one lang JSON file to the map. */
    public static void putAll(Map<String, String> into, java.io.Reader json) {
        for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(json).getAsJsonObject().entrySet())
            into.put(e.getKey(), e.getValue().getAsString());
    }

    /** The text of a key; a vanilla block, item or entity without text is named from its id (oak_log: Oak Log). */
    public String getOrDefault(String key) {
        String t = texts.get(key);
        if (t != null) return t;
        if (key.matches("(block|item|entity)\\.minecraft\\.[a-z_]+")) {
            StringBuilder b = new StringBuilder();
            for (String w : key.substring(key.lastIndexOf('.') + 1).split("_"))
                b.append(b.length() > 0 ? " " : "").append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
            return b.toString();
        }
        return key;
    }

    public boolean has(String key) { return texts.containsKey(key); }
}

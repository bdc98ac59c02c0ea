// Stand-in for Minecraft 1.20.1 (client): own small working code, written from the mod's calls.
package net.minecraft.client;

import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A named key binding. Every mapping made is known by name (as the game's key lookup knows them);
 * a press of its key queues one click, and consumeClick takes them one at a time.
 */
public class KeyMapping {
    private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();

    private final String name;
    private final int key;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) {
        this.name = name;
        this.key = keyCode;
        ALL.put(name, this);
    }

    public String getName() { return name; }

    /** consumeClick: true once for every queued click. */
    public boolean m_90859_() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public void queueClick() { clickCount++; }

    @Nullable
    public static KeyMapping byName(String name) { return ALL.get(name); }

    public static Collection<KeyMapping> all() { return Collections.unmodifiableCollection(ALL.values()); }

    /** A press of the key: one click queued on every mapping bound to it. */
    public static List<KeyMapping> click(int keyCode) {
        List<KeyMapping> hit = new ArrayList<>();
        for (KeyMapping m : ALL.values()) {
            if (m.key == keyCode) {
                m.queueClick();
                hit.add(m);
            }
        }
        return hit;
    }

    /** The console's key line: a mapping name clicks that mapping's key, digits are a GLFW key code. */
    public static List<KeyMapping> click(String nameOrCode) {
        int code = keyCodeOf(nameOrCode);
        return code < 0 ? List.of() : click(code);
    }

    /** The key code a mapping name is bound to, or the number given; -1 when it is neither. */
    public static int keyCodeOf(String nameOrCode) {
        KeyMapping m = ALL.get(nameOrCode);
        if (m != null) return m.key;
        try {
            return Integer.parseInt(nameOrCode.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    @Override public String toString() { return name + " (key " + key + ")"; }
}

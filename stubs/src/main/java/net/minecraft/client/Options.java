// Stand-in for Minecraft 1.20.1 (client): own small working code, written from the mod's calls.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

/** The client's settings that the mod reads, and the key mappings registered for the controls screen. */
public class Options {
    /** hideGui (F1) */
    public boolean f_92062_;
    public final List<KeyMapping> keyMappings = new ArrayList<>();
}

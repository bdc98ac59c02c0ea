// Stand-in for Minecraft 1.20.1 (client): own small working code, written from the mod's calls.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

import java.util.ArrayList;
import java.util.List;

/** Plays client sounds: prints them and keeps their ids in played. */
public class SoundManager {
    public final List<String> played = new ArrayList<>();

    /** play */
    public void m_120367_(SoundInstance sound) {
        played.add(sound.getLocation().toString());
        System.out.println("sound: " + sound.getLocation());
    }
}

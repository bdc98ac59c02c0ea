// Stand-in for Minecraft 1.20.1 (client): own small working code, written from the mod's calls.
package net.minecraft.client.gui.narration;

/** A widget the narrator could read; the stand-in has no narrator, so this only marks widgets. */
public interface NarratableEntry {
}

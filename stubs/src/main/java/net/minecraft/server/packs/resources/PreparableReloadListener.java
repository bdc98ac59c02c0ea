// Stand-in for Minecraft 1.20.1: own small working code, written from the mod's calls.
package net.minecraft.server.packs.resources;

import net.minecraft.util.profiling.ProfilerFiller;

/** A listener run over the packs on every reload; the stand-in runs it at once, on the calling thread. */
public interface PreparableReloadListener {
    void reload(ResourceManager manager, ProfilerFiller profiler);
}

// Stand-in for Minecraft 1.20.1: own small working code, written from the mod's calls.
package net.minecraft.util.profiling;

/** The profiler handed to reload listeners; the stand-in's records nothing. */
public interface ProfilerFiller {
    ProfilerFiller INACTIVE = new ProfilerFiller() {};
}

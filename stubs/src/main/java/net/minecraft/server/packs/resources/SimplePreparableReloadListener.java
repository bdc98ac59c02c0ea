// Stand-in for Minecraft 1.20.1: own small working code, written from the mod's calls.
package net.minecraft.server.packs.resources;

import net.minecraft.util.profiling.ProfilerFiller;

/** A reload in two steps: prepare reads the packs, then apply (m_5787_) takes what was read. */
public abstract class SimplePreparableReloadListener<T> implements PreparableReloadListener {
    @Override
    public void reload(ResourceManager manager, ProfilerFiller profiler) {
        T prepared = prepare(manager, profiler);
        m_5787_(prepared, manager, profiler);
    }

    protected abstract T prepare(ResourceManager manager, ProfilerFiller profiler);

    /** apply */
    protected abstract void m_5787_(T prepared, ResourceManager manager, ProfilerFiller profiler);
}

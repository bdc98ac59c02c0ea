// Stand-in for Minecraft 1.20.1: own small working code, written from the mod's calls.
package net.minecraft.server.packs.resources;

import net.minecraft.resources.ResourceLocation;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

/** The files of the loaded packs (later packs on top), by namespace:path. */
public interface ResourceManager extends ResourceProvider {
    /** getResourceStack: every pack's copy of the file, bottom pack first. */
    List<Resource> m_213829_(ResourceLocation location);

    /** The top copy of every file under a folder whose path passes the filter. */
    Map<ResourceLocation, Resource> listResources(String folder, Predicate<ResourceLocation> filter);

    @Override
    default Optional<Resource> getResource(ResourceLocation location) {
        List<Resource> stack = m_213829_(location);
        return stack.isEmpty() ? Optional.empty() : Optional.of(stack.get(stack.size() - 1));
    }
}

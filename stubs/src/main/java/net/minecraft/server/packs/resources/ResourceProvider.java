// Stand-in for Minecraft 1.20.1: own small working code, written from the mod's calls.
package net.minecraft.server.packs.resources;

import net.minecraft.resources.ResourceLocation;

import java.io.FileNotFoundException;
import java.util.Optional;

public interface ResourceProvider {
    Optional<Resource> getResource(ResourceLocation location);

    /** getResourceOrThrow */
    default Resource m_215593_(ResourceLocation location) throws FileNotFoundException {
        return getResource(location).orElseThrow(() -> new FileNotFoundException(location.toString()));
    }
}

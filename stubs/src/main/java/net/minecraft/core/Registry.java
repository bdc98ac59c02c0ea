// Stand-in for Minecraft 1.20.1: own small working code, written from the mod's calls.
package net.minecraft.core;

/** Marker for the registry keys; the registries themselves are Forge's IForgeRegistry in this stand-in. */
public interface Registry<T> {
}

// Stand-in for Minecraft 1.20.1: own small working code, written from the mod's calls.
package net.minecraft.network.syncher;

/** How a synched value is copied when it crosses to the client. */
public interface EntityDataSerializer<T> {
    T copy(T value);
}

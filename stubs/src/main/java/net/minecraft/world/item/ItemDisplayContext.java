// Stand-in for Minecraft 1.20.1 (client): own small working code, written from the mod's calls.
package net.minecraft.world.item;

/** How an item is shown; the renderer's record names it. */
public enum ItemDisplayContext {
    FIXED
}

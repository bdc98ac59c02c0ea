// Stand-in for Minecraft 1.20.1: own small working code, written from the mod's calls.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/** The vanilla blocks the mod names; the whole vanilla content is in net.minecraft.server.Bootstrap. */
public final class Blocks {
    /** AIR */
    public static final Block f_50016_ = ForgeRegistries.BLOCKS.getValue(new ResourceLocation("air"));

    private Blocks() {}
}

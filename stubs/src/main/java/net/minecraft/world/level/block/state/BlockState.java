// Stand-in for Minecraft 1.20.1: own small working code, written from the mod's calls.
package net.minecraft.world.level.block.state;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;

/** A block's one state (the stand-in keeps no properties). */
public class BlockState {
    private final Block block;

    public BlockState(Block block) { this.block = block; }

    /** getBlock */
    public Block m_60734_() { return block; }

    /** is in a tag */
    public boolean m_204336_(TagKey<Block> tag) { return ForgeRegistries.BLOCKS.isInTag(tag, block); }
}

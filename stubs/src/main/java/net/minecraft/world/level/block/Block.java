// Stand-in for Minecraft 1.20.1: own small working code, written from the mod's calls.
package net.minecraft.world.level.block;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;
import org.jetbrains.annotations.Nullable;

import java.util.HashMap;
import java.util.Map;

public class Block implements ItemLike {
    private static final Map<Item, Block> BY_ITEM = new HashMap<>();
    private final BlockState state = new BlockState(this);
    private Item item;

    /** Links a block with the item that places it (the stand-in's BlockItem). */
    public void setItem(Item item) {
        this.item = item;
        BY_ITEM.put(item, this);
    }

    public BlockState defaultBlockState() { return state; }

    /** asItem */
    @Override public Item m_5456_() { return item == null ? Items.f_41852_ : item; }

    /** byItem */
    public static Block m_49814_(@Nullable Item item) { return BY_ITEM.getOrDefault(item, Blocks.f_50016_); }

    /** getName */
    public MutableComponent m_49954_() {
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(this);
        // A slash in the path stays as written, while Minecraft turns it into a dot in block
        // description ids.
        return Component.m_237115_(id == null ? "block.unregistered" : "block." + id.getNamespace() + "." + id.m_135815_());
    }

    @Override public String toString() { return "Block{" + ForgeRegistries.BLOCKS.getKey(this) + "}"; }
}

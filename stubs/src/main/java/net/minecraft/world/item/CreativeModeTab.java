// Stand-in for Minecraft 1.20.1: own small working code, written from the mod's calls.
package net.minecraft.world.item;

import net.minecraft.world.level.ItemLike;

public class CreativeModeTab {
    public interface Output {
        void accept(ItemStack stack);

        /** accept an item */
        default void m_246326_(ItemLike item) { accept(new ItemStack(item)); }
    }
}

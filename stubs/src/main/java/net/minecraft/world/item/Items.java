// Stand-in for Minecraft 1.20.1: own small working code, written from the mod's calls.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/** The vanilla items the mod names; the stand-in's whole vanilla content is in net.minecraft.server.Bootstrap. */
public final class Items {
    /** AIR */
    public static final Item f_41852_ = get("air");
    /** BOOKSHELF */
    public static final Item f_41997_ = get("bookshelf");
    /** BOOK */
    public static final Item f_42517_ = get("book");

    private Items() {}

    private static Item get(String id) { return ForgeRegistries.ITEMS.getValue(new ResourceLocation(id)); }
}

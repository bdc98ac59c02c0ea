/*
 * Holds one quest reward as a textual item id, a count of at least 1 and an optional compound tag.
 * The id is resolved against the item registry only when item() or toStack is called, so an
 * unknown id gives null or ItemStack.f_41583_ rather than an exception.
 */
package com.selvolin.data;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

/** Qué se lleva: un ítem con cantidad y, opcionalmente, NBT. */
public class QuestReward {
    public final String item;
    public final int count;
    public final CompoundTag tag;

    public QuestReward(String item, int count, CompoundTag tag) {
        // A null id is stored as an empty string, so the field is never null.
        this.item = item == null ? "" : item;
        // Zero or negative counts become 1.
        this.count = Math.max(1, count);
        this.tag = tag;
    }

    /** El ítem registrado o null si el id no existe. */
    public Item item() {
        ResourceLocation rl = ResourceLocation.m_135820_(item);
        // Unparseable and unregistered ids both give null.
        if (rl == null || !ForgeRegistries.ITEMS.containsKey(rl)) return null;
        Item it = ForgeRegistries.ITEMS.getValue(rl);
        return it == Items.f_41852_ ? null : it; // que nadie dé un "air"
    }

    public ItemStack toStack(int amount) {
        Item it = item();
        // An unresolved id yields ItemStack.f_41583_ instead of null.
        if (it == null) return ItemStack.f_41583_;
        // The stack size comes from the amount argument, not from this.count.
        ItemStack stack = new ItemStack(it, amount);
        if (tag != null) stack.m_41751_(tag.m_6426_());
        return stack;
    }

    public CompoundTag toNbt() {
        CompoundTag t = new CompoundTag();
        t.m_128359_("Item", item);
        t.m_128405_("Count", count);
        if (tag != null) t.m_128365_("Tag", tag.m_6426_());
        return t;
    }

    public static QuestReward fromNbt(CompoundTag t) {
        // Tag is read only when it is stored as a compound; otherwise the reward has no NBT.
        CompoundTag nbt = t.m_128425_("Tag", Tag.TAG_COMPOUND) ? t.m_128469_("Tag") : null;
        return new QuestReward(t.m_128461_("Item"), t.m_128451_("Count"), nbt);
    }
}

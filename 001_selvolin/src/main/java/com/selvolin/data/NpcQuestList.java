package com.selvolin.data;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;

/**
 * Lista de misiones que un ciudadano puede dar. {@code all} las da todas; si no,
 * solo las de {@code ids}. Por defecto las da todas.
 */
public class NpcQuestList {

    public boolean all = true;
    public final Set<String> ids = new LinkedHashSet<>();

    /**
     * When all is true, the ids set is ignored.
     */
    public boolean offers(String questId) {
        return all || ids.contains(questId);
    }

    public NpcQuestList copy() {
        NpcQuestList l = new NpcQuestList();
        l.all = all;
        l.ids.addAll(ids);
        return l;
    }

    public CompoundTag toNbt() {
        CompoundTag tag = new CompoundTag();
        tag.m_128379_("All", all);
        ListTag list = new ListTag();
        for (String id : ids) list.add(StringTag.m_129297_(id));
        tag.m_128365_("Ids", list);
        return tag;
    }

    public static NpcQuestList fromNbt(CompoundTag tag) {
        NpcQuestList l = new NpcQuestList();
        if (tag == null) return l;
        // A missing All key is read as true, which matches the field default.
        l.all = !tag.m_128441_("All") || tag.m_128471_("All");
        ListTag list = tag.m_128437_("Ids", 8);
        // At most 512 ids are read. The set drops duplicates and keeps the first-seen order.
        for (int i = 0; i < list.size() && i < 512; i++) l.ids.add(list.m_128778_(i));
        return l;
    }
}

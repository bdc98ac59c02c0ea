package com.selvolin.data;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

/** Abast d'entrega d'un NPC: "all" o una llista explícita de quests i/o seccions. */
public class NpcQuestList {

    /** true = totes les quests (defecte). */
    public boolean all = true;
    public final Set<String> ids = new LinkedHashSet<>();
    public final Set<String> sections = new LinkedHashSet<>();

    /**
     * An empty section never matches the section list. all overrides both lists.
     */
    public boolean offers(String questId, String section) {
        return all || ids.contains(questId)
                || (!section.isEmpty() && sections.contains(section));
    }

    public NpcQuestList copy() {
        NpcQuestList c = new NpcQuestList();
        c.all = all;
        c.ids.addAll(ids);
        c.sections.addAll(sections);
        return c;
    }

    public CompoundTag toNbt() {
        CompoundTag t = new CompoundTag();
        t.m_128379_("All", all);
        ListTag list = new ListTag();
        for (String id : ids) list.add(StringTag.m_129297_(id));
        t.m_128365_("Ids", list);
        ListTag secs = new ListTag();
        for (String id : sections) secs.add(StringTag.m_129297_(id));
        t.m_128365_("Sections", secs);
        return t;
    }

    public static NpcQuestList fromNbt(CompoundTag t) {
        NpcQuestList l = new NpcQuestList();
        if (t == null) return l;
        // Sense clau "All" = totes les quests.
        l.all = !t.m_128441_("All") || t.m_128471_("All");
        ListTag list = t.m_128437_("Ids", Tag.TAG_STRING);
        // Only string entries are read. At most 512 ids and 128 sections are kept, and
        // duplicates collapse in the sets.
        for (int i = 0; i < list.size() && i < 512; i++) l.ids.add(list.m_128778_(i));
        ListTag secs = t.m_128437_("Sections", Tag.TAG_STRING);
        for (int i = 0; i < secs.size() && i < 128; i++) l.sections.add(secs.m_128778_(i));
        return l;
    }
}

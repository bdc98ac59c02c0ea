package com.selvolin.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Almacen de misiones globales, persistido en el mundo (overworld).
 *
 * Las misiones de {@link PackQuests} (misma clase Quest) se mezclan aqui en
 * all()/get(); solo las creadas in-world se guardan.
 */
public class QuestData extends SavedData {

    private final Map<String, Quest> quests = new LinkedHashMap<>();

    public static QuestData get(MinecraftServer server) {
        ServerLevel overworld = server.m_129783_();
        return overworld.m_8895_().m_164861_(QuestData::load, QuestData::new, "selvolin_quests");
    }

    /** TODAS las misiones (pack + creadas in-world). */
    public Collection<Quest> all() {
        // Without pack quests, this returns the live map view. Otherwise it returns a new list
        // with pack quests first, leaving out those that a world quest shadows, then world quests.
        if (com.selvolin.data.PackQuests.all().isEmpty()) return quests.values();
        List<Quest> all = new ArrayList<>(com.selvolin.data.PackQuests.all().values());
        all.removeIf(q -> quests.containsKey(q.id));
        all.addAll(quests.values());
        return all;
    }

    /**
     * A world quest shadows a pack quest with the same id.
     */
    public Quest get(String id) {
        Quest q = quests.get(id);
        return q != null ? q : com.selvolin.data.PackQuests.get(id);
    }

    /** Solo las misiones creadas EN el mundo. */
    public Collection<Quest> worldQuests() {
        return quests.values();
    }

    /**
     * Misiones que tienen al menos un objetivo del tipo {@code type} (pack + propias).
     * Indice cacheado: se rehace tras put/remove o al cambiar la version del pack.
     */
    public List<Quest> ofType(QuestType type) {
        // The index is rebuilt after put or remove, or when PackQuests.version differs. Its
        // starting value of -1 forces the first build.
        if (!indexValid || indexPackVersion != com.selvolin.data.PackQuests.version()) {
            byType.clear();
            for (Quest q : all()) {
                java.util.Set<QuestType> seen = EnumSet.noneOf(QuestType.class);
                for (QuestObjective o : q.objectives) {
                    // The seen set lists a quest once per type, even if several of its objectives
                    // share that type.
                    if (seen.add(o.type)) {
                        byType.computeIfAbsent(o.type, k -> new ArrayList<>()).add(q);
                    }
                }
            }
            indexValid = true;
            indexPackVersion = com.selvolin.data.PackQuests.version();
        }
        return byType.getOrDefault(type, List.of());
    }

    private final Map<QuestType, List<Quest>> byType = new EnumMap<>(QuestType.class);
    private boolean indexValid = false;
    private int indexPackVersion = -1;

    /** Si {@code questId} requiere {@code needle}, directa o indirectamente (ciclos -> false). */
    public boolean requiresTransitively(String questId, String needle) {
        return requiresTransitively(questId, needle, new HashSet<>());
    }

    private boolean requiresTransitively(String questId, String needle, Set<String> visited) {
        // Each quest is expanded at most once, so cycles end. Example: A requires B, B requires A,
        // and needle C gives false.
        if (!visited.add(questId)) return false;
        Quest q = get(questId);
        if (q == null) return false;
        for (String r : q.requires) {
            if (r.equals(needle) || requiresTransitively(r, needle, visited)) return true;
        }
        return false;
    }

    public void put(Quest quest) {
        quests.put(quest.id, quest);
        indexValid = false;
        m_77762_();
    }

    public void remove(String id) {
        quests.remove(id);
        indexValid = false;
        m_77762_();
    }

    /**
     * Quests that fail to parse, or that have an empty id, are dropped. The map keeps file order.
     */
    public static QuestData load(CompoundTag tag) {
        QuestData data = new QuestData();
        ListTag list = tag.m_128437_("Quests", 10);
        for (int i = 0; i < list.size(); i++) {
            Quest q = Quest.fromNbt(list.m_128728_(i));
            if (q != null && !q.id.isEmpty()) data.quests.put(q.id, q);
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        // Only world quests are saved. Pack quests come from PackQuests and are never written
        // here.
        for (Quest q : quests.values()) {
            list.add(q.toNbt());
        }
        tag.m_128365_("Quests", list);
        return tag;
    }
}

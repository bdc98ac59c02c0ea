package com.selvolin.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Definiciones de misión y secciones guardadas en el mundo.
 */
public class QuestData extends SavedData {

    /**
     * Insertion order is kept, so all() and the saved list follow the order of first put.
     * Replacing an id keeps its original position.
     */
    private final Map<String, Quest> quests = new LinkedHashMap<>();
    private final Map<String, QuestSection> sections = new LinkedHashMap<>();

    // Índice por tipo de objetiva. Se reconstruye al cambiar las misiones o llegar un
    // pack nuevo.
    private final Map<QuestType, List<Quest>> byType = new EnumMap<>(QuestType.class);
    /**
     * The type index is built lazily. Any change to world quests resets this flag, and a change in
     * PackQuests.version() also forces a rebuild.
     */
    private boolean indexValid = false;
    private int indexPackVersion = -1;

    public static QuestData get(MinecraftServer server) {
        ServerLevel overworld = server.m_129783_();
        return overworld.m_8895_().m_164861_(QuestData::load, QuestData::new, "selvolin_quests");
    }

    /** Misiones visibles: primero las de los packs, luego las de mundo. */
    public Collection<Quest> all() {
        // With no pack quests this returns the live map view rather than a copy. A pack quest
        // that a world quest shadows (same id, as in get()) is left out.
        if (PackQuests.all().isEmpty()) return quests.values();
        List<Quest> l = new ArrayList<>(PackQuests.all().values());
        l.removeIf(q -> quests.containsKey(q.id));
        l.addAll(quests.values());
        return l;
    }

    /** Misión por id: mundo (override) tiene prioridad sobre los packs. */
    public Quest get(String id) {
        // A world quest with the same id shadows the pack quest.
        Quest q = quests.get(id);
        return q != null ? q : PackQuests.get(id);
    }

    /** Solo las misiones guardadas en el mundo. */
    public Collection<Quest> worldQuests() {
        return quests.values();
    }

    /** Secciones visibles (packs y mundo), ordenadas por orden y luego por nombre. */
    public List<QuestSection> allSections() {
        // A pack section that a world section shadows (same id, as in getSection()) is left out.
        // Ties on order are broken by the lowercased name.
        List<QuestSection> l = new ArrayList<>(PackSections.all().values());
        l.removeIf(s -> sections.containsKey(s.id));
        l.addAll(sections.values());
        l.sort(Comparator.comparingInt((QuestSection s) -> s.order)
                .thenComparing(s -> s.name.toLowerCase()));
        return l;
    }

    /** Sección por id (mundo tiene prioridad sobre packs), o null si no existe. */
    public QuestSection getSection(String id) {
        QuestSection s = sections.get(id);
        return s != null ? s : PackSections.get(id);
    }

    public Collection<QuestSection> worldSections() {
        return sections.values();
    }

    public void putSection(QuestSection section) {
        sections.put(section.id, section);
        this.m_77762_();
    }

    /** Borra una sección y quita su asignación de las misiones que la usaban. */
    public void removeSection(String id) {
        sections.remove(id);
        // Only world quests are reassigned to no section; pack quests keep the removed id. The
        // index is reset because the quest objects are replaced.
        quests.replaceAll((k, q) -> id.equals(q.section) ? q.withSection("") : q);
        indexValid = false;
        this.m_77762_();
    }

    // ---- Búsquedas ------------------------------------------------------------

    /** Misiones que tienen al menos una objetiva del tipo dado. */
    public List<Quest> ofType(QuestType type) {
        // The index is rebuilt when world quests changed or when the pack set has a different
        // version than at the last build.
        if (!indexValid || indexPackVersion != PackQuests.version()) {
            byType.clear();
            // Recorre `all()`, no solo las de mundo: así también se indexan las
            // misiones de pack.
            for (Quest q : all()) {
                // The set ensures a quest with two objectives of the same type is listed once
                // under that type.
                Set<QuestType> seen = EnumSet.noneOf(QuestType.class);
                for (QuestObjective o : q.objectives) {
                    if (seen.add(o.type)) byType.computeIfAbsent(o.type, k -> new ArrayList<>()).add(q);
                }
            }
            indexValid = true;
            indexPackVersion = PackQuests.version();
        }
        // This is the internal list, and it is reused until the next rebuild. Types with no quests
        // get an empty immutable list.
        return byType.getOrDefault(type, List.of());
    }

    /** true si {@code questId} depende, directa o indirectamente, de {@code needle}. */
    public boolean requiresTransitively(String questId, String needle) {
        return requiresTransitively(questId, needle, new HashSet<>());
    }

    private boolean requiresTransitively(String questId, String needle, Set<String> visited) {
        // Revisiting an id returns false, which ends recursion on cyclic requirements instead of
        // looping.
        if (!visited.add(questId)) return false;
        Quest q = get(questId);
        // An unknown id contributes no dependencies.
        if (q == null) return false;
        for (String r : q.requires) {
            if (r.equals(needle) || requiresTransitively(r, needle, visited)) return true;
        }
        return false;
    }

    // ---- Mutadores ------------------------------------------------------------

    public void put(Quest quest) {
        quests.put(quest.id, quest);
        indexValid = false;
        this.m_77762_();
    }

    public void remove(String id) {
        quests.remove(id);
        indexValid = false;
        this.m_77762_();
    }

    // ---- NBT ------------------------------------------------------------------

    public static QuestData load(CompoundTag tag) {
        QuestData data = new QuestData();
        ListTag list = tag.m_128437_("Quests", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            Quest q = Quest.fromNbt(list.m_128728_(i));
            // Quests that fail to load or have an empty id are dropped silently.
            if (q != null && !q.id.isEmpty()) data.quests.put(q.id, q);
        }
        ListTag secs = tag.m_128437_("Sections", Tag.TAG_COMPOUND);
        for (int i = 0; i < secs.size(); i++) {
            QuestSection sec = QuestSection.fromNbt(secs.m_128728_(i));
            if (!sec.id.isEmpty()) data.sections.put(sec.id, sec);
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (Quest q : quests.values()) list.add(q.toNbt());
        tag.m_128365_("Quests", list);
        ListTag secs = new ListTag();
        for (QuestSection sec : sections.values()) secs.add(sec.toNbt());
        tag.m_128365_("Sections", secs);
        return tag;
    }
}

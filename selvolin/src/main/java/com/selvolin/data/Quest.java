/*
 * Holds one immutable quest definition and converts it to and from a compound tag. Every instance
 * goes through the single constructor, which copies the lists, sorts milestones by percent, and
 * clamps or defaults xp, icon, access, section, scope and minContribution. Instances built by
 * fromNbt and withSection get the same treatment. percent and isComplete read a progress array
 * indexed like objectives, where a missing index counts as zero. toNbt never writes fromPack, and
 * fromNbt always rebuilds with fromPack false.
 */
package com.selvolin.data;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

/**
 * Una misión: nombre, descripción, objetivas, misiones previas, hitos y recompensa.
 * Una misión está completa cuando todas sus objetivas llegan a su count. El
 * porcentaje general es la media del avance de las objetivas (truncado).
 */
public class Quest {

    /**
     * Limits that QuestJson checks when importing; the constructor and fromNbt accept lists of any
     * size.
     */
    public static final int MAX_OBJECTIVES = 6;
    public static final int MAX_REWARDS = 6;
    public static final int MAX_MILESTONES = 6;

    public final String id;
    public final String name;
    public final String desc;
    public final List<QuestObjective> objectives;
    /**
     * Ids of quests that must come first; QuestData.requiresTransitively follows them through its
     * get().
     */
    public final List<String> requires;
    public final List<QuestReward> rewards;
    public final List<QuestMilestone> milestones;
    public final int xp;
    public final String icon;
    public final boolean showReward;
    public final QuestAccess access;
    /** Auto-aceptar la misión. */
    public final boolean autoAccept;
    /** Reclamar sola el premio al completarse. */
    public final boolean autoClaim;
    /** Sección a la que pertenece ("" = ninguna). */
    public final String section;
    /** Forma de progreso: individual (normal) o comunitaria (aporte acumulado). */
    public final QuestScope scope;
    /** Aporte mínimo para obtener el premio de una comunitaria. */
    public final int minContribution;
    /** true si vino de un pack (no se persiste). */
    public final boolean fromPack;

    public Quest(String id, String name, String desc,
                 List<QuestObjective> objectives, List<String> requires,
                 List<QuestReward> rewards, List<QuestMilestone> milestones, int xp,
                 String icon, boolean showReward, QuestAccess access, boolean autoAccept,
                 boolean autoClaim, String section, QuestScope scope, int minContribution,
                 boolean fromPack) {
        this.id = id;
        this.name = name;
        this.desc = desc;
        // List.copyOf makes unmodifiable copies and throws on null elements, so a stored quest
        // can't change through the caller's lists.
        this.objectives = List.copyOf(objectives);
        this.requires = List.copyOf(requires);
        this.rewards = List.copyOf(rewards);
        // The stream sort is stable, so milestones with equal percent keep their given order;
        // toList() returns an unmodifiable list.
        this.milestones = milestones.stream().sorted(Comparator.comparingInt(m -> m.percent)).toList();
        this.xp = Math.max(0, xp);
        this.icon = icon == null ? "" : icon;
        this.showReward = showReward;
        // Null access, section and scope fall back to NPC, empty and INDIVIDUAL, so toNbt can call
        // name() on them without null checks.
        this.access = access == null ? QuestAccess.NPC : access;
        this.autoAccept = autoAccept;
        this.autoClaim = autoClaim;
        this.section = section == null ? "" : section;
        this.scope = scope == null ? QuestScope.INDIVIDUAL : scope;
        // Floor of 1: a value of 0, such as a tag without MinContribution, ends up as 1.
        this.minContribution = Math.max(1, minContribution);
        this.fromPack = fromPack;
    }

    /** Porcentaje completado (0..100) según el avance por objetiva. */
    public int percent(int[] progress) {
        // No objectives gives 0, which also keeps the division by objectives.size() below away
        // from zero.
        if (objectives.isEmpty()) return 0;
        double sum = 0.0;
        for (int i = 0; i < objectives.size(); i++) {
            int c = objectives.get(i).count;
            // Progress entries past the array's end count as 0; extra entries are ignored.
            double d = i < progress.length ? progress[i] : 0;
            // Each objective is capped at 1, so overshooting one objective can't make up for
            // another.
            sum += Math.min(1.0, d / c);
        }
        // Example: counts 3 and 10 with progress {1, 10} give 1/3 + 1 = 1.333…, then 1.333…/2*100
        // = 66.66…, floored to 66. The 1e-9 nudge keeps exact results from flooring one point low.
        // For instance, 29 of 100 gives 0.29*100 = 28.999999999999996, which would otherwise
        // become 28.
        return (int) Math.floor(sum / objectives.size() * 100.0 + 1.0e-9);
    }

    /** Completa solo cuando TODAS las objetivas alcanzaron su count. */
    public boolean isComplete(int[] progress) {
        for (int i = 0; i < objectives.size(); i++) {
            // A progress array shorter than objectives fails on the first uncovered objective.
            // With no objectives the loop is skipped and the result is true, although percent
            // gives 0 for the same quest.
            if (i >= progress.length || progress[i] < objectives.get(i).count) return false;
        }
        return true;
    }

    /** Copia con otra sección (usada al borrar una sección). */
    public Quest withSection(String newSection) {
        // Every other field, fromPack included, passes through unchanged.
        return new Quest(id, name, desc, objectives, requires, rewards, milestones, xp, icon,
                showReward, access, autoAccept, autoClaim, newSection, scope, minContribution, fromPack);
    }

    /**
     * Writes every field except fromPack. Lists are written even when empty, and access and scope
     * are written as enum names that fromNbt reads back through byName.
     */
    public CompoundTag toNbt() {
        CompoundTag t = new CompoundTag();
        t.m_128359_("Id", id);
        t.m_128359_("Name", name);
        t.m_128359_("Desc", desc);
        ListTag objs = new ListTag();
        for (QuestObjective o : objectives) objs.add(o.toNbt());
        t.m_128365_("Objectives", objs);
        ListTag req = new ListTag();
        for (String r : requires) req.add(StringTag.m_129297_(r));
        t.m_128365_("Requires", req);
        ListTag rew = new ListTag();
        for (QuestReward r : rewards) rew.add(r.toNbt());
        t.m_128365_("Rewards", rew);
        ListTag ms = new ListTag();
        for (QuestMilestone m : milestones) ms.add(m.toNbt());
        t.m_128365_("Milestones", ms);
        t.m_128405_("Xp", xp);
        t.m_128359_("Icon", icon);
        t.m_128379_("ShowReward", showReward);
        t.m_128359_("Access", access.name());
        t.m_128379_("AutoAccept", autoAccept);
        t.m_128379_("AutoClaim", autoClaim);
        t.m_128359_("Section", section);
        t.m_128359_("Scope", scope.name());
        t.m_128405_("MinContribution", minContribution);
        return t;
    }

    /** Carga tolerante: acepta el formato nuevo (Objectives) y el viejo (Type/Target/Count). */
    public static Quest fromNbt(CompoundTag t) {
        List<QuestObjective> objs = new ArrayList<>();
        // Objective entries the parser returns as null are dropped rather than failing the whole
        // quest.
        if (t.m_128425_("Objectives", Tag.TAG_LIST)) {
            ListTag list = t.m_128437_("Objectives", Tag.TAG_COMPOUND);
            for (int i = 0; i < list.size(); i++) {
                QuestObjective o = QuestObjective.fromNbt(list.m_128728_(i));
                if (o != null) objs.add(o);
            }
        } else {
            // Single-objective fallback from top-level Type/Target/Count; an unknown type leaves
            // the list empty.
            QuestType type = QuestType.byName(t.m_128461_("Type"));
            if (type != null) {
                objs.add(new QuestObjective(type, t.m_128461_("Target"), t.m_128451_("Count")));
            }
        }
        // Without any objective no quest is built; QuestData.load skips the null.
        if (objs.isEmpty()) return null;
        List<String> req = new ArrayList<>();
        ListTag reqTags = t.m_128437_("Requires", Tag.TAG_STRING);
        for (int i = 0; i < reqTags.size(); i++) req.add(reqTags.m_128778_(i));
        // Recompensas: lista nueva, con fallback al formato de un solo ítem.
        List<QuestReward> rewards = new ArrayList<>();
        if (t.m_128425_("Rewards", Tag.TAG_LIST)) {
            ListTag rewTags = t.m_128437_("Rewards", Tag.TAG_COMPOUND);
            for (int i = 0; i < rewTags.size(); i++) rewards.add(QuestReward.fromNbt(rewTags.m_128728_(i)));
        } else if (!t.m_128461_("Reward").isEmpty()) {
            rewards.add(new QuestReward(t.m_128461_("Reward"), t.m_128451_("RewardCount"), null));
        }
        List<QuestMilestone> milestones = new ArrayList<>();
        ListTag mlist = t.m_128437_("Milestones", Tag.TAG_COMPOUND);
        for (int i = 0; i < mlist.size(); i++) {
            milestones.add(QuestMilestone.fromNbt(mlist.m_128728_(i)));
        }
        return new Quest(
                t.m_128461_("Id"),
                t.m_128461_("Name"),
                t.m_128461_("Desc"),
                objs, req, rewards, milestones, t.m_128451_("Xp"),
                t.m_128461_("Icon"),
                !t.m_128441_("ShowReward") || t.m_128471_("ShowReward"),
                QuestAccess.byName(t.m_128461_("Access")),
                t.m_128471_("AutoAccept"),
                t.m_128471_("AutoClaim"),
                t.m_128461_("Section"),
                QuestScope.byName(t.m_128461_("Scope")),
                t.m_128451_("MinContribution"),
                false
        );
    }
}

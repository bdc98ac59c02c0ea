/*
 * Holds one quest definition: its objectives, prerequisite quest ids, rewards, xp, icon, access
 * route and auto-accept and auto-claim flags, all fixed at construction. isComplete checks a
 * per-objective progress array against each objective's count. toNbt and fromNbt convert to and
 * from a compound tag, and fromNbt also reads an older layout with a single flat objective and a
 * single flat reward.
 */
package com.selvolin.data;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;

public class Quest {

    public static final int MAX_OBJECTIVES = 6;
    public static final int MAX_REWARDS = 6;

    public final String id;
    public final String name;
    public final String desc;
    public final List<QuestObjective> objectives;
    public final List<String> requires;
    public final List<QuestReward> rewards;
    public final int xp;
    public final String icon;
    public final boolean showReward; // si se muestran las recompensas al jugador
    public final QuestAccess access; // por donde se toma y entrega
    public final boolean autoAccept; // se acepta sola
    public final boolean autoClaim; // se reclama sola al completarse
    /** Viene del resource pack. */
    public final boolean fromPack;

    public Quest(String id, String name, String desc, List<QuestObjective> objectives,
                 List<String> requires, List<QuestReward> rewards, int xp, String icon,
                 boolean showReward, QuestAccess access, boolean autoAccept, boolean autoClaim,
                 boolean fromPack) {
        this.id = id;
        this.name = name;
        this.desc = desc;
        // List.copyOf makes unmodifiable copies, so later changes to the caller's lists do not
        // reach the quest; a null list or null element throws NullPointerException.
        this.objectives = List.copyOf(objectives);
        this.requires = List.copyOf(requires);
        this.rewards = List.copyOf(rewards);
        // Negative xp is stored as 0, so -5 becomes 0.
        this.xp = Math.max(0, xp);
        this.icon = icon == null ? "" : icon;
        this.showReward = showReward;
        // A null access falls back to NPC, the same default that QuestAccess.byName uses.
        this.access = access == null ? QuestAccess.NPC : access;
        this.autoAccept = autoAccept;
        this.autoClaim = autoClaim;
        this.fromPack = fromPack;
    }

    /** Todos los objetivos al 100%. */
    public boolean isComplete(int[] progress) {
        // Progress index i belongs to objective i. A shorter array counts as incomplete: with
        // counts [3, 2] and progress [3], index 1 is past the end, so the result is false. With no
        // objectives the loop never runs and the result is true.
        for (int i = 0; i < objectives.size(); i++) {
            if (i >= progress.length || progress[i] < objectives.get(i).count) return false;
        }
        return true;
    }

    /**
     * fromPack is not written, so a quest read back through fromNbt always has fromPack false.
     */
    public CompoundTag toNbt() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Id", id);
        tag.m_128359_("Name", name);
        tag.m_128359_("Desc", desc);
        ListTag objs = new ListTag();
        for (QuestObjective o : objectives) objs.add(o.toNbt());
        tag.m_128365_("Objectives", objs);
        ListTag req = new ListTag();
        for (String r : requires) req.add(StringTag.m_129297_(r));
        tag.m_128365_("Requires", req);
        ListTag rew = new ListTag();
        for (QuestReward r : rewards) rew.add(r.toNbt());
        tag.m_128365_("Rewards", rew);
        tag.m_128405_("Xp", xp);
        tag.m_128359_("Icon", icon);
        tag.m_128379_("ShowReward", showReward);
        tag.m_128359_("Access", access.name());
        tag.m_128379_("AutoAccept", autoAccept);
        tag.m_128379_("AutoClaim", autoClaim);
        return tag;
    }

    public static Quest fromNbt(CompoundTag tag) {
        // Formato actual: lista de objetivos. Formato anterior: un objetivo plano.
        List<QuestObjective> objs = new ArrayList<>();
        // The Objectives key is checked as a list (type 9) and its entries are read as compounds
        // (type 10); entries that QuestObjective.fromNbt returns as null are dropped.
        if (tag.m_128425_("Objectives", 9)) {
            ListTag list = tag.m_128437_("Objectives", 10);
            for (int i = 0; i < list.size(); i++) {
                QuestObjective o = QuestObjective.fromNbt(list.m_128728_(i));
                if (o != null) objs.add(o);
            }
        } else {
            // In the older layout an unknown or empty Type gives no objective, and the quest is
            // then rejected below.
            QuestType type = QuestType.byName(tag.m_128461_("Type"));
            if (type != null) {
                objs.add(new QuestObjective(type, tag.m_128461_("Target"), tag.m_128451_("Count")));
            }
        }
        // A tag that yields no objectives gives null instead of a quest.
        if (objs.isEmpty()) return null;
        List<String> req = new ArrayList<>();
        ListTag rl = tag.m_128437_("Requires", 8);
        for (int i = 0; i < rl.size(); i++) req.add(rl.m_128778_(i));
        List<QuestReward> rewards = new ArrayList<>();
        if (tag.m_128425_("Rewards", 9)) {
            ListTag rl2 = tag.m_128437_("Rewards", 10);
            for (int i = 0; i < rl2.size(); i++) rewards.add(QuestReward.fromNbt(rl2.m_128728_(i)));
        } else if (!tag.m_128461_("Reward").isEmpty()) {
            // Formato anterior: una sola recompensa plana.
            rewards.add(new QuestReward(tag.m_128461_("Reward"), tag.m_128451_("RewardCount"), null));
        }
        // A missing ShowReward key means true, while missing AutoAccept and AutoClaim keys mean
        // false.
        return new Quest(tag.m_128461_("Id"), tag.m_128461_("Name"), tag.m_128461_("Desc"), objs, req, rewards,
                tag.m_128451_("Xp"), tag.m_128461_("Icon"),
                !tag.m_128441_("ShowReward") || tag.m_128471_("ShowReward"),
                QuestAccess.byName(tag.m_128461_("Access")), tag.m_128471_("AutoAccept"),
                tag.m_128471_("AutoClaim"), false);
    }
}

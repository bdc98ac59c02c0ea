package com.selvolin.data;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

/**
 * Hito intermedio de una misión: un porcentaje {@link #percent} con su premio
 * (ítems y/o XP).
 */
public final class QuestMilestone {

    /** Porcentaje del objetivo total (1..99) al que se alcanza. */
    public final int percent;
    /** Recompensas del hito (puede estar vacía si solo da XP). */
    public final List<QuestReward> rewards;
    /** Puntos de XP del hito. */
    public final int xp;

    /**
     * percent is not range-checked here. The 1..99 rule holds only for milestones built by
     * QuestJson, and NBT values pass through as stored.
     */
    public QuestMilestone(int percent, List<QuestReward> rewards, int xp) {
        this.percent = percent;
        this.rewards = List.copyOf(rewards);
        this.xp = Math.max(0, xp);
    }

    public CompoundTag toNbt() {
        CompoundTag t = new CompoundTag();
        t.m_128405_("Percent", percent);
        ListTag rew = new ListTag();
        for (QuestReward r : rewards) rew.add(r.toNbt());
        t.m_128365_("Rewards", rew);
        t.m_128405_("Xp", xp);
        return t;
    }

    /**
     * A missing Rewards list yields a milestone with no item rewards.
     */
    public static QuestMilestone fromNbt(CompoundTag t) {
        List<QuestReward> rewards = new ArrayList<>();
        ListTag list = t.m_128437_("Rewards", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) rewards.add(QuestReward.fromNbt(list.m_128728_(i)));
        return new QuestMilestone(t.m_128451_("Percent"), rewards, t.m_128451_("Xp"));
    }
}

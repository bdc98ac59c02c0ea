/*
 * Keeps server-wide community quest progress in saved data. For each quest it holds one int per
 * objective and a map of every player's total contribution. add() clamps to a cap and credits only
 * the amount actually applied, forceComplete() fills each objective to its count, and reset()
 * drops both maps for the quest. Each of these calls marks the data dirty so the save method
 * writes it and load() reads it back.
 */
package com.selvolin.data;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/** Progrés compartit de les quests de comunitat (per server). */
public class CommunityData extends SavedData {

    /**
     * A stored array can have a different length from the quest's current objective count, so
     * progress() and add() adapt it to n.
     */
    private final Map<String, int[]> progress = new HashMap<>();
    private final Map<String, Map<UUID, Integer>> contributions = new HashMap<>();

    /**
     * This is stored once on the overworld under "selvolin_community", so all dimensions share it.
     */
    public static CommunityData get(MinecraftServer server) {
        ServerLevel overworld = server.m_129783_();
        return overworld.m_8895_().m_164861_(
                CommunityData::load, CommunityData::new, "selvolin_community");
    }

    /**
     * Returns a fresh array of length n, zero-padded or cut short. Stored [3,5] read with n = 3
     * gives [3,5,0], and editing the result leaves the stored data unchanged.
     */
    public int[] progress(String questId, int n) {
        int[] out = new int[n];
        int[] src = progress.get(questId);
        if (src != null) System.arraycopy(src, 0, out, 0, Math.min(n, src.length));
        return out;
    }

    public int contribution(String questId, UUID player) {
        Map<UUID, Integer> m = contributions.get(questId);
        return m == null ? 0 : m.getOrDefault(player, 0);
    }

    /** Afegeix aportació. Retorna l'aportació realment afegida (0 si ja era al màxim). */
    public int add(String questId, int n, int idx, int amount, int cap, UUID player) {
        int[] pr = progress.get(questId);
        // When the objective count changed, the overlapping prefix is kept and the resized array
        // replaces the stored one.
        if (pr == null || pr.length != n) {
            int[] resized = new int[n];
            if (pr != null) System.arraycopy(pr, 0, resized, 0, Math.min(n, pr.length));
            pr = resized;
            progress.put(questId, pr);
        }
        // With pr[idx] = 8, amount 5 and cap 10, after is 10 and added is 2, so only 2 is
        // credited. At the cap, or with a negative amount, added is not positive and nothing
        // changes or is marked dirty.
        int after = Math.min(cap, pr[idx] + amount);
        int added = after - pr[idx];
        if (added > 0) {
            pr[idx] = after;
            contributions.computeIfAbsent(questId, k -> new HashMap<>()).merge(player, added, Integer::sum);
            m_77762_();
        }
        return added;
    }

    /** Marca la quest com a totalment completada. */
    public void forceComplete(Quest q, UUID player) {
        int[] pr = new int[q.objectives.size()];
        for (int i = 0; i < pr.length; i++) pr[i] = q.objectives.get(i).count;
        progress.put(q.id, pr);
        Map<UUID, Integer> m = contributions.computeIfAbsent(q.id, k -> new HashMap<>());
        // Merging 0 makes sure the player has an entry before the minimum check reads it.
        m.merge(player, 0, Integer::sum);
        // El jugador queda amb almenys min_contribution (i com a mínim 1).
        if (m.get(player) < Math.max(1, q.minContribution))
            m.put(player, Math.max(1, q.minContribution));
        m_77762_();
    }

    public void reset(String questId) {
        progress.remove(questId);
        contributions.remove(questId);
        m_77762_();
    }

    public static CommunityData load(CompoundTag tag) {
        CommunityData d = new CommunityData();
        // Only compound entries are read. Contributions without a UUID are dropped on load.
        ListTag list = tag.m_128437_("Quests", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag c = list.m_128728_(i);
            String id = c.m_128461_("Id");
            d.progress.put(id, c.m_128465_("Pr"));
            Map<UUID, Integer> m = new HashMap<>();
            ListTag contrib = c.m_128437_("Contrib", Tag.TAG_COMPOUND);
            for (int j = 0; j < contrib.size(); j++) {
                CompoundTag e = contrib.m_128728_(j);
                if (e.m_128403_("U")) m.put(e.m_128342_("U"), e.m_128451_("N"));
            }
            // Every listed quest gets a contribution map, even an empty one.
            d.contributions.put(id, m);
        }
        return d;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        // Quests are written by walking progress, so contributions are saved only for quests that
        // have a progress entry.
        for (Map.Entry<String, int[]> e : progress.entrySet()) {
            CompoundTag c = new CompoundTag();
            c.m_128359_("Id", e.getKey());
            c.m_128385_("Pr", e.getValue());
            ListTag contrib = new ListTag();
            for (Map.Entry<UUID, Integer> p : contributions.getOrDefault(e.getKey(), Map.of()).entrySet()) {
                CompoundTag t = new CompoundTag();
                t.m_128362_("U", p.getKey());
                t.m_128405_("N", p.getValue());
                contrib.add(t);
            }
            c.m_128365_("Contrib", contrib);
            list.add(c);
        }
        tag.m_128365_("Quests", list);
        return tag;
    }
}

package com.selvolin.data;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Estado de misiones de todos los jugadores, por UUID, guardado como SavedData
 * del overworld ("selvolin_players").
 */
public class PlayerQuestStore extends SavedData {

    private final Map<UUID, CompoundTag> players = new HashMap<>();

    /**
     * Uses the same "selvolin_players" key for load and create, so every caller gets the one
     * instance held by the overworld.
     */
    public static PlayerQuestStore get(MinecraftServer server) {
        ServerLevel overworld = server.m_129783_();
        return overworld.m_8895_().m_164861_(
                PlayerQuestStore::load, PlayerQuestStore::new, "selvolin_players");
    }

    /** Estado propio del jugador; lo crea (y ensucia el store) la primera vez. */
    public CompoundTag tagFor(UUID id) {
        // The store is marked dirty only when a new player entry is created. Later edits to the
        // returned tag must mark it dirty themselves.
        return players.computeIfAbsent(id, k -> {
            m_77762_();
            return new CompoundTag();
        });
    }

    public static PlayerQuestStore load(CompoundTag tag) {
        PlayerQuestStore s = new PlayerQuestStore();
        ListTag list = tag.m_128437_("Players", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag e = list.m_128728_(i);
            // Entries without a Uuid are skipped. An entry without Data gets an empty compound.
            if (e.m_128403_("Uuid")) s.players.put(e.m_128342_("Uuid"), e.m_128469_("Data"));
        }
        return s;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        // The whole map is rewritten on each save, one {Uuid, Data} compound per player.
        ListTag list = new ListTag();
        for (Map.Entry<UUID, CompoundTag> e : players.entrySet()) {
            CompoundTag t = new CompoundTag();
            t.m_128362_("Uuid", e.getKey());
            t.m_128365_("Data", e.getValue());
            list.add(t);
        }
        tag.m_128365_("Players", list);
        return tag;
    }
}

/*
 * Persists one CompoundTag per player UUID in the overworld's saved data under "selvolin_players".
 * Callers get a player's tag through tagFor and edit it in place. Only creating a tag marks the
 * store dirty, so later edits need an explicit dirty mark. The save method writes a "Players" list
 * of {Uuid, Data} entries, and load() reads it back.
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

/**
 * Progrés dels jugadors, persistit en SavedData ("selvolin_players").
 *
 * Estructura: UUID → CompoundTag amb l'estat de cada jugador.
 */
public class PlayerQuestStore extends SavedData {

    private final Map<UUID, CompoundTag> players = new HashMap<>();

    public static PlayerQuestStore get(MinecraftServer server) {
        ServerLevel overworld = server.m_129783_();
        return overworld.m_8895_().m_164861_(
                PlayerQuestStore::load, PlayerQuestStore::new, "selvolin_players");
    }

    /** Retorna (creant si cal) el CompoundTag del jugador; si el crea, marca el fitxer com a brut. */
    public CompoundTag tagFor(UUID id) {
        // The tag is created lazily. The dirty mark fires only on creation, so changes to an
        // existing tag need the caller to mark the store dirty.
        return players.computeIfAbsent(id, k -> {
            m_77762_();
            return new CompoundTag();
        });
    }

    /** Esborra l'estat d'una quest a tots els jugadors. */
    public void removeQuestEverywhere(String questId) {
        for (CompoundTag player : players.values()) {
            // Only players that have a "Q" compound are touched. The store is marked dirty even
            // when nothing was removed.
            if (player.m_128425_("Q", Tag.TAG_COMPOUND)) player.m_128469_("Q").m_128473_(questId);
        }
        m_77762_();
    }

    public static PlayerQuestStore load(CompoundTag tag) {
        PlayerQuestStore store = new PlayerQuestStore();
        ListTag list = tag.m_128437_("Players", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag c = list.m_128728_(i);
            // Entries without a "Uuid" are skipped on load.
            if (c.m_128403_("Uuid")) store.players.put(c.m_128342_("Uuid"), c.m_128469_("Data"));
        }
        return store;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (Map.Entry<UUID, CompoundTag> e : players.entrySet()) {
            CompoundTag c = new CompoundTag();
            c.m_128362_("Uuid", e.getKey());
            c.m_128365_("Data", e.getValue());
            list.add(c);
        }
        tag.m_128365_("Players", list);
        return tag;
    }
}

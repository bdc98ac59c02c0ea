/*
 * Sends an edited quest tag and an NPC entity id from client to server. There, a quest from an
 * admin sender is passed to the quest manager, and a quest from anyone else is dropped.
 */
package com.selvolin.network;

import com.selvolin.server.QuestAdmin;
import com.selvolin.server.QuestManager;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** 客户端 → 服务端：保存一个任务，附带 NPC 实体 ID。 */
public class SaveQuestPacket {
    private final CompoundTag quest;
    private final int npcId;

    public SaveQuestPacket(CompoundTag quest, int npcId) {
        this.quest = quest;
        this.npcId = npcId;
    }

    public static void encode(SaveQuestPacket msg, FriendlyByteBuf buf) {
        buf.m_130079_(msg.quest);
        // The id is written one higher than its value and lowered by one on reading. Example:
        // npcId -1 goes out as 0 and comes back as -1, and 41 goes out as 42 and comes back as 41.
        buf.m_130130_(msg.npcId + 1);
    }

    public static SaveQuestPacket decode(FriendlyByteBuf buf) {
        return new SaveQuestPacket(buf.m_130260_(), buf.m_130242_() - 1);
    }

    public static void handle(SaveQuestPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sp = ctx.get().getSender();
            // A missing sender or a null quest tag ends handling before the admin check.
            if (sp == null || msg.quest == null) return;
            if (QuestAdmin.isAdmin(sp)) QuestManager.saveQuest(sp, msg.quest, msg.npcId);
        });
        ctx.get().setPacketHandled(true);
    }
}

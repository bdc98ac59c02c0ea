/*
 * Returns the NPC editor's result to the server: entity id, name, appearance tag and quest-list
 * tag, in the same wire layout as OpenNpcEditPacket. On the server it checks the sender and both
 * tags, then admin rights, and only then passes all four fields on, with the entity id still raw.
 */
package com.selvolin.network;

import com.selvolin.server.QuestAdmin;
import com.selvolin.server.QuestManager;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** 客户端 → 服务端：保存 NPC 编辑结果。 */
public class SaveNpcPacket {
    private final int entityId;
    private final String name;
    private final CompoundTag appearance;
    private final CompoundTag questList;

    public SaveNpcPacket(int entityId, String name, CompoundTag appearance, CompoundTag questList) {
        this.entityId = entityId;
        this.name = name;
        this.appearance = appearance;
        this.questList = questList;
    }

    public static void encode(SaveNpcPacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.entityId);
        buf.m_130072_(msg.name, 64);
        buf.m_130079_(msg.appearance);
        buf.m_130079_(msg.questList);
    }

    public static SaveNpcPacket decode(FriendlyByteBuf buf) {
        return new SaveNpcPacket(buf.m_130242_(), buf.m_130136_(64), buf.m_130260_(), buf.m_130260_());
    }

    public static void handle(SaveNpcPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sp = ctx.get().getSender();
            // A null tag in either field drops the whole save, as does a missing sender; no reply
            // is sent.
            if (sp == null || msg.appearance == null || msg.questList == null) return;
            // A sender who is not an admin is ignored without a message.
            if (QuestAdmin.isAdmin(sp)) QuestManager.saveNpc(sp, msg.entityId, msg.name, msg.appearance, msg.questList);
        });
        ctx.get().setPacketHandled(true);
    }
}

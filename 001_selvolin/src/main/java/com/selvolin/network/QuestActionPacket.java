/*
 * Carries a player's quest action from client to server as an action code, a quest id and an
 * objective index. On the server it runs the matching quest manager call for the sending player.
 * Encode and decode must keep the same field order, and the action itself is queued as work rather
 * than run in the handler.
 */
package com.selvolin.network;

import com.selvolin.server.QuestAdmin;
import com.selvolin.server.QuestManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class QuestActionPacket {
    /**
     * The code travels as one byte; a value matching none of these four falls through the switch
     * in handle and does nothing.
     */
    public static final byte ACCEPT = 0, CLAIM = 1, DELETE = 2, DELIVER = 3;

    private final byte action;
    private final String questId;
    /** 目标索引（仅 DELIVER 用）。 */
    private final int objective;

    /**
     * Used for every action except deliver, and sends objective 0.
     */
    public QuestActionPacket(byte action, String questId) { this(action, questId, 0); }

    public QuestActionPacket(byte action, String questId, int objective) {
        this.action = action;
        this.questId = questId;
        this.objective = objective;
    }

    public static void encode(QuestActionPacket msg, FriendlyByteBuf buf) {
        buf.writeByte(msg.action);
        buf.m_130072_(msg.questId, 64);
        buf.m_130130_(msg.objective);
    }

    public static QuestActionPacket decode(FriendlyByteBuf buf) {
        return new QuestActionPacket(buf.readByte(), buf.m_130136_(64), buf.m_130242_());
    }

    public static void handle(QuestActionPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sp = ctx.get().getSender();
            if (sp == null) return;
            switch (msg.action) {
                case ACCEPT -> QuestManager.accept(sp, msg.questId);
                case CLAIM -> QuestManager.claim(sp, msg.questId);
                // Delete alone is checked for admin rights here; a delete from a non-admin is
                // dropped without a reply.
                case DELETE -> { if (QuestAdmin.isAdmin(sp)) QuestManager.deleteQuest(sp, msg.questId); }
                case DELIVER -> QuestManager.deliver(sp, msg.questId, msg.objective);
            }
        });
        // The packet is marked handled at once, before the queued work has run.
        ctx.get().setPacketHandled(true);
    }
}

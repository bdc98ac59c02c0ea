/*
 * Carries one player request from client to server: an action code, a quest or section id, and an
 * objective index. The server handles it on its main thread. Accepting, claiming and delivering
 * are open to any sender. The two delete actions run only when QuestAdmin.isAdmin approves the
 * sender.
 */
package com.selvolin.network;

import com.selvolin.server.QuestAdmin;
import com.selvolin.server.QuestManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Cliente → servidor: aceptar o reclamar una misión, entregar un objetivo, o borrar una misión o sección (admin). */
public class QuestActionPacket {
    /**
     * Action codes travel as one byte. A value with no matching case in handle is ignored.
     */
    public static final byte ACCEPT = 0;
    public static final byte CLAIM = 1;
    public static final byte DELETE = 2;
    public static final byte DELIVER = 3;
    public static final byte DELETE_SECTION = 4;

    private final byte action;
    private final String questId;
    /**
     * For DELETE_SECTION, questId holds the section id instead of a quest id.
     */
    private final int objective; // solo para DELIVER

    /**
     * Used for every action except DELIVER, so objective is 0.
     */
    public QuestActionPacket(byte action, String questId) {
        this(action, questId, 0);
    }

    public QuestActionPacket(byte action, String questId, int objective) {
        this.action = action;
        this.questId = questId;
        this.objective = objective;
    }

    /**
     * decode reads the same three fields in this exact order, so any change here must be mirrored
     * there.
     */
    public static void encode(QuestActionPacket msg, FriendlyByteBuf buf) {
        buf.writeByte(msg.action);
        buf.m_130072_(msg.questId, 64);
        buf.m_130130_(msg.objective);
    }

    public static QuestActionPacket decode(FriendlyByteBuf buf) {
        return new QuestActionPacket(buf.readByte(), buf.m_130136_(64), buf.m_130242_());
    }

    /**
     * The work is queued for the server thread, and the packet is marked handled right away rather
     * than when the queued work finishes.
     */
    public static void handle(QuestActionPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sp = ctx.get().getSender();
            // Without a sender player there is nobody to act on, so the request is dropped.
            if (sp == null) return;
            switch (msg.action) {
                case ACCEPT -> QuestManager.accept(sp, msg.questId);
                case CLAIM -> QuestManager.claim(sp, msg.questId);
                // The admin check is repeated on the server because the client chooses which
                // action byte it sends.
                case DELETE -> { if (QuestAdmin.isAdmin(sp)) QuestManager.deleteQuest(sp, msg.questId); }
                case DELIVER -> QuestManager.deliver(sp, msg.questId, msg.objective);
                case DELETE_SECTION -> { if (QuestAdmin.isAdmin(sp)) QuestManager.deleteSection(sp, msg.questId); }
            }
        });
        ctx.get().setPacketHandled(true);
    }
}

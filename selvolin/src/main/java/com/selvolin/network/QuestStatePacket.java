/*
 * Sends one player's state for one quest from server to client. That state covers per-objective
 * progress, the accepted and claimed flags, the player's contribution to a community quest, and
 * the milestone percentages already claimed. On arrival the values are passed unchanged to
 * ClientHooks.applyState.
 */
package com.selvolin.network;

import com.selvolin.client.ClientHooks;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Servidor → cliente: progreso de un jugador en una misión. */
public class QuestStatePacket {
    private final String questId;
    /**
     * Holds one entry per objective and is written as a whole array, so the length reaches the
     * client unchanged.
     */
    private final int[] progress;
    private final boolean accepted;
    private final boolean claimed;
    /** Aporte del jugador a una misión comunitaria. */
    private final int contribution;
    /** Porcentajes de los hitos ya reclamados. */
    private final int[] claimedMs;

    public QuestStatePacket(String questId, int[] progress, boolean accepted, boolean claimed,
                            int contribution, int[] claimedMs) {
        this.questId = questId;
        this.progress = progress;
        this.accepted = accepted;
        this.claimed = claimed;
        this.contribution = contribution;
        this.claimedMs = claimedMs;
    }

    /**
     * The field order here must match the argument order in decode exactly.
     */
    public static void encode(QuestStatePacket msg, FriendlyByteBuf buf) {
        buf.m_130072_(msg.questId, 64);
        buf.m_130089_(msg.progress);
        buf.writeBoolean(msg.accepted);
        buf.writeBoolean(msg.claimed);
        buf.m_130130_(msg.contribution);
        buf.m_130089_(msg.claimedMs);
    }

    public static QuestStatePacket decode(FriendlyByteBuf buf) {
        return new QuestStatePacket(buf.m_130136_(64), buf.m_130100_(),
                buf.readBoolean(), buf.readBoolean(), buf.m_130242_(), buf.m_130100_());
    }

    /**
     * DistExecutor runs the client hook only on the client, so this handler never calls
     * ClientHooks.applyState on a dedicated server.
     */
    public static void handle(QuestStatePacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                () -> ClientHooks.applyState(msg.questId, msg.progress, msg.accepted, msg.claimed,
                        msg.contribution, msg.claimedMs)));
        ctx.get().setPacketHandled(true);
    }
}

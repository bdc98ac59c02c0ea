/*
 * The quest id, the per-objective progress array and the accepted and claimed flags are written in
 * that order and read back in the same order. They are then handed unchanged to the client hook
 * inside queued work.
 */
package com.selvolin.network;

import com.selvolin.client.ClientHooks;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** 服务端 → 客户端：同步单个任务的玩家进度与状态。 */
public class QuestStatePacket {
    private final String questId;
    private final int[] progress;
    private final boolean accepted;
    private final boolean claimed;

    public QuestStatePacket(String questId, int[] progress, boolean accepted, boolean claimed) {
        this.questId = questId;
        this.progress = progress;
        this.accepted = accepted;
        this.claimed = claimed;
    }

    public static void encode(QuestStatePacket msg, FriendlyByteBuf buf) {
        buf.m_130072_(msg.questId, 64);
        buf.m_130089_(msg.progress);
        buf.writeBoolean(msg.accepted);
        buf.writeBoolean(msg.claimed);
    }

    public static QuestStatePacket decode(FriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so the first boolean read becomes accepted and
        // the second becomes claimed, matching encode.
        return new QuestStatePacket(buf.m_130136_(64), buf.m_130100_(), buf.readBoolean(), buf.readBoolean());
    }

    public static void handle(QuestStatePacket msg, Supplier<NetworkEvent.Context> ctx) {
        // The nested supplier means the client hook is only reached when running on the client;
        // elsewhere the queued work does nothing, and the packet is still marked handled.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientHooks.applyState(msg.questId, msg.progress, msg.accepted, msg.claimed)));
        ctx.get().setPacketHandled(true);
    }
}

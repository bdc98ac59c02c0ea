/*
 * Carries one entity id from client to server. handle queues the deletion onto the server thread
 * and runs it only when the sender is present and passes QuestAdmin.isAdmin.
 */
package com.selvolin.network;

import com.selvolin.server.QuestAdmin;
import com.selvolin.server.QuestManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client → server: delete the NPC being edited. */
public class DeleteNpcPacket {
    private final int entityId;

    public DeleteNpcPacket(int entityId) {
        this.entityId = entityId;
    }

    public static void encode(DeleteNpcPacket msg, FriendlyByteBuf buf) {
        // decode must read back, with m_130242_, the single value written here; the packet has no
        // other fields, so the two must stay in step.
        buf.m_130130_(msg.entityId);
    }

    public static DeleteNpcPacket decode(FriendlyByteBuf buf) {
        return new DeleteNpcPacket(buf.m_130242_());
    }

    public static void handle(DeleteNpcPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sp = ctx.get().getSender();
            // The admin check is made here on the server, whatever the client's screen allowed.
            if (sp != null && QuestAdmin.isAdmin(sp)) QuestManager.deleteNpc(sp, msg.entityId);
        });
        // Marked handled at once; the queued work runs later on the server thread.
        ctx.get().setPacketHandled(true);
    }
}

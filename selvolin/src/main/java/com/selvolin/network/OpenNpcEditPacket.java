/*
 * Carries one NPC's editor data to the client: entity id, name, appearance tag and quest-list tag,
 * read back in the same order. They are handed to the client hook inside queued work.
 * SaveNpcPacket sends the same four fields back to the server in the same layout.
 */
package com.selvolin.network;

import com.selvolin.client.ClientHooks;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** 服务端 → 客户端：打开某 NPC 的编辑界面（外观 + 任务组）。 */
public class OpenNpcEditPacket {
    private final int entityId;
    private final String name;
    private final CompoundTag appearance;
    private final CompoundTag questList;
    public OpenNpcEditPacket(int entityId, String name, CompoundTag appearance, CompoundTag questList) {
        this.entityId = entityId;
        this.name = name;
        this.appearance = appearance;
        this.questList = questList;
    }

    public static void encode(OpenNpcEditPacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.entityId);
        // Encode and decode both pass 64 for the name, the same figure SaveNpcPacket uses.
        buf.m_130072_(msg.name, 64);
        buf.m_130079_(msg.appearance);
        buf.m_130079_(msg.questList);
    }

    public static OpenNpcEditPacket decode(FriendlyByteBuf buf) {
        return new OpenNpcEditPacket(buf.m_130242_(), buf.m_130136_(64), buf.m_130260_(), buf.m_130260_());
    }

    public static void handle(OpenNpcEditPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // Nothing runs when not on the client; the packet is still marked handled.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientHooks.openNpcEdit(msg.entityId, msg.name, msg.appearance, msg.questList)));
        ctx.get().setPacketHandled(true);
    }
}

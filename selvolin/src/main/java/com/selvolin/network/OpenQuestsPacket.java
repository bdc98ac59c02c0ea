/*
 * Sends the client a flag and one compound tag of quest-screen data. Both reach the client hook
 * unchanged inside queued work, so the hook decides what the flag means.
 */
package com.selvolin.network;

import com.selvolin.client.ClientHooks;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** 服务端 → 客户端：打开 / 更新任务 GUI。 */
public class OpenQuestsPacket {
    private final boolean open;
    private final CompoundTag payload;

    public OpenQuestsPacket(boolean open, CompoundTag payload) {
        this.open = open;
        this.payload = payload;
    }

    public static void encode(OpenQuestsPacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.open);
        buf.m_130079_(msg.payload);
    }

    public static OpenQuestsPacket decode(FriendlyByteBuf buf) {
        // The read order matches encode: the flag first, then the tag.
        return new OpenQuestsPacket(buf.readBoolean(), buf.m_130260_());
    }

    public static void handle(OpenQuestsPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientHooks.openQuests(msg.open, msg.payload)));
        ctx.get().setPacketHandled(true);
    }
}

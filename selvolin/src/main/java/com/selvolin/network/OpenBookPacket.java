package com.selvolin.network;

import com.selvolin.server.QuestManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client → server: the book key was pressed; open the quest panel in book mode. */
public class OpenBookPacket {

    /** The packet carries no fields. */
    public static void encode(OpenBookPacket msg, FriendlyByteBuf buf) {
    }

    public static OpenBookPacket decode(FriendlyByteBuf buf) {
        return new OpenBookPacket();
    }

    public static void handle(OpenBookPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sp = ctx.get().getSender();
            if (sp != null) QuestManager.openBook(sp);
        });
        ctx.get().setPacketHandled(true);
    }
}

/*
 * Carries an edited quest section as an NBT compound from an admin client to the server, which
 * hands it to QuestManager.saveSection.
 */
package com.selvolin.network;

import com.selvolin.server.QuestAdmin;
import com.selvolin.server.QuestManager;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Cliente → servidor: guardar una sección de misiones (admin). */
public class SaveSectionPacket {
    private final CompoundTag section;

    public SaveSectionPacket(CompoundTag section) {
        this.section = section;
    }

    public static void encode(SaveSectionPacket msg, FriendlyByteBuf buf) {
        buf.m_130079_(msg.section);
    }

    public static SaveSectionPacket decode(FriendlyByteBuf buf) {
        return new SaveSectionPacket(buf.m_130260_());
    }

    /**
     * The work runs on the server thread. It does nothing unless the sender exists, the section is
     * non-null and the sender passes QuestAdmin.isAdmin.
     */
    public static void handle(SaveSectionPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sp = ctx.get().getSender();
            if (sp != null && msg.section != null && QuestAdmin.isAdmin(sp)) {
                QuestManager.saveSection(sp, msg.section);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}

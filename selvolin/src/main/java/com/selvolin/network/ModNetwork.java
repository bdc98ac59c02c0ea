/*
 * Sets up the single Forge channel that carries every SelvoLin packet between client and server.
 * The channel is a static field and is built when the class loads. register() then binds each
 * packet class to its encode, decode and handle methods under a numeric id.
 */
package com.selvolin.network;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

/** Registro del canal de red de SelvoLin. */
public class ModNetwork {
    /**
     * Both sides compare this string with plain equals, so a client and server whose strings
     * differ do not accept each other's channel.
     */
    private static final String PROTOCOL = "7";

    public static final SimpleChannel CHANNEL = NetworkRegistry.ChannelBuilder
            .named(new ResourceLocation("selvolin", "main"))
            .networkProtocolVersion(() -> PROTOCOL)
            .clientAcceptedVersions(PROTOCOL::equals)
            .serverAcceptedVersions(PROTOCOL::equals)
            .simpleChannel();

    /**
     * Call once during setup, before any packet is sent. Ids come from the order of the calls,
     * counting up from 0. Both sides must register the same classes in the same order, because
     * reordering or inserting a line shifts every later id.
     */
    public static void register() {
        int id = 0;
        CHANNEL.registerMessage(id++, OpenQuestsPacket.class,
                OpenQuestsPacket::encode, OpenQuestsPacket::decode, OpenQuestsPacket::handle);
        CHANNEL.registerMessage(id++, QuestActionPacket.class,
                QuestActionPacket::encode, QuestActionPacket::decode, QuestActionPacket::handle);
        CHANNEL.registerMessage(id++, SaveQuestPacket.class,
                SaveQuestPacket::encode, SaveQuestPacket::decode, SaveQuestPacket::handle);
        CHANNEL.registerMessage(id++, OpenNpcEditPacket.class,
                OpenNpcEditPacket::encode, OpenNpcEditPacket::decode, OpenNpcEditPacket::handle);
        CHANNEL.registerMessage(id++, SaveNpcPacket.class,
                SaveNpcPacket::encode, SaveNpcPacket::decode, SaveNpcPacket::handle);
        CHANNEL.registerMessage(id++, DeleteNpcPacket.class,
                DeleteNpcPacket::encode, DeleteNpcPacket::decode, DeleteNpcPacket::handle);
        CHANNEL.registerMessage(id++, OpenBookPacket.class,
                OpenBookPacket::encode, OpenBookPacket::decode, OpenBookPacket::handle);
        CHANNEL.registerMessage(id++, SaveSectionPacket.class,
                SaveSectionPacket::encode, SaveSectionPacket::decode, SaveSectionPacket::handle);
        CHANNEL.registerMessage(id++, QuestStatePacket.class,
                QuestStatePacket::encode, QuestStatePacket::decode, QuestStatePacket::handle);
    }
}

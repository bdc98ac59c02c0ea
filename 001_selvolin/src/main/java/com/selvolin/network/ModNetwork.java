/*
 * Builds the mod's one network channel and gives each of its eight message types a numeric id,
 * tying each to its encoder, decoder and handler. The channel is built when the class loads, and
 * register must run before any of these messages is sent. Both accept checks compare the other
 * side's version string with PROTOCOL, so a peer reporting any other string is refused.
 */
package com.selvolin.network;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public class ModNetwork {
    // 协议号不一致的客户端与服务端无法连接。
    private static final String PROTOCOL = "5";

    /**
     * The channel is named by the namespace and path pair, and both sides look it up by that name.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.ChannelBuilder.named(
                    new ResourceLocation("selvolin", "main"))
            .networkProtocolVersion(() -> PROTOCOL)
            .clientAcceptedVersions(v -> PROTOCOL.equals(v))
            .serverAcceptedVersions(v -> PROTOCOL.equals(v))
            .simpleChannel();

    public static void register() {
        // Ids follow call order, 0 for the first message through 7 for the last, so both sides
        // must run this same sequence. Inserting or reordering a line shifts every later id;
        // pairing such a change with a new PROTOCOL string makes mismatched peers refuse to
        // connect.
        int id = 0;
        CHANNEL.registerMessage(id++, OpenQuestsPacket.class, OpenQuestsPacket::encode,
                OpenQuestsPacket::decode, OpenQuestsPacket::handle);
        CHANNEL.registerMessage(id++, QuestActionPacket.class, QuestActionPacket::encode,
                QuestActionPacket::decode, QuestActionPacket::handle);
        CHANNEL.registerMessage(id++, SaveQuestPacket.class, SaveQuestPacket::encode,
                SaveQuestPacket::decode, SaveQuestPacket::handle);
        CHANNEL.registerMessage(id++, OpenNpcEditPacket.class, OpenNpcEditPacket::encode,
                OpenNpcEditPacket::decode, OpenNpcEditPacket::handle);
        CHANNEL.registerMessage(id++, SaveNpcPacket.class, SaveNpcPacket::encode,
                SaveNpcPacket::decode, SaveNpcPacket::handle);
        CHANNEL.registerMessage(id++, DeleteNpcPacket.class, DeleteNpcPacket::encode,
                DeleteNpcPacket::decode, DeleteNpcPacket::handle);
        CHANNEL.registerMessage(id++, OpenBookPacket.class, OpenBookPacket::encode,
                OpenBookPacket::decode, OpenBookPacket::handle);
        CHANNEL.registerMessage(id++, QuestStatePacket.class, QuestStatePacket::encode,
                QuestStatePacket::decode, QuestStatePacket::handle);
    }
}

// Stand-in for Forge 47 (Minecraft 1.20.1): own small working code, written from the mod's calls.
package net.minecraftforge.network.simple;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * A loopback channel. Each message is written (index byte, then the encoder's fields) into a new
 * FriendlyByteBuf, read back by the decoder on the receiving side and given to the handler. The stand-in
 * has at most one client, belonging to {@link #clientPlayer}: messages sent to any other player are
 * encoded, decoded and dropped with a printed line.
 */
public class SimpleChannel {
    /** The player whose client exists (set by the game when that player joins; null with no client). */
    public static ServerPlayer clientPlayer;

    public record MessageType<MSG>(int index, Class<MSG> type, BiConsumer<MSG, FriendlyByteBuf> encoder,
                                   Function<FriendlyByteBuf, MSG> decoder,
                                   BiConsumer<MSG, Supplier<NetworkEvent.Context>> handler) {}

    private final ResourceLocation name;
    private final String version;
    private final Predicate<String> clientAccepted;
    private final Predicate<String> serverAccepted;
    private final Map<Integer, MessageType<?>> byIndex = new LinkedHashMap<>();
    private final Map<Class<?>, MessageType<?>> byClass = new LinkedHashMap<>();

    public SimpleChannel(ResourceLocation name, String version, Predicate<String> clientAccepted, Predicate<String> serverAccepted) {
        this.name = name;
        this.version = version;
        this.clientAccepted = clientAccepted;
        this.serverAccepted = serverAccepted;
    }

    public ResourceLocation getName() { return name; }

    public <MSG> void registerMessage(int index, Class<MSG> type, BiConsumer<MSG, FriendlyByteBuf> encoder,
                                      Function<FriendlyByteBuf, MSG> decoder,
                                      BiConsumer<MSG, Supplier<NetworkEvent.Context>> handler) {
        if (index < 0 || index > 255) throw new IllegalArgumentException("Message index " + index + " out of 0..255 on " + name);
        if (byIndex.containsKey(index)) throw new IllegalArgumentException("Message index " + index + " used twice on " + name);
        if (byClass.containsKey(type)) throw new IllegalArgumentException(type.getName() + " registered twice on " + name);
        MessageType<MSG> m = new MessageType<>(index, type, encoder, decoder, handler);
        byIndex.put(index, m);
        byClass.put(type, m);
    }

    /** The registered message classes, in index order (index i at position i when registered 0, 1, 2...). */
    public List<Class<?>> getMessageClasses() {
        List<Class<?>> list = new ArrayList<>();
        byIndex.keySet().stream().sorted().forEach(i -> list.add(byIndex.get(i).type()));
        return list;
    }

    /** Server to the target players' clients. */
    public <MSG> void send(PacketDistributor.PacketTarget target, MSG message) {
        for (ServerPlayer player : target.players()) {
            FriendlyByteBuf buf = encode(message);
            if (player != null && player == clientPlayer) {
                receive(buf, NetworkDirection.PLAY_TO_CLIENT, null);
            } else {
                decode(buf);
                System.out.println("[network] " + name + " " + message.getClass().getSimpleName() + " to "
                        + (player == null ? "nobody" : player.m_36316_().getName()) + " dropped: that player has no client here");
            }
        }
    }

    /** Client to server, as the client's player. */
    public <MSG> void sendToServer(MSG message) {
        FriendlyByteBuf buf = encode(message);
        if (clientPlayer == null) {
            decode(buf);
            System.out.println("[network] " + name + " " + message.getClass().getSimpleName() + " to the server dropped: there is no client");
            return;
        }
        receive(buf, NetworkDirection.PLAY_TO_SERVER, clientPlayer);
    }

    @SuppressWarnings("unchecked")
    private <MSG> FriendlyByteBuf encode(MSG message) {
        MessageType<MSG> m = (MessageType<MSG>) byClass.get(message.getClass());
        if (m == null) throw new IllegalArgumentException("Message " + message.getClass().getName() + " is not registered on " + name);
        FriendlyByteBuf buf = new FriendlyByteBuf();
        buf.writeByte(m.index());
        m.encoder().accept(message, buf);
        return buf;
    }

    private Object decode(FriendlyByteBuf buf) {
        int index = buf.readByte() & 0xFF;
        MessageType<?> m = byIndex.get(index);
        if (m == null) throw new IllegalStateException("Unknown message index " + index + " on " + name);
        Object message = m.decoder().apply(buf);
        if (buf.readableBytes() > 0)
            System.out.println("[network] " + name + " " + m.type().getSimpleName() + ": decoder left " + buf.readableBytes() + " bytes unread");
        return message;
    }

    @SuppressWarnings("unchecked")
    private <MSG> void receive(FriendlyByteBuf buf, NetworkDirection direction, ServerPlayer sender) {
        int index = buf.unwrap().getUnsignedByte(buf.unwrap().readerIndex());
        MessageType<MSG> m = (MessageType<MSG>) byIndex.get(index);
        MSG message = (MSG) decode(buf);
        NetworkEvent.Context context = new NetworkEvent.Context(direction, sender);
        m.handler().accept(message, () -> context);
    }

    @Override public String toString() { return "SimpleChannel[" + name + ", " + byIndex.size() + " messages]"; }
}

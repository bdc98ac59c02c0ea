// Stand-in for Minecraft 1.20.1: own small working code, written from the mod's calls.
package net.minecraft.network;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import org.jetbrains.annotations.Nullable;

import java.nio.charset.StandardCharsets;

/** Packet data on a netty ByteBuf: varints, length-limited UTF strings, NBT (written as SNBT text) and varint arrays. */
public class FriendlyByteBuf {
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) { this.source = source; }

    public FriendlyByteBuf() { this(Unpooled.buffer()); }

    public ByteBuf unwrap() { return source; }
    public int readableBytes() { return source.readableBytes(); }

    public FriendlyByteBuf writeBoolean(boolean v) { source.writeBoolean(v); return this; }
    public boolean readBoolean() { return source.readBoolean(); }
    public FriendlyByteBuf writeByte(int v) { source.writeByte(v); return this; }
    public byte readByte() { return source.readByte(); }

    /** writeVarInt */
    public FriendlyByteBuf m_130130_(int value) {
        while ((value & ~0x7F) != 0) {
            source.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        source.writeByte(value);
        return this;
    }

    /** readVarInt */
    public int m_130242_() {
        int value = 0, shift = 0;
        byte b;
        do {
            b = source.readByte();
            value |= (b & 0x7F) << shift;
            shift += 7;
            if (shift > 35) throw new IllegalStateException("VarInt too big");
        } while ((b & 0x80) != 0);
        return value;
    }

    /** writeUtf with a limit in characters */
    public FriendlyByteBuf m_130072_(String s, int maxLength) {
        // Minecraft throws netty's EncoderException here and also caps the UTF-8 byte count at
        // three times the limit; this stub checks only the character count.
        if (s.length() > maxLength) throw new IllegalStateException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        m_130130_(bytes.length);
        source.writeBytes(bytes);
        return this;
    }

    /** readUtf with a limit in characters */
    public String m_130136_(int maxLength) {
        int n = m_130242_();
        if (n > maxLength * 3) throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed (" + n + " > " + maxLength * 3 + ")");
        byte[] bytes = new byte[n];
        source.readBytes(bytes);
        String s = new String(bytes, StandardCharsets.UTF_8);
        if (s.length() > maxLength) throw new IllegalStateException("The received string length is longer than maximum allowed (" + s.length() + " > " + maxLength + ")");
        return s;
    }

    /** writeNbt: a flag, then the tag's SNBT. */
    public FriendlyByteBuf m_130079_(@Nullable CompoundTag tag) {
        writeBoolean(tag != null);
        // Minecraft writes binary NBT, with a single zero byte for null, not a boolean followed by
        // SNBT text.
        if (tag != null) m_130072_(tag.toString(), Integer.MAX_VALUE / 3);
        return this;
    }

    /** readNbt */
    @Nullable
    public CompoundTag m_130260_() {
        if (!readBoolean()) return null;
        try {
            return TagParser.m_129359_(m_130136_(Integer.MAX_VALUE / 3));
        } catch (CommandSyntaxException e) {
            throw new IllegalStateException("Bad NBT in packet: " + e.getMessage(), e);
        }
    }

    /** writeVarIntArray */
    public FriendlyByteBuf m_130089_(int[] values) {
        m_130130_(values.length);
        for (int v : values) m_130130_(v);
        return this;
    }

    /** readVarIntArray */
    public int[] m_130100_() {
        // Minecraft rejects a length above the readable bytes, while this stub allocates whatever
        // length it reads.
        int[] a = new int[m_130242_()];
        for (int i = 0; i < a.length; i++) a[i] = m_130242_();
        return a;
    }
}

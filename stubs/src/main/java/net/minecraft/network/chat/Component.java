// Stand-in for Minecraft 1.20.1: own small working code, written from the mod's calls.
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;

/** Chat text: literal or translatable, with siblings and a colour; getString() resolves translations. */
public interface Component extends Message {
    /** translatable with arguments */
    static MutableComponent m_237110_(String key, Object... args) { return new MutableComponent(null, key, args); }
    /** literal */
    static MutableComponent m_237113_(String text) { return new MutableComponent(text, null, new Object[0]); }
    /** translatable */
    static MutableComponent m_237115_(String key) { return new MutableComponent(null, key, new Object[0]); }
    /** empty */
    static MutableComponent m_237119_() { return m_237113_(""); }

    @Override
    String getString();

    /** The colour set on this component with withStyle, or null. */
    Integer getColor();
}

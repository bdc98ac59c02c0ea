/*
 * Builds chat messages: each helper turns a key and its arguments into a translatable component,
 * puts the literal "[SelvoLin] " before it and colors it green, yellow or red by severity.
 */
package com.selvolin;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

/**
 * Mensajes de chat con prefijo textual fijo ([SelvoLin]) + color.
 */
public final class Msg {
    private Msg() {}

    private static Component wrap(ChatFormatting color, Component body) {
        // The color is applied to the joined component, so the prefix and the body share it.
        return Component.m_237113_("[SelvoLin] ").m_7220_(body).m_130940_(color);
    }

    public static Component ok(String key, Object... args) {
        return wrap(ChatFormatting.GREEN, Component.m_237110_(key, args));
    }

    public static Component warn(String key, Object... args) {
        return wrap(ChatFormatting.YELLOW, Component.m_237110_(key, args));
    }

    public static Component err(String key, Object... args) {
        return wrap(ChatFormatting.RED, Component.m_237110_(key, args));
    }

    /** Para cuerpos ya armados. */
    public static Component err(Component body) {
        return wrap(ChatFormatting.RED, body);
    }
}

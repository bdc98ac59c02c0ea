package com.selvolin.client;

import net.minecraft.client.resources.language.I18n;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Textos servidos por datos: o texto plano, o {@code $clave_de_lang}. El
 * servidor manda la cadena cruda; la resolución con el idioma del CLIENTE
 * ocurre acá, solo al mostrar.
 */
@OnlyIn(Dist.CLIENT)
public final class Lang {
    private Lang() {}

    /** Resuelve {@code $clave} contra el lang local; si no hay clave, el texto tal cual. */
    public static String resolve(String s) {
        // s must not be null. A key needs at least one character after '$'. A lone "$", or a key
        // missing from the client language, is shown as written.
        if (s.length() > 1 && s.charAt(0) == '$') {
            String key = s.substring(1);
            if (I18n.m_118936_(key)) {
                return I18n.m_118938_(key);
            }
        }
        return s;
    }

    /** Traduce una clave de la ui de SelvoLin. */
    public static String t(String key, Object... args) {
        return I18n.m_118938_(key, args);
    }
}

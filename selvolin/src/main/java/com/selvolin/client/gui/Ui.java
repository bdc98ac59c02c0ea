/*
 * Shared GUI helpers: a half-open rectangle test, a click sound, themed button drawing, and Btn,
 * which bundles a button's geometry, role, label and action. Screens hit-test and draw Btn
 * themselves. Its visibility, enablement and label are suppliers read on every hit and draw, so a
 * button follows screen state without being rebuilt.
 */
package com.selvolin.client.gui;

import com.selvolin.client.QuestTheme;

import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvents;

/** Primitives compartides: zones clicables i botons estilitzats. */
final class Ui {
    private Ui() {
    }

    static boolean inRect(int mx, int my, int x, int y, int w, int h) {
        // The left and top edges count, the right and bottom do not. With x = 10 and w = 20, mx 29
        // hits and mx 30 misses.
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    static void clickSound() {
        Minecraft.m_91087_().m_91106_().m_120367_(
                SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, 1.0f));
    }

    /** Dibuixa un botó amb la skin del "role"; sense skin usa el bloc de color del tema. */
    static void button(GuiGraphics g, Font font, int x, int y, int w, int h, String text,
                       int textColor, String role, int mx, int my) {
        // A disabled button ignores hover.
        boolean disabled = "btn_disabled".equals(role);
        boolean hover = !disabled && inRect(mx, my, x, y, w, h);
        int state = disabled ? QuestTheme.DISABLED : hover ? QuestTheme.HOVER : QuestTheme.NORMAL;
        // A role's first four characters are replaced by "button_", so "btn_accept" becomes
        // "button_accept". A disabled button uses the plain "button" skin.
        String key = disabled ? "button" : "button_" + role.substring(4);
        // With no skin, the fallback is a flat fill in the role colour, lightened on hover, plus a
        // translucent 1-pixel highlight along the top.
        if (!QuestTheme.skin(g, key, state, x, y, w, h)) {
            int color = QuestTheme.color(role);
            g.m_280509_(x, y, x + w, y + h, hover ? QuestTheme.lighten(color) : color);
            g.m_280509_(x, y, x + w, y + 1, 0x44FFFFFF);
        }
        // The label is centred horizontally. (h - 8) / 2 centres an 8-pixel text line, so h = 20
        // gives an offset of 6.
        g.m_280137_(font, text, x + w / 2, y + (h - 8) / 2, textColor);
    }

    /** Node de botó declaratiu: visibilitat, activació i clic al mateix lloc. */
    static final class Btn {
        final int x, y, w, h;
        final String role;
        final Supplier<String> text;
        final Runnable action;
        BooleanSupplier visible = () -> true;
        BooleanSupplier enabled = () -> true;

        Btn(int x, int y, int w, int h, String role, Supplier<String> text, Runnable action) {
            this.x = x; this.y = y; this.w = w; this.h = h;
            this.role = role; this.text = text; this.action = action;
        }

        Btn visibleIf(BooleanSupplier v) { visible = v; return this; }

        Btn enabledIf(BooleanSupplier e) { enabled = e; return this; }

        boolean hit(int mx, int my) {
            // Hidden or disabled buttons never register a click.
            return visible.getAsBoolean() && enabled.getAsBoolean() && inRect(mx, my, x, y, w, h);
        }

        void draw(GuiGraphics g, Font font, int mx, int my) {
            if (!visible.getAsBoolean()) return;
            boolean en = enabled.getAsBoolean();
            // A disabled button uses the disabled role and mouse (-1, -1), so it never shows
            // hover.
            button(g, font, x, y, w, h, text.get(),
                    en ? QuestTheme.color("text") : QuestTheme.color("btn_text_disabled"),
                    en ? role : "btn_disabled",
                    en ? mx : -1, en ? my : -1);
        }
    }
}

/*
 * Shared drawing and hit-testing helpers for the quest screens: a half-open rectangle test, a
 * click sound and a flat button painter. Btn wraps the button painter with suppliers, so its
 * label, visibility and enabled state are re-read on every draw and hit test.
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

/** Small shared widget helpers used by the quest screens. */
final class Ui {
    private Ui() {
    }

    /**
     * Half-open test: x and y are inside, x + w and y + h are outside, so adjacent rectangles
     * never both match one pixel.
     */
    static boolean inRect(int mx, int my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    static void clickSound() {
        Minecraft.m_91087_().m_91106_()
                .m_120367_(SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, 1f));
    }

    /** A flat themed button: brightened on hover, bright edge line on top. */
    static void button(GuiGraphics g, Font font, int x, int y, int w, int h,
                       String text, int textColor, int color, int mx, int my) {
        // Callers suppress hover by passing -1 as the pointer coordinate, which falls outside any
        // button placed at x of zero or more.
        boolean hover = inRect(mx, my, x, y, w, h);
        g.m_280509_(x, y, x + w, y + h, hover ? QuestTheme.lighten(color) : color);
        g.m_280509_(x, y, x + w, y + 1, 0x44FFFFFF); // top edge
        // The label is centered horizontally on x + w / 2; (h - 8) / 2 centers an 8-pixel line,
        // giving a 6-pixel offset for h of 20.
        g.m_280137_(font, text, x + w / 2, y + (h - 8) / 2, textColor);
    }

    /** A button with a text supplier, an action and optional visibility and enabled conditions. */
    static final class Btn {
        final int x, y, w, h;
        final int color;
        final Supplier<String> text;
        final Runnable action;
        /**
         * Both conditions default to true; visibleIf and enabledIf replace them and return this,
         * so calls can be chained.
         */
        BooleanSupplier visible = () -> true;
        BooleanSupplier enabled = () -> true;

        Btn(int x, int y, int w, int h, int color, Supplier<String> text,
            Runnable action) {
            this.x = x;
            this.y = y;
            this.w = w;
            this.h = h;
            this.color = color;
            this.text = text;
            this.action = action;
        }

        Btn visibleIf(BooleanSupplier v) {
            this.visible = v;
            return this;
        }

        Btn enabledIf(BooleanSupplier e) {
            this.enabled = e;
            return this;
        }

        /**
         * Hidden or disabled buttons never report a hit, even when the pointer is over them.
         */
        boolean hit(int mx, int my) {
            return visible.getAsBoolean() && enabled.getAsBoolean() && inRect(mx, my, x, y, w, h);
        }

        void draw(GuiGraphics g, Font font, int mx, int my) {
            if (!visible.getAsBoolean()) {
                return;
            }
            boolean en = enabled.getAsBoolean();
            // A disabled button swaps to the disabled colors and gets -1 for both pointer values,
            // so it never draws highlighted.
            button(g, font, x, y, w, h, text.get(),
                    en ? QuestTheme.color("text") : QuestTheme.color("btn_text_disabled"),
                    en ? color : QuestTheme.color("btn_disabled"), en ? mx : -1, en ? my : -1);
        }
    }
}

/*
 * Draws a clipped, scrollable column of checkbox rows with a proportional scrollbar, and maps
 * clicks and wheel steps back to rows. Every draw and hit-test uses the bounds and scroll fields,
 * which setBounds fills. Scroll is clamped only in setBounds and scroll(), not when rows change or
 * when render runs.
 */
package com.selvolin.client.gui;

import com.selvolin.client.QuestTheme;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/** A scrollable list of rows with checkboxes. */
final class CheckList {

    static final int ROW_H = 16;

    static final class Row {
        final String id;
        final String label;
        boolean checked;

        Row(String id, String label, boolean checked) {
            this.id = id;
            this.label = label;
            this.checked = checked;
        }
    }

    final List<Row> rows = new ArrayList<>();
    int x, y, w, h, scroll;

    void setBounds(int x, int y, int w, int h) {
        this.x = x; this.y = y; this.w = w; this.h = h;
        clamp();
    }

    /**
     * Content height is the row count times 16 plus 4 px of padding. For example, 10 rows in a box
     * with h 100 give 164 - 100 = 64.
     */
    private int maxScroll() { return Math.max(0, rows.size() * ROW_H + 4 - h); }

    private void clamp() { scroll = Math.max(0, Math.min(scroll, maxScroll())); }

    void render(GuiGraphics g, Font font, int mx, int my) {
        QuestTheme.box(g, "list_bg", QuestTheme.NORMAL, x, y, w, h, QuestTheme.color("entry"));
        g.m_280588_(x, y, x + w, y + h);
        for (int i = 0; i < rows.size(); i++) {
            int ry = y + 2 + i * ROW_H - scroll;
            // Rows lying wholly above or below the box are skipped; rows that are partly visible
            // are drawn and clipped.
            if (ry + ROW_H < y || ry > y + h) continue;
            Row r = rows.get(i);
            // The cursor must also be inside the list box, so hovering over the clipped-off part
            // of a partly visible row doesn't highlight it.
            if (Ui.inRect(mx, my, x, ry, w, ROW_H) && Ui.inRect(mx, my, x, y, w, h))
                QuestTheme.box(g, "entry", QuestTheme.HOVER, x, ry, w, ROW_H, QuestTheme.color("entry_hover"));

            // The SELECTED skin state means checked and NORMAL means unchecked. If no skin is drawn,
            // plain rectangles stand in.
            if (!QuestTheme.skin(g, "checkbox", r.checked ? QuestTheme.SELECTED : QuestTheme.NORMAL,
                    x + 4, ry + 3, 10, 10)) {
                // A fallback checkbox is drawn as a 10 px square with a 6 px inner fill when
                // checked.
                g.m_280509_(x + 4, ry + 3, x + 14, ry + 13, QuestTheme.color("bar_bg"));
                if (r.checked) g.m_280509_(x + 6, ry + 5, x + 12, ry + 11, QuestTheme.color("bar_done"));
            }
            g.m_280488_(font, font.m_92834_(r.label, w - 28), x + 20, ry + 4,
                    r.checked ? QuestTheme.color("text") : QuestTheme.color("text_dim"));
        }
        g.m_280618_();

        if (maxScroll() > 0) {
            // The thumb height is the box height times the visible fraction, with a minimum of 10.
            // For example, h 100 with 164 px of content gives 60.
            int barH = Math.max(10, (int) (h * ((float) h / (rows.size() * ROW_H + 4))));
            // The thumb moves through h minus barH, so at maxScroll its bottom meets the box
            // bottom.
            int barY = y + (int) ((h - barH) * ((float) scroll / maxScroll()));
            QuestTheme.box(g, "scroll", QuestTheme.NORMAL, x + w - 3, barY, 2, barH, QuestTheme.color("text_muted"));
        }
    }

    /** Toggles the row under the cursor; returns it, or null. */
    Row click(int mx, int my) {
        if (!Ui.inRect(mx, my, x, y, w, h)) return null;
        // floorDiv turns clicks in the 2 px top padding into -1, which is rejected, where plain
        // division would round them to row 0. For example, y 20, scroll 16 and my 40 give 34 / 16,
        // which is row 2.
        int idx = Math.floorDiv(my - y - 2 + scroll, ROW_H);
        if (idx < 0 || idx >= rows.size()) return null;
        Row r = rows.get(idx);
        r.checked = !r.checked;
        return r;
    }

    boolean scroll(int mx, int my, double delta) {
        if (!Ui.inRect(mx, my, x, y, w, h)) return false;
        // Each wheel event moves exactly one row whatever its magnitude, and a positive delta
        // scrolls up.
        scroll -= (int) Math.signum(delta) * ROW_H;
        clamp();
        return true;
    }
}

package com.selvolin.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.gui.overlay.ForgeGui;

/**
 * HUD de misiones. El tamaño base (max/min) sale de QuestTheme; crece con el
 * texto de los nombres más largos (acotado), y el texto largo se recorta: una
 * misión nunca explota hacia afuera de la pantalla.
 */
@OnlyIn(Dist.CLIENT)
public class QuestHudOverlay {

    private static final int PAD = 5;
    private static final int GAP = 3;

    /** «2/3 pasos» si la misión tiene subobjetivos, si no el conteo clásico. */
    private static String headerCount(QuestView q) {
        // Una misión de un objetivo no necesita «1/1 pasos»: conteo a secas.
        if (q.objectives.size() <= 1) {
            return q.totalProgress() + "/" + q.totalCount();
        }
        int done = 0;
        for (QuestView.Obj o : q.objectives) if (o.done()) done++;
        return Lang.t("selvolin.hud.steps", done, q.objectives.size());
    }

    public static void render(ForgeGui gui, GuiGraphics g, float partialTick, int screenWidth, int screenHeight) {
        if (!QuestClientConfig.HUD_ENABLED.get()) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91066_.f_92062_) return;

        // Only accepted, unclaimed quests are shown, in cache order. At most maxQuests appear, and
        // the cap is checked after each add.
        List<QuestView> active = new ArrayList<>();
        for (QuestView q : ClientHooks.getCachedViews()) {
            if (q.accepted && !q.claimed) active.add(q);
            if (active.size() >= QuestClientConfig.HUD_MAX_QUESTS.get()) break;
        }
        if (active.isEmpty()) return;

        Font font = mc.f_91062_;
        boolean expanded = QuestClientConfig.HUD_EXPANDED.get();
        // Tope de ancho: el del tema, nunca más de media pantalla.
        int maxW = Math.min(QuestTheme.layout("hud_max_width"), screenWidth / 2);
        int minW = Math.min(QuestTheme.layout("hud_width"), maxW);

        // Ancho que pide el contenido (nombre + columna de conteo), acotado.
        // El icono ocupa su columna fija SOLO en el encabezado; por debajo se
        // le gana ancho al texto (los pasos van de borde interior a borde).
        int iconCol = 0;
        int nameW = 0;
        int countW = 0;
        for (QuestView q : active) {
            if (!q.iconStack().m_41619_()) iconCol = 20;
            nameW = Math.max(nameW, font.m_92895_(q.name));
            countW = Math.max(countW, font.m_92895_(headerCount(q)));
        }
        // Example with no icon: 5 + 0 + name 90 + 8 + count 20 + 5 = 128, which is then clamped
        // into minW..maxW.
        int w = Math.max(minW, Math.min(maxW, PAD + iconCol + nameW + 8 + countW + PAD));
        // Keeps a 6 px margin from the chosen screen edge.
        int x = QuestClientConfig.HUD_SIDE.get() == QuestClientConfig.Side.LEFT
                ? 6 : screenWidth - 6 - w;

        int y = 6;
        for (QuestView q : active) {
            ItemStack icon = q.iconStack();

            // Encabezado: icono + nombre (recortado) + conteo + barra
            int headerH = 24;
            g.m_280509_(x, y, x + w, y + headerH, QuestTheme.color("hud_bg"));
            int textX = x + PAD;
            if (!icon.m_41619_()) {
                g.m_280480_(icon, x + PAD, y + 4);
                textX = x + PAD + 20;
            }
            int total = q.totalCount();
            int prog = q.totalProgress();
            boolean done = prog >= total;
            String count = headerCount(q);
            int cw = font.m_92895_(count);
            // The count is right-aligned. The name is trimmed to the space left of the count minus
            // 6 px, so a long name never overlaps it.
            g.m_280488_(font, count, x + w - PAD - cw, y + 4,
                    done ? QuestTheme.color("accent") : QuestTheme.color("text_dim"));
            g.m_280488_(font, font.m_92834_(q.name, (x + w - PAD - cw - 6) - textX),
                    textX, y + 4, QuestTheme.color("text"));
            // The bar runs from the text start to the inner right edge, so with an icon it is 20
            // px narrower.
            drawBar(g, textX, y + 16, (x + w - PAD) - textX, (float) prog / total, done);
            y += headerH;

            // Bloque expandido: cada subobjetivo con su barra propia, compacto.
            if (expanded) {
                // Steps are indented 6 px from the header's left edge and end at the same right
                // edge.
                int sx = x + 6;
                int sw = w - 6;
                for (QuestView.Obj o : q.objectives) {
                    y += 2;
                    int stepH = 20;
                    g.m_280509_(sx, y, sx + sw, y + stepH, QuestTheme.color("hud_bg"));
                    // Progress is capped at count for display, so 7 of 5 reads 5/5. The bar is
                    // clamped the same way in drawBar.
                    String right = Math.min(o.progress, o.count) + "/" + o.count;
                    int rw = font.m_92895_(right);
                    boolean stepDone = o.done();
                    g.m_280488_(font, right, sx + sw - PAD - rw, y + 3,
                            stepDone ? QuestTheme.color("accent") : QuestTheme.color("text_dim"));
                    String text = (stepDone ? "✔ " : "") + o.text();
                    int tw = sw - PAD * 2 - rw - 6;
                    g.m_280488_(font, font.m_92834_(text, tw), sx + PAD, y + 3,
                            stepDone ? QuestTheme.color("claimed") : QuestTheme.color("text"));
                    drawBar(g, sx + PAD, y + 14, sw - PAD * 2, (float) o.progress / o.count, stepDone);
                    y += stepH;
                }
            }
            // Space between quest blocks: GAP plus 1 px.
            y += GAP + 1;
        }
    }

    /**
     * A frac above 1 draws a full bar. A frac of zero or less draws only the background.
     */
    private static void drawBar(GuiGraphics g, int x, int y, int w, float frac, boolean done) {
        g.m_280509_(x, y, x + w, y + 4, QuestTheme.color("bar_bg"));
        if (frac > 0f) {
            g.m_280509_(x, y, x + (int) (w * Math.min(1f, frac)), y + 4,
                    done ? QuestTheme.color("bar_done") : QuestTheme.color("bar_fill"));
        }
    }
}

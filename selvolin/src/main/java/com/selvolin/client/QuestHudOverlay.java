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

/** Superposición donde se renderiza el overlay custom en el canal del HUD. */
@OnlyIn(Dist.CLIENT)
public class QuestHudOverlay {

    private static final int PAD = 5, GAP = 3;

    /** "x/n" del encabezado: pasos hechos si hay varios, progreso plano si no. */
    private static String headerCount(QuestView q) {
        // With zero or one objective the header shows raw progress over total. With several it
        // shows steps done: 2 of 3 done passes (2, 3) to the selvolin.hud.steps text.
        if (q.objectives.size() <= 1)
            return q.totalProgress() + "/" + q.totalCount();
        int done = 0;
        for (QuestView.Obj o : q.objectives) if (o.done()) done++;
        return Lang.t("selvolin.hud.steps", done, q.objectives.size());
    }

    /**
     * Renders the accepted, unclaimed quests on the HUD. y=0 is at the top.
     */
    public static void render(ForgeGui gui, GuiGraphics g, float partialTick, int screenWidth, int screenHeight) {
        if (!QuestClientConfig.HUD_ENABLED.get()) return;
        Minecraft mc = Minecraft.m_91087_();
        // Nothing is drawn without a player or while f_92062_ is set.
        if (mc.f_91074_ == null || mc.f_91066_.f_92062_) return;

        // Gather the active quests that will go on the HUD.
        List<QuestView> active = new ArrayList<>();
        // Quests are taken in cache order until the configured limit is reached.
        for (QuestView q : ClientHooks.getCachedViews()) {
            if (q.accepted && !q.claimed) active.add(q);
            // Configurable limit (HUD_MAX_QUESTS).
            if (active.size() >= QuestClientConfig.HUD_MAX_QUESTS.get()) break;
        }
        if (active.isEmpty()) return;

        Font font = mc.f_91062_;
        boolean expanded = QuestClientConfig.HUD_EXPANDED.get();
        // The box is never wider than half the screen.
        int maxW = Math.min(QuestTheme.layout("hud_max_width"), screenWidth / 2);

        // Dynamic width: adapts to the widest content (name, count and icons),
        // within the [hud_width, hud_max_width] range and half the screen.
        int minW = Math.min(QuestTheme.layout("hud_width"), maxW);
        int iconCol = 0, nameW = 0, countW = 0;
        for (QuestView q : active) {
            // If any quest has an icon, the 20 px icon column is counted for all of them.
            if (!q.iconStack().m_41619_()) iconCol = 20;
            nameW = Math.max(nameW, font.m_92895_(q.name));
            countW = Math.max(countW, font.m_92895_(headerCount(q)));
        }
        // Example with the defaults on a 640 px screen: 5 + 20 + 100 + 8 + 20 + 5 = 158, which is
        // inside 152..240, so w = 158. On a 280 px screen maxW and minW are both 140.
        int w = Math.max(minW, Math.min(maxW, PAD + iconCol + nameW + 8 + countW + PAD));
        // 6 px margin to the edges.
        int x = QuestClientConfig.HUD_SIDE.get() == QuestClientConfig.Side.LEFT
                ? 6 : screenWidth - 6 - w;
        int y = 6;

        for (QuestView q : active) {
            ItemStack icon = q.iconStack();
            int headerH = 24; // padded box: room for icon + text + bar without crowding
            QuestTheme.box(g, "hud_box", QuestTheme.NORMAL, x, y, w, headerH, QuestTheme.color("hud_bg"));
            int textX = x + PAD;
            if (!icon.m_41619_()) {
                g.m_280480_(icon, x + PAD, y + 4);
                textX = x + PAD + 20;
            }
            // Right-aligned progress; the title truncates within the remaining space.
            // Accent colour when the quest reaches 100%.
            int pct = q.percent();
            boolean done = pct >= 100;
            String count = headerCount(q);
            int cw = font.m_92895_(count);
            g.m_280488_(font, count, x + w - PAD - cw, y + 4,
                    done ? QuestTheme.color("accent") : QuestTheme.color("text_dim"));
            // Truncar el título dejando hueco al contador.
            g.m_280488_(font, font.m_92834_(q.name, x + w - PAD - cw - 6 - textX), textX, y + 4,
                    QuestTheme.color("text"));
            drawBar(g, textX, y + 16, x + w - PAD - textX, pct / 100f, done);
            y += headerH;

            if (expanded) {
                // Pasos indentados; la barra ocupa el ancho de la caja.
                int sx = x + 6, sw = w - 6;
                for (QuestView.Obj o : q.objectives) {
                    // Leaves a 2 px gap above each step box.
                    y += 2;
                    int stepH = 20; // box with room: the step text sits above the bar
                    QuestTheme.box(g, "hud_step", QuestTheme.NORMAL, sx, y, sw, stepH, QuestTheme.color("hud_bg"));
                    // Progress beyond the count shows as n/n, and the bar below also stops at
                    // full.
                    String right = Math.min(o.progress, o.count) + "/" + o.count;
                    int rw = font.m_92895_(right);
                    boolean stepDone = o.done();
                    g.m_280488_(font, right, sx + sw - PAD - rw, y + 3,
                            stepDone ? QuestTheme.color("accent") : QuestTheme.color("text_dim"));
                    // Truncate the text around the right "x/n"; "claimed" colour when the step is done.
                    String text = (stepDone ? "✔ " : "") + o.text();
                    g.m_280488_(font, font.m_92834_(text, sw - PAD * 2 - rw - 6), sx + PAD, y + 3,
                            stepDone ? QuestTheme.color("claimed") : QuestTheme.color("text"));
                    drawBar(g, sx + PAD, y + 14, sw - PAD * 2, (float) o.progress / o.count, stepDone);
                    y += stepH;
                }
            }
            // Leaves a 4 px gap between quests.
            y += 4;
        }
    }

    private static void drawBar(GuiGraphics g, int x, int y, int w, float frac, boolean done) {
        QuestTheme.bar(g, x, y, w, 4, frac, done);
    }
}

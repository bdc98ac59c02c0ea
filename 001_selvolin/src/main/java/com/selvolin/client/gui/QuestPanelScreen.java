/*
 * Shows a quest window with three tabs, a scrollable quest list on the left, a detail pane on the
 * right and an action row under the detail pane. A payload tag fills quests, and layout() then
 * narrows them to offered (by book or NPC source) and shown (by tab, sorted by rank). layout()
 * runs on init, on refresh, after state updates and after each scroll. Each draw pass clears and
 * rebuilds the list of clickable Hit rectangles. The click handler checks those rectangles first
 * and then falls back to picking a list row, so click targets always match what was last drawn.
 */
package com.selvolin.client.gui;

import com.selvolin.client.Lang;
import com.selvolin.client.QuestTheme;
import com.selvolin.client.QuestView;
import com.selvolin.data.NpcQuestList;
import com.selvolin.data.QuestAccess;
import com.selvolin.entity.QuestNpc;
import com.selvolin.network.ModNetwork;
import com.selvolin.network.QuestActionPacket;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

/** Themed quest window: tab navigation plus master/detail layout. */
public class QuestPanelScreen extends Screen {
    /**
     * Each constant carries the translation key for its tab label, which drawTabs passes to Lang.t
     * together with the tab's count.
     */
    private enum Tab {
        AVAILABLE("selvolin.gui.tab.available"),
        ACTIVE("selvolin.gui.tab.active"),
        DONE("selvolin.gui.tab.done");

        final String key;

        Tab(String key) {
            this.key = key;
        }
    }

    /**
     * Row pitch in pixels: a row paints 28 pixels and leaves a 2-pixel gap, which the click
     * handler treats as dead space.
     */
    private static final int ROW_H = 30;

    /**
     * Every quest from the last payload, whatever its source or state; offered and shown are
     * rebuilt from it in layout().
     */
    private List<QuestView> quests;
    private boolean admin;
    private int npcId;
    private boolean book;

    private Tab tab = Tab.AVAILABLE;
    /**
     * Quests from the current source (book or NPC) in every state; tab counts come from this list.
     */
    private final List<QuestView> offered = new ArrayList<>();
    /**
     * The subset of offered in the current tab, sorted by rank; list drawing and row clicks index
     * into it.
     */
    private final List<QuestView> shown = new ArrayList<>();
    /**
     * The selection is kept by id, not by index, so it survives refreshes and re-sorting; layout()
     * resets it when the id is no longer in shown.
     */
    private String selectedId;
    private int listScroll;
    private int detailScroll;
    /**
     * Set at the end of drawDetail, so layout() clamps detailScroll against the height measured in
     * the previous frame.
     */
    private int detailContentH;
    /**
     * Id of the quest whose delete button was clicked once; a second click on the same quest's
     * button sends the delete.
     */
    private String pendingDelete;

    // Layout box, recomputed in layout().
    private int px0, px1, py0, py1;
    private int listX, listW, listTop, listBottom;
    private int detX, detW, detTop, detBottom, actY;

    /**
     * A clickable rectangle, recorded during drawing, that holds the action to run when a click
     * lands in it.
     */
    private static final class Hit {
        final int x;
        final int y;
        final int w;
        final int h;
        final Runnable action;

        Hit(int x, int y, int w, int h, Runnable action) {
            this.x = x;
            this.y = y;
            this.w = w;
            this.h = h;
            this.action = action;
        }
    }

    /**
     * Cleared at the start of every draw pass. Entries are in draw order, and the click handler
     * scans from the end.
     */
    private final List<Hit> hits = new ArrayList<>();

    /**
     * quests starts as an empty list before load replaces it from the payload.
     */
    public QuestPanelScreen(CompoundTag payload) {
        super(Component.m_237115_("selvolin.gui.title"));
        quests = new ArrayList<>();
        load(payload);
    }

    private void load(CompoundTag payload) {
        this.quests = QuestView.listFrom(payload);
        this.admin = QuestView.isAdmin(payload);
        this.npcId = payload.m_128451_("NpcId");
        this.book = payload.m_128471_("Book");
    }

    /**
     * Replaces all quest data from a new payload and re-filters. The selection is kept only if its
     * id is still in the current tab.
     */
    public void refresh(CompoundTag payload) {
        load(payload);
        layout();
    }

    /**
     * Updates every quest with a matching id and then re-runs layout(), so a quest whose accepted
     * or claimed flags changed moves to its new tab. If it was selected and has left the current
     * tab, selection falls back to the first shown quest.
     */
    public void applyState(String id, int[] progress, boolean accepted, boolean claimed) {
        for (QuestView q : quests) {
            if (q.id.equals(id)) {
                q.applyProgress(progress);
                q.accepted = accepted;
                q.claimed = claimed;
            }
        }
        layout();
    }

    /**
     * Returns null when the level field is null, when npcId is negative, or when the entity with
     * that id is not a QuestNpc.
     */
    private QuestNpc npc() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || npcId < 0) {
            return null;
        }
        return mc.f_91073_.m_6815_(npcId) instanceof QuestNpc n ? n : null;
    }

    @Override
    protected void m_7856_() {
        layout();
    }

    /**
     * AVAILABLE takes every unaccepted quest, locked or not; ACTIVE takes accepted quests not yet
     * claimed; DONE takes claimed quests.
     */
    private boolean inTab(QuestView q, Tab t) {
        return switch (t) {
            case AVAILABLE -> !q.accepted;
            case ACTIVE -> q.accepted && !q.claimed;
            case DONE -> q.claimed;
        };
    }

    /**
     * Sort key: accepted, complete and unclaimed quests come first (0), locked quests last (2),
     * everything else in between (1). The sort is stable, so payload order holds within a rank.
     */
    private int rank(QuestView q) {
        if (q.accepted && !q.claimed && q.complete()) {
            return 0;
        }
        if (q.locked) {
            return 2;
        }
        return 1;
    }

    private void layout() {
        // The panel is the theme width but at most f_96543_ minus 12. For example, a theme width
        // of 400 with f_96543_ at 300 gives panelW 288 and px0 6.
        int panelW = Math.min(QuestTheme.layout("panel_width"), f_96543_ - 12);
        px0 = (f_96543_ - panelW) / 2;
        px1 = px0 + panelW;
        py0 = 6;
        py1 = f_96544_ - 6;

        listX = px0 + 8;
        // The list takes the theme width capped at 40% of the panel, but never less than 110. With
        // panelW 288 the cap is 115, so a theme value of 140 yields 115.
        listW = Math.max(110, Math.min(QuestTheme.layout("list_width"), panelW * 40 / 100));
        listTop = py0 + 42;
        listBottom = py1 - 8;

        detX = listX + listW + 10;
        detW = (px1 - 8) - detX;
        detTop = listTop;
        // Leaves room for a 20-pixel action row 8 pixels above the panel bottom; the detail pane
        // stops 6 pixels above that row.
        actY = py1 - 8 - 20;
        detBottom = actY - 6;

        // Without a resolvable NPC entity, list is null and the NPC filter below falls back to
        // q.offeredByNpc() alone.
        NpcQuestList list = npc() != null ? npc().getQuestList() : null;
        offered.clear();
        for (QuestView q : quests) {
            // In book mode only inBook() matters. Otherwise the quest must be marked for NPCs and,
            // when the entity's list is known, also be offered by it.
            boolean ok = book ? q.inBook() : (q.offeredByNpc() && (list == null || list.offers(q.id)));
            if (ok) {
                offered.add(q);
            }
        }
        shown.clear();
        for (QuestView q : offered) {
            if (inTab(q, tab)) {
                shown.add(q);
            }
        }
        shown.sort(Comparator.comparingInt(this::rank));

        // Picks the first shown quest (the best rank) whenever the old selection is absent, and
        // resets detail scroll because the content changed.
        if (selected() == null) {
            selectedId = shown.isEmpty() ? null : shown.get(0).id;
            detailScroll = 0;
        }
        // Clamps list scroll to 0 through the overflow. For example, 10 rows give 300 pixels, and
        // a 200-pixel viewport allows at most 100.
        listScroll = Math.max(0, Math.min(listScroll, Math.max(0, shown.size() * ROW_H - (listBottom - listTop))));
        detailScroll = Math.max(0, Math.min(detailScroll, Math.max(0, detailContentH - (detBottom - detTop))));
    }

    private QuestView selected() {
        if (selectedId == null) {
            return null;
        }
        for (QuestView q : shown) {
            if (q.id.equals(selectedId)) {
                return q;
            }
        }
        return null;
    }

    private int count(Tab t) {
        int n = 0;
        for (QuestView q : offered) {
            if (inTab(q, t)) {
                n++;
            }
        }
        return n;
    }

    private String statusLabel(QuestView q) {
        if (q.claimed) {
            return Lang.t("selvolin.gui.status.done");
        }
        if (q.accepted) {
            return q.complete() ? Lang.t("selvolin.gui.status.ready") : Lang.t("selvolin.gui.status.active");
        }
        return q.locked ? Lang.t("selvolin.gui.status.locked") : Lang.t("selvolin.gui.status.new");
    }

    private int statusColor(QuestView q) {
        if (q.claimed) {
            return QuestTheme.color("claimed");
        }
        if (q.accepted) {
            return q.complete() ? QuestTheme.color("bar_done") : QuestTheme.color("bar_fill");
        }
        return q.locked ? QuestTheme.color("text_muted") : QuestTheme.color("accent");
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float partialTick) {
        // Hit rectangles are rebuilt each frame, so stale buttons from an earlier state can't be
        // clicked.
        hits.clear();
        m_280273_(g);
        QuestTheme.drawPanel(g, px0, py0, px1, py1);

        QuestNpc n = npc();
        // The title comes from the book key in book mode, otherwise from the NPC entity when it
        // exists and m_8077_ is true, otherwise from the generic title key.
        String name = book ? Lang.t("selvolin.book.title")
                : (n != null && n.m_8077_() ? n.m_7770_().getString() : Lang.t("selvolin.gui.title"));
        g.m_280137_(f_96547_, "★ " + name + " ★", (px0 + px1) / 2, py0 + 7, QuestTheme.color("title"));

        drawTabs(g, mx, my);

        // The new-quest button opens the editor with null, meaning no existing quest is being
        // edited.
        if (admin) {
            int bw = 96;
            int bx = px1 - 8 - bw;
            Ui.button(g, f_96547_, bx, py0 + 4, bw, 14, Lang.t("selvolin.gui.new_quest"),
                    QuestTheme.color("text"), QuestTheme.color("btn_accept"), mx, my);
            hits.add(new Hit(bx, py0 + 4, bw, 14, () -> openEditor(null)));
        }

        drawList(g, mx, my);
        drawDetail(g, mx, my);
        drawActions(g, mx, my);
        super.m_88315_(g, mx, my, partialTick);
    }

    private void drawTabs(GuiGraphics g, int mx, int my) {
        int x = listX;
        int y = py0 + 24;
        // Tabs are laid out left to right, each as wide as its label plus 12 pixels of padding,
        // with 4 pixels between tabs.
        for (Tab t : Tab.values()) {
            String label = Lang.t("selvolin.gui.tab_count", Lang.t(t.key), count(t));
            int w = f_96547_.m_92895_(label) + 12;
            boolean sel = t == tab;
            boolean hover = Ui.inRect(mx, my, x, y, w, 14);
            int color = sel ? QuestTheme.color("accent") : hover ? QuestTheme.color("text") : QuestTheme.color("text_dim");
            g.m_280488_(f_96547_, label, x + 6, y + 2, color);
            g.m_280509_(x, y + 12, x + w, y + 13, sel ? QuestTheme.color("accent") : QuestTheme.color("tab_hover_line"));
            Tab target = t;
            // Switching tab clears selection, both scrolls and any pending delete, then re-filters
            // so the first quest of the new tab gets selected.
            hits.add(new Hit(x, y, w, 14, () -> {
                tab = target;
                listScroll = 0;
                detailScroll = 0;
                selectedId = null;
                pendingDelete = null;
                layout();
            }));
            x += w + 4;
        }
    }

    private void drawList(GuiGraphics g, int mx, int my) {
        if (shown.isEmpty()) {
            g.m_280488_(f_96547_, Lang.t("selvolin.gui.nothing_here"), listX + 4, listTop + 4, QuestTheme.color("text_muted"));
            return;
        }
        g.m_280588_(listX, listTop, listX + listW, listBottom);
        for (int i = 0; i < shown.size(); i++) {
            int y = listTop + i * ROW_H - listScroll;
            // Skips rows that lie wholly above or below the list box after scrolling.
            if (y + ROW_H < listTop || y > listBottom) {
                continue;
            }
            QuestView q = shown.get(i);
            boolean sel = q.id.equals(selectedId);
            // Also requires the pointer to be inside the list box, so a partly scrolled-out row
            // doesn't highlight when the pointer is over its hidden part.
            boolean hover = Ui.inRect(mx, my, listX, y, listW, ROW_H - 2) && my >= listTop && my <= listBottom;
            int bg = sel ? QuestTheme.color("entry_selected")
                    : hover ? QuestTheme.color("entry_hover") : QuestTheme.color("entry");
            g.m_280509_(listX, y, listX + listW, y + ROW_H - 2, bg);
            g.m_280509_(listX, y, listX + 3, y + ROW_H - 2, statusColor(q));

            ItemStack icon = q.iconStack();
            int textX = listX + 8;
            // Text starts at listX+8, or shifts to listX+27 to make room for a 16-pixel icon when
            // the stack passes the m_41619_ check as false.
            if (!icon.m_41619_()) {
                g.m_280480_(icon, listX + 7, y + 6);
                textX = listX + 27;
            }
            g.m_280488_(f_96547_, f_96547_.m_92834_(q.name, listW - (textX - listX) - 4), textX, y + 6,
                    q.locked && !q.accepted ? QuestTheme.color("text_muted") : QuestTheme.color("text"));
            g.m_280488_(f_96547_, statusLabel(q), textX, y + 17, statusColor(q));
            if (q.accepted && !q.claimed) {
                String p = q.totalProgress() + "/" + q.totalCount();
                g.m_280488_(f_96547_, p, listX + listW - 6 - f_96547_.m_92895_(p), y + 17, QuestTheme.color("text_dim"));
            }
        }
        g.m_280618_();
        // Thumb height is proportional to the visible share, with a 10-pixel minimum. With total
        // 300 and viewport 200 the thumb is 133 pixels, and it travels the remaining 67 pixels as
        // listScroll goes from 0 to 100.
        int total = shown.size() * ROW_H;
        int viewport = listBottom - listTop;
        if (total > viewport) {
            int barH = Math.max(10, (int) (viewport * ((float) viewport / total)));
            int barY = listTop + (int) ((viewport - barH) * ((float) listScroll / (total - viewport)));
            g.m_280509_(listX + listW - 2, barY, listX + listW, barY + barH, QuestTheme.color("text_muted"));
        }
    }

    /**
     * Draws a 4-pixel-tall track with a fill clamped to the full width. For example, w 200 at 3/4
     * fills 150 pixels, and a frac of zero or less draws only the track.
     */
    private void bar(GuiGraphics g, int x, int y, int w, float frac, boolean done) {
        g.m_280509_(x, y, x + w, y + 4, QuestTheme.color("bar_bg"));
        if (frac > 0) {
            g.m_280509_(x, y, x + (int) (w * Math.min(1f, frac)), y + 4,
                    done ? QuestTheme.color("bar_done") : QuestTheme.color("bar_fill"));
        }
    }

    private void drawDetail(GuiGraphics g, int mx, int my) {
        g.m_280509_(detX - 6, listTop, detX - 5, listBottom, QuestTheme.color("bar_bg"));
        QuestView q = selected();
        if (q == null) {
            g.m_280488_(f_96547_, admin ? Lang.t("selvolin.gui.empty_admin") : Lang.t("selvolin.gui.empty_player"),
                    detX, detTop + 4, QuestTheme.color("text_muted"));
            return;
        }
        g.m_280588_(detX, detTop, detX + detW, detBottom);
        // cy starts above detTop by the scroll amount; the drawing below runs inside the detTop to
        // detBottom box, which hides lines that move out of it.
        int cy = detTop - detailScroll;

        g.m_280488_(f_96547_, f_96547_.m_92834_(q.name, detW), detX, cy, QuestTheme.color("title"));
        cy += 11;
        g.m_280488_(f_96547_, statusLabel(q), detX, cy, statusColor(q));
        if (q.fromPack) {
            String tag = Lang.t("selvolin.gui.pack_readonly");
            g.m_280488_(f_96547_, tag, detX + detW - f_96547_.m_92895_(tag), cy, QuestTheme.color("text_muted"));
        }
        cy += 14;

        if (!q.desc.isEmpty()) {
            for (FormattedCharSequence line : f_96547_.m_92923_(Component.m_237113_(q.desc), detW)) {
                g.m_280649_(f_96547_, line, detX, cy, QuestTheme.color("text_dim"), false);
                cy += 10;
            }
            cy += 6;
        }

        g.m_280488_(f_96547_, Lang.t("selvolin.gui.objectives"), detX, cy, QuestTheme.color("text_muted"));
        cy += 12;
        for (int i = 0; i < q.objectives.size(); i++) {
            QuestView.Obj o = q.objectives.get(i);
            // The shown progress is capped at the count, so 7 of 5 reads "5/5".
            String right = Math.min(o.progress, o.count) + "/" + o.count;
            int rw = f_96547_.m_92895_(right);
            g.m_280488_(f_96547_, f_96547_.m_92834_(o.text(), detW - rw - 8), detX, cy,
                    o.done() ? QuestTheme.color("claimed") : QuestTheme.color("text"));
            g.m_280488_(f_96547_, right, detX + detW - rw, cy,
                    o.done() ? QuestTheme.color("accent") : QuestTheme.color("text_dim"));
            cy += 11;
            bar(g, detX, cy, detW, (float) o.progress / o.count, o.done());
            cy += 7;
            // A deliver button appears only under an unfinished DELIVER objective of an accepted,
            // unclaimed quest, and adds 18 pixels to the content height.
            if (o.type.equals("DELIVER") && q.accepted && !q.claimed && !o.done()) {
                int bw = 76;
                int bx = detX + detW - bw;
                // The click target is registered only when the button lies fully inside the detail
                // viewport. A scrolled-out button still draws but can't be clicked.
                boolean visible = cy >= detTop && cy + 14 <= detBottom;
                // When the pointer is outside the detail box, -1 is passed as x so the button
                // doesn't show a hover highlight.
                boolean hover = my >= detTop && my <= detBottom;
                Ui.button(g, f_96547_, bx, cy, bw, 14, Lang.t("selvolin.gui.deliver"),
                        QuestTheme.color("text"), QuestTheme.color("btn_accept"), hover ? mx : -1, my);
                if (visible) {
                    int idx = i;
                    String id = q.id;
                    // The lambda captures the quest id and objective index of this row, not the
                    // live selection.
                    hits.add(new Hit(bx, cy, bw, 14,
                            () -> ModNetwork.CHANNEL.sendToServer(new QuestActionPacket((byte) 3, id, idx))));
                }
                cy += 18;
            }
            cy += 4;
        }

        if (!q.requires.isEmpty()) {
            cy += 2;
            g.m_280488_(f_96547_, Lang.t("selvolin.gui.requirements"), detX, cy, QuestTheme.color("text_muted"));
            cy += 12;
            for (QuestView.Req r : q.requires) {
                g.m_280488_(f_96547_, (r.done ? "✔ " : "✘ ") + f_96547_.m_92834_(r.name, detW - 14),
                        detX, cy, r.done ? QuestTheme.color("claimed") : QuestTheme.color("error"));
                cy += 11;
            }
        }

        cy += 4;
        g.m_280488_(f_96547_, Lang.t("selvolin.gui.reward"), detX, cy, QuestTheme.color("text_muted"));
        cy += 12;
        if (!q.hasReward()) {
            g.m_280488_(f_96547_, Lang.t("selvolin.gui.no_reward"), detX, cy, QuestTheme.color("text_dim"));
            cy += 12;
        } else if (!q.showReward && !q.claimed) {
            g.m_280488_(f_96547_, "???", detX, cy, QuestTheme.color("text_dim"));
            cy += 12;
        } else {
            for (QuestView.Rew r : q.rewards) {
                ItemStack rw = r.stack();
                int tx = detX;
                if (!rw.m_41619_()) {
                    g.m_280480_(rw, detX, cy);
                    tx = detX + 20;
                }
                g.m_280488_(f_96547_, f_96547_.m_92834_(r.text(), detW - (tx - detX)), tx, cy + 4,
                        QuestTheme.color("accent"));
                cy += 18;
            }
            if (q.xp > 0) {
                g.m_280488_(f_96547_, Lang.t("selvolin.gui.xp", q.xp), detX, cy + 1, QuestTheme.color("accent"));
                cy += 14;
            }
        }

        g.m_280618_();
        // Undoes the scroll offset to get the full content height plus 4 pixels of padding;
        // layout() uses this value to clamp detailScroll.
        detailContentH = cy + detailScroll - detTop + 4;
        int viewport = detBottom - detTop;
        if (detailContentH > viewport) {
            int barH = Math.max(10, (int) (viewport * ((float) viewport / detailContentH)));
            int barY = detTop + (int) ((viewport - barH) * ((float) detailScroll / (detailContentH - viewport)));
            g.m_280509_(detX + detW + 3, barY, detX + detW + 5, barY + barH, QuestTheme.color("text_muted"));
        }
    }

    private void drawActions(GuiGraphics g, int mx, int my) {
        QuestView q = selected();
        if (q == null) {
            return;
        }
        boolean canEdit = admin && !q.fromPack;
        // 108 pixels fits the 50-pixel edit button and the 50-pixel delete button with two 4-pixel
        // gaps, so the delete button ends exactly at detX + detW.
        int adminW = canEdit ? 108 : 0;
        int mainW = detW - adminW;

        String label;
        int color;
        boolean enabled = true;
        Runnable action = null;
        String id = q.id;
        // The first matching branch picks the main button: claimed, then ready to claim, then in
        // progress, then locked, else accept. Only claim and accept get an action.
        if (q.claimed) {
            label = Lang.t("selvolin.gui.btn.completed");
            color = QuestTheme.color("btn_disabled");
            enabled = false;
        } else if (q.accepted && q.complete()) {
            label = Lang.t("selvolin.gui.btn.claim");
            color = QuestTheme.color("btn_claim");
            action = () -> ModNetwork.CHANNEL.sendToServer(new QuestActionPacket((byte) 1, id));
        } else if (q.accepted) {
            label = Lang.t("selvolin.gui.status.active");
            color = QuestTheme.color("btn_disabled");
            enabled = false;
        } else if (q.locked) {
            label = Lang.t("selvolin.gui.status.locked");
            color = QuestTheme.color("btn_disabled");
            enabled = false;
        } else {
            label = Lang.t("selvolin.gui.btn.accept");
            color = QuestTheme.color("btn_accept");
            action = () -> ModNetwork.CHANNEL.sendToServer(new QuestActionPacket((byte) 0, id));
        }
        Ui.button(g, f_96547_, detX, actY, mainW, 20, label,
                enabled ? QuestTheme.color("text") : QuestTheme.color("btn_text_disabled"), color,
                enabled ? mx : -1, my);
        // Disabled buttons get -1 as the pointer x, so they never highlight, and they register no
        // click target.
        if (enabled && action != null) {
            hits.add(new Hit(detX, actY, mainW, 20, action));
        }

        if (canEdit) {
            int ex = detX + mainW + 4;
            Ui.button(g, f_96547_, ex, actY, 50, 20, Lang.t("selvolin.gui.btn.edit"),
                    QuestTheme.color("text"), QuestTheme.color("btn_edit"), mx, my);
            hits.add(new Hit(ex, actY, 50, 20, () -> openEditor(q)));

            // confirm is captured when the frame is drawn, so the click acts on the state the
            // player saw: the first click arms the delete and the second click sends it.
            boolean confirm = id.equals(pendingDelete);
            int dx = ex + 54;
            Ui.button(g, f_96547_, dx, actY, 50, 20,
                    confirm ? Lang.t("selvolin.gui.btn.sure") : Lang.t("selvolin.gui.btn.delete"),
                    confirm ? QuestTheme.color("btn_text_confirm") : QuestTheme.color("text"),
                    confirm ? QuestTheme.color("btn_confirm") : QuestTheme.color("btn_delete"), mx, my);
            hits.add(new Hit(dx, actY, 50, 20, () -> {
                if (confirm) {
                    ModNetwork.CHANNEL.sendToServer(new QuestActionPacket((byte) 2, id));
                    pendingDelete = null;
                    // Clearing selectedId makes the next layout() select the first shown quest.
                    selectedId = null;
                } else {
                    pendingDelete = id;
                }
            }));
        }
    }

    private void openEditor(QuestView editing) {
        Minecraft.m_91087_().m_91152_(new QuestEditScreen(this, editing, quests, npcId,
                book ? QuestAccess.BOOK : QuestAccess.NPC));
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        if (button == 0) {
            int x = (int) mx;
            int y = (int) my;
            // Scans newest first so that, where rectangles overlap, the one added later in the
            // draw pass wins.
            for (int i = hits.size() - 1; i >= 0; i--) {
                Hit h = hits.get(i);
                if (Ui.inRect(x, y, h.x, h.y, h.w, h.h)) {
                    Ui.clickSound();
                    h.action.run();
                    return true;
                }
            }
            if (Ui.inRect(x, y, listX, listTop, listW, listBottom - listTop)) {
                int rel = y - listTop + listScroll;
                int idx = rel / ROW_H;
                // Maps the pointer to a row through the scroll offset. For example, rel 65 gives
                // row 2 at offset 5 and selects it, while rel 58 gives row 1 at offset 28, which
                // falls in the gap and is ignored.
                if (idx >= 0 && idx < shown.size() && (rel % ROW_H) < ROW_H - 2) {
                    Ui.clickSound();
                    selectedId = shown.get(idx).id;
                    detailScroll = 0;
                    pendingDelete = null;
                    return true;
                }
            }
        }
        return super.m_6375_(mx, my, button);
    }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        // Each wheel notch moves 12 pixels in the detail pane and 24 in the list; a positive delta
        // lowers the scroll toward the top.
        int step = 12 * (int) Math.signum(delta);
        if (Ui.inRect((int) mx, (int) my, listX, listTop, listW, listBottom - listTop)) {
            listScroll -= step * 2;
        } else {
            detailScroll -= step;
        }
        // layout() clamps the new scroll values into range, so overshooting past either end is
        // corrected before the next frame.
        layout();
        return true;
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}

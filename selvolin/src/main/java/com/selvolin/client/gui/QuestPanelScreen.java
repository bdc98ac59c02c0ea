/*
 * Shows a quest panel built from a CompoundTag payload of QuestView entries, for either an NPC or
 * a book. layout() narrows the quests in stages: quests offered here, then the selected section,
 * then the current tab, and sorts the result with rank(). The render method draws tabs, a section
 * strip, the list, the detail pane and the action buttons. While drawing, it records clickable
 * rectangles in hits, which the click handler searches from newest to oldest. Tab, section, scroll
 * and quest-state changes all go back through layout(), which rebuilds the filtered lists and
 * clamps the scroll offsets; quest actions are sent to the server as QuestActionPacket.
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
import net.minecraft.world.item.Items;

/** The quest panel: tabs, filtered list and detail pane, with a section strip on the left. */
public class QuestPanelScreen extends Screen {

    /**
     * Each list entry box is ROW_H - 2 pixels tall, which leaves a 2-pixel gap that row clicks
     * ignore. Scroll limits and scrollbar size use shown.size() * ROW_H as the content height.
     */
    private static final int ROW_H = 30;

    /**
     * The key is a language key given to Lang.t for the tab label; inTab decides which quests fall
     * into each tab.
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
     * Replaced completely on each load; applyState changes the entries in place.
     */
    private List<QuestView> quests = new ArrayList<>();
    private boolean admin;
    /**
     * Entity id looked up in the current level; a negative value makes npc() return null.
     */
    private int npcId;
    /**
     * When true, the offered filter uses inBook, the title switches to the book title and the
     * editor opens with QuestAccess.BOOK.
     */
    private boolean book;
    private List<QuestView.Sec> sections = new ArrayList<>();
    /**
     * The empty string means all sections; layout() resets any id that no entry in sections has
     * back to empty.
     */
    private String selectedSection = "";
    private boolean hasStrip;
    private int stripX, stripW;
    /**
     * Clamped only in drawSectionStrip, so a scroll event can push it past its range until the
     * next frame draws.
     */
    private int stripScroll;
    /**
     * Tooltip lines set while the strip is drawn with the pointer over a cell; they are drawn
     * after super's render so they appear on top of everything.
     */
    private List<Component> stripTip;

    private final List<QuestView> scoped = new ArrayList<>(); // offered + section filter
    private Tab tab = Tab.AVAILABLE;
    private final List<QuestView> offered = new ArrayList<>();
    /**
     * shown is scoped filtered to the current tab and sorted by rank; list rows, the selection and
     * the row index arithmetic in the click handler all refer to it.
     */
    private final List<QuestView> shown = new ArrayList<>();
    /**
     * Looked up only in shown, so if the selected quest leaves the current tab, selected() returns
     * null and layout() falls back to the first row.
     */
    private String selectedId;
    private int listScroll;
    private int detailScroll;
    /**
     * Measured at the end of the last drawDetail; layout() clamps detailScroll against it, so the
     * clamp is one frame behind and the value is 0 before the first draw.
     */
    private int detailContentH;
    /**
     * Id of the quest whose delete button was pressed once; a second press sends DELETE. Changing
     * tab, section or row clears it.
     */
    private String pendingDelete;

    /**
     * Panel bounds; these and the list, detail and action coordinates below are all set in
     * layout().
     */
    private int px0, px1, py0, py1;
    private int listX, listW, listTop, listBottom;
    private int detX, detW, detTop, detBottom;
    private int actY;

    /**
     * A clickable rectangle with a left-click action and an optional right-click action. New Hit
     * objects are created every frame as elements are drawn.
     */
    private static final class Hit {

        final int x;

        final int y;

        final int w;

        final int h;

        final Runnable action;

        Runnable rightAction;

        Hit(int x, int y, int w, int h, Runnable action) {
            this.x = x;
            this.y = y;
            this.w = w;
            this.h = h;
            this.action = action;
        }

        /**
         * Returns this so the right-click action can be attached in the same expression that
         * creates the Hit.
         */
        Hit withRight(Runnable r) {
            this.rightAction = r;
            return this;
        }
    }

    /**
     * Cleared at the start of each render. The click handler scans from the end, so an element
     * added later wins where rectangles overlap.
     */
    private final List<Hit> hits = new ArrayList<>();

    /**
     * The constructor only loads data; geometry waits for layout(), because layout() reads
     * f_96543_ and f_96544_.
     */
    public QuestPanelScreen(CompoundTag payload) {
        super(Component.m_237115_("selvolin.gui.title"));
        load(payload);
    }

    private void load(CompoundTag payload) {
        quests = QuestView.listFrom(payload);
        admin = QuestView.isAdmin(payload);
        npcId = payload.m_128451_("NpcId");
        book = payload.m_128471_("Book");
        sections = QuestView.sectionsFrom(payload);
    }

    /**
     * Reloads the payload and re-filters. Tab, section, selection and scroll survive when they are
     * still valid for the new data.
     */
    public void refresh(CompoundTag payload) {
        load(payload);
        layout();
    }

    /**
     * Updates every quest whose id matches, since the loop does not stop at the first match.
     * layout() then re-filters, because accepted and claimed decide the tab: accepting a selected
     * quest moves it from AVAILABLE to ACTIVE, selected() no longer finds it, and the first
     * remaining row becomes selected.
     */
    public void applyState(String id, int[] progress, boolean accepted, boolean claimed, int contribution, int[] claimedMs) {
        for (QuestView q : quests) {
            if (q.id.equals(id)) {
                q.applyProgress(progress);
                q.accepted = accepted;
                q.claimed = claimed;
                q.contribution = contribution;
                q.claimedMs = claimedMs;
            }
        }
        layout();
    }

    /**
     * Looked up again on each call rather than cached. Returns null when there is no level, npcId
     * is negative, or the entity is not a QuestNpc.
     */
    private QuestNpc npc() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ != null && npcId >= 0 && mc.f_91073_.m_6815_(npcId) instanceof QuestNpc n) {
            return n;
        }
        return null;
    }

    @Override
    protected void m_7856_() {
        // Geometry depends on f_96543_ and f_96544_, so it is recomputed here rather than in the
        // constructor.
        layout();
    }

    /**
     * Every quest falls in exactly one tab: claimed wins regardless of accepted, so accepted=true
     * and claimed=true counts only under DONE.
     */
    private boolean inTab(QuestView q, Tab t) {
        return switch (t) {
            case AVAILABLE -> !q.accepted && !q.claimed;
            case ACTIVE -> q.accepted && !q.claimed;
            case DONE -> q.claimed;
        };
    }

    /** Sort rank: ready to claim first, locked last, everything else in between. */
    private int rank(QuestView q) {
        // An accepted, unclaimed quest that is complete or has a claimable milestone ranks 0 even
        // if locked. List.sort is stable, so quests of equal rank keep their payload order.
        if (q.accepted && !q.claimed && (q.complete() || q.hasClaimableMilestone())) {
            return 0;
        }
        return q.locked ? 2 : 1;
    }

    /**
     * Must run after any change to quests, sections, tab, section or scroll. It sets geometry
     * first, then rebuilds offered, scoped and shown, repairs the selection and clamps the scroll
     * offsets.
     */
    private void layout() {
        // The theme width is capped at f_96543_ - 12, which keeps at least 6 pixels free on each
        // side of the centred panel.
        int panelW = Math.min(QuestTheme.layout("panel_width"), f_96543_ - 12);
        px0 = (f_96543_ - panelW) / 2;
        px1 = px0 + panelW;
        py0 = 6;
        py1 = f_96544_ - 6;

        // The strip appears for admins even with no sections, because it holds the "+" cell for
        // creating a section.
        hasStrip = !sections.isEmpty() || admin;
        stripW = hasStrip ? 28 : 0;
        stripX = px0 + 6;
        listX = px0 + 8 + (hasStrip ? stripW + 4 : 0);
        // The theme width is capped at 40% of the panel, with 110 as a floor that wins. For
        // example, panelW 400 with list_width 200 gives min(200, 160) = 160; panelW 200 gives 80,
        // raised to 110.
        listW = Math.max(110, Math.min(QuestTheme.layout("list_width"), panelW * 40 / 100));
        listTop = py0 + 42;
        listBottom = py1 - 8;

        detX = listX + listW + 10;
        // The detail pane takes whatever width remains to the right of the list, inside an 8-pixel
        // margin.
        detW = px1 - 8 - detX;
        detTop = listTop;
        // A 20-pixel action row sits 8 pixels above the panel bottom; the detail pane ends 6
        // pixels above it.
        actY = py1 - 8 - 20;
        detBottom = actY - 6;

        // list is null when no QuestNpc is found. In that case every quest passing offeredByNpc is
        // kept.
        NpcQuestList list = npc() != null ? npc().getQuestList() : null;
        offered.clear();
        for (QuestView q : quests) {
            // In book mode only inBook matters. Otherwise the quest must pass offeredByNpc and,
            // when an NPC list exists, that list's offers check for the quest id and section.
            boolean ok = book ? q.inBook() : (q.offeredByNpc() && (list == null || list.offers(q.id, q.section)));
            if (ok) {
                offered.add(q);
            }
        }

        // Drop selections pointing at a removed section.
        boolean known = selectedSection.isEmpty();
        // The selection is known if it is "all" (empty) or matches one of the current sections.
        for (QuestView.Sec sec : sections) {
            if (sec.id.equals(selectedSection)) {
                known = true;
            }
        }
        if (!known) {
            selectedSection = "";
        }
        // Tab counts are taken from scoped, so they follow the section filter and not the current
        // tab.
        scoped.clear();
        for (QuestView q : offered) {
            if (!selectedSection.isEmpty() && !selectedSection.equals(q.section)) {
                continue;
            }
            scoped.add(q);
        }

        shown.clear();
        for (QuestView q : scoped) {
            if (inTab(q, tab)) {
                shown.add(q);
            }
        }
        // Claimable quests first, locked ones last.
        shown.sort(Comparator.comparingInt(this::rank));

        // The previous selection is kept only if it is still in shown. Otherwise the first sorted
        // row is chosen, or null if shown is empty, and the detail scroll restarts.
        if (selected() == null) {
            selectedId = shown.isEmpty() ? null : shown.get(0).id;
            detailScroll = 0;
        }
        // The largest scroll is the content height minus the viewport, never below 0. For example,
        // 10 rows give 300, and with a 200 viewport listScroll is clamped to 0..100.
        listScroll = Math.max(0, Math.min(listScroll, Math.max(0, shown.size() * ROW_H - (listBottom - listTop))));
        // Uses the content height from the previous draw, so the clamp lags one frame when the
        // detail content changes size.
        detailScroll = Math.max(0, Math.min(detailScroll, Math.max(0, detailContentH - (detBottom - detTop))));
    }

    /**
     * Searches shown, not quests, so a quest outside the current filters is never treated as
     * selected.
     */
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
        for (QuestView q : scoped) {
            if (inTab(q, t)) {
                n++;
            }
        }
        return n;
    }

    /**
     * Checks in order: claimed, then accepted (ready if complete, milestone if one is claimable,
     * else active), then locked or new for quests not accepted.
     */
    private String statusLabel(QuestView q) {
        if (q.claimed) {
            return Lang.t("selvolin.gui.status.done");
        }
        if (q.accepted) {
            if (q.complete()) {
                return Lang.t("selvolin.gui.status.ready");
            }
            return q.hasClaimableMilestone() ? Lang.t("selvolin.gui.status.milestone") : Lang.t("selvolin.gui.status.active");
        }
        return q.locked ? Lang.t("selvolin.gui.status.locked") : Lang.t("selvolin.gui.status.new");
    }

    /**
     * Follows the same order as statusLabel, except that "ready" and "milestone" share the
     * bar_done colour.
     */
    private int statusColor(QuestView q) {
        if (q.claimed) {
            return QuestTheme.color("claimed");
        }
        if (q.accepted) {
            return q.complete() || q.hasClaimableMilestone() ? QuestTheme.color("bar_done") : QuestTheme.color("bar_fill");
        }
        return q.locked ? QuestTheme.color("text_muted") : QuestTheme.color("accent");
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float partialTick) {
        // Only rectangles recorded during this frame are clickable. The draw order below sets
        // which overlapping hit wins.
        hits.clear();
        m_280273_(g);
        QuestTheme.drawPanel(g, px0, py0, px1, py1);

        QuestNpc n = npc();
        // Uses the book title in book mode. Otherwise it uses the NPC's m_7770_ text when an NPC
        // is found and its m_8077_ check passes, falling back to the generic title.
        String name = book ? Lang.t("selvolin.book.title")
                : n != null && n.m_8077_() ? n.m_7770_().getString() : Lang.t("selvolin.gui.title");
        g.m_280137_(f_96547_, "★ " + name + " ★", (px0 + px1) / 2, py0 + 7, QuestTheme.color("title"));

        drawTabs(g, mx, my);

        if (hasStrip) {
            String secName = selectedSection.isEmpty() ? Lang.t("selvolin.section.all") : sectionName(selectedSection);
            // The section name is cut to 110 pixels and right-aligned: x = px1 - 8 - min(110, text
            // width).
            g.m_280488_(f_96547_, f_96547_.m_92834_(secName, 110),
                    px1 - 8 - Math.min(110, f_96547_.m_92895_(secName)), py0 + 26, QuestTheme.color("accent"));
        }
        if (admin) {
            // A 96-pixel button at the top right; openEditor(null) opens the editor for a new
            // quest.
            int bw = 96;
            int bx = px1 - 8 - bw;
            Ui.button(g, f_96547_, bx, py0 + 4, bw, 14, Lang.t("selvolin.gui.new_quest"),
                    QuestTheme.color("text"), "btn_accept", mx, my);
            hits.add(new Hit(bx, py0 + 4, bw, 14, () -> openEditor(null)));
        }

        drawSectionStrip(g, mx, my);
        drawList(g, mx, my);
        drawDetail(g, mx, my);
        drawActions(g, mx, my);

        // super's render runs after the panel drawing, and the strip tooltip is drawn last so
        // nothing covers it.
        super.m_88315_(g, mx, my, partialTick);
        if (stripTip != null) {
            g.m_280666_(f_96547_, stripTip, mx, my);
        }
    }

    /**
     * Falls back to the raw id when no section matches, for example a stale selection before
     * layout() resets it.
     */
    private String sectionName(String id) {
        for (QuestView.Sec s : sections) {
            if (s.id.equals(id)) {
                return s.name;
            }
        }
        return id;
    }

    /** 2 = a section has claimable quests, 1 = new ones, 0 = nothing. */
    private int sectionMarker(String sectionId) {
        // An empty id covers all offered quests. The first claimable quest returns 2 at once; an
        // unaccepted, unlocked, unclaimed quest lifts the result to 1. A section holding only a
        // locked quest and an incomplete active one gives 0.
        int m = 0;
        for (QuestView q : offered) {
            if (!sectionId.isEmpty() && !sectionId.equals(q.section)) {
                continue;
            }
            if (q.accepted && !q.claimed && (q.complete() || q.hasClaimableMilestone())) {
                return 2;
            }
            if (!q.accepted && !q.locked && !q.claimed) {
                m = 1;
            }
        }
        return m;
    }

    private void drawSectionStrip(GuiGraphics g, int mx, int my) {
        stripTip = null;
        if (!hasStrip) {
            return;
        }
        // Cells are 24 pixels tall with 2-pixel gaps. The count is the "all" cell, one cell per
        // section, and the "+" cell for admins; 3 sections with admin gives 5 cells and 130 pixels
        // of content.
        int cell = 24;
        int top = listTop;
        int bottom = listBottom;
        int count = 1 + sections.size() + (admin ? 1 : 0);
        int total = count * (cell + 2);
        // The largest scroll is the content height minus the strip height, never below 0.
        stripScroll = Math.max(0, Math.min(stripScroll, Math.max(0, total - (bottom - top))));
        // The cell drawing is bracketed by this call with the strip rectangle and the matching
        // call after the loop.
        g.m_280588_(stripX, top, stripX + stripW, bottom);
        for (int i = 0; i < count; i++) {
            int cy = top + i * (cell + 2) - stripScroll;
            // Cells lying wholly above or below the strip are skipped, both for drawing and for
            // hits.
            if (cy + cell < top || cy > bottom) {
                continue;
            }
            boolean isAll = i == 0;
            // Index 0 is always "all"; for admins the last index is "+". Every other index maps to
            // sections.get(i - 1).
            boolean isPlus = admin && i == count - 1;
            QuestView.Sec sec = isAll || isPlus ? null : sections.get(i - 1);
            // id is "" for "all", null for "+", and the section id otherwise. sel is forced false
            // for "+", and sectionMarker is never called with the null id.
            String id = isAll ? "" : isPlus ? null : sec.id;
            boolean sel = !isPlus && selectedSection.equals(id);
            // The extra vertical test keeps a partly hidden cell from reacting when the pointer is
            // above or below the strip area.
            boolean hover = Ui.inRect(mx, my, stripX, cy, stripW, cell) && my >= top && my <= bottom;

            // box reports whether a texture was drawn; without one, a 2-pixel accent bar on the
            // left marks the selected cell.
            boolean cellTex = QuestTheme.box(g, "section",
                    sel ? QuestTheme.SELECTED : hover ? QuestTheme.HOVER : QuestTheme.NORMAL, stripX, cy, stripW, cell,
                    sel ? QuestTheme.color("entry_selected") : hover ? QuestTheme.color("entry_hover")
                    : QuestTheme.color("entry"));
            if (sel && !cellTex) {
                g.m_280509_(stripX, cy, stripX + 2, cy + cell, QuestTheme.color("accent"));
            }
            if (isPlus) {
                g.m_280137_(f_96547_, "+", stripX + stripW / 2, cy + 8, QuestTheme.color("accent"));
            } else {
                if (!isAll && sec.isTexture()) {
                    QuestTheme.drawIcon(g, sec.textureIcon(), stripX + 6, cy + 4, 16);
                } else {
                    g.m_280480_(isAll ? new ItemStack(Items.f_41997_) : sec.iconStack(), stripX + 6, cy + 4);
                }
                int marker = sectionMarker(id);
                if (marker > 0) {
                    g.m_280509_(stripX + stripW - 7, cy + 2, stripX + stripW - 2, cy + 7,
                            marker == 2 ? QuestTheme.color("bar_done") : QuestTheme.color("accent"));
                }
            }
            if (hover) {
                List<Component> tip = new ArrayList<>();
                tip.add(Component.m_237113_(isPlus ? Lang.t("selvolin.section.new")
                        : isAll ? Lang.t("selvolin.section.all") : sec.name));
                // The edit hint appears only where the right-click editor below is also attached:
                // admin, a real section, and not fromPack.
                if (admin && sec != null && !sec.fromPack) {
                    tip.add(Component.m_237113_("§7" + Lang.t("selvolin.section.edit_hint")));
                }
                stripTip = tip;
            }
            // The hit rectangle is cut to the visible part of the cell, so clicks outside the
            // strip area do not reach it. Fully clipped cells add no hit.
            int hy1 = Math.max(cy, top);
            int hy2 = Math.min(cy + cell, bottom);
            if (hy2 > hy1) {
                // The "+" cell opens a new-section editor. Any other cell selects its section,
                // resets scroll, selection and pending delete, and re-runs layout() to filter
                // again.
                Hit hit = new Hit(stripX, hy1, stripW, hy2 - hy1, isPlus ? () -> openSectionEditor(null) : () -> {
                    selectedSection = id;
                    listScroll = 0;
                    detailScroll = 0;
                    selectedId = null;
                    pendingDelete = null;
                    layout();
                });
                if (admin && sec != null && !sec.fromPack) {
                    hit.withRight(() -> openSectionEditor(sec));
                }
                hits.add(hit);
            }
        }
        g.m_280618_();
    }

    private void openSectionEditor(QuestView.Sec editing) {
        // Passes this screen to SectionEditScreen; a null section means a new one.
        Minecraft.m_91087_().m_91152_(new SectionEditScreen(this, editing));
    }

    private void drawTabs(GuiGraphics g, int mx, int my) {
        // Tabs are laid out left to right from listX, each 12 pixels wider than its label, with
        // 4-pixel gaps. Each label includes the tab's count within scoped.
        int x = listX;
        int y = py0 + 24;
        for (Tab t : Tab.values()) {
            String label = Lang.t("selvolin.gui.tab_count", Lang.t(t.key), count(t));
            int w = f_96547_.m_92895_(label) + 12;
            boolean sel = t == tab;
            boolean hover = Ui.inRect(mx, my, x, y, w, 14);
            int color = sel ? QuestTheme.color("accent") : hover ? QuestTheme.color("text") : QuestTheme.color("text_dim");
            boolean tabTex = QuestTheme.skin(g, "tab",
                    sel ? QuestTheme.SELECTED : hover ? QuestTheme.HOVER : QuestTheme.NORMAL, x, y, w, 14);
            g.m_280488_(f_96547_, label, x + 6, y + 2, color);
            // An underline is drawn only when the theme drew no tab texture.
            if (!tabTex) {
                g.m_280509_(x, y + 12, x + w, y + 13,
                        sel ? QuestTheme.color("accent") : QuestTheme.color("tab_hover_line"));
            }
            // Switching tab clears scroll, selection and pending delete, so layout() picks the
            // first row of the new tab.
            hits.add(new Hit(x, y, w, 14, () -> {
                tab = t;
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
            g.m_280488_(f_96547_, Lang.t("selvolin.gui.nothing_here"), listX + 4, listTop + 4,
                    QuestTheme.color("text_muted"));
            return;
        }
        g.m_280588_(listX, listTop, listX + listW, listBottom);
        for (int i = 0; i < shown.size(); i++) {
            // Row i sits at listTop + i * ROW_H, shifted up by the scroll; rows wholly outside the
            // viewport are skipped.
            int y = listTop + i * ROW_H - listScroll;
            if (y + ROW_H < listTop || y > listBottom) {
                continue;
            }
            QuestView q = shown.get(i);
            boolean sel = q.id.equals(selectedId);
            // Hover uses the entry box height (ROW_H - 2) plus the viewport band, so partly hidden
            // rows react only inside the list.
            boolean hover = Ui.inRect(mx, my, listX, y, listW, ROW_H - 2) && my >= listTop && my <= listBottom;
            QuestTheme.box(g, "entry",
                    sel ? QuestTheme.SELECTED : hover ? QuestTheme.HOVER : QuestTheme.NORMAL, listX, y, listW, ROW_H - 2,
                    sel ? QuestTheme.color("entry_selected") : hover ? QuestTheme.color("entry_hover")
                    : QuestTheme.color("entry"));
            // Colour accent on the left edge — quest state reads at a glance.
            int stripe = QuestTheme.layout("entry_stripe");
            // The status stripe is drawn only when the theme's entry_stripe width is positive.
            if (stripe > 0) {
                g.m_280509_(listX, y, listX + stripe, y + ROW_H - 2, statusColor(q));
            }
            ItemStack icon = q.iconStack();
            int textX = listX + 8;
            if (!icon.m_41619_()) {
                g.m_280480_(icon, listX + 7, y + 6);
                // With an icon drawn, the name and status start 27 pixels in instead of 8, and the
                // name is cut to the remaining width.
                textX = listX + 27;
            }
            g.m_280488_(f_96547_, f_96547_.m_92834_(q.name, listW - (textX - listX) - 4), textX, y + 6,
                    q.locked && !q.accepted ? QuestTheme.color("text_muted") : QuestTheme.color("text"));
            g.m_280488_(f_96547_, statusLabel(q), textX, y + 17, statusColor(q));
            // Right side for running quests: "how far along".
            if (q.accepted && !q.claimed) {
                // Only accepted, unclaimed quests show the summed progress as "done/total" on the
                // right.
                String p = q.totalProgress() + "/" + q.totalCount();
                g.m_280488_(f_96547_, p, listX + listW - 6 - f_96547_.m_92895_(p), y + 17,
                        QuestTheme.color("text_dim"));
            }
        }
        g.m_280618_();
        // The thumb height is viewport²/total, at least 10, and its offset scales with the scroll.
        // For example, viewport 200 and total 400 give barH 100; scroll 100 of 200 gives barY =
        // listTop + 50.
        int total = shown.size() * ROW_H;
        int viewport = listBottom - listTop;
        if (total > viewport) {
            int barH = Math.max(10, (int) (viewport * ((float) viewport / total)));
            int barY = listTop + (int) ((viewport - barH) * ((float) listScroll / (total - viewport)));
            QuestTheme.box(g, "scroll", QuestTheme.NORMAL, listX + listW - 2, barY, 2, barH, QuestTheme.color("text_muted"));
        }
    }

    private void bar(GuiGraphics g, int x, int y, int w, float frac, boolean done) {
        // All progress bars in the detail pane are 4 pixels tall.
        QuestTheme.bar(g, x, y, w, 4, frac, done);
    }

    private void drawDetail(GuiGraphics g, int mx, int my) {
        // A 1-pixel divider between list and detail.
        g.m_280509_(detX - 6, listTop, detX - 5, listBottom, QuestTheme.color("bar_bg"));
        QuestView q = selected();
        if (q == null) {
            g.m_280488_(f_96547_, admin ? Lang.t("selvolin.gui.empty_admin") : Lang.t("selvolin.gui.empty_player"),
                    detX, detTop + 4, QuestTheme.color("text_muted"));
            return;
        }
        g.m_280588_(detX, detTop, detX + detW, detBottom);
        // cy walks down the content from detTop minus the scroll, adding fixed steps per line; its
        // final value gives the content height.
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
            // The shown count is capped at the target, so overshooting progress still reads like
            // "5/5".
            String right = Math.min(o.progress, o.count) + "/" + o.count;
            int rw = f_96547_.m_92895_(right);
            g.m_280488_(f_96547_, f_96547_.m_92834_(o.text(), detW - rw - 8), detX, cy,
                    o.done() ? QuestTheme.color("claimed") : QuestTheme.color("text"));
            g.m_280488_(f_96547_, right, detX + detW - rw, cy,
                    o.done() ? QuestTheme.color("accent") : QuestTheme.color("text_dim"));
            cy += 11;
            bar(g, detX, cy, detW, (float) o.progress / o.count, o.done());
            cy += 7;
            // Only undone DELIVER objectives of accepted, unclaimed quests get a button. It is
            // always drawn, but gets a hit only when fully inside the pane, and hover is
            // suppressed (x = -1) when the pointer is outside the pane.
            if (o.type.equals("DELIVER") && q.accepted && !q.claimed && !o.done()) {
                int bw = 76;
                int bx = detX + detW - bw;
                boolean visible = cy >= detTop && cy + 14 <= detBottom;
                Ui.button(g, f_96547_, bx, cy, bw, 14, Lang.t("selvolin.gui.deliver"), QuestTheme.color("text"),
                        "btn_accept", my >= detTop && my <= detBottom ? mx : -1, my);
                if (visible) {
                    // The index and id are copied into effectively-final locals for the lambda.
                    int idx = i;
                    String id = q.id;
                    hits.add(new Hit(bx, cy, bw, 14, () -> ModNetwork.CHANNEL.sendToServer(
                            new QuestActionPacket(QuestActionPacket.DELIVER, id, idx))));
                }
                cy += 18;
            }
            cy += 4;
        }

        if (!q.milestones.isEmpty()) {
            cy += 2;
            // Milestone ticks sit at detW * percent / 100, capped at the last pixel. For example,
            // with detW 200, 50% gives detX + 100, and 100% gives 200, capped to 199.
            int pct = q.percent();
            g.m_280488_(f_96547_, Lang.t("selvolin.gui.total_progress", pct), detX, cy, QuestTheme.color("text_dim"));
            cy += 11;
            bar(g, detX, cy, detW, pct / 100f, pct >= 100);
            // Tick marks where the milestones sit on the bar.
            for (QuestView.Ms m : q.milestones) {
                int tx = detX + Math.min(detW - 1, (int) (detW * m.percent / 100f));
                g.m_280509_(tx, cy - 2, tx + 1, cy + 6,
                        q.isMilestoneClaimed(m.percent) ? QuestTheme.color("claimed") : QuestTheme.color("text"));
            }
            cy += 12;
            g.m_280488_(f_96547_, Lang.t("selvolin.gui.milestones"), detX, cy, QuestTheme.color("text_muted"));
            cy += 12;
            for (QuestView.Ms m : q.milestones) {
                boolean claimedMs = q.isMilestoneClaimed(m.percent);
                boolean reached = pct >= m.percent;
                String state;
                int stateColor;
                // Four states: claimed (tick), reached and claimable (ready), reached but not
                // claimable yet (dash), not reached (locked).
                if (claimedMs) {
                    state = "✔";
                    stateColor = QuestTheme.color("claimed");
                } else if (reached && q.canClaimMilestones()) {
                    state = Lang.t("selvolin.gui.status.ready");
                    stateColor = QuestTheme.color("bar_done");
                } else if (reached) {
                    state = "—";  // reached, but not claimable yet
                    stateColor = QuestTheme.color("text_muted");
                } else {
                    state = Lang.t("selvolin.gui.status.locked");
                    stateColor = QuestTheme.color("text_muted");
                }
                int sw = f_96547_.m_92895_(state);
                // State on the right; first reward's icon and text on the left.
                g.m_280488_(f_96547_, state, detX + detW - sw, cy + 4, stateColor);
                int tx = detX;
                if (!m.rewards.isEmpty()) {
                    ItemStack ic = m.rewards.get(0).stack();
                    if (!ic.m_41619_()) {
                        g.m_280480_(ic, detX, cy);
                        tx = detX + 20;
                    }
                }
                // The milestone reward text is hidden as "???" unless the quest shows rewards or
                // this milestone is already claimed.
                String text = m.percent + "%  " + (q.showReward || claimedMs ? m.text() : "???");
                g.m_280488_(f_96547_, f_96547_.m_92834_(text, detW - (tx - detX) - sw - 8), tx, cy + 4,
                        reached ? QuestTheme.color("text") : QuestTheme.color("text_dim"));
                cy += 18;
            }
        }

        // Before joining, community quests show a join hint; afterwards they show the player's
        // contribution against the minimum.
        if (q.community) {
            cy += 2;
            g.m_280488_(f_96547_, Lang.t("selvolin.gui.community_goal"), detX, cy, QuestTheme.color("accent"));
            cy += 11;
            g.m_280488_(f_96547_,
                    f_96547_.m_92834_(!q.accepted && !q.claimed ? Lang.t("selvolin.gui.join_hint")
                            : Lang.t("selvolin.gui.contribution", q.contribution, q.minContribution), detW),
                    detX, cy, QuestTheme.color("text_dim"));
            cy += 14;
        }
        if (!q.requires.isEmpty()) {
            cy += 2;
            g.m_280488_(f_96547_, Lang.t("selvolin.gui.requirements"), detX, cy, QuestTheme.color("text_muted"));
            cy += 12;
            for (QuestView.Req r : q.requires) {
                g.m_280488_(f_96547_, (r.done ? "✔ " : "✘ ") + f_96547_.m_92834_(r.name, detW - 14), detX, cy,
                        r.done ? QuestTheme.color("claimed") : QuestTheme.color("error"));
                cy += 11;
            }
        }

        cy += 4;
        g.m_280488_(f_96547_, Lang.t("selvolin.gui.reward"), detX, cy, QuestTheme.color("text_muted"));
        cy += 12;
        // The reward block has three cases: no reward, a hidden reward (unless claimed), or a list
        // of rewards followed by XP when positive.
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
                g.m_280488_(f_96547_, f_96547_.m_92834_(r.text(), detW - (tx - detX)), tx, cy + 4, QuestTheme.color("accent"));
                cy += 18;
            }
            if (q.xp > 0) {
                g.m_280488_(f_96547_, Lang.t("selvolin.gui.xp", q.xp), detX, cy + 1, QuestTheme.color("accent"));
                cy += 14;
            }
        }

        g.m_280618_();
        // Adding detailScroll back makes the height independent of the scroll. For example, detTop
        // 50, scroll 30 and a final cy of 400 give 400 + 30 - 50 + 4 = 384.
        detailContentH = (cy + detailScroll) - detTop + 4;
        int viewport = detBottom - detTop;
        if (detailContentH > viewport) {
            int barH = Math.max(10, (int) (viewport * ((float) viewport / detailContentH)));
            int barY = detTop + (int) ((viewport - barH) * ((float) detailScroll / (detailContentH - viewport)));
            QuestTheme.box(g, "scroll", QuestTheme.NORMAL, detX + detW + 3, barY, 2, barH, QuestTheme.color("text_muted"));
        }
    }

    private void drawActions(GuiGraphics g, int mx, int my) {
        QuestView q = selected();
        if (q == null) {
            return;
        }
        boolean canEdit = admin && !q.fromPack;
        int adminW = canEdit ? 108 : 0;
        // The edit and delete buttons take 108 pixels (50 + 4 + 50 + 4); without them the main
        // button spans the full detail width.
        int mainW = detW - adminW;

        String label;
        String color;
        boolean enabled = true;
        Runnable action = null;
        String id = q.id;
        // Checked in order: claimed, ready to claim, claimable milestone (same CLAIM packet),
        // active, locked, and otherwise accept or join.
        if (q.claimed) {
            label = Lang.t("selvolin.gui.btn.completed");
            color = "btn_disabled";
            enabled = false;
        } else if (q.accepted && q.complete()) {
            label = Lang.t("selvolin.gui.btn.claim");
            color = "btn_claim";
            action = () -> ModNetwork.CHANNEL.sendToServer(new QuestActionPacket(QuestActionPacket.CLAIM, id));
        } else if (q.hasClaimableMilestone()) {
            label = Lang.t("selvolin.gui.btn.claim_milestone");
            color = "btn_claim";
            action = () -> ModNetwork.CHANNEL.sendToServer(new QuestActionPacket(QuestActionPacket.CLAIM, id));
        } else if (q.accepted) {
            label = Lang.t("selvolin.gui.status.active");
            color = "btn_disabled";
            enabled = false;
        } else if (q.locked) {
            label = Lang.t("selvolin.gui.status.locked");
            color = "btn_disabled";
            enabled = false;
        } else {
            label = q.community ? Lang.t("selvolin.gui.btn.join") : Lang.t("selvolin.gui.btn.accept");
            color = "btn_accept";
            action = () -> ModNetwork.CHANNEL.sendToServer(new QuestActionPacket(QuestActionPacket.ACCEPT, id));
        }
        Ui.button(g, f_96547_, detX, actY, mainW, 20, label,
                enabled ? QuestTheme.color("text") : QuestTheme.color("btn_text_disabled"), color,
                enabled ? mx : -1, my);
        // Disabled buttons add no hit, so clicks on them fall through to the row and super
        // handlers.
        if (enabled && action != null) {
            hits.add(new Hit(detX, actY, mainW, 20, action));
        }

        // Edit and delete only for admins, and never for quests that come from a pack.
        if (canEdit) {
            int ex = detX + mainW + 4;
            Ui.button(g, f_96547_, ex, actY, 50, 20, Lang.t("selvolin.gui.btn.edit"), QuestTheme.color("text"),
                    "btn_edit", mx, my);
            hits.add(new Hit(ex, actY, 50, 20, () -> openEditor(q)));
            // confirm is fixed when the button is drawn. The first click only sets pendingDelete,
            // the next frame draws the confirm state, and a second click sends DELETE and clears
            // the selection.
            boolean confirm = id.equals(pendingDelete);
            int dx = ex + 54;
            Ui.button(g, f_96547_, dx, actY, 50, 20,
                    confirm ? Lang.t("selvolin.gui.btn.sure") : Lang.t("selvolin.gui.btn.delete"),
                    confirm ? QuestTheme.color("btn_text_confirm") : QuestTheme.color("text"),
                    confirm ? "btn_confirm" : "btn_delete", mx, my);
            hits.add(new Hit(dx, actY, 50, 20, () -> {
                if (confirm) {
                    ModNetwork.CHANNEL.sendToServer(new QuestActionPacket(QuestActionPacket.DELETE, id));
                    pendingDelete = null;
                    selectedId = null;
                } else {
                    pendingDelete = id;
                }
            }));
        }
    }

    private void openEditor(QuestView editing) {
        // The editor gets the full quest list, the NPC id, the access mode and the current
        // section, with this screen to return to.
        Minecraft.m_91087_().m_91152_(new QuestEditScreen(this, editing, quests, npcId,
                book ? QuestAccess.BOOK : QuestAccess.NPC, selectedSection));
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // A right-click checks only hits with a right action, newest first. If none matches, it
        // skips the left-click block and goes to super.
        if (button == 1) { // right-click
            int x = (int) mx;
            int y = (int) my;
            for (int i = hits.size() - 1; i >= 0; i--) {
                Hit h = hits.get(i);
                if (h.rightAction != null && Ui.inRect(x, y, h.x, h.y, h.w, h.h)) {
                    Ui.clickSound();
                    h.rightAction.run();
                    return true;
                }
            }
        }
        if (button == 0) {
            int x = (int) mx;
            int y = (int) my;
            for (int i = hits.size() - 1; i >= 0; i--) {
                Hit h = hits.get(i);
                if (Ui.inRect(x, y, h.x, h.y, h.w, h.h)) {
                    Ui.clickSound();
                    h.action.run();
                    return true;
                }
            }
            // List rows have no Hit, so they are found by arithmetic: rel = y - listTop +
            // listScroll and idx = rel / 30, with gap pixels (rel % 30 >= 28) ignored. For
            // example, y = listTop + 40 with scroll 20 gives rel 60, which selects row 2.
            if (Ui.inRect(x, y, listX, listTop, listW, listBottom - listTop)) {
                int rel = (y - listTop) + listScroll;
                int idx = rel / ROW_H;
                if (idx >= 0 && idx < shown.size() && rel % ROW_H < ROW_H - 2) {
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
        // Only the sign of delta counts, giving 12 pixels per notch. The strip and the list move
        // 24 and the detail pane 12. The strip returns early because drawSectionStrip clamps it.
        int step = 12 * (int) Math.signum(delta);
        if (hasStrip && Ui.inRect((int) mx, (int) my, stripX, listTop, stripW, listBottom - listTop)) {
            stripScroll -= step * 2;
            return true;
        }
        if (Ui.inRect((int) mx, (int) my, listX, listTop, listW, listBottom - listTop)) {
            listScroll -= step * 2;
        } else {
            detailScroll -= step;
        }
        // Clamps the list and detail offsets after the change.
        layout();
        return true;
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}

/*
 * Lets the user choose an item, block or entity id from one of three sources: a sorted, searchable
 * registry list, a list of registry tags, or the local player's inventory slots. The owner calls
 * setKind and layout, binds its EditBox with bindSearch, then each frame calls render followed by
 * renderTooltip, and forwards clicks and wheel events to click and scroll. Registry and tag lists
 * are static caches shared by every panel instance until clearCaches runs, while each panel keeps
 * its own tab, query, scroll offset and filtered view. refilter rebuilds the filtered view from
 * the current tab, kind and query whenever one of them or the layout changes, then re-clamps the
 * scroll offset.
 */
package com.selvolin.client.gui;

import com.selvolin.client.Lang;
import com.selvolin.client.QuestTheme;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.tags.ITagManager;

/**
 * Embedded item/block/entity picker. The owner chooses which list to show with
 * {@link #setKind} and receives the result from {@link #click}.
 *
 * It shows up to three tabs — {@code ALL} (every registry entry), {@code INVENTORY} (the player's
 * carried stacks), and {@code TAGS} (registry tags, only when tags are allowed).
 *
 * The search box belongs to the owner; it is placed at {@link #searchX()}/{@link #searchY()} and
 * bound through {@link #bindSearch}.
 */
public final class PickerPanel {

    /**
     * Selects which registry listFor and tagsFor read and what click returns: an ITEM pick from
     * the list or inventory may carry a stack, while BLOCK and ENTITY picks always carry null.
     */
    public enum Kind {
        ITEM,
        BLOCK,
        ENTITY
    }

    /**
     * id is a registry id string, or for tags a "#" followed by the tag key's f_203868_ text;
     * stack is null except for plain item picks.
     */
    public record Pick(String id, ItemStack stack) {}

    /**
     * Declaration order is not the display order; tabs() builds the row as INVENTORY, ALL, then
     * TAGS only when allowTags is set.
     */
    private enum Tab {
        INVENTORY("selvolin.picker.tab.inventory"),
        ALL("selvolin.picker.tab.all"),
        TAGS("selvolin.picker.tab.tags");

        final String label;

        Tab(String label) {
            this.label = label;
        }
    }

    /**
     * Slot size in pixels.
     */
    private static final int CELL = 18;

    // ------------------------------------------------------------------
    // Content cache. Each list is built once per kind and kept until clearCaches().
    // ------------------------------------------------------------------

    private static final class Entry {
        /**
         * Registry id string; it is also the sort key and becomes the Pick id.
         */
        final String id;
        /**
         * Display name; for tag entries it is the same string as id.
         */
        final String name;
        /**
         * Lowercased "name id" for fast matching.
         */
        final String search;
        // Icons are resolved lazily, on first draw.
        private final Supplier<ItemStack> iconSup;
        private ItemStack icon;
        private boolean resolved;

        Entry(String id, String name, Supplier<ItemStack> icon) {
            this.id = id;
            this.name = name;
            // Example: name "Stone" and id "minecraft:stone" give "stone minecraft:stone".
            // Locale.ROOT keeps the lowercasing independent of the JVM's default locale.
            this.search = (name + " " + id).toLowerCase(Locale.ROOT);
            this.iconSup = icon;
        }

        /**
         * The resolved flag separates "not yet asked" from "resolved to the placeholder", so the
         * supplier runs at most once per entry.
         */
        ItemStack icon() {
            if (!resolved) {
                // A null supplier yields the placeholder ItemStack.f_41583_; every constructor
                // call in this class passes a non-null supplier.
                icon = iconSup == null ? ItemStack.f_41583_ : iconSup.get();
                resolved = true;
            }
            return icon;
        }
    }

    /**
     * Null means not yet built. These are static, so all panels share one list per kind.
     */
    private static List<Entry> itemsCache;
    private static List<Entry> blocksCache;
    private static List<Entry> entitiesCache;
    /**
     * Filled per kind by tagsFor through computeIfAbsent and emptied only by clearCaches.
     */
    private static final Map<Kind, List<Entry>> TAG_CACHE = new EnumMap<>(Kind.class);

    /**
     * The next listFor or tagsFor call rebuilds from the registries as they are then. A panel
     * whose filtered view still points at an old list keeps showing it until its next refilter.
     */
    public static void clearCaches() {
        itemsCache = blocksCache = entitiesCache = null;
        TAG_CACHE.clear();
    }

    /**
     * The first key is "not vanilla", and false sorts before true, so minecraft ids come first.
     * Example: "aaa:x", "minecraft:stone", "#minecraft:logs" sort to "#minecraft:logs",
     * "minecraft:stone", "aaa:x", because '#' sorts before 'm'.
     */
    private static void sort(List<Entry> l) {
        // Vanilla first, then everything else, each part ordered by id.
        l.sort(Comparator.comparing((Entry e) -> !(e.id.startsWith("minecraft:") || e.id.startsWith("#minecraft:")))
                .thenComparing(e -> e.id));
    }

    /**
     * Builds each registry list on first request and returns the cached list afterwards. The
     * default branch serves ENTITY.
     */
    private static List<Entry> listFor(Kind kind) {
        switch (kind) {
            case ITEM:
                if (itemsCache == null) {
                    List<Entry> l = new ArrayList<>();
                    for (Map.Entry<ResourceKey<Item>, Item> e :
                            ForgeRegistries.ITEMS.getEntries()) {
                        Item it = e.getValue();
                        // Items.f_41852_ is skipped, so it never appears as a pickable entry.
                        if (it == Items.f_41852_) {
                            continue;
                        }
                        // The ItemStack isn't built until the cell is drawn.
                        l.add(new Entry(
                                e.getKey().m_135782_().toString(),
                                it.m_41466_().getString(),
                                () -> new ItemStack(it)));
                    }
                    // Sorting happens once here. refilter keeps this order because it filters in
                    // source order.
                    sort(l);
                    itemsCache = l;
                }
                return itemsCache;
            case BLOCK:
                if (blocksCache == null) {
                    List<Entry> l = new ArrayList<>();
                    for (Map.Entry<ResourceKey<Block>, Block> e :
                            ForgeRegistries.BLOCKS.getEntries()) {
                        Block b = e.getValue();
                        // Blocks.f_50016_ is excluded; pickable tests inventory stacks against the
                        // same value.
                        if (b == Blocks.f_50016_) {
                            continue;
                        }
                        l.add(new Entry(
                                e.getKey().m_135782_().toString(),
                                b.m_49954_().getString(),
                                () -> blockIcon(b)));
                    }
                    sort(l);
                    blocksCache = l;
                }
                return blocksCache;
            default:
                if (entitiesCache == null) {
                    List<Entry> l = new ArrayList<>();
                    for (Map.Entry<ResourceKey<EntityType<?>>, EntityType<?>> e :
                            ForgeRegistries.ENTITY_TYPES.getEntries()) {
                        EntityType<?> t = e.getValue();
                        // EntityType.f_20532_ is skipped, so it is never listed.
                        if (t == EntityType.f_20532_) {
                            continue;
                        }
                        l.add(new Entry(
                                e.getKey().m_135782_().toString(),
                                t.m_20676_().getString(),
                                () -> eggIcon(t)));
                    }
                    sort(l);
                    entitiesCache = l;
                }
                return entitiesCache;
        }
    }

    /**
     * Icon for a block, taken from its item form. A block whose item is Items.f_41852_ gets the
     * placeholder f_41583_ instead.
     */
    private static ItemStack blockIcon(Block b) {
        Item i = b.m_5456_();
        return i == Items.f_41852_ ? ItemStack.f_41583_ : new ItemStack(i);
    }

    /**
     * Falls back to the placeholder when SpawnEggItem.m_43213_ finds no egg for the type.
     */
    private static ItemStack eggIcon(EntityType<?> t) {
        SpawnEggItem egg = SpawnEggItem.m_43213_(t);
        return egg == null ? ItemStack.f_41583_ : new ItemStack(egg);
    }

    // ------------------------------------------------------------------
    // Layout + interaction
    // ------------------------------------------------------------------

    private Kind kind = Kind.ITEM;
    /**
     * Controls whether the TAGS tab is offered; setKind leaves TAGS when this turns false.
     */
    private boolean allowTags;
    /**
     * New panels open on the registry list.
     */
    private Tab tab = Tab.ALL;
    private String header = "";
    /**
     * Raw, mixed-case, as typed; {@link #query} is the matching form.
     */
    private String rawQuery = "";

    /**
     * Lowercased and trimmed form of rawQuery. An empty value means refilter passes the whole
     * source list through.
     */
    private String query = "";
    /**
     * First visible row. In grid mode it counts grid rows; in row mode it counts entries.
     */
    private int scroll;

    /**
     * When the query is empty this is the cached source list itself, not a copy.
     */
    private List<Entry> filtered = List.of();

    private int x, y, w, h;

    /**
     * Rendering and hit tests read these bounds. refilter runs here so scroll is re-clamped
     * against the visible row count of the new size.
     */
    public void layout(int x, int y, int w, int h) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
        refilter();
    }

    /**
     * Where the owner should put the search EditBox — below the tab row.
     */
    public int searchX() {
        // The 6px inset matches the tab row and content margins.
        return x + 6;
    }

    public int searchY() {
        // The tab row spans y+16 to y+30, so the box sits just below it and above contentTop at
        // y+54.
        return y + 34;
    }

    public int searchW() {
        return w - 12;
    }

    /**
     * The search field is only for the all-list and tags; the inventory tab renders its own
     * hints.
     */
    public boolean searchVisible() {
        return tab != Tab.INVENTORY;
    }

    /**
     * Bind the owner's EditBox: the panel becomes its responder, called on every keystroke, and
     * seeds the box from {@link #rawQuery} so a rebuilt box keeps the current query.
     */
    public void bindSearch(EditBox box) {
        this.search = box;
        box.m_94144_(rawQuery);
        // Each keystroke resets scroll to the top, because the result set changes. Example: "  Oak
        // LOG " becomes the query "oak log".
        box.m_94151_(s -> {
            rawQuery = s;
            query = s.toLowerCase(Locale.ROOT).trim();
            scroll = 0;
            refilter();
        });
    }

    private EditBox search;

    /**
     * Scroll resets only when the kind actually changes, so calling again with the same kind keeps
     * the position. Header and tag permission are always replaced.
     */
    public void setKind(Kind kind, boolean allowTags, String header) {
        this.header = header;
        this.allowTags = allowTags;
        if (kind != this.kind) {
            this.kind = kind;
            scroll = 0;
        }
        // tabs() would no longer offer TAGS, so the panel falls back to ALL rather than staying on
        // a hidden tab.
        if (!allowTags && tab == Tab.TAGS) {
            tab = Tab.ALL;
        }
        refilter();
    }

    /**
     * Recomputes filtered for the current tab, kind and query, then clamps scroll.
     */
    private void refilter() {
        if (tab == Tab.INVENTORY) {
            // The inventory tab reads the live player inventory in render and click, so it keeps
            // no filtered list.
            filtered = List.of();
            return;
        }
        List<Entry> source = tab == Tab.TAGS ? tagsFor(kind) : listFor(kind);
        if (query.isEmpty()) {
            filtered = source;
        } else {
            // Every whitespace-separated word must occur somewhere in an entry's search string, in
            // any order. Example: "log oak" matches "oak log minecraft:oak_log". Trimming in the
            // responder prevents an empty leading word.
            String[] words = query.split("\\s+");
            List<Entry> out = new ArrayList<>();
            for (Entry e : source) {
                boolean all = true;
                for (String w : words) {
                    if (!e.search.contains(w)) {
                        all = false;
                        break;
                    }
                }
                if (all) {
                    out.add(e);
                }
            }
            filtered = out;
        }
        clampScroll();
    }

    /**
     * Built once per kind. If tags() returns null, an empty list is cached and stays empty until
     * clearCaches.
     */
    private static List<Entry> tagsFor(Kind kind) {
        return TAG_CACHE.computeIfAbsent(kind, k -> {
            List<Entry> l = new ArrayList<>();
            switch (k) {
                case ITEM:
                    ITagManager<Item> im = ForgeRegistries.ITEMS.tags();
                    if (im != null) {
                        im.stream()
                                .forEach(tag -> {
                                    // Name and id are the same "#..." string. The icon comes
                                    // lazily from the tag's first member, or the placeholder for
                                    // an empty tag.
                                    String id = "#" + tag.getKey().f_203868_();
                                    l.add(new Entry(id, id, () -> tag.stream()
                                            .findFirst()
                                            .map(i -> new ItemStack(i))
                                            .orElse(ItemStack.f_41583_)));
                                });
                    }
                    break;
                case BLOCK:
                    ITagManager<Block> bm = ForgeRegistries.BLOCKS.tags();
                    if (bm != null) {
                        bm.stream()
                                .forEach(tag -> {
                                    String id = "#" + tag.getKey().f_203868_();
                                    l.add(new Entry(id, id, () -> tag.stream()
                                            .findFirst()
                                            .map(PickerPanel::blockIcon)
                                            .orElse(ItemStack.f_41583_)));
                                });
                    }
                    break;
                default:
                    ITagManager<EntityType<?>> em = ForgeRegistries.ENTITY_TYPES.tags();
                    if (em != null) {
                        em.stream()
                                .forEach(tag -> {
                                    String id = "#" + tag.getKey().f_203868_();
                                    l.add(new Entry(id, id, () -> tag.stream()
                                            .findFirst()
                                            .map(PickerPanel::eggIcon)
                                            .orElse(ItemStack.f_41583_)));
                                });
                    }
                    break;
            }
            sort(l);
            return l;
        });
    }

    /**
     * Only the ALL tab with ITEM or BLOCK uses the icon grid. Entities and tags use text rows.
     */
    private boolean gridMode() {
        return tab == Tab.ALL && kind != Kind.ENTITY;
    }

    // Layout metrics. The inventory grid is not scrollable, so the scroll geometry is only asked
    // of the other modes.
    private int contentTop() {
        // Content begins below the search box: header, tab row and box occupy y to y+54.
        return y + 54;
    }

    private int cols() {
        // Example: w=200 gives (200-16)/18 = 10 columns. There is never fewer than one column.
        return Math.max(1, (w - 16) / CELL);
    }

    private int visibleRows() {
        // Example: y=0, h=240 gives (240-6-54)/18 = 10 rows, with a minimum of one.
        return Math.max(1, (y + h - 6 - contentTop()) / CELL);
    }

    private int totalRows() {
        // Grid rows use ceiling division. Example: 25 entries in 10 columns gives (25+9)/10 = 3
        // rows. Row mode uses one row per entry.
        return gridMode() ? (filtered.size() + cols() - 1) / cols() : filtered.size();
    }

    private void clampScroll() {
        // Keeps scroll between 0 and totalRows - visibleRows. Example: 3 rows with 10 visible
        // forces scroll to 0.
        scroll = Math.max(0, Math.min(scroll, Math.max(0, totalRows() - visibleRows())));
    }

    private List<Tab> tabs() {
        List<Tab> l = new ArrayList<>();
        l.add(Tab.INVENTORY);
        l.add(Tab.ALL);
        if (allowTags) {
            l.add(Tab.TAGS);
        }
        return l;
    }

    private int[] tabRect(int index, int count) {
        int gap = 4;
        // Tabs share the width minus margins and 4px gaps. Example: w=200 with three tabs gives
        // tw=(200-12-8)/3=60, starting at x+6, x+70 and x+134.
        int tw = (w - 12 - gap * (count - 1)) / count;
        return new int[] {x + 6 + index * (tw + gap), y + 16, tw, 14};
    }

    /**
     * Used by scroll to ignore wheel events outside the panel.
     */
    public boolean contains(int mx, int my) {
        return Ui.inRect(mx, my, x, y, w, h);
    }

    // ------------------------------------------------------------------
    // INVENTORY tab
    // ------------------------------------------------------------------

    /**
     * Whether an inventory stack can actually be turned into a pick of the current kind.
     */
    private boolean pickable(ItemStack st) {
        // Blank slots are never pickable, whatever the kind.
        if (st.m_41619_()) {
            return false;
        }
        return switch (kind) {
            case ITEM -> true;
            // The block must differ from Blocks.f_50016_, the value listFor excludes, so click
            // always gets a real block to look up.
            case BLOCK -> Block.m_49814_(st.m_41720_()) != Blocks.f_50016_;
            // click casts to SpawnEggItem on this basis.
            case ENTITY -> st.m_41720_() instanceof SpawnEggItem;
        };
    }

    /**
     * The player-inventory grid, centred horizontally under the tab row.
     */
    private int invGridX() {
        // Nine 18px columns, centred. Example: w=200 gives x+(200-162)/2 = x+19.
        return x + (w - 9 * CELL) / 2;
    }

    private int invGridY() {
        // Starts higher than contentTop because the search box is hidden on this tab.
        return y + 36;
    }

    /**
     * The inventory-menu index behind a screen position, or -1. The hotbar sits 4px below the
     * rows.
     */
    private int invIndexAt(int mx, int my) {
        // Mirrors renderInventory: indices 9–35 are the three rows top to bottom, and 0–8 are the
        // hotbar 4px below them. Example: rel=20 in column 2 gives 9+1*9+2 = 20.
        int gx = invGridX(), gy = invGridY();
        int col = (mx - gx) / CELL;
        // The mx < gx test is needed because integer division rounds toward zero. For example, mx
        // = gx-5 would otherwise give column 0.
        if (mx < gx || col < 0 || col > 8) {
            return -1;
        }
        int rel = my - gy;
        // A click between the tab row and the grid returns -1 here. Clicks in the 4px gap fall
        // through to the final -1.
        if (rel < 0) {
            return -1;
        }
        if (rel < 3 * CELL) {
            return 9 + (rel / CELL) * 9 + col;
        }
        int hotbarY = 3 * CELL + 4;
        if (rel >= hotbarY && rel < hotbarY + CELL) {
            return col;
        }
        return -1;
    }

    // ------------------------------------------------------------------
    // render / tooltip / input
    // ------------------------------------------------------------------

    private ItemStack tipStack = ItemStack.f_41583_;
    /**
     * render records the hovered slot or entry here, and renderTooltip draws it. Both are cleared
     * at the start of every render.
     */
    private List<Component> tipLines = null;

    /**
     * Draws frame, header, tabs and the active tab's content, recording hover info only. The owner
     * must call renderTooltip afterwards for it to appear.
     */
    public void render(GuiGraphics g, Font font, int mx, int my) {
        tipStack = ItemStack.f_41583_;
        tipLines = null;

        QuestTheme.box(g, "picker", QuestTheme.NORMAL, x, y, w, h, QuestTheme.color("panel"));
        g.m_280488_(font, font.m_92834_(header, w - 12), x + 6, y + 5, QuestTheme.color("accent"));

        List<Tab> t = tabs();
        for (int i = 0; i < t.size(); i++) {
            int[] r = tabRect(i, t.size());
            // The active tab is drawn with the "btn_edit" style and the rest with "btn_neutral".
            Ui.button(
                    g,
                    font,
                    r[0],
                    r[1],
                    r[2],
                    r[3],
                    Lang.t(t.get(i).label),
                    QuestTheme.color("text"),
                    t.get(i) == tab ? "btn_edit" : "btn_neutral",
                    mx,
                    my);
        }

        if (tab == Tab.INVENTORY) {
            renderInventory(g, font, mx, my);
        } else if (gridMode()) {
            renderGrid(g, font, mx, my);
        } else {
            renderRows(g, font, mx, my);
        }
    }

    private void renderInventory(GuiGraphics g, Font font, int mx, int my) {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        // Without a local player nothing is drawn. click likewise returns null on this tab.
        if (player == null) {
            return;
        }
        Inventory inv = player.m_150109_();

        int gx = invGridX(), gy = invGridY();
        // Slot 0–8 is the hotbar, drawn below the rows. Example: slot 20 gives column 11%9=2 and
        // row 11/9=1, so py = gy+18.
        for (int slot = 0; slot < 36; slot++) {
            int col, py;
            if (slot < 9) {
                col = slot;
                py = gy + 3 * CELL + 4; // hotbar
            } else {
                col = (slot - 9) % 9;
                py = gy + ((slot - 9) / 9) * CELL; // rows, top row first
            }
            int px = gx + col * CELL;
            QuestTheme.box(g, "slot", QuestTheme.NORMAL, px, py, CELL - 1, CELL - 1, QuestTheme.color("entry"));

            ItemStack st = inv.m_8020_(slot);
            if (!st.m_41619_()) {
                g.m_280480_(st, px + 1, py + 1);
                g.m_280370_(font, st, px + 1, py + 1);
                if (!pickable(st)) {
                    // Dimmed, so the non-pickable kinds read at a glance.
                    g.m_280509_(px, py, px + CELL - 1, py + CELL - 1, 0xAA101018);
                }
            }
            if (Ui.inRect(mx, my, px, py, CELL - 1, CELL - 1)) {
                g.m_280509_(px, py, px + CELL - 1, py + CELL - 1, 0x40FFFFFF);
                if (!st.m_41619_()) {
                    // The hover overlay is drawn on any slot, but a tooltip is recorded only for
                    // an occupied one.
                    tipStack = st;
                }
            }
        }

        String hint;
        switch (kind) {
            case ITEM:
                hint = Lang.t("selvolin.picker.hint.item");
                break;
            case BLOCK:
                hint = Lang.t("selvolin.picker.hint.block");
                break;
            case ENTITY:
                hint = Lang.t("selvolin.picker.hint.entity");
                break;
            default:
                hint = "";
        }
        // The hotbar ends at gy+75, so the two hint lines sit at gy+82 and gy+94.
        g.m_280488_(
                font,
                font.m_92834_(hint, w - 12),
                x + 6,
                gy + 4 * CELL + 10,
                QuestTheme.color("text_muted"));
        g.m_280488_(
                font,
                font.m_92834_(Lang.t("selvolin.picker.other"), w - 12),
                x + 6,
                gy + 4 * CELL + 22,
                QuestTheme.color("text_muted"));
    }

    private void renderGrid(GuiGraphics g, Font font, int mx, int my) {
        int cols = cols(), rows = visibleRows();
        int top = contentTop();
        int gx = x + 6;
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                // Example: scroll 2, 10 columns, r=0, c=3 gives entry 23.
                int idx = (scroll + r) * cols + c;
                if (idx >= filtered.size()) {
                    // This leaves only the column loop. Later rows compute even larger indexes, so
                    // nothing more is drawn.
                    break;
                }
                Entry e = filtered.get(idx);
                int px = gx + c * CELL;
                int py = top + r * CELL;
                QuestTheme.box(g, "slot", QuestTheme.NORMAL, px, py, CELL - 1, CELL - 1, QuestTheme.color("entry"));
                ItemStack icon = e.icon();
                if (!icon.m_41619_()) {
                    g.m_280480_(icon, px + 1, py + 1);
                } else {
                    g.m_280488_(font, "?", px + 6, py + 5, QuestTheme.color("text_muted"));
                }
                if (Ui.inRect(mx, my, px, py, CELL - 1, CELL - 1)) {
                    g.m_280509_(px, py, px + CELL - 1, py + CELL - 1, 0x40FFFFFF);
                    // Grid tooltips always show name and id. renderRows skips entries whose name
                    // equals the id, which includes every tag.
                    tipLines = List.of(Component.m_237113_(e.name), Component.m_237113_("§7" + e.id));
                }
            }
        }
        if (filtered.isEmpty()) {
            g.m_280488_(font, Lang.t("selvolin.picker.no_results"), x + 6, top + 4, QuestTheme.color("text_muted"));
        }
        renderScrollbar(g);
    }

    /**
     * One entry per row, with scroll counting entries. Used for entities and for tags.
     */
    private void renderRows(GuiGraphics g, Font font, int mx, int my) {
        int rows = visibleRows();
        int top = contentTop();
        for (int r = 0; r < rows; r++) {
            int idx = scroll + r;
            if (idx >= filtered.size()) {
                break;
            }
            Entry e = filtered.get(idx);
            int py = top + r * CELL;

            boolean hover = Ui.inRect(mx, my, x + 6, py, w - 16, CELL - 1);
            QuestTheme.box(
                    g,
                    "entry",
                    hover ? QuestTheme.HOVER : QuestTheme.NORMAL,
                    x + 6,
                    py,
                    w - 16,
                    CELL - 1,
                    hover ? QuestTheme.color("entry_hover") : QuestTheme.color("entry"));

            ItemStack icon = e.icon();
            int tx = x + 10;
            if (!icon.m_41619_()) {
                g.m_280480_(icon, x + 8, py + 1);
                // Text starts at x+10 without an icon, or at x+28 after an icon.
                tx = x + 8 + CELL + 2;
            }
            g.m_280488_(font, font.m_92834_(e.name, x + w - 12 - tx), tx, py + 5, QuestTheme.color("text"));
            if (hover && !e.name.equals(e.id)) {
                tipLines = List.of(Component.m_237113_(e.name), Component.m_237113_("§7" + e.id));
            }
        }
        if (filtered.isEmpty()) {
            g.m_280488_(font, Lang.t("selvolin.picker.no_results"), x + 6, top + 4, QuestTheme.color("text_muted"));
        }
        renderScrollbar(g);
    }

    /**
     * Drawn only when some rows are hidden, which keeps total - vis positive for the division.
     * Example: total 30, vis 10 gives trackH 180 and barH 60; scroll 10 puts the bar at
     * contentTop+120*10/20 = +60.
     */
    private void renderScrollbar(GuiGraphics g) {
        int total = totalRows(), vis = visibleRows();
        if (total <= vis) {
            return;
        }
        int trackH = vis * CELL;
        int barH = Math.max(10, trackH * vis / total);
        int barY = contentTop() + (trackH - barH) * scroll / (total - vis);
        QuestTheme.box(g, "scroll", QuestTheme.NORMAL, x + w - 7, barY, 3, barH, QuestTheme.color("text_muted"));
    }

    /**
     * Draws the tooltip recorded by the last {@link #render} call.
     */
    public void renderTooltip(GuiGraphics g, Font font, int mx, int my) {
        // A recorded inventory stack wins over text lines; only renderInventory sets tipStack.
        if (!tipStack.m_41619_()) {
            g.m_280153_(font, tipStack, mx, my);
        } else if (tipLines != null) {
            g.m_280666_(font, tipLines, mx, my);
        }
    }

    /**
     * @return a pick, or {@code null} if nothing was picked (including tab changes)
     */
    public Pick click(int mx, int my) {
        List<Tab> t = tabs();
        for (int i = 0; i < t.size(); i++) {
            int[] r = tabRect(i, t.size());
            if (Ui.inRect(mx, my, r[0], r[1], r[2], r[3])) {
                Ui.clickSound();
                tab = t.get(i);
                // A new tab restarts at the top and rebuilds filtered from the new source.
                scroll = 0;
                refilter();
                return null;
            }
        }

        if (tab == Tab.INVENTORY) {
            LocalPlayer player =
                    Minecraft.m_91087_().f_91074_;
            // Uses invIndexAt, which matches the layout renderInventory drew.
            int slot = invIndexAt(mx, my);
            if (player == null || slot < 0) {
                return null;
            }
            ItemStack st = player.m_150109_().m_8020_(slot);
            if (!pickable(st)) {
                return null;
            }
            Ui.clickSound();
            switch (kind) {
                case ITEM:
                    ResourceLocation k = ForgeRegistries.ITEMS.getKey(st.m_41720_());
                    if (k == null) {
                        return null;
                    }
                    ItemStack copy = st.m_41777_();
                    copy.m_41764_(1);
                    return new Pick(k.toString(), copy);
                case BLOCK:
                    k = ForgeRegistries.BLOCKS.getKey(Block.m_49814_(st.m_41720_()));
                    return k == null ? null : new Pick(k.toString(), null);
                default:
                    // The cast holds because pickable already required a SpawnEggItem. The egg
                    // maps its stack data to a type through m_43228_.
                    k = ForgeRegistries.ENTITY_TYPES.getKey(((SpawnEggItem) st.m_41720_()).m_43228_(st.m_41783_()));
                    return k == null ? null : new Pick(k.toString(), null);
            }
        }

        Entry hit = null;
        if (gridMode()) {
            int gx = x + 6, top = contentTop();
            int col = (mx - gx) / CELL;
            int row = (my - top) / CELL;
            // The mx and my lower-bound checks guard against rounding toward zero. Each cell
            // claims a full 18px here, so gaps count toward the cell before them.
            if (mx >= gx && my >= top && col < cols() && row < visibleRows()) {
                int idx = (scroll + row) * cols() + col;
                if (idx >= 0 && idx < filtered.size()) {
                    hit = filtered.get(idx);
                }
            }
        } else {
            int top = contentTop();
            // The bounds match the drawn row box, which spans x+6 to x+6+(w-16) = x+w-10.
            if (mx < x + 6 || mx >= x + w - 10 || my < top) {
                return null;
            }
            int row = (my - top) / CELL;
            int idx = scroll + row;
            if (row < visibleRows() && idx >= 0 && idx < filtered.size()) {
                hit = filtered.get(idx);
            }
        }
        if (hit == null) {
            return null;
        }

        Ui.clickSound();
        // Only plain item picks carry a stack; tags, blocks and entities carry none.
        ItemStack stack = null;
        // Tag ids begin with "#", so only plain item entries get a stack built from their icon.
        // icon() resolves it here if the entry was never drawn.
        if (kind == Kind.ITEM && !hit.id.startsWith("#")) {
            stack = hit.icon().m_41777_();
        }
        return new Pick(hit.id, stack);
    }

    /**
     * @return whether the wheel scrolled the panel's list
     */
    public boolean scroll(int mx, int my, double delta) {
        // Returns false for the inventory tab and outside the panel, leaving the event to the
        // owner.
        if (!contains(mx, my) || tab == Tab.INVENTORY) {
            return false;
        }
        // Only the sign of delta counts, and each notch moves three rows. Example: scroll 5 with
        // delta +1 becomes 2, and delta -0.5 from 0 becomes 3 before clamping.
        scroll -= (int) Math.signum(delta) * 3;
        clampScroll();
        return true;
    }
}

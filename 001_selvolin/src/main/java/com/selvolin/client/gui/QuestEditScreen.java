/*
 * Screen for creating or editing a quest: its fields are held as plain strings and small row
 * objects that outlive each layout pass, while buttons, labels, icon slots, picker targets and
 * edit boxes are rebuilt from that state every time the layout method runs. Clicking an icon slot
 * sets armedKey, and picks from the shared picker are sent to the Target stored under that key in
 * targets. The page builders must fill targets before the end of layout, which then checks
 * armedKey against them. Saving validates every row, packs the fields into a CompoundTag, sends a
 * SaveQuestPacket with npcId and returns to the parent screen.
 */
package com.selvolin.client.gui;

import com.selvolin.client.Lang;
import com.selvolin.client.QuestTheme;
import com.selvolin.client.QuestView;
import com.selvolin.data.QuestAccess;
import com.selvolin.data.QuestType;
import com.selvolin.network.ModNetwork;
import com.selvolin.network.SaveQuestPacket;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Quest editor. Four pages over the panel; the icon field and every
 * objective/reward row have an icon slot — left-click it to arm that target
 * for the shared picker on the right, right-click it to clear.
 */
public class QuestEditScreen extends Screen {

    /**
     * The add buttons are built only while a list is below its cap, so editing never grows past
     * six rows; a quest loaded with more rows keeps them all, because the constructor does not
     * check the cap.
     */
    private static final int MAX_OBJECTIVES = 6;
    private static final int MAX_REWARDS = 6;
    /**
     * Width of the picker column to the right of the panel; layout subtracts it plus 16 when
     * sizing the panel and leaves a 6 px gap before it.
     */
    private static final int PICK_W = 176;
    /**
     * Indexed by page; index 2 is the requirements page, which layout treats as the only page
     * without a picker, so reordering these also means changing the switch and the page != 2 test.
     */
    private static final String[] PAGES = {
            "selvolin.edit.page.general", "selvolin.edit.page.objectives",
            "selvolin.edit.page.requirements", "selvolin.edit.page.rewards"};

    /**
     * Count stays text so its edit box can hold partial input; it is parsed to an int only in
     * save.
     */
    private static final class Obj {
        QuestType type = QuestType.KILL;
        String target = "", count = "1";
    }

    /**
     * When tag is non-null it is applied to the icon stack and written as the reward's Tag entry;
     * null means a plain item.
     */
    private static final class Rew {
        String item = "", count = "1";
        CompoundTag tag;
    }

    /**
     * Text comes from a supplier read every frame, so it follows live state without a rebuild;
     * maxW 0 means untrimmed, and color is a theme key resolved at draw time.
     */
    private static final class Lbl {
        final int x, y, maxW;
        final Supplier<String> text;
        final String color;
        Lbl(int x, int y, int maxW, String color, Supplier<String> text) {
            this.x = x; this.y = y; this.maxW = maxW; this.color = color; this.text = text;
        }
    }

    /** A 20x20 icon slot: left-click activates {@code key}, right-click clears. */
    private static final class Slot {
        final int x, y;
        final String key;
        /**
         * Both suppliers are read every frame; the glyph is drawn only when the icon stack is
         * empty, for example "#" for a tag target.
         */
        final Supplier<ItemStack> icon;
        final Supplier<String> glyph;
        final Runnable clear;
        Slot(int x, int y, String key, Supplier<ItemStack> icon, Supplier<String> glyph,
             Runnable clear) {
            this.x = x; this.y = y; this.key = key;
            this.icon = icon; this.glyph = glyph; this.clear = clear;
        }
    }

    /** What the picker writes when {@code key} is activated. */
    private static final class Target {
        /**
         * tags is passed to the picker as its second setKind argument; apply writes the chosen
         * pick into the row that owns this target.
         */
        final PickerPanel.Kind kind;
        final boolean tags;
        final String label;
        final Consumer<PickerPanel.Pick> apply;
        Target(PickerPanel.Kind kind, boolean tags, String label,
               Consumer<PickerPanel.Pick> apply) {
            this.kind = kind; this.tags = tags; this.label = label; this.apply = apply;
        }
    }

    private final Screen parent;
    /**
     * Empty for a new quest, and sent as the Id entry; it also keeps the quest out of its own
     * requirement list.
     */
    private final String editingId;
    private final List<QuestView> allQuests;
    private final int npcId;

    /**
     * xp stays text like the counts and is checked only in save.
     */
    private String name = "", desc = "", icon = "", xp = "0";
    private boolean showReward = true;
    private QuestAccess access = QuestAccess.NPC;
    private boolean autoAccept, autoClaim;
    private final List<Obj> objs = new ArrayList<>();
    private final List<Rew> rewards = new ArrayList<>();
    private final Set<String> requires = new LinkedHashSet<>();

    /**
     * Page index 0 to 3; it survives rebuilds, so the layout always rebuilds the page it names.
     */
    private int page = 0;
    private String error = "";

    /**
     * Key into targets for the slot that receives picks; empty when nothing is armed, and checked
     * again at the end of every layout.
     */
    private String armedKey = "";

    /**
     * Everything from here to hints is cleared and refilled on each layout; buttons are kept here
     * rather than added as widgets, so the mouse handler hit-tests them itself.
     */
    private final List<Ui.Btn> buttons = new ArrayList<>();
    private final List<Lbl> labels = new ArrayList<>();
    private final List<Slot> slots = new ArrayList<>();
    private final Map<String, Target> targets = new LinkedHashMap<>();
    private final Map<EditBox, Supplier<String>> hints = new LinkedHashMap<>();
    /**
     * Created once and reused across layouts, unlike the search box, which is recreated and bound
     * to it each time.
     */
    private final PickerPanel picker = new PickerPanel();
    private EditBox searchBox;
    private CheckList reqList;
    private boolean usesPicker;
    private int panelL, panelR;

    /**
     * A null editing starts a new quest with an empty id, the given default access and one blank
     * objective; otherwise every field is copied from the view, with numbers turned into text.
     */
    public QuestEditScreen(Screen parent, QuestView editing, List<QuestView> allQuests,
                           int npcId, QuestAccess defaultAccess) {
        super(Component.m_237115_(editing == null ? "selvolin.edit.title.new" : "selvolin.edit.title.edit"));
        this.parent = parent;
        this.allQuests = allQuests;
        this.npcId = npcId;
        if (editing == null) {
            this.editingId = "";
            this.access = defaultAccess;
            objs.add(new Obj()); // start with one objective row
        } else {
            this.editingId = editing.id;
            this.name = editing.name;
            this.desc = editing.desc;
            this.icon = editing.icon;
            this.xp = String.valueOf(editing.xp);
            this.showReward = editing.showReward;
            this.access = QuestAccess.byName(editing.access);
            this.autoAccept = editing.autoAccept;
            this.autoClaim = editing.autoClaim;
            this.requires.addAll(editing.requireIds);
            for (QuestView.Obj o : editing.objectives) {
                Obj e = new Obj();
                QuestType t = QuestType.byName(o.type);
                // An objective type that QuestType.byName does not recognise falls back to KILL
                // rather than leaving the row without a type.
                e.type = t != null ? t : QuestType.KILL;
                e.target = o.target;
                e.count = String.valueOf(o.count);
                objs.add(e);
            }
            for (QuestView.Rew r : editing.rewards) {
                Rew e = new Rew();
                e.item = r.item;
                e.count = String.valueOf(r.count);
                // A missing reward tag stays null, so the row is written without a Tag entry.
                e.tag = r.tag == null ? null : r.tag.m_6426_();
                rewards.add(e);
            }
        }
    }

    /** The screen to return to. */
    public Screen parent() { return parent; }

    // -- item resolution -----------------------------------------------------

    private static ItemStack stackOf(String id) {
        // The id is trimmed, so " minecraft:stone " resolves to stone; a null location, an id
        // missing from the item registry, one that maps to Items.f_41852_, or any exception gives
        // ItemStack.f_41583_.
        try {
            ResourceLocation rl = ResourceLocation.m_135820_(id.trim());
            if (rl == null || !ForgeRegistries.ITEMS.containsKey(rl)) return ItemStack.f_41583_;
            Item it = ForgeRegistries.ITEMS.getValue(rl);
            return it == Items.f_41852_ ? ItemStack.f_41583_ : new ItemStack(it);
        } catch (Exception e) {
            return ItemStack.f_41583_;
        }
    }

    private static ItemStack stackOf(Rew r) {
        ItemStack st = stackOf(r.item);
        // The reward tag is applied only to a resolved stack; an unresolved id keeps the fallback
        // stack.
        if (!st.m_41619_() && r.tag != null) st.m_41751_(r.tag.m_6426_());
        return st;
    }

    /** Icon for an objective target: spawn egg for KILL, block item for BREAK, else the item for the id. */
    private static ItemStack iconFor(QuestType type, String target) {
        try {
            // The test runs on the untrimmed target, as the pick and save paths write it.
            if (target.startsWith("#")) return ItemStack.f_41583_; // tags have no icon
            ResourceLocation rl = ResourceLocation.m_135820_(target.trim());
            if (rl == null) return ItemStack.f_41583_;
            // KILL looks the id up in the entity registry and uses its spawn egg; an entity with
            // no egg gets no icon.
            if (type == QuestType.KILL) {
                if (!ForgeRegistries.ENTITY_TYPES.containsKey(rl)) return ItemStack.f_41583_;
                EntityType<?> t = ForgeRegistries.ENTITY_TYPES.getValue(rl);
                SpawnEggItem egg =
                        SpawnEggItem.m_43213_(t);
                return egg == null ? ItemStack.f_41583_ : new ItemStack(egg);
            }
            // BREAK looks the id up in the block registry and uses that block's item, with no icon
            // when it maps to Items.f_41852_.
            if (type == QuestType.BREAK) {
                if (!ForgeRegistries.BLOCKS.containsKey(rl)) return ItemStack.f_41583_;
                Block b = ForgeRegistries.BLOCKS.getValue(rl);
                Item i = b.m_5456_();
                return i == Items.f_41852_ ? ItemStack.f_41583_ : new ItemStack(i);
            }
            return stackOf(target);
        } catch (Exception e) {
            return ItemStack.f_41583_;
        }
    }

    // -- layout helpers ------------------------------------------------------

    private EditBox box(int x, int y, int w, int maxLen, String value,
                        Consumer<String> setter, Supplier<String> hint) {
        // Every box is 20 px tall and is recorded in hints, which drives both the placeholder text
        // in render and the per-tick call in the tick override.
        EditBox b = new EditBox(f_96547_, x, y, w, 20, Component.m_237119_());
        b.m_94199_(maxLen);
        b.m_94144_(value);
        b.m_94151_(setter);
        hints.put(b, hint);
        m_142416_(b);
        return b;
    }

    private void btn(int x, int y, int w, int h, int color, Supplier<String> text, Runnable action) {
        // These buttons are not screen widgets; the mouse handler tests them in insertion order
        // and the first hit wins.
        buttons.add(new Ui.Btn(x, y, w, h, color, text, action));
    }

    private void label(int x, int y, String text) {
        labels.add(new Lbl(x, y, 0, "text_dim", () -> text));
    }

    @Override
    protected void m_7856_() {
        // reqList and searchBox are nulled so pages that don't build them leave them null, which
        // render, scroll and tick all check for.
        buttons.clear();
        labels.clear();
        slots.clear();
        targets.clear();
        hints.clear();
        reqList = null;
        searchBox = null;

        // Panel width is clamped to 260..380: at screen width 640, 640-176-16=448 gives 380,
        // groupW is 562 and panelL is 39; at width 400 the centred start would be -21, so panelL
        // is held at 4.
        int pw = Math.max(260, Math.min(380, f_96543_ - PICK_W - 16));
        int groupW = pw + 6 + PICK_W;
        panelL = Math.max(4, (f_96543_ - groupW) / 2);
        panelR = panelL + pw;
        int ix = panelL + 10;
        int iw = pw - 20;

        // page tab bar
        int tw = (iw - 12) / 4;
        for (int i = 0; i < PAGES.length; i++) {
            final int idx = i;
            btn(ix + i * (tw + 4), 22, tw, 16,
                    page == i ? QuestTheme.color("btn_edit") : QuestTheme.color("btn_neutral"),
                    () -> Lang.t(PAGES[idx]), () -> {
                        // The page and error change before m_232761_ is called, so the rebuilt
                        // layout reads the new page.
                        page = idx;
                        error = "";
                        m_232761_();
                    });
        }

        usesPicker = page != 2; // the requirements page has no picker
        int y = 46;
        switch (page) {
            case 0 -> buildGeneral(ix, iw, y);
            case 1 -> buildObjectives(ix, iw, y);
            case 2 -> buildRequirements(ix, iw, y);
            default -> buildRewards(ix, iw, y);
        }

        // The footer row sits 28 px above the bottom; the requirement list height and the error
        // line are both placed relative to it.
        int fy = f_96544_ - 28;
        btn(ix, fy, iw / 2 - 3, 20, QuestTheme.color("btn_accept"),
                () -> Lang.t("selvolin.edit.save"), this::save);
        btn(ix + iw / 2 + 3, fy, iw / 2 - 3, 20, QuestTheme.color("btn_neutral"),
                () -> Lang.t("selvolin.edit.cancel"), this::m_7379_);

        if (usesPicker) {
            picker.layout(panelR + 6, 6, PICK_W, f_96544_ - 12);
            searchBox = new EditBox(f_96547_, picker.searchX(), picker.searchY(),
                    picker.searchW(), 16, Component.m_237119_());
            searchBox.m_94199_(40);
            m_142416_(searchBox);
            picker.bindSearch(searchBox);
            // A key kept from the last layout stays armed only if this page registered it;
            // otherwise the first target in insertion order is armed, e.g. "icon" on page 0,
            // "obj:0" on page 1, or "" on a rewards page with no rows.
            if (!targets.containsKey(armedKey)) {
                armedKey = targets.isEmpty() ? "" : targets.keySet().iterator().next();
            }
            updatePickerTarget();
        }
    }

    private void updatePickerTarget() {
        Target t = targets.get(armedKey);
        // With no target, the picker still shows items, with a prompt to add a reward row.
        if (t == null) {
            picker.setKind(PickerPanel.Kind.ITEM, false, Lang.t("selvolin.edit.add_reward_hint"));
        } else {
            picker.setKind(t.kind, t.tags, Lang.t("selvolin.edit.choosing", t.label));
        }
    }

    // -- pages ---------------------------------------------------------------

    private void buildGeneral(int ix, int iw, int y) {
        // Each field is a label with its box 11 px below, and fields are 36 px apart.
        label(ix, y, Lang.t("selvolin.edit.name"));
        box(ix, y + 11, iw, 40, name, s -> name = s,
                () -> Lang.t("selvolin.edit.name.hint"));
        y += 36;
        label(ix, y, Lang.t("selvolin.edit.desc"));
        box(ix, y + 11, iw, 200, desc, s -> desc = s,
                () -> Lang.t("selvolin.edit.desc.hint"));
        y += 36;

        label(ix, y, Lang.t("selvolin.edit.icon.label"));
        // The slot clear and the picker apply write through this box rather than to icon, so the
        // box setter updates the field; the one-element array lets those lambdas reach the box.
        final EditBox[] iconBox = new EditBox[1];
        iconBox[0] = box(ix + 24, y + 11, iw - 24, 64, icon, s -> icon = s,
                () -> "minecraft:iron_sword");
        slots.add(new Slot(ix, y + 11, "icon", () -> stackOf(icon), () -> "",
                () -> iconBox[0].m_94144_("")));
        targets.put("icon", new Target(PickerPanel.Kind.ITEM, false,
                Lang.t("selvolin.edit.icon.target"), p -> iconBox[0].m_94144_(p.id())));
        y += 36;

        btn(ix, y, iw, 20, QuestTheme.color("btn_edit"),
                () -> Lang.t("selvolin.edit.access", Lang.t(access.key())), () -> {
                    // Access cycles through the enum and wraps from last to first; the button text
                    // reads access each frame, so no rebuild is needed.
                    QuestAccess[] vals = QuestAccess.values();
                    access = vals[(access.ordinal() + 1) % vals.length];
                });
        y += 24;
        int half = (iw - 4) / 2;
        btn(ix, y, half, 20, QuestTheme.color("btn_neutral"),
                () -> Lang.t("selvolin.edit.auto_accept", yesNo(autoAccept)),
                () -> autoAccept = !autoAccept);
        btn(ix + half + 4, y, half, 20, QuestTheme.color("btn_neutral"),
                () -> Lang.t("selvolin.edit.auto_claim", yesNo(autoClaim)),
                () -> autoClaim = !autoClaim);
    }

    private void buildObjectives(int ix, int iw, int y) {
        label(ix, y, Lang.t("selvolin.edit.objectives.label"));
        y += 11;
        // The row is laid out as type button 62, slot at +66, target box at +90, count box 40
        // after a 4 px gap, and remove 20 px at the right edge, leaving 4 px between count and
        // remove.
        int targetW = iw - 90 - 68;
        for (int i = 0; i < objs.size(); i++) {
            final Obj obj = objs.get(i);
            // Keys are positions: after a removal, the same armedKey names whatever row now sits
            // at that index, or layout drops it if the index is gone.
            final String key = "obj:" + i;
            btn(ix, y, 62, 20, QuestTheme.color("btn_edit"),
                    () -> Lang.t(obj.type.key()), () -> {
                        QuestType[] vals = QuestType.values();
                        obj.type = vals[(obj.type.ordinal() + 1) % vals.length];
                        // The target is cleared when the type changes, because the picker kind
                        // follows the type (entity, block or item) and the old id would be of the
                        // wrong kind.
                        obj.target = "";
                        m_232761_();
                    });
            EditBox targetBox = box(ix + 90, y, targetW, 128, obj.target, s -> obj.target = s,
                    () -> switch (obj.type) {
                        case KILL -> Lang.t("selvolin.edit.hint.kill");
                        case BREAK -> Lang.t("selvolin.edit.hint.break");
                        default -> Lang.t("selvolin.edit.hint.item");
                    });
            // Tag targets get no icon from iconFor, so the "#" glyph marks them instead.
            slots.add(new Slot(ix + 66, y, key, () -> iconFor(obj.type, obj.target),
                    () -> obj.target.startsWith("#") ? "#" : "",
                    () -> targetBox.m_94144_("")));
            int n = i + 1;
            // KILL picks entities, BREAK picks blocks, other types pick items; objective targets
            // always allow tags.
            targets.put(key, new Target(
                    obj.type == QuestType.KILL ? PickerPanel.Kind.ENTITY
                            : obj.type == QuestType.BREAK ? PickerPanel.Kind.BLOCK
                            : PickerPanel.Kind.ITEM,
                    true, Lang.t("selvolin.edit.objective_n", n), p -> targetBox.m_94144_(p.id())));
            EditBox countBox = box(ix + 90 + targetW + 4, y, 40, 5, obj.count, s -> obj.count = s,
                    () -> "1");
            // Up to five digits, and an empty box is allowed; save rejects empty or zero counts,
            // because parse falls back to 0.
            countBox.m_94153_(s -> s.matches("\\d{0,5}"));
            Ui.Btn remove = new Ui.Btn(ix + iw - 20, y, 20, 20,
                    QuestTheme.color("btn_delete"), () -> "\u2715", () -> {
                        objs.remove(obj);
                        m_232761_();
                    });
            // Removal is enabled only while more than one objective row exists.
            remove.enabledIf(() -> objs.size() > 1);
            buttons.add(remove);
            y += 26;
        }
        if (objs.size() < MAX_OBJECTIVES) {
            btn(ix, y + 2, 150, 18, QuestTheme.color("btn_accept"),
                    () -> Lang.t("selvolin.edit.add_objective"), () -> {
                        objs.add(new Obj());
                        // The new row is armed so the next pick fills it.
                        armedKey = "obj:" + (objs.size() - 1);
                        m_232761_();
                    });
        }
    }

    private void buildRequirements(int ix, int iw, int y) {
        label(ix, y, Lang.t("selvolin.edit.requirements.label"));
        reqList = new CheckList();
        for (QuestView q : allQuests) {
            // The quest being edited is left out so it cannot require itself; a new quest's empty
            // id leaves out only a quest whose id is empty.
            if (!q.id.equals(editingId)) {
                reqList.rows.add(new CheckList.Row(q.id, q.name, requires.contains(q.id)));
            }
        }
        // The list runs from below the label to 10 px above the footer, with a 40 px minimum; at
        // screen height 240 and y 46 that is 240-28-10-58 = 144.
        reqList.setBounds(ix, y + 12, iw, Math.max(40, f_96544_ - 28 - 10 - (y + 12)));
        if (reqList.rows.isEmpty()) {
            label(ix + 6, y + 18, Lang.t("selvolin.edit.requirements.none"));
        }
    }

    private void buildRewards(int ix, int iw, int y) {
        label(ix, y, Lang.t("selvolin.edit.xp.label"));
        EditBox xpBox = box(ix, y + 11, 90, 6, xp, s -> xp = s, () -> "0");
        // XP accepts up to six digits; an empty box saves as 0.
        xpBox.m_94153_(s -> s.matches("\\d{0,6}"));
        btn(ix + 98, y + 11, iw - 98, 20, QuestTheme.color("btn_neutral"),
                () -> showReward ? Lang.t("selvolin.edit.reward.visible")
                        : Lang.t("selvolin.edit.reward.hidden"),
                () -> showReward = !showReward);
        y += 38;

        label(ix, y, Lang.t("selvolin.edit.rewards.label"));
        y += 11;
        // Width of the reward name label between the 20 px slot (plus gap) and the count box.
        int nameW = iw - 26 - 78;
        for (int i = 0; i < rewards.size(); i++) {
            final Rew rew = rewards.get(i);
            final String key = "rew:" + i;
            slots.add(new Slot(ix, y, key, () -> stackOf(rew), () -> "",
                    () -> { rew.item = ""; rew.tag = null; }));
            // An empty item shows the pick prompt, an id that doesn't resolve shows the raw id,
            // and otherwise the stack's display name is shown.
            labels.add(new Lbl(ix + 26, y + 6, nameW, "text", () -> {
                ItemStack st = stackOf(rew);
                if (rew.item.isEmpty()) return Lang.t("selvolin.edit.reward.pick");
                return st.m_41619_() ? rew.item : st.m_41786_().getString();
            }));
            int n = i + 1;
            targets.put(key, new Target(PickerPanel.Kind.ITEM, false,
                    Lang.t("selvolin.edit.reward_n", n), p -> {
                        rew.item = p.id();
                        // The tag comes from the picked stack when that stack carries one, and is
                        // null otherwise.
                        rew.tag = p.stack() != null && p.stack().m_41782_()
                                ? p.stack().m_41783_().m_6426_() : null;
                    }));
            EditBox countBox = box(ix + iw - 74, y, 50, 5, rew.count, s -> rew.count = s, () -> "1");
            countBox.m_94153_(s -> s.matches("\\d{0,5}"));
            // Unlike objectives, reward removal is never disabled, so a quest can be saved with no
            // rewards.
            btn(ix + iw - 20, y, 20, 20, QuestTheme.color("btn_delete"), () -> "\u2715", () -> {
                rewards.remove(rew);
                m_232761_();
            });
            y += 22;
        }
        if (rewards.size() < MAX_REWARDS) {
            btn(ix, y + 2, 170, 18, QuestTheme.color("btn_accept"),
                    () -> Lang.t("selvolin.edit.add_reward"), () -> {
                        rewards.add(new Rew());
                        armedKey = "rew:" + (rewards.size() - 1);
                        m_232761_();
                    });
        }
    }

    // -- validation & save ---------------------------------------------------

    private void save() {
        // Checks stop at the first failure: error is set and nothing is sent, so the screen stays
        // open with the user's input intact.
        if (name.trim().isEmpty()) {
            error = Lang.t("selvolin.edit.err.name");
            return;
        }
        ListTag objTags = new ListTag();
        for (int i = 0; i < objs.size(); i++) {
            Obj o = objs.get(i);
            String t = o.target.trim();
            // The only format check is a colon, so both "minecraft:zombie" and "#minecraft:logs"
            // pass; registry existence is not checked here.
            if (t.isEmpty() || !t.contains(":")) {
                error = Lang.t("selvolin.edit.err.objective_target", i + 1);
                return;
            }
            // Count text that is empty or not a number parses to 0 and fails the c < 1 check.
            int c = parse(o.count, 0);
            if (c < 1) {
                error = Lang.t("selvolin.edit.err.objective_count", i + 1);
                return;
            }
            CompoundTag ot = new CompoundTag();
            ot.m_128359_("Type", o.type.name());
            ot.m_128359_("Target", t);
            ot.m_128405_("Count", c);
            objTags.add(ot);
        }
        ListTag rewTags = new ListTag();
        for (int i = 0; i < rewards.size(); i++) {
            Rew r = rewards.get(i);
            if (r.item.trim().isEmpty()) {
                error = Lang.t("selvolin.edit.err.reward_item", i + 1);
                return;
            }
            int c = parse(r.count, 0);
            if (c < 1) {
                error = Lang.t("selvolin.edit.err.reward_count", i + 1);
                return;
            }
            CompoundTag rt = new CompoundTag();
            rt.m_128359_("Item", r.item.trim());
            rt.m_128405_("Count", c);
            if (r.tag != null) rt.m_128365_("Tag", r.tag.m_6426_());
            rewTags.add(rt);
        }
        // Empty XP means 0; any other text that does not parse becomes -1 and is rejected.
        int xpv = xp.trim().isEmpty() ? 0 : parse(xp, -1);
        if (xpv < 0) {
            error = Lang.t("selvolin.edit.err.xp");
            return;
        }

        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Id", editingId);
        tag.m_128359_("Name", name.trim());
        tag.m_128359_("Desc", desc.trim());
        tag.m_128365_("Objectives", objTags);
        ListTag req = new ListTag();
        // requires is a LinkedHashSet, so ids are written in the order they were added, with no
        // duplicates.
        for (String r : requires) req.add(StringTag.m_129297_(r));
        tag.m_128365_("Requires", req);
        tag.m_128365_("Rewards", rewTags);
        tag.m_128405_("Xp", xpv);
        tag.m_128359_("Icon", icon.trim());
        tag.m_128379_("ShowReward", showReward);
        tag.m_128359_("Access", access.name());
        tag.m_128379_("AutoAccept", autoAccept);
        tag.m_128379_("AutoClaim", autoClaim);
        // The packet is sent before the screen switches back, and there is no wait for a server
        // reply.
        ModNetwork.CHANNEL.sendToServer(new SaveQuestPacket(tag, npcId));
        Minecraft.m_91087_().m_91152_(parent);
    }

    private static String yesNo(boolean b) {
        return Lang.t(b ? "selvolin.yes" : "selvolin.no");
    }

    /**
     * Leading and trailing spaces are trimmed; any NumberFormatException returns fallback, which
     * callers use as an invalid value.
     */
    private static int parse(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    // -- input ---------------------------------------------------------------

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        int x = (int) mx, y = (int) my;
        // Slots are tested first, for both buttons: right-click clears the slot, left-click arms
        // it and updates the picker. Anything else falls through.
        if (button == 0 || button == 1) {
            for (Slot s : slots) {
                if (Ui.inRect(x, y, s.x, s.y, 20, 20)) {
                    Ui.clickSound();
                    if (button == 1) {
                        s.clear.run();
                    } else {
                        armedKey = s.key;
                        updatePickerTarget();
                    }
                    return true;
                }
            }
        }
        if (button == 0) {
            // The picker takes priority over panel buttons. A pick goes to the armed target only
            // when both exist, any picker click clears the error, and super still receives the
            // click.
            if (usesPicker && picker.contains(x, y)) {
                PickerPanel.Pick p = picker.click(x, y);
                Target t = targets.get(armedKey);
                if (p != null && t != null) t.apply.accept(p);
                error = "";
                super.m_6375_(mx, my, button);
                return true;
            }
            for (Ui.Btn b : buttons) {
                if (b.hit(x, y)) {
                    Ui.clickSound();
                    b.action.run();
                    return true;
                }
            }
            if (reqList != null) {
                CheckList.Row r = reqList.click(x, y);
                if (r != null) {
                    // The row's checked value after its click is copied into requires, which save
                    // sends.
                    if (r.checked) requires.add(r.id);
                    else requires.remove(r.id);
                    Ui.clickSound();
                    return true;
                }
            }
        }
        return super.m_6375_(mx, my, button);
    }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        // The picker gets the scroll first, then the requirement list, then super.
        if (usesPicker && picker.scroll((int) mx, (int) my, delta)) return true;
        if (reqList != null && reqList.scroll((int) mx, (int) my, delta)) return true;
        return super.m_6050_(mx, my, delta);
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        // Every box registered through box gets this call each tick, plus the picker's search box,
        // which is not in hints.
        for (EditBox b : hints.keySet()) b.m_94120_();
        if (searchBox != null) searchBox.m_94120_();
    }

    // -- rendering -----------------------------------------------------------

    private void drawSlot(GuiGraphics g, Slot s, int mx, int my) {
        // The armed border is drawn only on pages that use the picker; the hover overlay
        // 0x30FFFFFF is translucent white.
        boolean armed = usesPicker && s.key.equals(armedKey);
        g.m_280509_(s.x, s.y, s.x + 20, s.y + 20,
                armed ? QuestTheme.color("accent") : QuestTheme.color("bar_bg"));
        g.m_280509_(s.x + 1, s.y + 1, s.x + 19, s.y + 19, QuestTheme.color("entry"));
        ItemStack st = s.icon.get();
        if (!st.m_41619_()) {
            g.m_280480_(st, s.x + 2, s.y + 2);
        } else {
            String glyph = s.glyph.get();
            if (!glyph.isEmpty()) {
                // The glyph is drawn centred at x+10, and only when the slot has no icon stack.
                g.m_280137_(f_96547_, glyph, s.x + 10, s.y + 6, QuestTheme.color("text_muted"));
            }
        }
        if (Ui.inRect(mx, my, s.x, s.y, 20, 20)) {
            g.m_280509_(s.x + 1, s.y + 1, s.x + 19, s.y + 19, 0x30FFFFFF);
        }
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float partialTick) {
        // Draw order is background, panel, labels, buttons, slots, list and picker, then the
        // error, then super for the edit boxes, then tooltips, so tooltips stay on top.
        m_280273_(g);
        QuestTheme.drawPanel(g, panelL, 6, panelR, f_96544_ - 6);
        g.m_280137_(f_96547_, f_96539_.getString(), (panelL + panelR) / 2, 10,
                QuestTheme.color("title"));

        for (Lbl l : labels) {
            String t = l.text.get();
            if (l.maxW > 0) t = f_96547_.m_92834_(t, l.maxW);
            g.m_280488_(f_96547_, t, l.x, l.y, QuestTheme.color(l.color));
        }

        // show placeholder hints only on empty boxes
        for (Map.Entry<EditBox, Supplier<String>> e : hints.entrySet()) {
            // The hint is set only while the box is empty and cleared with null otherwise, so
            // typed text never sits under a placeholder.
            e.getKey().m_94167_(e.getKey().m_94155_().isEmpty() ? e.getValue().get() : null);
        }

        for (Ui.Btn b : buttons) b.draw(g, f_96547_, mx, my);
        for (Slot s : slots) drawSlot(g, s, mx, my);
        if (reqList != null) reqList.render(g, f_96547_, mx, my);
        if (usesPicker) {
            picker.render(g, f_96547_, mx, my);
            // searchBox is non-null whenever usesPicker is true, because layout builds them
            // together; its visibility follows the picker each frame.
            searchBox.f_93624_ = picker.searchVisible();
        }

        if (!error.isEmpty()) {
            // The error sits 13 px above the footer buttons and is trimmed to the panel's inner
            // width.
            g.m_280488_(f_96547_, f_96547_.m_92834_(error, panelR - panelL - 20),
                    panelL + 10, f_96544_ - 41, QuestTheme.color("error"));
        }

        super.m_88315_(g, mx, my, partialTick);
        if (usesPicker) picker.renderTooltip(g, f_96547_, mx, my);
        // slot tooltips last, on top of everything
        for (Slot s : slots) {
            if (Ui.inRect(mx, my, s.x, s.y, 20, 20)) {
                ItemStack st = s.icon.get();
                if (!st.m_41619_()) g.m_280153_(f_96547_, st, mx, my);
            }
        }
    }

    @Override
    public void m_7379_() {
        // Closing returns to the parent without saving; the cancel button calls this too.
        Minecraft.m_91087_().m_91152_(parent);
    }
}

/*
 * Edits one quest on four pages, starting either blank or from a QuestView, and keeps every field
 * as editable text or flags in this screen's own fields. Each page switch or structural edit calls
 * the rebuild, which runs init: it clears the per-page button, label, slot, target and hint lists
 * and rebuilds them from that state, so nothing typed is lost between pages. Slots and picker
 * targets share string keys such as "icon", "obj:0" and "rew:2". armedKey selects which target a
 * picker click writes into. Save checks everything in a fixed order, builds one CompoundTag, sends
 * it with the NPC id in a SaveQuestPacket and returns to the parent screen; Cancel returns without
 * sending.
 */
package com.selvolin.client.gui;

import com.selvolin.client.ClientHooks;
import com.selvolin.client.Lang;
import com.selvolin.client.QuestTheme;
import com.selvolin.client.QuestView;
import com.selvolin.data.Quest;
import com.selvolin.data.QuestAccess;
import com.selvolin.data.QuestScope;
import com.selvolin.data.QuestType;
import com.selvolin.network.ModNetwork;
import com.selvolin.network.SaveQuestPacket;

import java.util.ArrayList;
import java.util.HashSet;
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
 * Quest editor. Splits the quest across four paged tabs so each piece (general,
 * objectives, requirements, rewards) has its own room; a title bar of page
 * buttons switches which fields are built, and a floating picker panel idles on
 * the right for item/entity/block id lookup (its active target follows the
 * selected field/row). A fixed footer holds Save/Cancel. Nothing saves until
 * Save, and the whole quest goes up in one packet. Everything is client-local;
 * only the final Save leaves the client.
 */
public class QuestEditScreen extends Screen {

    /**
     * The add-objective and add-reward buttons are only built while their list holds fewer than
     * this many rows. The reward cap applies to the final set and to each milestone's set
     * separately.
     */
    private static final int MAX_OBJECTIVES = 6;
    private static final int MAX_REWARDS = 6;
    /** Width of the floating picker panel docked to the right of the content panel. */
    private static final int PICK_W = 176;
    /**
     * A page's index in this array is the value kept in page. init builds the general, objectives
     * and checkbox builders for 0, 1 and 2, and the rewards builder for any other index.
     */
    private static final String[] PAGES = {
            "selvolin.edit.page.general", "selvolin.edit.page.objectives",
            "selvolin.edit.page.requirements", "selvolin.edit.page.rewards",
    };

    /** Editable working copies. */
    private static final class Obj {
        /**
         * Kept as text so half-typed values survive rebuilds. save parses count and rejects a row
         * whose count is below 1 or does not parse.
         */
        QuestType type = QuestType.KILL;
        String target = "";
        String count = "1";
    }

    private static final class Rew {
        String item = "";
        String count = "1";
        /**
         * NBT carried with a picked reward item, or null for a plain stack. It is set on the
         * slot's icon stack and written under "Tag" at save.
         */
        CompoundTag tag;
    }

    /** One milestone tier while editing: xp bonus + its own rewards. */
    private static final class MsEdit {
        /**
         * Only a default. The add-tier button overwrites it with nextPercent(), and save requires
         * 1..99 with no two tiers sharing a value.
         */
        String percent = "50";
        String xp = "0";
        final List<Rew> rewards = new ArrayList<>();
    }

    /** A text label drawn each frame; maxW > 0 trims the text to that width. */
    private static final class Lbl {
        final int x;
        final int y;
        final int maxW;
        /**
         * Evaluated every frame in render, so labels such as a reward's display name follow edits
         * without a rebuild.
         */
        final Supplier<String> text;
        /**
         * A theme colour key looked up through QuestTheme.color at draw time, e.g. "text_dim" or
         * "text".
         */
        final String color;

        Lbl(int x, int y, int maxW, String color, Supplier<String> text) {
            this.x = x;
            this.y = y;
            this.maxW = maxW;
            this.color = color;
            this.text = text;
        }
    }

    /** A 20x20 icon slot: left-click arms the picker on it, right-click clears it. */
    private static final class Slot {
        final int x;
        final int y;
        /**
         * Matches a key in targets. Left-click copies it into armedKey, e.g. "obj:1" for the
         * second objective row.
         */
        final String key;
        final Supplier<ItemStack> icon;
        /**
         * Drawn centred in the slot only when icon yields an empty stack. Objective slots return
         * "#" here for tag targets, which have no single icon.
         */
        final Supplier<String> glyph;
        final Runnable clear;

        Slot(int x, int y, String key, Supplier<ItemStack> icon, Supplier<String> glyph, Runnable clear) {
            this.x = x;
            this.y = y;
            this.key = key;
            this.icon = icon;
            this.glyph = glyph;
            this.clear = clear;
        }
    }

    /** What the picker looks up for a slot and where a pick is written. */
    private static final class Target {
        final PickerPanel.Kind kind;
        /**
         * Passed to the picker with kind. Only objective targets set it true; the icon and reward
         * targets pass false.
         */
        final boolean tags;
        final String label;
        /**
         * Icon and objective targets write through their EditBox, so the box's responder updates
         * the model. Reward targets set the Rew fields directly.
         */
        final Consumer<PickerPanel.Pick> apply;

        Target(PickerPanel.Kind kind, boolean tags, String label, Consumer<PickerPanel.Pick> apply) {
            this.kind = kind;
            this.tags = tags;
            this.label = label;
            this.apply = apply;
        }
    }

    private final Screen parent;
    /**
     * Empty when authoring a new quest. It is sent as "Id" in the save tag and keeps the edited
     * quest out of its own prerequisite list.
     */
    private final String editingId;
    private final List<QuestView> allQuests;
    /**
     * Not used on this screen except to be forwarded in SaveQuestPacket.
     */
    private final int npcId;

    // Page 1 — general
    private String name = "";
    private String desc = "";
    private String icon = "";
    private String xp = "0";
    private boolean showReward = true;
    private QuestAccess access = QuestAccess.NPC;
    private boolean autoAccept;
    private boolean autoClaim;
    private String section = "";
    private QuestScope scope = QuestScope.INDIVIDUAL;
    /**
     * Text, because it is bound to a digits-only box. save writes at least 1, even for an empty or
     * zero entry.
     */
    private String minContribution = "1";

    // Page 2 — objectives
    private final List<Obj> objs = new ArrayList<>();

    // Page 4 — rewards: the final/global set, plus milestone tiers. rewardSet is
    // which of them is currently shown/edited (-1 = the final set, else a milestone index).
    private final List<Rew> rewards = new ArrayList<>();
    private final List<MsEdit> milestones = new ArrayList<>();
    /**
     * Cycles -1, 0, 1 … last tier, then back to -1. buildRewards resets it to -1 when it points
     * past the tier list.
     */
    private int rewardSet = -1;

    // Page 3 — prerequisites
    private final Set<String> requires = new LinkedHashSet<>();
    /**
     * Non-null only while the requirements page is built. The click and scroll handlers test it
     * before use, and init nulls it first.
     */
    private CheckList reqList;

    /**
     * Selects the builder in init and the highlighted page button. It changes only through the
     * page buttons.
     */
    private int page = 0;

    private String error = "";
    /**
     * Survives rebuilds. init keeps it only if the rebuilt page still has a target with that key,
     * and otherwise re-arms the first target.
     */
    private String armedKey = ""; // which slot/row the picker fills

    // Built per page — cleared and rebuilt by init() on every page switch.
    private final List<Ui.Btn> buttons = new ArrayList<>();
    private final List<Lbl> labels = new ArrayList<>();
    private final List<Slot> slots = new ArrayList<>();
    private final Map<String, Target> targets = new LinkedHashMap<>();
    /**
     * Also serves as the list of every box built through box(): tick blinks their cursors and
     * render sets their placeholders from it.
     */
    private final Map<EditBox, Supplier<String>> hints = new LinkedHashMap<>();
    private final PickerPanel picker = new PickerPanel();
    private EditBox searchBox;
    /**
     * False on the requirements page. The picker, the search box and slot highlighting are skipped
     * there, and searchBox stays null.
     */
    private boolean usesPicker;

    // Horizontal layout of this page: panel span (docked left of the picker).
    private int panelL, panelR;

    /** @param editing null = author a new quest; @param allQuests editor list, for prerequisite checkboxes.
     * @param defaultAccess access mode pre-selected when authoring a NEW quest. */
    public QuestEditScreen(Screen parent, QuestView editing, List<QuestView> allQuests,
                           int npcId, QuestAccess defaultAccess, String defaultSection) {
        // The title key depends only on whether a quest was passed in; it is drawn centred on the
        // content panel.
        super(Component.m_237115_(editing == null
                ? "selvolin.edit.title.new" : "selvolin.edit.title.edit"));
        this.parent = parent;
        this.allQuests = allQuests;
        this.npcId = npcId;
        // A new quest takes the caller's default access and section (null becomes "") and gets one
        // empty objective. That single row is the minimum the remove buttons allow.
        if (editing == null) {
            this.editingId = "";
            this.access = defaultAccess;
            this.section = defaultSection == null ? "" : defaultSection;
            objs.add(new Obj()); // start with one empty objective to fill in
        } else {
            // Every view field is turned back into the editor's text or flag form. Numbers become
            // strings so they can be bound to EditBoxes.
            this.editingId = editing.id;
            this.name = editing.name;
            this.desc = editing.desc;
            this.icon = editing.icon;
            this.xp = String.valueOf(editing.xp);
            this.showReward = editing.showReward;
            // The view's access name is resolved through QuestAccess.byName; its behaviour on
            // unknown names is up to that method.
            this.access = QuestAccess.byName(editing.access);
            this.autoAccept = editing.autoAccept;
            this.autoClaim = editing.autoClaim;
            this.section = editing.section;
            // The view holds scope as a boolean; INDIVIDUAL is used whenever community is false.
            this.scope = editing.community ? QuestScope.COMMUNITY : QuestScope.INDIVIDUAL;
            this.minContribution = String.valueOf(editing.minContribution);
            this.requires.addAll(editing.requireIds);
            for (QuestView.Obj o : editing.objectives) {
                Obj e = new Obj();
                QuestType t = QuestType.byName(o.type);
                // An objective type name that QuestType.byName does not resolve falls back to KILL
                // rather than dropping the row.
                e.type = t != null ? t : QuestType.KILL;
                e.target = o.target;
                e.count = String.valueOf(o.count);
                objs.add(e);
            }
            for (QuestView.Rew r : editing.rewards) {
                Rew e = new Rew();
                e.item = r.item;
                e.count = String.valueOf(r.count);
                // A null tag stays null so the row reads as a plain item; otherwise the row gets
                // the result of m_6426_ on the view's tag.
                e.tag = r.tag == null ? null : r.tag.m_6426_();
                rewards.add(e);
            }
            // Milestone tiers are rebuilt with their own reward rows, read the same way as the
            // final reward set above.
            for (QuestView.Ms m : editing.milestones) {
                MsEdit me = new MsEdit();
                me.percent = String.valueOf(m.percent);
                me.xp = String.valueOf(m.xp);
                for (QuestView.Rew r : m.rewards) {
                    Rew e = new Rew();
                    e.item = r.item;
                    e.count = String.valueOf(r.count);
                    e.tag = r.tag == null ? null : r.tag.m_6426_();
                    me.rewards.add(e);
                }
                milestones.add(me);
            }
        }
    }

    public Screen parent() {
        return parent;
    }

    // --- item/entity/block id ↔ ItemStack (render only — never modifies game state) ---

    private static ItemStack stackOf(String id) {
        // Any id that fails to parse, is not registered or resolves to air gives an empty stack,
        // as does any exception. A half-typed id such as "minecraft:" therefore just shows an
        // empty slot.
        try {
            ResourceLocation rl = ResourceLocation.m_135820_(id.trim());
            if (rl == null || !ForgeRegistries.ITEMS.containsKey(rl)) return ItemStack.f_41583_;
            Item it = ForgeRegistries.ITEMS.getValue(rl);
            return it == Items.f_41852_ ? ItemStack.f_41583_ : new ItemStack(it);
        } catch (Exception e) {
            return ItemStack.f_41583_;
        }
    }

    /** Stack for a reward row — picked reward items carry their NBT too. */
    private static ItemStack stackOf(Rew r) {
        // The reward's NBT is applied only when the id resolved to a real item, so an unknown id
        // never carries a tag onto an empty stack.
        ItemStack st = stackOf(r.item);
        if (!st.m_41619_() && r.tag != null) st.m_41751_(r.tag.m_6426_());
        return st;
    }

    /** Best display stack for an objective target: kill → spawn egg, break →
     * block item, anything else → the item icon. Empty if no match. */
    private static ItemStack iconFor(QuestType type, String target) {
        // Targets starting with "#" name a tag, which has no single icon; the slot's glyph
        // supplier draws "#" instead.
        try {
            if (target.startsWith("#")) return ItemStack.f_41583_;
            ResourceLocation rl = ResourceLocation.m_135820_(target.trim());
            if (rl == null) return ItemStack.f_41583_;
            // Kill targets are entity ids, shown through their spawn egg. An entity with no egg
            // gives an empty icon even when the id is valid.
            if (type == QuestType.KILL) {
                if (!ForgeRegistries.ENTITY_TYPES.containsKey(rl)) return ItemStack.f_41583_;
                EntityType<?> t = ForgeRegistries.ENTITY_TYPES.getValue(rl);
                SpawnEggItem egg = SpawnEggItem.m_43213_(t);
                return egg == null ? ItemStack.f_41583_ : new ItemStack(egg);
            }
            // Break targets are block ids, shown through the block's item. A block whose item is
            // air gives an empty icon.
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

    // --- helpers ---

    private EditBox box(int x, int y, int w, int maxLen, String value,
                        Consumer<String> setter, Supplier<String> hint) {
        // Every box is 20 high. The setter runs on each edit, so the working copy always matches
        // the text, and maxLen caps what can be typed.
        EditBox b = new EditBox(f_96547_, x, y, w, 20, Component.m_237119_());
        b.m_94199_(maxLen);
        b.m_94144_(value);
        b.m_94151_(setter);
        hints.put(b, hint);
        m_142416_(b); // addRenderableWidget
        return b;
    }

    private void btn(int x, int y, int w, int h, String role, Supplier<String> text, Runnable action) {
        // These buttons are not widgets: m_6375_ hit-tests them and render draws them, so they
        // live only until the next init clears the list.
        buttons.add(new Ui.Btn(x, y, w, h, role, text, action));
    }

    private void label(int x, int y, String text) {
        // Fixed text with no width trim, in the dim colour; dynamic labels add Lbl entries
        // directly instead.
        labels.add(new Lbl(x, y, 0, "text_dim", () -> text));
    }

    @Override
    protected void m_7856_() {
        // Every rebuild re-enters here, so the per-page lists must be emptied first. Otherwise
        // rows from the previous page would stay clickable and drawn.
        buttons.clear();
        labels.clear();
        slots.clear();
        targets.clear();
        hints.clear();
        reqList = null;
        searchBox = null;

        // Content panel is centered as a group with the picker panel, which
        // docks to its right.
        int pw = Math.max(260, Math.min(380, f_96543_ - PICK_W - 16));
        int groupW = pw + 6 + PICK_W;
        panelL = Math.max(4, (f_96543_ - groupW) / 2);
        panelR = panelL + pw;
        int ix = panelL + 10;
        int iw = pw - 20;

        // Page switcher row along the title bar's bottom edge.
        int tw = (iw - 12) / 4;
        for (int i = 0; i < PAGES.length; i++) {
            int idx = i;
            btn(ix + i * (tw + 4), 22, tw, 16,
                    page == i ? "btn_edit" : "btn_neutral", () -> Lang.t(PAGES[idx]), () -> {
                        page = idx;
                        error = "";
                        m_232761_(); // rebuild this screen for the selected page
                    });
        }

        usesPicker = page != 2; // prerequisites is a checkbox list, no id lookups
        // Content starts at 46, below the page row that spans 22..38.
        int y = 46;
        switch (page) {
            case 0 -> buildGeneral(ix, iw, y);
            case 1 -> buildObjectives(ix, iw, y);
            case 2 -> buildRequirements(ix, iw, y);
            default -> buildRewards(ix, iw, y);
        }

        // Footer sits in a fixed band at the bottom of the screen, independent
        // of how many rows the current page builds.
        int fy = f_96544_ - 28;
        btn(ix, fy, iw / 2 - 3, 20, "btn_accept", () -> Lang.t("selvolin.edit.save"), this::save);
        btn(ix + iw / 2 + 3, fy, iw / 2 - 3, 20, "btn_neutral", () -> Lang.t("selvolin.edit.cancel"), this::m_7379_);

        if (usesPicker) {
            // The picker runs the full screen height minus 6 at each edge, 6 pixels right of the
            // content panel. Its search box is rebuilt here on each init and bound to it.
            picker.layout(panelR + 6, 6, PICK_W, f_96544_ - 12);
            searchBox = new EditBox(f_96547_, picker.searchX(), picker.searchY(),
                    picker.searchW(), 16, Component.m_237119_());
            searchBox.m_94199_(40);
            m_142416_(searchBox);
            picker.bindSearch(searchBox);
            // For example, moving from the general page (armed "icon") to objectives with rows
            // obj:0 and obj:1 re-arms "obj:0". Targets is a LinkedHashMap, so "first" means first
            // built.
            if (!targets.containsKey(armedKey)) {
                armedKey = targets.isEmpty() ? "" : targets.keySet().iterator().next();
            }
            updatePickerTarget();
        }
    }

    /** Point the floating picker at whatever field/row the user last selected. */
    private void updatePickerTarget() {
        // With no armed target, such as a reward page with no rows, the picker sits in item mode
        // and shows the add-reward hint.
        Target t = targets.get(armedKey);
        if (t == null) {
            picker.setKind(PickerPanel.Kind.ITEM, false, Lang.t("selvolin.edit.add_reward_hint"));
        } else {
            picker.setKind(t.kind, t.tags, Lang.t("selvolin.edit.choosing", t.label));
        }
    }

    // --- page builds ---

    private void buildGeneral(int ix, int iw, int y) {
        label(ix, y, Lang.t("selvolin.edit.name"));
        // General rows are 36 apart: a label at y and its box 11 below.
        box(ix, y + 11, iw, 40, name, s -> name = s, () -> Lang.t("selvolin.edit.name.hint"));
        y += 36;

        label(ix, y, Lang.t("selvolin.edit.desc"));
        box(ix, y + 11, iw, 200, desc, s -> desc = s, () -> Lang.t("selvolin.edit.desc.hint"));
        y += 36;

        label(ix, y, Lang.t("selvolin.edit.icon.label"));
        // The box is shifted 24 right to leave room for the 20x20 icon slot at ix.
        EditBox iconBox = box(ix + 24, y + 11, iw - 24, 64, icon, s -> icon = s, () -> "minecraft:iron_sword");
        slots.add(new Slot(ix, y + 11, "icon",
                () -> stackOf(icon), () -> "", () -> iconBox.m_94144_("")));
        // Writing the pick through iconBox lets the box's responder update icon; the slot then
        // redraws from icon on the next frame.
        targets.put("icon", new Target(PickerPanel.Kind.ITEM, false, Lang.t("selvolin.edit.icon.target"),
                p -> iconBox.m_94144_(p.id())));
        y += 36;

        btn(ix, y, iw, 20, "btn_edit", () -> Lang.t("selvolin.edit.section", sectionLabel()), this::cycleSection);
        y += 24;

        int half = (iw - 4) / 2;
        // No rebuild is needed here because the button text is a supplier read every frame. The
        // access value steps through QuestAccess in ordinal order and wraps to the first.
        btn(ix, y, half, 20, "btn_edit", () -> Lang.t("selvolin.edit.access",
                        Lang.t(access.key())),
                () -> {
                    QuestAccess[] vals = QuestAccess.values();
                    access = vals[(access.ordinal() + 1) % vals.length];
                });
        btn(ix + half + 4, y, half, 20, "btn_edit", () -> Lang.t("selvolin.edit.scope",
                        Lang.t(scope.key())),
                () -> {
                    // Scope does rebuild, because the two modes build different widgets in the row
                    // below.
                    scope = scope == QuestScope.INDIVIDUAL ? QuestScope.COMMUNITY : QuestScope.INDIVIDUAL;
                    m_232761_(); // community needs the min-contribution field, which is built per mode
                });
        y += 24;

        // Individual quests get the two toggles. Community quests reuse autoAccept as "auto join"
        // and place the minimum-contribution box where auto-claim would be.
        if (scope == QuestScope.INDIVIDUAL) {
            btn(ix, y, half, 20, "btn_neutral", () -> Lang.t("selvolin.edit.auto_accept",
                            yesNo(autoAccept)),
                    () -> autoAccept = !autoAccept);
            btn(ix + half + 4, y, half, 20, "btn_neutral", () -> Lang.t("selvolin.edit.auto_claim",
                            yesNo(autoClaim)),
                    () -> autoClaim = !autoClaim);
        } else {
            // Community quests swap the auto-claim toggle for the
            // minimum-contribution field.
            btn(ix, y, half, 20, "btn_neutral", () -> Lang.t("selvolin.edit.auto_join",
                            yesNo(autoAccept)),
                    () -> autoAccept = !autoAccept);
            // The label is trimmed to half - 64 so it stops before the 60-wide box at the row's
            // right edge.
            labels.add(new Lbl(ix + half + 4, y + 6, half - 64, "text_dim",
                    () -> Lang.t("selvolin.edit.min_short")));
            EditBox minBox = box(ix + iw - 60, y, 60, 5, minContribution,
                    s -> minContribution = s, () -> "1");
            // The filter allows only up to five digits, so the value is at most 99999 and save's
            // parse cannot overflow; empty parses to the fallback.
            minBox.m_94153_(s -> s.matches("\\d{0,5}"));
        }
    }

    private String sectionLabel() {
        // Names come from ClientHooks.getSections() on every call, so a renamed section shows its
        // new name without reopening the screen.
        if (section.isEmpty()) return Lang.t("selvolin.edit.section_none");
        for (QuestView.Sec sec : ClientHooks.getSections()) {
            if (sec.id.equals(section)) return sec.name;
        }
        return section; // an authored id with no matching name — show it as-is
    }

    /** No section → first defined section → ... → last → back to none. */
    private void cycleSection() {
        // With sections [a, b] the cycle runs "" → a → b → "". With no sections defined, an empty
        // section stays empty.
        List<QuestView.Sec> list = ClientHooks.getSections();
        if (section.isEmpty()) {
            if (!list.isEmpty()) section = list.get(0).id;
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).id.equals(section)) {
                section = i + 1 < list.size() ? list.get(i + 1).id : "";
                return;
            }
        }
        section = ""; // current section no longer exists — reset
    }

    private void buildObjectives(int ix, int iw, int y) {
        label(ix, y, Lang.t("selvolin.edit.objectives.label"));
        y += 11;

        // With iw = 360, targetW = 202. The count box then starts at ix + 296 and ends at ix +
        // 336, leaving 4 pixels before the remove button at ix + 340.
        int targetW = iw - 90 - 68; // type btn + slot + gap + count + gap + remove btn
        for (int i = 0; i < objs.size(); i++) {
            Obj obj = objs.get(i);
            // Keys use the row's current index, so removing a row renumbers every row after it on
            // the next rebuild.
            String key = "obj:" + i;
            // The rebuild is required because the row's picker Target kind is fixed when it is
            // built; only the hint supplier follows type on its own.
            btn(ix, y, 62, 20, "btn_edit", () -> Lang.t(obj.type.key()), () -> {
                QuestType[] vals = QuestType.values();
                obj.type = vals[(obj.type.ordinal() + 1) % vals.length];
                obj.target = ""; // a kill target means nothing as a break target
                m_232761_();
            });
            // Named local — the slot and the picker target write into it.
            EditBox targetBox = box(ix + 90, y, targetW, 128, obj.target, s -> obj.target = s,
                    () -> switch (obj.type) {
                        case KILL -> Lang.t("selvolin.edit.hint.kill");
                        case BREAK -> Lang.t("selvolin.edit.hint.break");
                        default -> Lang.t("selvolin.edit.hint.item");
                    });
            slots.add(new Slot(ix + 66, y, key,
                    () -> iconFor(obj.type, obj.target),
                    () -> obj.target.startsWith("#") ? "#" : "",
                    () -> targetBox.m_94144_("")));
            // Kill rows pick entities, break rows pick blocks, all others pick items. Every
            // objective row allows tags, which the "#" glyph then marks.
            targets.put(key, new Target(obj.type == QuestType.KILL ? PickerPanel.Kind.ENTITY
                    : obj.type == QuestType.BREAK ? PickerPanel.Kind.BLOCK : PickerPanel.Kind.ITEM, true,
                    Lang.t("selvolin.edit.objective_n", i + 1),
                    p -> targetBox.m_94144_(p.id())));
            // Like the other count boxes, this takes at most five digits; save rejects 0 or empty.
            EditBox countBox = box(ix + 90 + targetW + 4, y, 40, 5, obj.count, s -> obj.count = s, () -> "1");
            countBox.m_94153_(s -> s.matches("\\d{0,5}"));
            // One objective is the minimum — remove stays registered (positions
            // stay stable) but greyed at that point.
            Ui.Btn remove = new Ui.Btn(ix + iw - 20, y, 20, 20, "btn_delete", () -> "\u2715", () -> {
                // Obj does not override equals, so this removes exactly this row even when two
                // rows hold identical values.
                objs.remove(obj);
                m_232761_();
            });
            // The button stays in the list so row positions do not shift. It is disabled while it
            // is the last objective, so at least one row always remains.
            remove.enabledIf(() -> objs.size() > 1);
            buttons.add(remove);
            y += 26;
        }
        if (objs.size() < MAX_OBJECTIVES) {
            btn(ix, y + 2, 150, 18, "btn_accept", () -> Lang.t("selvolin.edit.add_objective"), () -> {
                objs.add(new Obj());
                // Arming the new row's key makes the picker fill it right away after the rebuild.
                armedKey = "obj:" + (objs.size() - 1);
                m_232761_();
            });
        }
    }

    private void buildRequirements(int ix, int iw, int y) {
        label(ix, y, Lang.t("selvolin.edit.requirements.label"));
        // Rows are rebuilt from allQuests each time, with checked state taken from requires, so
        // checks made earlier survive page switches.
        reqList = new CheckList();
        for (QuestView q : allQuests) {
            // A quest cannot require itself. For a new quest, editingId is empty and only a quest
            // with an empty id would be skipped.
            if (!q.id.equals(editingId)) {
                reqList.rows.add(new CheckList.Row(q.id, q.name, requires.contains(q.id)));
            }
        }
        // The list fills down to 10 pixels above the footer, never shorter than 40. For a screen
        // 360 high with y = 46: 360 - 28 - 10 - 58 = 264.
        reqList.setBounds(ix, y + 12, iw, Math.max(40, f_96544_ - 28 - 10 - (y + 12)));
        if (reqList.rows.isEmpty()) {
            label(ix + 6, y + 18, Lang.t("selvolin.edit.requirements.none"));
        }
    }

    private void buildRewards(int ix, int iw, int y) {
        // After a tier is deleted, or when rewardSet points past the list, this falls back to the
        // final set so milestones.get below stays in range.
        if (rewardSet >= milestones.size()) rewardSet = -1; // a deleted tier falls back to final
        boolean isMs = rewardSet >= 0;
        MsEdit cur = isMs ? milestones.get(rewardSet) : null;
        List<Rew> list = isMs ? cur.rewards : rewards;
        // With iw = 360, room for a new tier and a milestone shown: "+" at ix+336, delete at
        // ix+312, percent box at ix+258. The set button then spans ix..ix+254.
        int right = ix + iw; // pack header buttons right-to-left on one row

        // This caps how many tiers can be added here at Quest.MAX_MILESTONES. Loaded quests are
        // not trimmed.
        if (milestones.size() < Quest.MAX_MILESTONES) {
            right -= 24;
            btn(right, y, 24, 20, "btn_accept", () -> "+", () -> {
                MsEdit m = new MsEdit();
                // The new tier gets a percent no other tier uses and becomes the shown set.
                m.percent = String.valueOf(nextPercent());
                milestones.add(m);
                rewardSet = milestones.size() - 1;
                m_232761_();
            });
            right -= 4;
        }
        if (isMs) {
            right -= 20;
            btn(right, y, 20, 20, "btn_delete", () -> "\u2715", () -> {
                // Removal is by identity. Showing the final set afterwards keeps rewardSet from
                // pointing at a shifted tier.
                milestones.remove(cur);
                rewardSet = -1;
                m_232761_();
            });
            right -= 4;
            right -= 50;
            // Two digits at most, so 0..99. Save rejects 0 and empty with the range error.
            EditBox pctBox = box(right, y, 50, 2, cur.percent, s -> cur.percent = s, () -> "50");
            pctBox.m_94153_(s -> s.matches("\\d{0,2}"));
            right -= 4;
        }
        btn(ix, y, right - ix, 20, "btn_edit",
                () -> Lang.t("selvolin.edit.reward_set",
                        isMs ? cur.percent + "%" : Lang.t("selvolin.edit.set_final")),
                () -> {
                    // With two tiers the button steps -1 → 0 → 1 → -1. With none, 0 >= 0 keeps it
                    // at -1.
                    rewardSet = rewardSet + 1 >= milestones.size() ? -1 : rewardSet + 1;
                    m_232761_();
                });
        y += 24;

        labels.add(new Lbl(ix, y + 6, 0, "text_dim", () -> Lang.t("selvolin.edit.xp_short")));
        // The same position edits the shown tier's bonus xp or the quest's base xp, depending on
        // which set is shown.
        EditBox xpBox = isMs
                ? box(ix + 24, y, 60, 6, cur.xp, s -> cur.xp = s, () -> "0")
                : box(ix + 24, y, 60, 6, xp, s -> xp = s, () -> "0");
        xpBox.m_94153_(s -> s.matches("\\d{0,6}"));
        // This visibility toggle edits the quest-wide showReward flag whichever reward set is
        // shown.
        btn(ix + 90, y, iw - 90, 20, "btn_neutral",
                () -> Lang.t("selvolin.edit.reward.vis",
                        yesNo(showReward)),
                () -> showReward = !showReward);
        y += 24;

        // The item name leaves room for the count box and the remove button.
        int nameW = iw - 26 - 78;
        for (int i = 0; i < list.size(); i++) {
            Rew rew = list.get(i);
            String key = "rew:" + i;
            // Right-click clears both id and NBT, so a later plain pick cannot inherit the old
            // tag.
            slots.add(new Slot(ix, y, key, () -> stackOf(rew), () -> "", () -> {
                rew.item = "";
                rew.tag = null;
            }));
            // An empty id shows the pick prompt, an unresolved id shows the raw text, and a real
            // item shows its display name, which includes any name in its tag.
            labels.add(new Lbl(ix + 26, y + 6, nameW, "text", () -> {
                ItemStack st = stackOf(rew);
                if (rew.item.isEmpty()) return Lang.t("selvolin.edit.reward.pick");
                return st.m_41619_() ? rew.item : st.m_41786_().getString();
            }));
            // A pick replaces the item and keeps the picked stack's tag only when it has one;
            // otherwise the old tag is dropped.
            targets.put(key, new Target(PickerPanel.Kind.ITEM, false, Lang.t("selvolin.edit.reward_n", i + 1), p -> {
                rew.item = p.id();
                // carry modded rewards (enchanted books, tagged items) as picked
                rew.tag = p.stack() != null && p.stack().m_41782_()
                        ? p.stack().m_41783_().m_6426_() : null;
            }));
            EditBox countBox = box(ix + iw - 74, y, 50, 5, rew.count, s -> rew.count = s, () -> "1");
            countBox.m_94153_(s -> s.matches("\\d{0,5}"));
            btn(ix + iw - 20, y, 20, 20, "btn_delete", () -> "\u2715", () -> {
                // The list is the shown set (final or the current tier), so this removes from
                // whichever set the row belongs to.
                list.remove(rew);
                m_232761_();
            });
            y += 22;
        }
        if (list.size() < MAX_REWARDS) {
            btn(ix, y + 2, 170, 18, "btn_accept", () -> Lang.t("selvolin.edit.add_reward"), () -> {
                list.add(new Rew());
                armedKey = "rew:" + (list.size() - 1);
                m_232761_();
            });
        }
    }

    /** A percentage no existing milestone already uses — suggested as the default
     * for a freshly added tier so you usually just tweak it, not retype it. */
    private int nextPercent() {
        // Tried in this order, skipping values another tier already parses to. For example, with
        // tiers at 50 and 25 the next is 75.
        int[] candidates = {50, 25, 75, 10, 90, 40, 60, 20, 80, 30, 70, 5, 95};
        for (int c : candidates) {
            boolean taken = false;
            for (MsEdit m : milestones) {
                if (parse(m.percent, -1) == c) {
                    taken = true;
                    break;
                }
            }
            if (!taken) return c;
        }
        // Save accepts this fallback only if no tier already uses 1; otherwise it fails with the
        // duplicate error.
        return 1; // every candidate taken
    }

    /** Serializes one reward list (the final set or a milestone's set) to tags, or
     * sets {@link #error} and returns null on a bad/empty row. A row needs a real
     * item id and a count of at least 1. */
    private ListTag rewardTags(List<Rew> list, int msIndex) {
        // An empty list gives an empty non-null ListTag, which is how a milestone with only bonus
        // xp passes here.
        ListTag out = new ListTag();
        // Milestone errors are prefixed with the 1-based tier number so the message says which
        // tier's row failed.
        String prefix = msIndex >= 0 ? Lang.t("selvolin.edit.err.in_milestone", (msIndex + 1)) + " " : "";
        for (int i = 0; i < list.size(); i++) {
            Rew r = list.get(i);
            if (r.item.trim().isEmpty()) {
                error = prefix + Lang.t("selvolin.edit.err.reward_item", (i + 1));
                return null;
            }
            int c = parse(r.count, 0);
            if (c < 1) {
                error = prefix + Lang.t("selvolin.edit.err.reward_count", (i + 1));
                return null;
            }
            CompoundTag rt = new CompoundTag();
            // The id is trimmed but otherwise unchecked here. Anything non-blank is sent as typed.
            rt.m_128359_("Item", r.item.trim());
            rt.m_128405_("Count", c);
            if (r.tag != null) rt.m_128365_("Tag", r.tag.m_6426_());
            out.add(rt);
        }
        return out;
    }

    private void save() {
        // Checks run in order and stop at the first failure, setting error and returning before
        // anything is sent or the screen changes.
        if (name.trim().isEmpty()) {
            error = Lang.t("selvolin.edit.err.name");
            return;
        }
        ListTag objTags = new ListTag();
        for (int i = 0; i < objs.size(); i++) {
            Obj o = objs.get(i);
            String t = o.target.trim();
            // A target must contain ':', so "minecraft:zombie" and "#minecraft:logs" pass but
            // "zombie" is rejected.
            if (t.isEmpty() || !t.contains(":")) {
                error = Lang.t("selvolin.edit.err.objective_target", (i + 1));
                return;
            }
            int c = parse(o.count, 0);
            if (c < 1) {
                error = Lang.t("selvolin.edit.err.objective_count", (i + 1));
                return;
            }
            CompoundTag ot = new CompoundTag();
            ot.m_128359_("Type", o.type.name());
            ot.m_128359_("Target", t);
            ot.m_128405_("Count", c);
            objTags.add(ot);
        }
        ListTag rewTags = rewardTags(rewards, -1);
        if (rewTags == null) return;
        // Empty xp means 0. Otherwise any parse result below 0, including a negative value loaded
        // from an existing quest, is rejected.
        int xpv = xp.trim().isEmpty() ? 0 : parse(xp, -1);
        if (xpv < 0) {
            error = Lang.t("selvolin.edit.err.xp");
            return;
        }
        // Validate + serialize milestones: percent unique within 1..99, and
        // each tier must pay something.
        ListTag msTags = new ListTag();
        Set<Integer> seen = new HashSet<>();
        for (int i = 0; i < milestones.size(); i++) {
            MsEdit m = milestones.get(i);
            // An empty or unparsable percent becomes 0 and fails the 1..99 range check.
            int pct = parse(m.percent, 0);
            if (pct < 1 || pct > 99) {
                error = Lang.t("selvolin.edit.err.milestone_pct", (i + 1));
                return;
            }
            // HashSet.add returns false for a percent already seen, so the second of two equal
            // tiers is the one reported.
            if (!seen.add(pct)) {
                error = Lang.t("selvolin.edit.err.milestone_dup");
                return;
            }
            ListTag mr = rewardTags(m.rewards, i);
            if (mr == null) return;
            int mxp = m.xp.trim().isEmpty() ? 0 : parse(m.xp, -1);
            if (mxp < 0) {
                error = Lang.t("selvolin.edit.err.xp");
                return;
            }
            // A tier with no reward rows and 0 xp is rejected, since it would pay nothing.
            if (mr.isEmpty() && mxp == 0) {
                error = Lang.t("selvolin.edit.err.milestone_empty", (i + 1));
                return;
            }
            CompoundTag mt = new CompoundTag();
            mt.m_128405_("Percent", pct);
            mt.m_128365_("Rewards", mr);
            mt.m_128405_("Xp", mxp);
            msTags.add(mt);
        }

        // Only after every check passes is the tag assembled. Name, description and icon are
        // trimmed; section is sent as it stands.
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Id", editingId);
        tag.m_128359_("Name", name.trim());
        tag.m_128359_("Desc", desc.trim());
        tag.m_128365_("Objectives", objTags);
        ListTag req = new ListTag();
        for (String r : requires) req.add(StringTag.m_129297_(r));
        tag.m_128365_("Requires", req);
        tag.m_128365_("Rewards", rewTags);
        tag.m_128365_("Milestones", msTags);
        tag.m_128405_("Xp", xpv);
        tag.m_128359_("Icon", icon.trim());
        tag.m_128379_("ShowReward", showReward);
        tag.m_128359_("Access", access.name());
        tag.m_128359_("Section", section);
        tag.m_128359_("Scope", scope.name());
        // A value that fails to parse becomes 1, and anything below 1 is raised to 1: "" → 1, "0"
        // → 1, "12" → 12.
        tag.m_128405_("MinContribution", Math.max(1, parse(minContribution, 1)));
        tag.m_128379_("AutoAccept", autoAccept);
        tag.m_128379_("AutoClaim", autoClaim);
        // The packet is sent before the screen closes, and there is no wait for a server reply.
        ModNetwork.CHANNEL.sendToServer(new SaveQuestPacket(tag, npcId));
        Minecraft.m_91087_().m_91152_(parent);
    }

    private static String yesNo(boolean b) {
        return Lang.t(b ? "selvolin.yes" : "selvolin.no");
    }

    /**
     * Only NumberFormatException is caught. Surrounding spaces are trimmed first, so " 5" parses
     * as 5.
     */
    private static int parse(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // Slots take left and right clicks first; the picker, the page and footer buttons and the
        // checklist take left clicks only, in that order.
        int x = (int) mx;
        int y = (int) my;
        if (button == 0 || button == 1) {
            // A slot click is consumed and never reaches the buttons or the text boxes below.
            for (Slot s : slots) {
                if (Ui.inRect(x, y, s.x, s.y, 20, 20)) {
                    Ui.clickSound();
                    if (button == 1) {
                        s.clear.run(); // right-click empties this field
                    } else {
                        armedKey = s.key; // left-click arms the picker on it
                        updatePickerTarget();
                    }
                    return true;
                }
            }
        }
        if (button == 0) {
            // Any left click inside the picker clears the error, even when it hits no entry or no
            // target is armed.
            if (usesPicker && picker.contains(x, y)) {
                // Always consume clicks inside the picker panel; super still
                // gets the click so the search box can take focus.
                PickerPanel.Pick p = picker.click(x, y);
                Target t = targets.get(armedKey);
                if (p != null && t != null) t.apply.accept(p);
                error = "";
                super.m_6375_(mx, my, button);
                return true;
            }
            // The first button whose rect contains the point runs, so overlapping buttons resolve
            // by build order.
            for (Ui.Btn b : buttons) {
                if (b.hit(x, y)) {
                    Ui.clickSound();
                    b.action.run();
                    return true;
                }
            }
            if (reqList != null) {
                CheckList.Row r = reqList.click(x, y);
                // The row's checked state after the click is copied into requires, keyed by quest
                // id.
                if (r != null) {
                    if (r.checked) requires.add(r.id);
                    else requires.remove(r.id);
                    Ui.clickSound();
                    return true;
                }
            }
        }
        // Clicks no handler took reach Screen so its widgets, the EditBoxes, can take focus.
        return super.m_6375_(mx, my, button); // routes focus to the clicked EditBox
    }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        // The picker scrolls before the checklist; each handler is guarded so a page without it
        // never sees the event.
        if (usesPicker && picker.scroll((int) mx, (int) my, delta)) return true;
        if (reqList != null && reqList.scroll((int) mx, (int) my, delta)) return true;
        return super.m_6050_(mx, my, delta);
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        // Only the boxes built through box() and the picker's search box are ticked here, which
        // keeps their cursors blinking.
        for (EditBox b : hints.keySet()) b.m_94120_();
        if (searchBox != null) searchBox.m_94120_();
    }

    private void drawSlot(GuiGraphics g, Slot s, int mx, int my) {
        // The armed highlight is drawn only while the page uses the picker.
        boolean armed = usesPicker && s.key.equals(armedKey);
        // When the theme has no "slot" skin, a plain two-rect frame is drawn instead, with the
        // accent colour when armed.
        if (!QuestTheme.skin(g, "slot", armed ? QuestTheme.SELECTED : QuestTheme.NORMAL, s.x, s.y, 20, 20)) {
            g.m_280509_(s.x, s.y, s.x + 20, s.y + 20, armed ? QuestTheme.color("accent") : QuestTheme.color("bar_bg"));
            g.m_280509_(s.x + 1, s.y + 1, s.x + 19, s.y + 19, QuestTheme.color("entry"));
        }
        ItemStack st = s.icon.get();
        if (!st.m_41619_()) {
            g.m_280480_(st, s.x + 2, s.y + 2);
        } else {
            String glyph = s.glyph.get();
            if (!glyph.isEmpty()) g.m_280137_(f_96547_, glyph, s.x + 10, s.y + 6, QuestTheme.color("text_muted"));
        }
        // The hover wash is drawn over the icon area after the icon.
        if (Ui.inRect(mx, my, s.x, s.y, 20, 20)) {
            g.m_280509_(s.x + 1, s.y + 1, s.x + 19, s.y + 19, 0x30FFFFFF);
        }
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float partialTick) {
        // Custom parts draw first and super last, so the EditBoxes sit on top of panels and
        // labels. Tooltips come after super so nothing covers them.
        m_280273_(g);
        QuestTheme.drawPanel(g, panelL, 6, panelR, f_96544_ - 6);
        g.m_280137_(f_96547_, f_96539_.getString(), (panelL + panelR) / 2, 10, QuestTheme.color("title"));

        for (Lbl l : labels) {
            String t = l.text.get();
            // Labels with maxW > 0 are cut by pixel width, so long reward names stay clear of the
            // count box.
            if (l.maxW > 0) t = f_96547_.m_92834_(t, l.maxW);
            g.m_280488_(f_96547_, t, l.x, l.y, QuestTheme.color(l.color));
        }
        // Placeholder only while a field is empty.
        for (Map.Entry<EditBox, Supplier<String>> e : hints.entrySet()) {
            // Placeholders are set every frame, so a hint appears again once its field is emptied.
            e.getKey().m_94167_(e.getKey().m_94155_().isEmpty() ? e.getValue().get() : null);
        }
        for (Ui.Btn b : buttons) b.draw(g, f_96547_, mx, my);
        for (Slot s : slots) drawSlot(g, s, mx, my);
        if (reqList != null) reqList.render(g, f_96547_, mx, my);
        if (usesPicker) {
            picker.render(g, f_96547_, mx, my);
            // The search box's visibility is re-read from the picker every frame; searchBox is
            // non-null whenever usesPicker is true.
            searchBox.f_93624_ = picker.searchVisible();
        }
        if (!error.isEmpty()) {
            // The error line sits 13 pixels above the footer at height - 28 and is trimmed to the
            // panel's inner width.
            g.m_280488_(f_96547_, f_96547_.m_92834_(error, panelR - panelL - 20),
                    panelL + 10, f_96544_ - 41, QuestTheme.color("error"));
        }
        super.m_88315_(g, mx, my, partialTick);
        if (usesPicker) picker.renderTooltip(g, f_96547_, mx, my);
        // Slot tooltips are drawn last, and only for non-empty icons under the mouse.
        for (Slot s : slots) {
            if (Ui.inRect(mx, my, s.x, s.y, 20, 20)) {
                ItemStack st = s.icon.get();
                if (!st.m_41619_()) g.m_280153_(f_96547_, st, mx, my);
            }
        }
    }

    @Override
    public void m_7379_() {
        // Returns to the parent without sending anything, so every edit made on this screen is
        // dropped.
        Minecraft.m_91087_().m_91152_(parent); // discard unsaved edits
    }
}

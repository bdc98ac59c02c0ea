/*
 * Edits one NPC's display name, appearance and quest assignment on the client, then sends the
 * result to the server as a save or delete packet. The constructor copies the incoming appearance
 * and quest list into plain fields. The build step lays out one of two pages plus a shared footer
 * and a side picker, and the whole layout is rebuilt whenever the page changes. Edit boxes write
 * back into those fields through their setters. Clicks go first to the value slot, then to the
 * picker, the buttons and the quest list. Render recomputes box visibility and hints from the
 * current mode each frame, and nothing reaches the server until apply or delete is clicked.
 */
package com.selvolin.client.gui;

import com.selvolin.client.ClientHooks;
import com.selvolin.client.Lang;
import com.selvolin.client.QuestTheme;
import com.selvolin.client.QuestView;
import com.selvolin.data.NpcAppearance;
import com.selvolin.data.NpcQuestList;
import com.selvolin.network.DeleteNpcPacket;
import com.selvolin.network.ModNetwork;
import com.selvolin.network.SaveNpcPacket;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraftforge.registries.ForgeRegistries;

public class NpcEditScreen extends Screen {
    /**
     * Identifies the NPC in both the save and the delete packet.
     */
    private final int npcId;
    private String nameStr;
    private NpcAppearance.Mode mode;
    private String valueStr;
    private String nbtStr;
    private String scaleStr;
    private boolean slim;
    private boolean allQuests;
    /**
     * Quest ids ticked for this NPC, kept in insertion order without duplicates; it survives page
     * rebuilds because only the quest list rows are recreated from it.
     */
    private final Set<String> chosen = new LinkedHashSet<>();

    /**
     * 0 shows the appearance page, any other value the quests page; build reads it, so it persists
     * across rebuilds.
     */
    private int page = 0;
    /**
     * Empty means no message; render draws it only when non-empty.
     */
    private String error = "";

    /**
     * Nulled at the start of every build and set only by buildAppearance, so they are non-null
     * only while page 0 is showing; the page 0 branch of render relies on that.
     */
    private EditBox nameBox, valueBox, nbtBox, scaleBox;
    private final List<EditBox> boxes = new ArrayList<>();
    private final List<Ui.Btn> buttons = new ArrayList<>();
    private CheckList questList;
    private final PickerPanel picker = new PickerPanel();
    private EditBox searchBox;
    /**
     * Toggled by clicking the value slot and forced closed whenever the mode is cycled.
     */
    private boolean pickerOpen;

    /**
     * Cleared by switchPage, so changing tabs disarms a pending delete.
     */
    private boolean deleteArmed;

    /**
     * Layout coordinates computed during build and read back by render and the click handler.
     */
    private int px, pw, ix, iw, yName, yMode, yValue, yNbt, yScale, yHelp, valueSlotY;

    public NpcEditScreen(int npcId, String name, NpcAppearance ap, NpcQuestList quests) {
        super(Component.m_237115_("selvolin.npc.title"));
        this.npcId = npcId;
        // A null name becomes empty so the trim in apply cannot fail.
        this.nameStr = name == null ? "" : name;
        this.mode = ap.mode;
        this.valueStr = ap.value;
        this.nbtStr = ap.nbt;
        this.slim = ap.slim;
        // Whole scales print without decimals (2.0 gives "2"); others are rounded to two places
        // (1.256 gives 125.6, rounded to 126, divided to 1.26), matching the scale box filter.
        this.scaleStr = ap.scale == Math.floor(ap.scale) ? String.valueOf((int) ap.scale)
                : String.valueOf(Math.round(ap.scale * 100f) / 100f);
        this.allQuests = quests.all;
        chosen.addAll(quests.ids);
    }

    /**
     * Creates a 20-pixel-high box with a length limit, initial text and a setter that writes every
     * edit back into a field, and registers it both in boxes (for ticking) and as a screen widget.
     */
    private EditBox box(int x, int y, int w, int maxLen, String value, Consumer<String> setter) {
        EditBox b = new EditBox(this.f_96547_, x, y, w, 20, Component.m_237119_());
        b.m_94199_(maxLen);
        b.m_94144_(value);
        b.m_94151_(setter);
        boxes.add(b);
        this.m_142416_(b);
        return b;
    }

    /**
     * Buttons go only into the buttons list and are not registered as widgets, so their clicks and
     * drawing are handled manually in the click handler and render.
     */
    private Ui.Btn btn(int x, int y, int w, int h, int color, Supplier<String> text, Runnable action) {
        Ui.Btn b = new Ui.Btn(x, y, w, h, color, text, action);
        buttons.add(b);
        return b;
    }

    @Override
    protected void m_7856_() {
        // Clearing first is needed because switchPage rebuilds the layout; stale buttons would
        // otherwise still be hit-tested and drawn.
        this.buttons.clear();
        this.boxes.clear();
        scaleBox = null; nbtBox = null; valueBox = null;
        nameBox = null; questList = null; searchBox = null;

        this.px = 8;
        // Panel width is capped at 300 or the screen width minus 16, with 8 pixels of inset each
        // side; for a 250-wide screen pw is 234, iw 218 and each tab (iw - 4) / 2 = 107.
        this.pw = Math.min(300, this.f_96543_ - 16);
        this.ix = px + 8;
        this.iw = pw - 16;

        int tw = (iw - 4) / 2;
        btn(ix, 20, tw, 16, page == 0 ? QuestTheme.color("btn_edit") : QuestTheme.color("btn_neutral"),
                () -> Lang.t("selvolin.npc.page.appearance"), () -> switchPage(0));
        btn(ix + tw + 4, 20, tw, 16, page == 1 ? QuestTheme.color("btn_edit") : QuestTheme.color("btn_neutral"),
                () -> Lang.t("selvolin.npc.page.quests"), () -> switchPage(1));

        if (page == 0) buildAppearance(); else buildQuests();

        // Footer sits 28 pixels above the bottom; three buttons share iw minus two 4-pixel gaps,
        // so iw 284 gives bw 92 at offsets 0, 96 and 192.
        int fy = this.f_96544_ - 28;
        int bw = (iw - 8) / 3;
        btn(ix, fy, bw, 20, QuestTheme.color("btn_accept"), () -> Lang.t("selvolin.npc.apply"), this::apply);
        btn(ix + bw + 4, fy, bw, 20, QuestTheme.color("btn_neutral"), () -> Lang.t("selvolin.npc.close"), this::m_7379_);
        btn(ix + 2 * (bw + 4), fy, bw, 20, QuestTheme.color("btn_delete"),
                () -> deleteArmed ? Lang.t("selvolin.gui.btn.sure") : Lang.t("selvolin.npc.delete"), this::deleteNpc);

        // The picker sits just right of the panel. Its search box is created on every build
        // regardless of page; render decides each frame whether it shows.
        picker.layout(px + pw + 6, 6, 176, this.f_96544_ - 12);
        searchBox = new EditBox(this.f_96547_, picker.searchX(), picker.searchY(), picker.searchW(), 16, Component.m_237119_());
        searchBox.m_94199_(40);
        this.m_142416_(searchBox);
        picker.bindSearch(searchBox);
        updatePicker();
    }

    /**
     * The picker applies only on the appearance page and only for ENTITY or ITEM modes.
     */
    private boolean pickerAvailable() {
        return page == 0 && (mode == NpcAppearance.Mode.ENTITY || mode == NpcAppearance.Mode.ITEM);
    }

    /**
     * Any mode other than ENTITY selects the item picker; this is harmless because the picker is
     * shown only when pickerAvailable holds.
     */
    private void updatePicker() {
        if (mode == NpcAppearance.Mode.ENTITY) {
            picker.setKind(PickerPanel.Kind.ENTITY, false, Lang.t("selvolin.npc.pick.entity"));
        } else {
            picker.setKind(PickerPanel.Kind.ITEM, false, Lang.t("selvolin.npc.pick.item"));
        }
    }

    /**
     * Writes through the boxes so their setters update valueStr and nbtStr. In ITEM mode the
     * stack's tag is copied as text, or the NBT box is cleared when the stack has none.
     */
    private void applyPick(PickerPanel.Pick p) {
        valueBox.m_94144_(p.id());
        if (mode == NpcAppearance.Mode.ITEM) {
            nbtBox.m_94144_(p.stack() != null && p.stack().m_41782_() ? p.stack().m_41783_().toString() : "");
        }
        error = "";
    }

    // First click arms the button, second click sends the delete request
    private void deleteNpc() {
        // The first click only arms the button and changes its label; the second sends the delete
        // and closes the screen.
        if (!deleteArmed) { deleteArmed = true; return; }
        ModNetwork.CHANNEL.sendToServer(new DeleteNpcPacket(npcId));
        m_7379_();
    }

    /**
     * Rebuilding recolours the tabs and replaces the previous page's widgets.
     */
    private void switchPage(int p) {
        deleteArmed = false;
        page = p;
        error = "";
        m_232761_();
    }

    private void buildAppearance() {
        // Rows are 30 pixels apart on screens under 330 high, 36 otherwise, each label drawn at y
        // with its box 11 lower; with step 36 the rows sit at 44, 80, 116, 152 and 188, and help
        // at 226.
        int step = f_96544_ < 330 ? 30 : 36;
        int y = 44;
        yName = y; nameBox = box(ix, y + 11, iw, 40, nameStr, s -> nameStr = s);
        y += step; yMode = y;
        btn(ix, y + 11, iw, 20, QuestTheme.color("btn_edit"),
                () -> Lang.t("selvolin.npc.appearance_btn", Lang.t(mode.label)), () -> {
                    // Cycles through the modes in declaration order and wraps to the first. The
                    // value and NBT are cleared because a value typed for one mode means nothing
                    // in another.
                    NpcAppearance.Mode[] vals = NpcAppearance.Mode.values();
                    mode = vals[(mode.ordinal() + 1) % vals.length];
                    valueStr = ""; nbtStr = "";
                    valueBox.m_94144_(""); nbtBox.m_94144_("");
                    error = ""; pickerOpen = false; updatePicker();
                });
        y += step; yValue = y;
        // Shifted 24 right to leave room for the 20-pixel value slot at ix, and 58 narrower for
        // the 52-wide button plus a gap.
        valueBox = box(ix + 24, y + 11, iw - 24 - 58, 256, valueStr, s -> valueStr = s);
        valueSlotY = y + 11;
        btn(ix + iw - 52, y + 11, 52, 20, QuestTheme.color("btn_neutral"), () -> Lang.t("selvolin.npc.me"), this::useMyName)
                .visibleIf(() -> mode == NpcAppearance.Mode.PLAYER);
        y += step; yNbt = y;
        nbtBox = box(ix, y + 11, iw, 1024, nbtStr, s -> nbtStr = s);
        y += step; yScale = y;
        scaleBox = box(ix, y + 11, 90, 6, scaleStr, s -> scaleStr = s);
        // Allows up to two whole digits, then an optional dot and up to two decimals: "12.5"
        // passes, "123" is refused. An empty box passes too, and apply then falls back to 1.
        scaleBox.m_94153_(s -> s.matches("\\d{0,2}(\\.\\d{0,2})?"));
        btn(ix + 98, y + 11, iw - 98, 20, QuestTheme.color("btn_neutral"),
                () -> Lang.t("selvolin.npc.arms", Lang.t(slim ? "selvolin.npc.arms.slim" : "selvolin.npc.arms.normal")),
                () -> slim = !slim).visibleIf(() -> mode == NpcAppearance.Mode.URL || mode == NpcAppearance.Mode.TEXTURE);
        yHelp = y + step + 2;
    }

    /**
     * Rows come from the cached quest views, ticked according to chosen.
     */
    private void buildQuests() {
        btn(ix, 46, iw, 20, QuestTheme.color("btn_edit"),
                () -> allQuests ? Lang.t("selvolin.npc.quests.all") : Lang.t("selvolin.npc.quests.chosen"),
                () -> allQuests = !allQuests);
        questList = new CheckList();
        for (QuestView q : ClientHooks.getCachedViews()) {
            questList.rows.add(new CheckList.Row(q.id, q.name, chosen.contains(q.id)));
        }
        // The list fills down to the footer (height minus 28, a 10-pixel gap and the top at 90),
        // but is never under 40; a 240-high screen gives 112.
        questList.setBounds(ix, 90, iw, Math.max(40, this.f_96544_ - 28 - 10 - 90));
    }

    private String valueLabel() {
        return switch (mode) {
            case PLAYER -> Lang.t("selvolin.npc.label.player");
            case URL -> Lang.t("selvolin.npc.label.url");
            case TEXTURE -> Lang.t("selvolin.npc.label.texture");
            case ENTITY -> Lang.t("selvolin.npc.label.entity");
            case ITEM -> Lang.t("selvolin.npc.label.item");
            // Reached for DEFAULT, where render does not draw a value label.
            default -> "";
        };
    }

    private String valueHint() {
        return switch (mode) {
            case PLAYER -> "Notch";
            case URL -> "https://sitio.com/skin.png";
            case TEXTURE -> "mimod:textures/entity/npc.png";
            case ENTITY -> "minecraft:villager";
            case ITEM -> "minecraft:diamond";
            default -> "";
        };
    }

    private String nbtHint() {
        return mode == NpcAppearance.Mode.ITEM ? "{CustomModelData:1}" : "{Variant:1}";
    }

    /**
     * The switch has no default branch and lists each of the six modes.
     */
    private String help() {
        return switch (mode) {
            case PLAYER -> Lang.t("selvolin.npc.help.player");
            case URL -> Lang.t("selvolin.npc.help.url");
            case TEXTURE -> Lang.t("selvolin.npc.help.texture");
            case ENTITY -> Lang.t("selvolin.npc.help.entity");
            case ITEM -> Lang.t("selvolin.npc.help.item");
            case DEFAULT -> Lang.t("selvolin.npc.help.default");
        };
    }

    /**
     * Sets the text through the box so its setter updates valueStr; does nothing when there is no
     * local player.
     */
    private void useMyName() {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player != null) { valueBox.m_94144_(player.m_36316_().getName()); error = ""; }
    }

    private void apply() {
        NpcAppearance ap = new NpcAppearance();
        ap.mode = mode;
        // Only the fields that matter for the mode are kept: no value for DEFAULT, and NBT only
        // for ENTITY or ITEM.
        ap.value = mode == NpcAppearance.Mode.DEFAULT ? "" : valueStr.trim();
        ap.nbt = (mode == NpcAppearance.Mode.ENTITY || mode == NpcAppearance.Mode.ITEM) ? nbtStr.trim() : "";
        ap.slim = slim;
        float sc = 1f;
        // Unparsable text, including an empty box, keeps the scale at 1. The result is clamped to
        // 0.1 to 8, so "0" becomes 0.1 and "99.99" becomes 8.
        try { sc = Float.parseFloat(scaleStr.trim()); } catch (NumberFormatException ignored) {}
        ap.scale = Math.max(0.1f, Math.min(8f, sc));

        // Every mode except DEFAULT needs a value; a missing one shows an error and nothing is
        // sent.
        if (mode != NpcAppearance.Mode.DEFAULT && ap.value.isEmpty()) {
            error = Lang.t("selvolin.npc.err.value");
            return;
        }

        NpcQuestList ql = new NpcQuestList();
        ql.all = allQuests;
        // Chosen ids are sent even when all quests is on. The screen stays open after saving.
        ql.ids.addAll(chosen);
        error = "";
        ModNetwork.CHANNEL.sendToServer(new SaveNpcPacket(npcId, nameStr.trim(), ap.toNbt(), ql.toNbt()));
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // Only the left button is handled here. The first match in slot, picker, buttons, quest
        // list order consumes the click.
        if (button == 0) {
            int x = (int) mx, y = (int) my;
            if (pickerAvailable() && Ui.inRect(x, y, ix, valueSlotY, 20, 20)) {
                Ui.clickSound();
                pickerOpen = !pickerOpen;
                return true;
            }
            if (pickerAvailable() && pickerOpen && picker.contains(x, y)) {
                PickerPanel.Pick p = picker.click(x, y);
                if (p != null) applyPick(p);
                // The click is also passed to the base screen so the picker's search box can take
                // focus.
                super.m_6375_(mx, my, button);
                return true;
            }
            for (Ui.Btn b : buttons) {
                if (b.hit(x, y)) { Ui.clickSound(); b.action.run(); return true; }
            }
            // Quest rows ignore clicks while all quests is on.
            if (questList != null && !allQuests) {
                CheckList.Row r = questList.click(x, y);
                if (r != null) {
                    // chosen is synced to the checked state of the row the list returned.
                    if (r.checked) chosen.add(r.id); else chosen.remove(r.id);
                    Ui.clickSound();
                    return true;
                }
            }
        }
        return super.m_6375_(mx, my, button);
    }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        // The open picker gets scroll first, then the quest list, then the base screen.
        if (pickerAvailable() && pickerOpen && picker.scroll((int) mx, (int) my, delta)) return true;
        if (questList != null && questList.scroll((int) mx, (int) my, delta)) return true;
        return super.m_6050_(mx, my, delta);
    }

    @Override
    public boolean m_7043_() { return false; }

    @Override
    public void m_86600_() {
        super.m_86600_();
        // Ticks every box made by box() plus the search box, which is kept outside boxes.
        for (EditBox b : boxes) b.m_94120_();
        if (searchBox != null) searchBox.m_94120_();
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        QuestTheme.drawPanel(g, px, 6, px + pw, this.f_96544_ - 6);
        g.m_280137_(this.f_96547_, this.f_96539_.getString(), px + pw / 2, 8, QuestTheme.color("title"));

        int dim = QuestTheme.color("text_dim");
        if (page == 0) {
            // Visibility is set every frame from the mode, so cycling modes shows or hides boxes
            // without a rebuild. Hints appear only while a box is empty.
            valueBox.f_93624_ = mode != NpcAppearance.Mode.DEFAULT;
            nbtBox.f_93624_ = mode == NpcAppearance.Mode.ENTITY || mode == NpcAppearance.Mode.ITEM;
            nameBox.m_94167_(nameBox.m_94155_().isEmpty() ? Lang.t("selvolin.npc.name.hint") : null);
            valueBox.m_94167_(valueBox.m_94155_().isEmpty() ? valueHint() : null);
            nbtBox.m_94167_(nbtBox.m_94155_().isEmpty() ? nbtHint() : null);

            g.m_280488_(this.f_96547_, Lang.t("selvolin.npc.name.label"), ix, yName, dim);
            g.m_280488_(this.f_96547_, Lang.t("selvolin.npc.mode.label"), ix, yMode, dim);
            if (mode != NpcAppearance.Mode.DEFAULT) {
                g.m_280488_(this.f_96547_, valueLabel(), ix, yValue, dim);
            }
            if (nbtBox.f_93624_) {
                g.m_280488_(this.f_96547_, mode == NpcAppearance.Mode.ITEM
                        ? Lang.t("selvolin.npc.nbt.item") : Lang.t("selvolin.npc.nbt.entity"), ix, yNbt, dim);
            }
            g.m_280488_(this.f_96547_, Lang.t("selvolin.npc.scale"), ix, yScale, dim);

            if (pickerAvailable()) drawValueSlot(g, mouseX, mouseY);

            int hy = yHelp;
            for (FormattedCharSequence line : this.f_96547_.m_92923_(Component.m_237113_(help()), iw)) {
                // Help lines stop 34 pixels above the bottom so they do not run into the error
                // line and the footer.
                if (hy + 9 > this.f_96544_ - 34) break;
                g.m_280648_(this.f_96547_, line, ix, hy, QuestTheme.color("text_muted"));
                hy += 10;
            }
        } else {
            String info = allQuests ? Lang.t("selvolin.npc.quests.info.all") : Lang.t("selvolin.npc.quests.info.chosen");
            int hy = 70;
            for (FormattedCharSequence line : this.f_96547_.m_92923_(Component.m_237113_(info), iw)) {
                g.m_280648_(this.f_96547_, line, ix, hy, QuestTheme.color("text_muted"));
                hy += 10;
                // In chosen mode the text stops after two lines (drawn at 70 and 80; hy then
                // reaches 90) so it stays above the list at 90.
                if (!allQuests && hy > 80) break;
            }
        }

        // Buttons and the quest list are drawn here by hand because they are not registered
        // widgets.
        for (Ui.Btn b : buttons) b.draw(g, this.f_96547_, mouseX, mouseY);
        if (questList != null && !allQuests) questList.render(g, this.f_96547_, mouseX, mouseY);

        boolean showPicker = pickerAvailable() && pickerOpen;
        if (showPicker) picker.render(g, this.f_96547_, mouseX, mouseY);
        searchBox.f_93624_ = showPicker && picker.searchVisible();

        if (!error.isEmpty()) {
            g.m_280488_(this.f_96547_, error, ix, this.f_96544_ - 40, QuestTheme.color("error"));
        }
        // The base render draws the registered boxes over the panel; the picker tooltip comes last
        // so nothing covers it.
        super.m_88315_(g, mouseX, mouseY, partialTick);
        if (showPicker) picker.renderTooltip(g, this.f_96547_, mouseX, mouseY);
    }

    /**
     * The border uses the accent colour while the picker is open. The value is parsed as a
     * resource location to show the item itself in ITEM mode, or the entity's spawn egg in ENTITY
     * mode when one exists; otherwise an ellipsis is drawn.
     */
    private void drawValueSlot(GuiGraphics g, int mx, int my) {
        g.m_280509_(ix, valueSlotY, ix + 20, valueSlotY + 20,
                pickerOpen ? QuestTheme.color("accent") : QuestTheme.color("bar_bg"));
        g.m_280509_(ix + 1, valueSlotY + 1, ix + 19, valueSlotY + 19, QuestTheme.color("entry"));

        ItemStack st = ItemStack.f_41583_;
        try {
            ResourceLocation rl = ResourceLocation.m_135820_(valueStr.trim());
            if (rl != null) {
                if (mode == NpcAppearance.Mode.ITEM && ForgeRegistries.ITEMS.containsKey(rl)) {
                    st = new ItemStack(ForgeRegistries.ITEMS.getValue(rl));
                } else if (mode == NpcAppearance.Mode.ENTITY && ForgeRegistries.ENTITY_TYPES.containsKey(rl)) {
                    SpawnEggItem egg = SpawnEggItem.m_43213_(ForgeRegistries.ENTITY_TYPES.getValue(rl));
                    if (egg != null) st = new ItemStack(egg);
                }
            }
        } catch (Exception ignored) {}
        if (!st.m_41619_()) {
            g.m_280480_(st, ix + 2, valueSlotY + 2);
        } else {
            g.m_280137_(this.f_96547_, "…", ix + 10, valueSlotY + 6, QuestTheme.color("text_muted"));
        }
        if (Ui.inRect(mx, my, ix, valueSlotY, 20, 20)) {
            // Translucent white overlay while the mouse is over the slot.
            g.m_280509_(ix + 1, valueSlotY + 1, ix + 19, valueSlotY + 19, 0x30FFFFFF);
        }
    }
}

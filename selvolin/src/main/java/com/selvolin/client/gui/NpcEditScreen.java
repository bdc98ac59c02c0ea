/*
 * Edits one NPC's name, look and quest assignment on two pages, then sends the result to the
 * server. The constructor copies the incoming appearance and quest list into plain fields. The
 * layout method rebuilds every widget for the current page; edit boxes write back into those
 * fields through their responders. Clicks go in a fixed order: the value slot, the picker panel,
 * the hand-drawn buttons, then the quest checklist. Apply packs the fields into NBT for a save
 * packet. Delete needs two clicks, and changing page disarms it.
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

/** Editor de NPC (dos páginas: Apariencia y Misiones) con botón Eliminar. */
public class NpcEditScreen extends Screen {
    /**
     * Identifies the NPC in both the save packet and the delete packet.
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
     * Chosen quest ids, kept unique and in insertion order; filled from the incoming list and
     * changed by checklist clicks.
     */
    private final Set<String> chosen = new LinkedHashSet<>();
    /**
     * Chosen section ids, stored without the "section:" row prefix that the checklist uses.
     */
    private final Set<String> chosenSections = new LinkedHashSet<>();
    private int page = 0;
    private String error = "";

    /**
     * Recreated on every layout; the appearance boxes stay null while the quests page is shown.
     */
    private EditBox nameBox, valueBox, nbtBox, scaleBox;
    private final List<EditBox> boxes = new ArrayList<>();
    /**
     * These buttons are not registered widgets, so this screen hit-tests and draws them itself.
     */
    private final List<Ui.Btn> buttons = new ArrayList<>();
    private CheckList questList;

    // Selector: casilla junto al campo de valor + panel desplegable
    // con el PickerPanel (búsqueda incluida).
    private final PickerPanel picker = new PickerPanel();
    private EditBox searchBox;
    private boolean pickerOpen;
    /**
     * True after the first click on Delete; the next Delete click sends the packet.
     */
    private boolean deleteArmed;

    /**
     * px/pw are the main panel's left edge and width, ix/iw the inner content column; the y values
     * are label rows recorded during layout for rendering.
     */
    private int px, pw, ix, iw, yName, yMode, yValue, yNbt, yScale, yHelp;
    private int valueSlotY;

    public NpcEditScreen(int npcId, String name, NpcAppearance ap, NpcQuestList quests) {
        super(Component.m_237115_("selvolin.npc.title"));
        this.npcId = npcId;
        this.nameStr = name == null ? "" : name;
        this.mode = ap.mode;
        this.valueStr = ap.value;
        this.nbtStr = ap.nbt;
        this.slim = ap.slim;
        // Whole scales show with no decimals, others rounded to two places: 2.0 gives "2", 1.255
        // gives Math.round(125.5)=126, so "1.26".
        this.scaleStr = ap.scale == Math.floor(ap.scale)
                ? String.valueOf((int) ap.scale)
                : String.valueOf(Math.round(ap.scale * 100f) / 100f);
        this.allQuests = quests.all;
        chosen.addAll(quests.ids);
        chosenSections.addAll(quests.sections);
    }

    /**
     * Creates a 20-pixel-high edit box whose responder keeps the matching string field in sync,
     * records it for ticking and registers it as a child widget.
     */
    private EditBox box(int x, int y, int w, int maxLen, String value, Consumer<String> setter) {
        EditBox b = new EditBox(this.f_96547_, x, y, w, 20, Component.m_237119_());
        b.m_94199_(maxLen);
        b.m_94144_(value);
        b.m_94151_(setter);
        boxes.add(b);
        m_142416_(b);
        return b;
    }

    private Ui.Btn btn(int x, int y, int w, int h, String role, Supplier<String> text, Runnable action) {
        Ui.Btn b = new Ui.Btn(x, y, w, h, role, text, action);
        buttons.add(b);
        return b;
    }

    @Override
    protected void m_7856_() {
        // Resets all widget references first, because this method runs again on every rebuild and
        // the old widgets are discarded.
        buttons.clear();
        boxes.clear();
        scaleBox = nbtBox = valueBox = nameBox = null;
        questList = null;
        searchBox = null;

        px = 8;
        // Panel width is capped at 300; on a 400-wide screen pw=300, ix=16, iw=284, so each tab is
        // (284-4)/2=140 wide and the second starts at x=160.
        pw = Math.min(300, this.f_96543_ - 16);
        ix = px + 8;
        iw = pw - 16;

        int tw = (iw - 4) / 2;
        btn(ix, 20, tw, 16, page == 0 ? "btn_edit" : "btn_neutral", () -> Lang.t("selvolin.npc.page.appearance"), () -> switchPage(0));
        btn(ix + tw + 4, 20, tw, 16, page == 1 ? "btn_edit" : "btn_neutral", () -> Lang.t("selvolin.npc.page.quests"), () -> switchPage(1));

        if (page == 0) buildAppearance(); else buildQuests();

        int fy = this.f_96544_ - 28;
        // Three equal footer buttons with 4-pixel gaps: iw=284 gives bw=92 at x=16, 112 and 208.
        int bw = (iw - 8) / 3;
        btn(ix, fy, bw, 20, "btn_accept", () -> Lang.t("selvolin.npc.apply"), this::apply);
        btn(ix + bw + 4, fy, bw, 20, "btn_neutral", () -> Lang.t("selvolin.npc.close"), this::m_7379_);
        // The label reads from deleteArmed each time it is drawn, so it switches to the
        // confirmation text as soon as the first click arms it.
        btn(ix + 2 * (bw + 4), fy, bw, 20, "btn_delete",
                () -> deleteArmed ? Lang.t("selvolin.gui.btn.sure") : Lang.t("selvolin.npc.delete"), this::deleteNpc);

        // Panel del picker a la derecha + buscador.
        picker.layout(px + pw + 6, 6, 176, this.f_96544_ - 12);
        // The search box is registered on both pages; render shows it only while the picker is
        // open and asks for search.
        searchBox = new EditBox(this.f_96547_, picker.searchX(), picker.searchY(), picker.searchW(), 16, Component.m_237119_());
        searchBox.m_94199_(40);
        m_142416_(searchBox);
        picker.bindSearch(searchBox);
        updatePicker();
    }

    /** El picker sólo se ofrece en la página de apariencia con modo Entidad o Item. */
    private boolean pickerAvailable() {
        return page == 0 && (mode == NpcAppearance.Mode.ENTITY || mode == NpcAppearance.Mode.ITEM);
    }

    /**
     * Any mode other than ENTITY sets the ITEM kind, but the picker is only reachable in ENTITY
     * and ITEM modes.
     */
    private void updatePicker() {
        if (mode == NpcAppearance.Mode.ENTITY) {
            picker.setKind(PickerPanel.Kind.ENTITY, false, Lang.t("selvolin.npc.pick.entity"));
        } else {
            picker.setKind(PickerPanel.Kind.ITEM, false, Lang.t("selvolin.npc.pick.item"));
        }
    }

    private void applyPick(PickerPanel.Pick p) {
        // Setting the box text fires its responder, which also updates valueStr.
        valueBox.m_94144_(p.id());
        if (mode == NpcAppearance.Mode.ITEM) {
            // Only ITEM mode copies the picked stack's tag as text; an untagged or missing stack
            // clears the NBT box.
            nbtBox.m_94144_(p.stack() != null && p.stack().m_41782_()
                    ? p.stack().m_41783_().toString() : "");
        }
        error = "";
    }

    /** Primer clic arma, el segundo elimina el NPC y cierra. */
    private void deleteNpc() {
        if (!deleteArmed) {
            deleteArmed = true;
            return;
        }
        ModNetwork.CHANNEL.sendToServer(new DeleteNpcPacket(npcId));
        m_7379_();
    }

    /**
     * Disarms Delete and clears the error so neither carries over to the other page before the
     * widgets are rebuilt.
     */
    private void switchPage(int p) {
        deleteArmed = false;
        page = p;
        error = "";
        m_232761_(); // rebuild
    }

    private void buildAppearance() {
        // Shorter screens (under 330 pixels high) use 30-pixel rows instead of 36 so all five rows
        // and the help text fit.
        int step = this.f_96544_ < 330 ? 30 : 36;
        int y = 44;
        yName = y;
        nameBox = box(ix, y + 11, iw, 40, nameStr, s -> nameStr = s);
        y += step;
        yMode = y;
        btn(ix, y + 11, iw, 20, "btn_edit", () -> Lang.t("selvolin.npc.appearance_btn", Lang.t(mode.label)), () -> {
            NpcAppearance.Mode[] vals = NpcAppearance.Mode.values();
            // Cycles through the modes in declaration order, wrapping from the last back to the
            // first.
            mode = vals[(mode.ordinal() + 1) % vals.length];
            // Clears the value and NBT because an id from one mode means nothing in another, and
            // closes the picker so its list is reloaded for the new kind.
            valueStr = "";
            nbtStr = "";
            valueBox.m_94144_("");
            nbtBox.m_94144_("");
            error = "";
            pickerOpen = false;
            updatePicker();
        });
        y += step;
        yValue = y;
        // Leaves 24 pixels on the left for the picker slot and 58 on the right for the "me"
        // button.
        valueBox = box(ix + 24, y + 11, iw - 24 - 58, 256, valueStr, s -> valueStr = s);
        valueSlotY = y + 11;
        btn(ix + iw - 52, y + 11, 52, 20, "btn_neutral", () -> Lang.t("selvolin.npc.me"), this::useMyName)
                .visibleIf(() -> mode == NpcAppearance.Mode.PLAYER);
        y += step;
        yNbt = y;
        nbtBox = box(ix, y + 11, iw, 1024, nbtStr, s -> nbtStr = s);
        y += step;
        yScale = y;
        scaleBox = box(ix, y + 11, 90, 6, scaleStr, s -> scaleStr = s);
        // Accepts at most two integer digits and two decimals: "12.34" and "" pass, "123" is
        // refused; an incomplete "5." also passes and parses as 5.
        scaleBox.m_94153_(s -> s.matches("\\d{0,2}(\\.\\d{0,2})?"));
        btn(ix + 98, y + 11, iw - 98, 20, "btn_neutral",
                () -> Lang.t("selvolin.npc.arms", Lang.t(slim ? "selvolin.npc.arms.slim" : "selvolin.npc.arms.normal")),
                () -> slim = !slim)
                .visibleIf(() -> mode == NpcAppearance.Mode.URL || mode == NpcAppearance.Mode.TEXTURE);
        y += step;
        yHelp = y + 2;
    }

    /**
     * The quest checklist is built only on this page, so questList stays null on the appearance
     * page.
     */
    private void buildQuests() {
        btn(ix, 46, iw, 20, "btn_edit",
                () -> allQuests ? Lang.t("selvolin.npc.quests.all") : Lang.t("selvolin.npc.quests.chosen"),
                () -> allQuests = !allQuests);

        questList = new CheckList();
        // Primero las carpetas, después las misiones sueltas.
        for (QuestView.Sec sec : ClientHooks.getSections()) {
            // Section rows get a "section:" id prefix so the click handler can tell them apart
            // from quest ids.
            questList.rows.add(new CheckList.Row("section:" + sec.id,
                    Lang.t("selvolin.npc.section_row", sec.name), chosenSections.contains(sec.id)));
        }
        for (QuestView q : ClientHooks.getCachedViews()) {
            questList.rows.add(new CheckList.Row(q.id, q.name, chosen.contains(q.id)));
        }
        // The list runs from y=90 to just above the footer, at least 40 high; a 240-pixel screen
        // gives 240-128=112.
        questList.setBounds(ix, 90, iw, Math.max(40, this.f_96544_ - 28 - 10 - 90));
    }

    private String valueLabel() {
        return switch (mode) {
            case PLAYER -> Lang.t("selvolin.npc.label.player");
            case URL -> Lang.t("selvolin.npc.label.url");
            case TEXTURE -> Lang.t("selvolin.npc.label.texture");
            case ENTITY -> Lang.t("selvolin.npc.label.entity");
            case ITEM -> Lang.t("selvolin.npc.label.item");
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
     * Does nothing when no local player exists; otherwise fills the value box with the player's
     * profile name.
     */
    private void useMyName() {
        LocalPlayer me = Minecraft.m_91087_().f_91074_;
        if (me != null) {
            valueBox.m_94144_(me.m_36316_().getName());
            error = "";
        }
    }

    private void apply() {
        NpcAppearance ap = new NpcAppearance();
        ap.mode = mode;
        // DEFAULT mode never carries a value, and NBT is kept only for ENTITY and ITEM modes.
        ap.value = mode == NpcAppearance.Mode.DEFAULT ? "" : valueStr.trim();
        ap.nbt = (mode == NpcAppearance.Mode.ENTITY || mode == NpcAppearance.Mode.ITEM) ? nbtStr.trim() : "";
        ap.slim = slim;
        float sc = 1f;
        // An empty or unparsable scale such as "." falls back to 1 before clamping to the allowed
        // range.
        try { sc = Float.parseFloat(scaleStr.trim()); } catch (NumberFormatException ignored) {}
        ap.scale = Math.max(NpcAppearance.MIN_SCALE, Math.min(NpcAppearance.MAX_SCALE, sc));

        // Validation runs after the appearance is built, so a missing value only shows an error
        // and nothing is sent.
        if (mode != NpcAppearance.Mode.DEFAULT && ap.value.isEmpty()) {
            error = Lang.t("selvolin.npc.err.value");
            return;
        }
        NpcQuestList ql = new NpcQuestList();
        ql.all = allQuests;
        ql.ids.addAll(chosen);
        ql.sections.addAll(chosenSections);
        error = "";
        // The screen stays open after saving; only the Close and Delete buttons close it.
        ModNetwork.CHANNEL.sendToServer(new SaveNpcPacket(npcId, nameStr.trim(), ap.toNbt(), ql.toNbt()));
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        if (button == 0) {
            int x = (int) mx, y = (int) my;
            // Casilla del ítem: abre/cierra el panel del picker.
            if (pickerAvailable() && Ui.inRect(x, y, ix, valueSlotY, 20, 20)) {
                Ui.clickSound();
                pickerOpen = !pickerOpen;
                return true;
            }
            if (pickerAvailable() && pickerOpen && picker.contains(x, y)) {
                PickerPanel.Pick p = picker.click(x, y);
                if (p != null) applyPick(p);
                // The click is also passed to the default handling so registered widgets there,
                // such as the search box, still react.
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
            // Checklist clicks are ignored while all quests are selected, matching render, which
            // hides the list then.
            if (questList != null && !allQuests) {
                CheckList.Row r = questList.click(x, y);
                if (r != null) {
                    // Strips the prefix before storing so section ids match the ones loaded in the
                    // constructor.
                    if (r.id.startsWith("section:")) {
                        String sid = r.id.substring("section:".length());
                        if (r.checked) chosenSections.add(sid);
                        else chosenSections.remove(sid);
                    } else if (r.checked) chosen.add(r.id);
                    else chosen.remove(r.id);
                    Ui.clickSound();
                    return true;
                }
            }
        }
        return super.m_6375_(mx, my, button);
    }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        // Scrolling goes to the open picker first and to the quest list only if the picker did not
        // use it.
        if (pickerAvailable() && pickerOpen && picker.scroll((int) mx, (int) my, delta)) return true;
        if (questList != null && questList.scroll((int) mx, (int) my, delta)) return true;
        return super.m_6050_(mx, my, delta);
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        // Ticks every edit box, including the search box, which is not in boxes.
        for (EditBox b : boxes) b.m_94120_();
        if (searchBox != null) searchBox.m_94120_();
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        QuestTheme.drawPanel(g, px, 6, px + pw, this.f_96544_ - 6);
        g.m_280137_(this.f_96547_, this.f_96539_.getString(), px + pw / 2, 8, QuestTheme.color("title"));

        int dim = QuestTheme.color("text_dim");
        if (page == 0) {
            // Visibility is reset every frame from the mode, because a mode change does not
            // rebuild the widgets.
            valueBox.f_93624_ = mode != NpcAppearance.Mode.DEFAULT;
            nbtBox.f_93624_ = (mode == NpcAppearance.Mode.ENTITY || mode == NpcAppearance.Mode.ITEM);

            // An empty box shows a grey hint; a null suggestion removes it once text is typed.
            nameBox.m_94167_(nameBox.m_94155_().isEmpty() ? Lang.t("selvolin.npc.name.hint") : null);
            valueBox.m_94167_(valueBox.m_94155_().isEmpty() ? valueHint() : null);
            nbtBox.m_94167_(nbtBox.m_94155_().isEmpty() ? nbtHint() : null);

            g.m_280488_(this.f_96547_, Lang.t("selvolin.npc.name.label"), ix, yName, dim);
            g.m_280488_(this.f_96547_, Lang.t("selvolin.npc.mode.label"), ix, yMode, dim);
            if (mode != NpcAppearance.Mode.DEFAULT) g.m_280488_(this.f_96547_, valueLabel(), ix, yValue, dim);
            if (nbtBox.f_93624_) g.m_280488_(this.f_96547_,
                    mode == NpcAppearance.Mode.ITEM ? Lang.t("selvolin.npc.nbt.item") : Lang.t("selvolin.npc.nbt.entity"),
                    ix, yNbt, dim);
            g.m_280488_(this.f_96547_, Lang.t("selvolin.npc.scale"), ix, yScale, dim);

            if (pickerAvailable()) drawValueSlot(g, mouseX, mouseY);

            int hy = yHelp;
            for (FormattedCharSequence line
                    : this.f_96547_.m_92923_(Component.m_237113_(help()), iw)) {
                // Stops before a line would reach the footer area: on a 240-high screen a line is
                // drawn only if hy+9 <= 206.
                if (hy + 9 > this.f_96544_ - 34) break;
                g.m_280648_(this.f_96547_, line, ix, hy, QuestTheme.color("text_muted"));
                hy += 10;
            }
        } else {
            String info = allQuests
                    ? Lang.t("selvolin.npc.quests.info.all")
                    : Lang.t("selvolin.npc.quests.info.chosen");
            int hy = 70;
            for (FormattedCharSequence line : this.f_96547_.m_92923_(Component.m_237113_(info), iw)) {
                g.m_280648_(this.f_96547_, line, ix, hy, QuestTheme.color("text_muted"));
                hy += 10;
                // In chosen-quests mode at most two lines are drawn, at y=70 and 80, so the text
                // stays above the list at y=90.
                if (!allQuests && hy > 80) break;
            }
        }

        for (Ui.Btn b : buttons) b.draw(g, this.f_96547_, mouseX, mouseY);
        if (questList != null && !allQuests) questList.render(g, this.f_96547_, mouseX, mouseY);

        // Panel del picker (a la derecha). El buscador sólo se muestra con el
        // panel abierto y cuando el picker lo pide.
        boolean showPicker = pickerAvailable() && pickerOpen;
        if (showPicker) picker.render(g, this.f_96547_, mouseX, mouseY);
        searchBox.f_93624_ = showPicker && picker.searchVisible();

        // Drawn at height-40, just above the footer buttons at height-28.
        if (!error.isEmpty()) g.m_280488_(this.f_96547_, error, ix, this.f_96544_ - 40, QuestTheme.color("error"));
        // Registered widgets are drawn after the custom panel so the edit boxes appear on top of
        // it.
        super.m_88315_(g, mouseX, mouseY, partialTick);
        // El tooltip va al final para que no lo tape nada.
        if (showPicker) picker.renderTooltip(g, this.f_96547_, mouseX, mouseY);
    }

    /** Casilla del ítem junto al campo de valor; usa el skin "slot" o un dibujo de respaldo. */
    private void drawValueSlot(GuiGraphics g, int mx, int my) {
        // Falls back to two filled rectangles when the theme has no "slot" skin; the accent border
        // marks an open picker.
        if (!QuestTheme.skin(g, "slot", pickerOpen ? QuestTheme.SELECTED : QuestTheme.NORMAL,
                ix, valueSlotY, 20, 20)) {
            g.m_280509_(ix, valueSlotY, ix + 20, valueSlotY + 20,
                    pickerOpen ? QuestTheme.color("accent") : QuestTheme.color("bar_bg"));
            g.m_280509_(ix + 1, valueSlotY + 1, ix + 19, valueSlotY + 19, QuestTheme.color("entry"));
        }
        ItemStack st = ItemStack.f_41583_;
        try {
            // A malformed id yields no icon; parse failures and registry errors are swallowed and
            // leave the stack empty.
            ResourceLocation rl = ResourceLocation.m_135820_(valueStr.trim());
            if (rl != null) {
                if (mode == NpcAppearance.Mode.ITEM && ForgeRegistries.ITEMS.containsKey(rl)) {
                    st = new ItemStack(ForgeRegistries.ITEMS.getValue(rl));
                } else if (mode == NpcAppearance.Mode.ENTITY && ForgeRegistries.ENTITY_TYPES.containsKey(rl)) {
                    // Entity types are shown by their spawn egg; types without one leave the slot
                    // empty.
                    SpawnEggItem egg = SpawnEggItem.m_43213_(ForgeRegistries.ENTITY_TYPES.getValue(rl));
                    if (egg != null) st = new ItemStack(egg);
                }
            }
        } catch (Exception ignored) {
        }
        if (!st.m_41619_()) {
            g.m_280480_(st, ix + 2, valueSlotY + 2);
        } else {
            // An ellipsis marks a slot with no recognisable item or entity.
            g.m_280137_(this.f_96547_, "\u2026", ix + 10, valueSlotY + 6, QuestTheme.color("text_muted"));
        }
        if (Ui.inRect(mx, my, ix, valueSlotY, 20, 20)) {
            // Translucent white overlay marks the slot under the mouse.
            g.m_280509_(ix + 1, valueSlotY + 1, ix + 19, valueSlotY + 19, 0x30FFFFFF);
        }
    }

    @Override
    public boolean m_7043_() {
        // Returning false keeps the game running while this editor is open.
        return false;
    }
}

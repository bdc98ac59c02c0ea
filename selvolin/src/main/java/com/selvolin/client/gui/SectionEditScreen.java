/*
 * Edits one quest section's name, icon and sort order, then sends the result to the server. Each
 * edit box's responder writes its text straight into a matching field, so save() reads those
 * fields rather than the widgets. The form panel sits on the left and a PickerPanel of items sits
 * to its right. Clicking an item writes its id into the icon box, and right-clicking the icon slot
 * clears it. Save and delete each send a packet and return to the parent screen, and delete needs
 * two clicks. An empty editing id marks a new section.
 */
package com.selvolin.client.gui;

import com.selvolin.client.Lang;
import com.selvolin.client.QuestTheme;
import com.selvolin.client.QuestView;
import com.selvolin.network.ModNetwork;
import com.selvolin.network.QuestActionPacket;
import com.selvolin.network.SaveSectionPacket;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Propietats d'una secció: nom, icona i ordre. La icona es tria al selector;
 * clic dret a la casella la neteja.
 */
public class SectionEditScreen extends Screen {
    private final Screen parent;
    /**
     * Empty for a new section, otherwise the edited section's id. Its emptiness decides whether a
     * delete button is added, and it is sent as "Id" on save.
     */
    private final String editingId;

    private String name = "";
    private String icon = "";
    private String order = "0";
    /**
     * Set by the first delete click, which also switches the button label to the confirmation
     * text. Only a later click sends the delete, and nothing in this screen clears the flag again.
     */
    private boolean deleteArmed;
    private String error = "";

    private final List<Ui.Btn> buttons = new ArrayList<>();
    /**
     * Maps each form box to its placeholder supplier. Render shows the placeholder only while the
     * box is empty, and tick walks the keys. The search box is not in this map, so it is ticked on
     * its own.
     */
    private final Map<EditBox, Supplier<String>> hints = new LinkedHashMap<>();
    private final PickerPanel picker = new PickerPanel();
    private EditBox searchBox;
    private EditBox iconBox;
    /**
     * Top-left corner of the 20x20 icon preview. Both the drawing and the right-click clear use
     * it, so the two always match.
     */
    private int slotX, slotY;
    private int panelL, panelR;
    private static final int PICK_W = 176;

    public SectionEditScreen(Screen parent, QuestView.Sec editing) {
        super(Component.m_237115_(editing == null ? "selvolin.section.title.new" : "selvolin.section.title.edit"));
        this.parent = parent;
        if (editing == null) editingId = "";
        else {
            editingId = editing.id;
            name = editing.name;
            icon = editing.icon;
            order = String.valueOf(editing.order);
        }
    }

    /**
     * Builds a 20-pixel-high box with the given length limit and starting text. It wires the
     * setter as the responder so the backing field follows typing, records the hint and adds the
     * box as a widget.
     */
    private EditBox box(int x, int y, int w, int maxLen, String value, Consumer<String> setter, Supplier<String> hint) {
        EditBox b = new EditBox(this.f_96547_, x, y, w, 20, Component.m_237119_());
        b.m_94199_(maxLen);
        b.m_94144_(value);
        b.m_94151_(setter);
        hints.put(b, hint);
        m_142416_(b);
        return b;
    }

    @Override
    protected void m_7856_() {
        // Both lists are cleared first, so running this layout again, as a resize does, rebuilds
        // them rather than doubling the buttons and hints.
        buttons.clear();
        hints.clear();
        // The form width is clamped to 240..300 while trying to leave room for the picker plus 16
        // pixels. Width 480 gives 288, width 400 gives 240, width 600 gives 300. The group is then
        // centred: at width 600, groupW is 482, panelL is 59 and panelR is 359.
        int pw = Math.max(240, Math.min(300, this.f_96543_ - PICK_W - 16));
        int groupW = pw + 6 + PICK_W;
        panelL = Math.max(4, (this.f_96543_ - groupW) / 2);
        panelR = panelL + pw;
        int ix = panelL + 10, iw = pw - 20;
        int y = 34;

        box(ix, y + 11, iw, 40, name, s -> name = s, () -> Lang.t("selvolin.section.name.hint"));
        y += 40;
        slotX = ix; slotY = y + 11;
        // The box starts 24 pixels right so the 20-pixel icon slot and a gap fit at its left.
        iconBox = box(ix + 24, y + 11, iw - 24, 64, icon, s -> icon = s, () -> "minecraft:book");
        y += 40;
        // The filter accepts an optional minus and up to five digits, including "" and "-" alone.
        // With the 5-character limit, a negative value holds at most four digits.
        box(ix, y + 11, 80, 5, order, s -> order = s, () -> "0")
                .m_94153_(s -> s.matches("-?\\d{0,5}"));

        int fy = this.f_96544_ - 28;
        boolean existing = !editingId.isEmpty();
        int n = existing ? 3 : 2;
        // The buttons share the inner width with 4-pixel gaps. With iw 268 and three buttons, each
        // is (268 - 8) / 3 = 86 wide.
        int bw = (iw - 4 * (n - 1)) / n;
        buttons.add(new Ui.Btn(ix, fy, bw, 20, "btn_accept", () -> Lang.t("selvolin.edit.save"), this::save));
        buttons.add(new Ui.Btn(ix + bw + 4, fy, bw, 20, "btn_neutral", () -> Lang.t("selvolin.edit.cancel"),
                this::m_7379_));
        if (existing) {
            buttons.add(new Ui.Btn(ix + 2 * (bw + 4), fy, bw, 20, "btn_delete",
                    () -> deleteArmed ? Lang.t("selvolin.gui.btn.sure") : Lang.t("selvolin.gui.btn.delete"),
                    this::delete));
        }

        // Panell selector; només elecció d'ítem
        picker.layout(panelR + 6, 6, PICK_W, this.f_96544_ - 12);
        searchBox = new EditBox(this.f_96547_, picker.searchX(), picker.searchY(), picker.searchW(), 16, Component.m_237119_());
        searchBox.m_94199_(40);
        m_142416_(searchBox);
        // The picker is bound to the search box it owns, so it can read and filter by the typed
        // text.
        picker.bindSearch(searchBox);
        picker.setKind(PickerPanel.Kind.ITEM, false, Lang.t("selvolin.section.picking"));
    }

    private void save() {
        // A blank name shows an error and keeps the screen open. Nothing is sent.
        if (name.trim().isEmpty()) { error = Lang.t("selvolin.section.err.name"); return; }
        int ord;
        // Text the filter allows but that does not parse, such as "" or "-", is saved as order 0.
        try { ord = Integer.parseInt(order.trim()); } catch (NumberFormatException e) { ord = 0; }
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Id", editingId);
        tag.m_128359_("Name", name.trim());
        tag.m_128359_("Icon", icon.trim());
        tag.m_128405_("Order", ord);
        ModNetwork.CHANNEL.sendToServer(new SaveSectionPacket(tag));
        Minecraft.m_91087_().m_91152_(parent);
    }

    private void delete() {
        // The first click only arms the delete and returns. The packet goes out on the next click.
        if (!deleteArmed) { deleteArmed = true; return; }
        ModNetwork.CHANNEL.sendToServer(new QuestActionPacket(QuestActionPacket.DELETE_SECTION, editingId));
        Minecraft.m_91087_().m_91152_(parent);
    }

    /**
     * Resolves the icon text as an item registry id. It returns the empty stack when the text does
     * not parse, is not registered, or names the one excluded item. Exceptions are swallowed so a
     * half-typed id never breaks rendering.
     */
    private ItemStack iconStack() {
        try {
            ResourceLocation rl = ResourceLocation.m_135820_(icon.trim());
            if (rl != null && ForgeRegistries.ITEMS.containsKey(rl)) {
                Item it = ForgeRegistries.ITEMS.getValue(rl);
                if (it != Items.f_41852_) return new ItemStack(it);
            }
        } catch (Exception ignored) {}
        return ItemStack.f_41583_;
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        int x = (int) mx, y = (int) my;
        // The slot is cleared through the box, so its responder also empties the icon field.
        if (button == 1 && Ui.inRect(x, y, slotX, slotY, 20, 20)) { iconBox.m_94144_(""); return true; }
        if (button == 0) {
            if (picker.contains(x, y)) {
                PickerPanel.Pick p = picker.click(x, y);
                // The picked id goes through the icon box, which updates both the visible text and
                // the icon field.
                if (p != null) iconBox.m_94144_(p.id());
                // El clic també arriba als widgets de la pantalla
                super.m_6375_(mx, my, button);
                // The click is consumed even when no item was picked, so footer buttons never
                // react to clicks inside the picker.
                return true;
            }
            // Footer buttons are not widgets, so they are hit-tested here. The first hit plays the
            // sound, runs its action and stops.
            for (Ui.Btn b : buttons) if (b.hit(x, y)) { Ui.clickSound(); b.action.run(); return true; }
        }
        return super.m_6375_(mx, my, button);
    }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        // The picker gets the scroll first and consumes it when it scrolls.
        if (picker.scroll((int) mx, (int) my, delta)) return true;
        return super.m_6050_(mx, my, delta);
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        // Advances each edit box's per-tick state, such as the cursor.
        for (EditBox b : hints.keySet()) b.m_94120_();
        if (searchBox != null) searchBox.m_94120_();
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float partialTick) {
        this.m_280273_(g);
        QuestTheme.drawPanel(g, panelL, 6, panelR, this.f_96544_ - 6);
        g.m_280137_(this.f_96547_, this.f_96539_.getString(), (panelL + panelR) / 2, 12,
                QuestTheme.color("title"));

        int ix = panelL + 10;
        int dim = QuestTheme.color("text_dim");
        g.m_280488_(this.f_96547_, Lang.t("selvolin.section.name.label"), ix, 34, dim);
        g.m_280488_(this.f_96547_, Lang.t("selvolin.section.icon.label"), ix, 74, dim);
        g.m_280488_(this.f_96547_, Lang.t("selvolin.section.order.label"), ix, 114, dim);

        for (Map.Entry<EditBox, Supplier<String>> e : hints.entrySet())
            e.getKey().m_94167_(e.getKey().m_94155_().isEmpty() ? e.getValue().get() : null);

        for (Ui.Btn b : buttons) b.draw(g, this.f_96547_, mx, my);

        // Without a "slot" skin, the slot falls back to a 1-pixel accent border around an
        // entry-coloured fill.
        if (!QuestTheme.skin(g, "slot", QuestTheme.SELECTED, slotX, slotY, 20, 20)) {
            g.m_280509_(slotX, slotY, slotX + 20, slotY + 20, QuestTheme.color("accent"));
            g.m_280509_(slotX + 1, slotY + 1, slotX + 19, slotY + 19, QuestTheme.color("entry"));
        }
        // Text ending in ".png" is drawn as a texture. Other text, such as "minecraft:book", goes
        // through the item lookup. A ".png" value that fails to parse also falls to the item
        // lookup, which then shows nothing.
        ResourceLocation texIcon = icon.trim().endsWith(".png")
                ? ResourceLocation.m_135820_(icon.trim()) : null;
        if (texIcon != null) QuestTheme.drawIcon(g, texIcon, slotX + 2, slotY + 2, 16);
        else {
            ItemStack st = iconStack();
            if (!st.m_41619_()) g.m_280480_(st, slotX + 2, slotY + 2);
        }

        picker.render(g, this.f_96547_, mx, my);
        // The search box follows the picker's visibility after the picker has rendered.
        searchBox.f_93624_ = picker.searchVisible();

        if (!error.isEmpty())
            g.m_280488_(this.f_96547_, error, ix, this.f_96544_ - 41, QuestTheme.color("error"));

        // Widgets draw after the panel and labels so they sit on top. The picker tooltip comes
        // last so it covers everything.
        super.m_88315_(g, mx, my, partialTick);
        picker.renderTooltip(g, this.f_96547_, mx, my);
    }

    @Override
    public void m_7379_() {
        // Closing returns to the parent screen instead of leaving the GUI.
        Minecraft.m_91087_().m_91152_(parent);
    }

    public Screen parent() { return parent; }
}

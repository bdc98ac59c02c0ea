// Stand-in for Minecraft 1.20.1 (client): own small working code, written from the mod's calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import org.jetbrains.annotations.Nullable;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Predicate;

/** A one-line text field: typing at the cursor, backspace/delete/arrows, max length, filter and responder. */
public class EditBox extends AbstractWidget {
    public static final int KEY_BACKSPACE = 259, KEY_DELETE = 261, KEY_RIGHT = 262, KEY_LEFT = 263, KEY_HOME = 268, KEY_END = 269;

    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursor;
    private int displayPos;
    private int frame;
    @Nullable private Consumer<String> responder;
    private Predicate<String> filter = Objects::nonNull;
    @Nullable private String suggestion;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    /** tick: the cursor blinks by it. */
    public void m_94120_() { frame++; }

    /** setValue: refused when the filter refuses it; cut to the max length. */
    public void m_94144_(String text) {
        if (!filter.test(text)) return;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = value.length();
        displayPos = 0;
        changed();
    }

    /** getValue */
    public String m_94155_() { return value; }

    /** setResponder */
    public void m_94151_(Consumer<String> responder) { this.responder = responder; }

    /** setFilter */
    public void m_94153_(Predicate<String> filter) { this.filter = filter; }

    /** setSuggestion: grey text shown after the value while the cursor is at its end. */
    public void m_94167_(@Nullable String suggestion) { this.suggestion = suggestion; }

    /** setMaxLength */
    public void m_94199_(int length) {
        maxLength = length;
        if (value.length() > length) {
            value = value.substring(0, length);
            cursor = Math.min(cursor, length);
            changed();
        }
    }

    /** Puts text at the cursor, as much as the max length leaves room for, if the filter takes the result. */
    public void insertText(String text) {
        StringBuilder clean = new StringBuilder();
        for (char c : text.toCharArray()) if (allowed(c)) clean.append(c);
        int room = maxLength - value.length();
        String add = clean.length() > room ? clean.substring(0, Math.max(0, room)) : clean.toString();
        // This stub has no selection, so text always goes in at the cursor, whereas Minecraft's
        // EditBox first replaces any highlighted text.
        String next = value.substring(0, cursor) + add + value.substring(cursor);
        if (!filter.test(next)) return;
        value = next;
        cursor += add.length();
        changed();
    }

    private void deleteChars(int from, int to) {
        if (from < 0 || to > value.length() || from >= to) return;
        String next = value.substring(0, from) + value.substring(to);
        if (!filter.test(next)) return;
        value = next;
        cursor = from;
        changed();
    }

    private void changed() {
        if (responder != null) responder.accept(value);
    }

    private static boolean allowed(char c) { return c != '\u00a7' && c >= ' ' && c != 127; }

    private boolean canConsumeInput() { return f_93624_ && isFocused() && active; }

    @Override
    public boolean charTyped(char c, int modifiers) {
        if (!canConsumeInput() || !allowed(c)) return false;
        insertText(String.valueOf(c));
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!canConsumeInput()) return false;
        // This stub handles only single-character moves and deletes, whereas Minecraft's EditBox
        // also takes Ctrl+A, C, V and X, extends a selection with Shift, and moves or deletes a
        // whole word with Ctrl.
        switch (keyCode) {
            case KEY_BACKSPACE -> deleteChars(cursor - 1, cursor);
            case KEY_DELETE -> deleteChars(cursor, cursor + 1);
            case KEY_LEFT -> cursor = Math.max(0, cursor - 1);
            case KEY_RIGHT -> cursor = Math.min(value.length(), cursor + 1);
            case KEY_HOME -> cursor = 0;
            case KEY_END -> cursor = value.length();
            default -> { return false; }
        }
        return true;
    }

    /** A click puts the cursor at the character under the mouse. */
    @Override
    protected void onClick(double mouseX, double mouseY) {
        int rel = (int) mouseX - getX() - 4;
        String shown = font.m_92834_(value.substring(displayPos), innerWidth());
        cursor = Math.min(value.length(), displayPos + font.m_92834_(shown, Math.max(0, rel + Font.CHAR_WIDTH / 2)).length());
    }

    private int innerWidth() { return width - 8; }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int x = getX(), y = getY();
        // This stub always draws the border, whereas Minecraft's EditBox can be set to draw none.
        g.m_280509_(x - 1, y - 1, x + width + 1, y + height + 1, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        g.m_280509_(x, y, x + width, y + height, 0xFF000000);
        // Scroll so the cursor stays in view.
        if (cursor < displayPos) displayPos = cursor;
        while (font.m_92895_(value.substring(displayPos, cursor)) > innerWidth()) displayPos++;
        String shown = font.m_92834_(value.substring(displayPos), innerWidth());
        int tx = x + 4, ty = y + (height - 8) / 2;
        int color = active ? 0xE0E0E0 : 0x707070;
        int end = g.drawString(font, shown, tx, ty, color, true);
        boolean atEnd = cursor == value.length();
        if (suggestion != null && atEnd) g.drawString(font, suggestion, end - 1, ty, 0xFF808080, true);
        if (isFocused() && frame / 6 % 2 == 0) {
            int cx = tx + font.m_92895_(value.substring(displayPos, Math.min(cursor, displayPos + shown.length())));
            if (atEnd) g.drawString(font, "_", cx, ty, color, true);
            else g.m_280509_(cx, ty - 1, cx + 1, ty + 9, 0xFFD0D0D0);
        }
    }

    @Override
    public String toString() {
        return "EditBox at " + getX() + "," + getY() + " " + width + "x" + height + " \"" + value + "\""
                + (isFocused() ? " focused" : "") + (f_93624_ ? "" : " hidden");
    }
}

// Stand-in for Minecraft 1.20.1 (client): own small working code, written from the mod's calls.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import java.util.ArrayList;
import java.util.List;

/**
 * A fixed-width font: every character is 6 px wide and a line is 9 px high. Formatting codes
 * (the section sign and the character after it) take no room.
 */
public class Font {
    public static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;

    /** width */
    public int m_92895_(String text) {
        if (text == null) return 0;
        int n = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\u00a7' && i + 1 < text.length()) i++;
            else n++;
        }
        return n * CHAR_WIDTH;
    }

    /** plainSubstrByWidth: the longest start of the text that fits in maxWidth. */
    public String m_92834_(String text, int maxWidth) {
        int w = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\u00a7' && i + 1 < text.length()) { i++; continue; }
            if (w + CHAR_WIDTH > maxWidth) return text.substring(0, i);
            w += CHAR_WIDTH;
        }
        return text;
    }

    /** split: word-wraps the text into lines no wider than maxWidth (a word too long is cut); newlines break lines. */
    public List<FormattedCharSequence> m_92923_(Component text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        Integer color = text.getColor();
        int perLine = Math.max(1, maxWidth / CHAR_WIDTH);
        for (String paragraph : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ", -1)) {
                while (m_92895_(word) > perLine * CHAR_WIDTH) {
                    if (line.length() > 0) {
                        lines.add(new FormattedCharSequence(line.toString(), color));
                        line.setLength(0);
                    }
                    String head = m_92834_(word, perLine * CHAR_WIDTH);
                    lines.add(new FormattedCharSequence(head, color));
                    word = word.substring(head.length());
                }
                if (word.isEmpty() && line.length() == 0) continue;
                if (line.length() > 0 && m_92895_(line + " " + word) > maxWidth) {
                    lines.add(new FormattedCharSequence(line.toString(), color));
                    line.setLength(0);
                } else if (line.length() > 0) {
                    line.append(' ');
                }
                line.append(word);
            }
            lines.add(new FormattedCharSequence(line.toString(), color));
        }
        return lines;
    }
}

// Stand-in for Minecraft 1.20.1: own small working code, written from the mod's calls.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

import java.util.ArrayList;
import java.util.List;

public class MutableComponent implements Component {
    private final String literal;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private ChatFormatting color;

    MutableComponent(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    /** append */
    public MutableComponent m_7220_(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    /** withStyle */
    public MutableComponent m_130940_(ChatFormatting format) {
        // Minecraft adds each format to the style, so RED then BOLD stays red and also turns bold;
        // this stub keeps only the last format passed.
        color = format;
        return this;
    }

    public String getKey() { return key; }

    @Override
    public Integer getColor() { return color == null ? null : color.getColor(); }

    @Override
    public String getString() {
        StringBuilder b = new StringBuilder(literal != null ? literal : format(Language.getInstance().getOrDefault(key), args));
        for (Component c : siblings) b.append(c.getString());
        return b.toString();
    }

    /** Fills %s and %N$s with the arguments' text; %% is a percent sign. */
    public static String format(String pattern, Object[] args) {
        StringBuilder b = new StringBuilder();
        int next = 0;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c != '%' || i + 1 >= pattern.length()) { b.append(c); continue; }
            char d = pattern.charAt(i + 1);
            if (d == '%') { b.append('%'); i++; continue; }
            int j = i + 1, index = -1;
            while (j < pattern.length() && Character.isDigit(pattern.charAt(j))) j++;
            if (j > i + 1 && j + 1 < pattern.length() && pattern.charAt(j) == '$' && pattern.charAt(j + 1) == 's') {
                index = Integer.parseInt(pattern.substring(i + 1, j)) - 1;
                i = j + 1;
            } else if (d == 's') {
                index = next++;
                i++;
            } else { b.append(c); continue; }
            Object a = index >= 0 && index < args.length ? args[index] : "";
            b.append(a instanceof Component comp ? comp.getString() : String.valueOf(a));
        }
        return b.toString();
    }

    @Override
    public String toString() { return getString(); }
}

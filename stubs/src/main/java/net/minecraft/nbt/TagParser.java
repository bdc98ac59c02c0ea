// Stand-in for Minecraft 1.20.1 NBT (net.minecraft.nbt): own small working code, written from the mod's calls.
package net.minecraft.nbt;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/** Reads SNBT: what toString writes, and hand-written SNBT (unquoted strings, true/false, number suffixes). */
public class TagParser {
    /**
     * One exception type serves every failure, with the detail given per case; the game's parser
     * has a separate type for each kind.
     */
    private static final SimpleCommandExceptionType ERROR = new SimpleCommandExceptionType(new LiteralMessage("Invalid NBT"));
    private static final Pattern INT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)");
    private static final Pattern DECIMAL = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?", Pattern.CASE_INSENSITIVE);
    private final String s;
    private int pos;

    private TagParser(String s) { this.s = s; }

    /** parseTag */
    public static CompoundTag m_129359_(String text) throws CommandSyntaxException {
        TagParser p = new TagParser(text);
        p.skipWs();
        CompoundTag c = p.compound();
        p.skipWs();
        if (p.pos < text.length()) throw p.error("Unexpected trailing data");
        return c;
    }

    private CommandSyntaxException error(String what) {
        return new CommandSyntaxException(ERROR, new LiteralMessage(what), s, pos);
    }

    private void skipWs() { while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) pos++; }

    private void expect(char c) throws CommandSyntaxException {
        skipWs();
        if (pos >= s.length() || s.charAt(pos) != c) throw error("Expected '" + c + "'");
        pos++;
    }

    private boolean peek(char c) {
        skipWs();
        return pos < s.length() && s.charAt(pos) == c;
    }

    private CompoundTag compound() throws CommandSyntaxException {
        expect('{');
        CompoundTag c = new CompoundTag();
        if (peek('}')) { pos++; return c; }
        // A key must follow each comma, so {a:1,} fails; the game accepts a trailing comma in
        // compounds and lists.
        do {
            skipWs();
            String key = peekQuote() ? quoted() : unquoted();
            if (key.isEmpty()) throw error("Expected key");
            expect(':');
            c.m_128365_(key, value());
        } while (comma());
        expect('}');
        return c;
    }

    private boolean comma() {
        if (peek(',')) { pos++; return true; }
        return false;
    }

    private boolean peekQuote() { return pos < s.length() && (s.charAt(pos) == '"' || s.charAt(pos) == '\''); }

    private Tag value() throws CommandSyntaxException {
        skipWs();
        if (pos >= s.length()) throw error("Expected value");
        char c = s.charAt(pos);
        if (c == '{') return compound();
        if (c == '[') return list();
        if (peekQuote()) return StringTag.m_129297_(quoted());
        String word = unquoted();
        if (word.isEmpty()) throw error("Expected value");
        return typed(word);
    }

    private Tag list() throws CommandSyntaxException {
        expect('[');
        // Only I; arrays are read; the game also reads B; and L; arrays, which fail here.
        if (s.startsWith("I;", pos)) {
            pos += 2;
            List<Integer> ints = new ArrayList<>();
            if (!peek(']')) do {
                if (!(value() instanceof IntTag i)) throw error("Invalid array element");
                ints.add(i.getAsInt());
            } while (comma());
            expect(']');
            return new IntArrayTag(ints.stream().mapToInt(Integer::intValue).toArray());
        }
        ListTag l = new ListTag();
        if (!peek(']')) do {
            int at = pos;
            Tag t = value();
            if (!l.isEmpty() && t.getId() != l.getElementType()) { pos = at; throw error("Can't insert a different type into a list"); }
            l.add(t);
        } while (comma());
        expect(']');
        return l;
    }

    private String quoted() throws CommandSyntaxException {
        char q = s.charAt(pos++);
        StringBuilder b = new StringBuilder();
        while (pos < s.length()) {
            char c = s.charAt(pos++);
            // Any character may follow a backslash; the game allows only the quote or a backslash
            // there.
            if (c == '\\') {
                if (pos >= s.length()) break;
                b.append(s.charAt(pos++));
            } else if (c == q) {
                return b.toString();
            } else b.append(c);
        }
        throw error("Unclosed quoted string");
    }

    private String unquoted() {
        int start = pos;
        while (pos < s.length()) {
            char c = s.charAt(pos);
            if (!(Character.isLetterOrDigit(c) && c < 128 || c == '_' || c == '-' || c == '.' || c == '+')) break;
            pos++;
        }
        return s.substring(start, pos);
    }

    private Tag typed(String w) {
        try {
            if (w.equalsIgnoreCase("true")) return ByteTag.valueOf((byte) 1);
            if (w.equalsIgnoreCase("false")) return ByteTag.valueOf((byte) 0);
            if (INT.matcher(w).matches()) return IntTag.valueOf(Integer.parseInt(w));
            char last = Character.toLowerCase(w.charAt(w.length() - 1));
            String body = w.substring(0, w.length() - 1);
            switch (last) {
                case 'b': if (INT.matcher(body).matches()) return ByteTag.valueOf(Byte.parseByte(body)); break;
                case 's': if (INT.matcher(body).matches()) return ShortTag.valueOf(Short.parseShort(body)); break;
                case 'l': if (INT.matcher(body).matches()) return LongTag.valueOf(Long.parseLong(body)); break;
                case 'f': if (DECIMAL.matcher(body).matches()) return FloatTag.valueOf(Float.parseFloat(body)); break;
                case 'd': if (DECIMAL.matcher(body).matches()) return DoubleTag.valueOf(Double.parseDouble(body)); break;
                // Without a dot or suffix, 1e5 becomes a double here; the game keeps such text as
                // a string.
                default: if (DECIMAL.matcher(w).matches()) return DoubleTag.valueOf(Double.parseDouble(w));
            }
        } catch (NumberFormatException ignored) {
            // out of range: kept as text, as the game does
        }
        return StringTag.m_129297_(w);
    }
}

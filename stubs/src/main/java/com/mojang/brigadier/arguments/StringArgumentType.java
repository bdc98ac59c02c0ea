// Stand-in for Mojang's brigadier (com.mojang.brigadier): own small working code, written from its callers.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;

/** A string argument: one unquoted word, or the rest of the line. */
public class StringArgumentType implements ArgumentType<String> {
    private final boolean greedy;

    private StringArgumentType(boolean greedy) {
        this.greedy = greedy;
    }

    /** Characters 0-9 A-Z a-z _ - . + up to the next space. */
    public static StringArgumentType word() {
        return new StringArgumentType(false);
    }

    /** Everything left on the line, spaces included. */
    public static StringArgumentType greedyString() {
        return new StringArgumentType(true);
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(StringReader reader) {
        if (greedy) {
            String text = reader.getRemaining();
            reader.setCursor(reader.getString().length());
            return text;
        }
        return reader.readUnquotedString();
    }

    @Override
    public String toString() {
        return greedy ? "greedyString()" : "word()";
    }
}

// Stand-in for Mojang's brigadier (com.mojang.brigadier): own small working code, written from its callers.
package com.mojang.brigadier;

/** A plain fixed-text message. */
public class LiteralMessage implements Message {
    private final String string;

    public LiteralMessage(String string) {
        this.string = string;
    }

    @Override
    public String getString() {
        return string;
    }

    @Override
    public String toString() {
        return string;
    }
}

// Stand-in for Mojang's brigadier (com.mojang.brigadier): own small working code, written from its callers.
package com.mojang.brigadier;

/** A piece of text shown to the user, e.g. an error message. */
public interface Message {
    String getString();
}

// Stand-in for Mojang's brigadier (com.mojang.brigadier): own small working code, written from its callers.
package com.mojang.brigadier.exceptions;

/** Marker for the kind of a {@link CommandSyntaxException}. */
public interface CommandExceptionType {
}

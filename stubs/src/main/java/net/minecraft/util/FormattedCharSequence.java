// Stand-in for Minecraft 1.20.1 (client): own small working code, written from the mod's calls.
package net.minecraft.util;

import org.jetbrains.annotations.Nullable;

/** One line of text as Font.split cuts it: the characters and the colour of the component they came from. */
public record FormattedCharSequence(String text, @Nullable Integer color) {
}

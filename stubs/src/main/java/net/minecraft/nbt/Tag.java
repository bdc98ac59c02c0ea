// Stand-in for Minecraft 1.20.1 NBT (net.minecraft.nbt): own small working code, written from the mod's calls.
package net.minecraft.nbt;

/** An NBT value. Type ids as in the game: 1 byte .. 12 long array, 99 "any number" in contains(). */
public interface Tag {
    byte TAG_END = 0, TAG_BYTE = 1, TAG_SHORT = 2, TAG_INT = 3, TAG_LONG = 4, TAG_FLOAT = 5, TAG_DOUBLE = 6,
            TAG_BYTE_ARRAY = 7, TAG_STRING = 8, TAG_LIST = 9, TAG_COMPOUND = 10, TAG_INT_ARRAY = 11,
            TAG_LONG_ARRAY = 12, TAG_ANY_NUMERIC = 99;

    byte getId();

    /** copy */
    Tag m_6426_();

    /** The SNBT text of this tag. */
    String toString();

    /** The plain text: the string itself for a string tag, SNBT for the others. */
    default String getAsString() {
        return toString();
    }
}

// Stand-in for Minecraft 1.20.1 NBT (net.minecraft.nbt): own small working code, written from the mod's calls.
package net.minecraft.nbt;

public class IntTag extends NumericTag {
    private IntTag(int value) { super(TAG_INT, value, ""); }

    public static IntTag valueOf(int value) { return new IntTag(value); }
}

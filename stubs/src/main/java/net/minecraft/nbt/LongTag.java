// Stand-in for Minecraft 1.20.1 NBT (net.minecraft.nbt): own small working code, written from the mod's calls.
package net.minecraft.nbt;

public class LongTag extends NumericTag {
    private LongTag(long value) { super(TAG_LONG, value, "L"); }

    public static LongTag valueOf(long value) { return new LongTag(value); }
}

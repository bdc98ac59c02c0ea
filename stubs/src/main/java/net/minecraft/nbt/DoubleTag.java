// Stand-in for Minecraft 1.20.1 NBT (net.minecraft.nbt): own small working code, written from the mod's calls.
package net.minecraft.nbt;

public class DoubleTag extends NumericTag {
    private DoubleTag(double value) { super(TAG_DOUBLE, value, "d"); }

    public static DoubleTag valueOf(double value) { return new DoubleTag(value); }
}

// Stand-in for Minecraft 1.20.1 NBT (net.minecraft.nbt): own small working code, written from the mod's calls.
package net.minecraft.nbt;

public class FloatTag extends NumericTag {
    private FloatTag(float value) { super(TAG_FLOAT, value, "f"); }

    public static FloatTag valueOf(float value) { return new FloatTag(value); }
}

// Stand-in for Minecraft 1.20.1 NBT (net.minecraft.nbt): own small working code, written from the mod's calls.
package net.minecraft.nbt;

public class ShortTag extends NumericTag {
    private ShortTag(short value) { super(TAG_SHORT, value, "s"); }

    public static ShortTag valueOf(short value) { return new ShortTag(value); }
}

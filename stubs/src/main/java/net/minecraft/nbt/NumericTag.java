// Stand-in for Minecraft 1.20.1 NBT (net.minecraft.nbt): own small working code, written from the mod's calls.
package net.minecraft.nbt;

/** A number tag; value kept as a Number of the tag's own width. */
public abstract class NumericTag implements Tag {
    protected final Number value;
    private final byte id;
    private final String suffix;

    protected NumericTag(byte id, Number value, String suffix) {
        this.id = id;
        this.value = value;
        this.suffix = suffix;
    }

    public byte getId() { return id; }
    public long getAsLong() { return value.longValue(); }
    public int getAsInt() { return value.intValue(); }
    public byte getAsByte() { return value.byteValue(); }
    public double getAsDouble() { return value.doubleValue(); }
    public float getAsFloat() { return value.floatValue(); }

    @Override public Tag m_6426_() { return this; }
    @Override public String toString() { return value + suffix; }
    @Override public boolean equals(Object o) {
        return o instanceof NumericTag n && n.id == id && n.value.equals(value);
    }
    @Override public int hashCode() { return value.hashCode() * 31 + id; }
}

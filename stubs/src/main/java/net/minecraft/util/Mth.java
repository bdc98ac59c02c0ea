// Stand-in for Minecraft 1.20.1: own small working code, written from the mod's calls.
package net.minecraft.util;

public final class Mth {
    private Mth() {}

    /** clamp */
    public static float m_14036_(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }
}

// Stand-in for Minecraft 1.20.1: own small working code, written from the mod's calls.
package net.minecraft.world.entity;

public class EntityDimensions {
    public final float width;
    public final float height;

    public EntityDimensions(float width, float height) {
        this.width = width;
        this.height = height;
    }

    /** scale */
    public EntityDimensions m_20388_(float factor) { return new EntityDimensions(width * factor, height * factor); }

    @Override public String toString() { return "EntityDimensions w=" + width + ", h=" + height; }
}

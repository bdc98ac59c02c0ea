// Stand-in for Minecraft 1.20.1: own small working code, written from the mod's calls.
package net.minecraft.network.syncher;

import net.minecraft.nbt.CompoundTag;

public final class EntityDataSerializers {
    /** COMPOUND_TAG */
    public static final EntityDataSerializer<CompoundTag> f_135042_ = CompoundTag::m_6426_;

    private EntityDataSerializers() {}
}

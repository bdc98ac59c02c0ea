// Stand-in for Minecraft 1.20.1: own small working code, written from the mod's calls.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

public final class DamageTypeTags {
    /** BYPASSES_INVULNERABILITY */
    public static final TagKey<DamageType> f_268738_ = TagKey.m_203882_(Registries.DAMAGE_TYPE, new ResourceLocation("bypasses_invulnerability"));

    private DamageTypeTags() {}
}

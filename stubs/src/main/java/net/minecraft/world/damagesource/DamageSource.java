// Stand-in for Minecraft 1.20.1: own small working code, written from the mod's calls.
package net.minecraft.world.damagesource;

import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import org.jetbrains.annotations.Nullable;

import java.util.Set;

/** What hurt an entity: its type's tags and the attacker. */
public class DamageSource {
    private final DamageType type;
    private final Set<TagKey<DamageType>> tags;
    @Nullable private final Entity attacker;

    public DamageSource(DamageType type, Set<TagKey<DamageType>> tags, @Nullable Entity attacker) {
        this.type = type;
        this.tags = tags;
        this.attacker = attacker;
    }

    public DamageType type() { return type; }

    /** getEntity: the attacker */
    @Nullable public Entity m_7639_() { return attacker; }

    /** is in a damage type tag */
    public boolean m_269533_(TagKey<DamageType> tag) { return tags.contains(tag); }

    @Override public String toString() { return "DamageSource (" + type.msgId() + ")"; }
}

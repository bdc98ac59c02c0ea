// Stand-in for Minecraft 1.20.1: own small working code, written from the mod's calls.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;

public abstract class Level {
    /** isClientSide */
    public final boolean f_46443_;

    protected Level(boolean clientSide) { this.f_46443_ = clientSide; }

    /** getEntity */
    @Nullable public abstract Entity m_6815_(int id);

    public abstract Collection<Entity> getAllEntities();

    public abstract boolean addFreshEntity(Entity entity);
}

// Stand-in for Minecraft 1.20.1 (client): own small working code, written from the mod's calls.
package net.minecraft.client.multiplayer;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;

/** The client's view of a level: it sees the entities of the level it mirrors (the server's, in the stand-in). */
public class ClientLevel extends Level {
    private final Level source;

    public ClientLevel(Level source) {
        super(true);
        this.source = source;
    }

    @Override @Nullable
    public Entity m_6815_(int id) { return source.m_6815_(id); }

    @Override
    public Collection<Entity> getAllEntities() { return source.getAllEntities(); }

    /** The client adds no entities of its own. */
    @Override
    public boolean addFreshEntity(Entity entity) { return false; }
}

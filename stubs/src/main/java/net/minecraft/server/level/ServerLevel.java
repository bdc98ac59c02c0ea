// Stand-in for Minecraft 1.20.1: own small working code, written from the mod's calls.
package net.minecraft.server.level;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;
import org.jetbrains.annotations.Nullable;

import java.nio.file.Path;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/** The server's overworld: its entities by id and its saved data. */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();

    public ServerLevel(MinecraftServer server, Path dataDir) {
        super(false);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(dataDir);
    }

    public MinecraftServer getServer() { return server; }

    /** getDataStorage */
    public DimensionDataStorage m_8895_() { return dataStorage; }

    @Override @Nullable
    public Entity m_6815_(int id) {
        Entity e = entities.get(id);
        return e == null || e.isRemoved() ? null : e;
    }

    @Override public Collection<Entity> getAllEntities() {
        entities.values().removeIf(Entity::isRemoved);
        return entities.values();
    }

    @Override public boolean addFreshEntity(Entity entity) {
        entity.setLevel(this);
        entities.put(entity.m_19879_(), entity);
        // Minecraft refuses, returning false, an entity whose UUID is already present; this stub
        // always stores it, overwriting any entity with the same id.
        return true;
    }

    public void removeEntity(Entity entity) { entities.remove(entity.m_19879_()); }
}

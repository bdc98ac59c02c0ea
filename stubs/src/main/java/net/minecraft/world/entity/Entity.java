// Stand-in for Minecraft 1.20.1: own small working code, written from the mod's calls.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;
import org.jetbrains.annotations.Nullable;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final EntityType<?> type;
    private Level level;
    private int id = NEXT_ID.getAndIncrement();
    private UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private float yRot, xRot;
    private boolean removed;
    private boolean invulnerable;
    private boolean shiftKeyDown;
    @Nullable private Component customName;
    private boolean customNameVisible;
    private CompoundTag persistentData;
    private EntityDimensions dimensions;

    /** tickCount */
    public int f_19797_;
    /** xo, yo, zo: position in the last tick */
    public double f_19854_, f_19855_, f_19856_;
    /** xOld, yOld, zOld */
    public double f_19790_, f_19791_, f_19792_;
    /** yRotO, xRotO */
    public float f_19859_, f_19860_;
    /** entityData */
    protected final SynchedEntityData f_19804_;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.f_19804_ = new SynchedEntityData(this);
        this.dimensions = type.getDimensions();
        m_8097_();
    }

    /** defineSynchedData */
    protected abstract void m_8097_();
    /** readAdditionalSaveData */
    protected abstract void m_7378_(CompoundTag tag);
    /** addAdditionalSaveData */
    protected abstract void m_7380_(CompoundTag tag);

    /** onSyncedDataUpdated */
    public void m_7350_(EntityDataAccessor<?> key) {
    }

    public void tick() {
        f_19854_ = f_19790_ = x;
        f_19855_ = f_19791_ = y;
        f_19856_ = f_19792_ = z;
        f_19859_ = yRot;
        f_19860_ = xRot;
        f_19797_++;
    }

    /** getId */
    public int m_19879_() { return id; }
    public void setId(int id) { this.id = id; }
    /** getUUID */
    public UUID m_20148_() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    /** getType */
    public EntityType<?> m_6095_() { return type; }
    /** level */
    public Level m_9236_() { return level; }
    public void setLevel(Level level) { this.level = level; }

    /** getServer */
    @Nullable
    public MinecraftServer m_20194_() { return level instanceof ServerLevel sl ? sl.getServer() : null; }

    /** setPos */
    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** getX */
    public final double m_20185_() { return x; }
    /** getY */
    public final double m_20186_() { return y; }
    /** getZ */
    public final double m_20189_() { return z; }
    /** getYRot */
    public float m_146908_() { return yRot; }
    /** getXRot */
    public float m_146909_() { return xRot; }
    /** setYRot */
    public void m_146922_(float v) { yRot = v; }
    /** setXRot */
    public void m_146926_(float v) { xRot = v; }

    /** distanceToSqr */
    public double m_20280_(Entity other) {
        double dx = x - other.x, dy = y - other.y, dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    /** getDimensions */
    public EntityDimensions m_6972_(Pose pose) { return type.getDimensions(); }
    /** refreshDimensions */
    public void m_6210_() { dimensions = m_6972_(Pose.STANDING); }
    /** getBbHeight */
    public final float m_20206_() { return dimensions.height; }

    /** isShiftKeyDown */
    public boolean m_6144_() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean down) { shiftKeyDown = down; }

    /** isPushable */
    public boolean m_6094_() { return false; }

    /** isInvulnerable */
    public boolean m_20147_() { return invulnerable; }
    /** setInvulnerable */
    public void m_20331_(boolean v) { invulnerable = v; }

    /** hurt: entities without health take no damage. */
    public boolean m_6469_(DamageSource source, float amount) { return false; }

    /** hasPermissions: only players have permission levels. */
    public boolean m_20310_(int level) { return false; }

    /** getCustomName */
    @Nullable public Component m_7770_() { return customName; }
    /** hasCustomName */
    public boolean m_8077_() { return customName != null; }
    /** setCustomName */
    public void m_6593_(@Nullable Component name) { customName = name; }
    /** isCustomNameVisible */
    public boolean m_20151_() { return customNameVisible; }
    /** setCustomNameVisible */
    public void m_20340_(boolean v) { customNameVisible = v; }

    public Component getName() { return customName != null ? customName : type.m_20676_(); }
    /** getDisplayName */
    public Component m_5446_() { return getName(); }

    /** Forge's getPersistentData: kept in the entity's save under ForgeData. */
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    /** discard */
    public void m_146870_() { removed = true; }
    /**
     * Discarding only sets this flag here; the game's discard also sets a removal reason and takes
     * the entity out of its level.
     */
    public boolean isRemoved() { return removed; }

    /** Right-click by a player; mobs answer through mobInteract. */
    public net.minecraft.world.InteractionResult interact(net.minecraft.world.entity.player.Player player,
                                                          net.minecraft.world.InteractionHand hand) {
        return net.minecraft.world.InteractionResult.PASS;
    }

    /** saveWithoutId: position, rotation, identity, name, flags and the subclass's data. */
    public CompoundTag saveWithoutId(CompoundTag tag) {
        ListTag pos = new ListTag();
        pos.add(DoubleTag.valueOf(x));
        pos.add(DoubleTag.valueOf(y));
        pos.add(DoubleTag.valueOf(z));
        tag.m_128365_("Pos", pos);
        // Rotation is written as two floats, YRot and XRot, where the game writes one Rotation
        // list of two floats.
        tag.m_128350_("YRot", yRot);
        tag.m_128350_("XRot", xRot);
        tag.m_128362_("UUID", uuid);
        tag.m_128379_("Invulnerable", invulnerable);
        // The name is saved as plain text and read back as a literal, so styling is lost; the game
        // saves the component as JSON.
        if (customName != null) tag.m_128359_("CustomName", customName.getString());
        tag.m_128379_("CustomNameVisible", customNameVisible);
        if (persistentData != null) tag.m_128365_("ForgeData", persistentData.m_6426_());
        m_7380_(tag);
        return tag;
    }

    /** Saves with the type's id, as the world stores entities. */
    public CompoundTag save(CompoundTag tag) {
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(type);
        // An unregistered type is written as the text "null" here, while the game's save writes
        // nothing and returns false for an entity without an id.
        tag.m_128359_("id", String.valueOf(id));
        return saveWithoutId(tag);
    }

    /** load */
    public void m_20258_(CompoundTag tag) {
        ListTag pos = tag.m_128437_("Pos", 6);
        if (pos.size() == 3) m_6034_(((DoubleTag) pos.get(0)).getAsDouble(), ((DoubleTag) pos.get(1)).getAsDouble(), ((DoubleTag) pos.get(2)).getAsDouble());
        yRot = tag.m_128457_("YRot");
        xRot = tag.m_128457_("XRot");
        if (tag.m_128403_("UUID")) uuid = tag.m_128342_("UUID");
        invulnerable = tag.m_128471_("Invulnerable");
        customName = tag.m_128441_("CustomName") ? Component.m_237113_(tag.m_128461_("CustomName")) : null;
        customNameVisible = tag.m_128471_("CustomNameVisible");
        if (tag.m_128425_("ForgeData", 10)) persistentData = tag.m_128469_("ForgeData").m_6426_();
        m_7378_(tag);
        // Calling tick here copies the loaded position and rotation into the last-tick fields, but
        // it also raises tickCount by one, which the game's load does not do.
        tick();
    }

    @Override public String toString() { return getClass().getSimpleName() + "#" + id; }
}

// Stand-in for Minecraft 1.20.1: own small working code, written from the mod's calls.
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;
import org.jetbrains.annotations.Nullable;

import java.util.function.Supplier;

/** An egg that spawns its entity type; used in the stand-in's air, it spawns beside the player. */
public class SpawnEggItem extends Item {
    private final Supplier<? extends EntityType<?>> type;
    private final int backgroundColor;
    private final int highlightColor;

    public SpawnEggItem(EntityType<? extends Mob> type, int backgroundColor, int highlightColor, Properties properties) {
        this(() -> type, backgroundColor, highlightColor, properties);
    }

    protected SpawnEggItem(Supplier<? extends EntityType<?>> type, int backgroundColor, int highlightColor, Properties properties) {
        super(properties);
        this.type = type;
        this.backgroundColor = backgroundColor;
        this.highlightColor = highlightColor;
    }

    public int getColor(int layer) { return layer == 0 ? backgroundColor : highlightColor; }

    /** byId: the egg of a type, or null. */
    @Nullable
    public static SpawnEggItem m_43213_(@Nullable EntityType<?> type) {
        for (Item it : ForgeRegistries.ITEMS) if (it instanceof SpawnEggItem egg && egg.type.get() == type) return egg;
        return null;
    }

    /** getType: EntityTag.id of the stack when set, else the egg's own type. */
    public EntityType<?> m_43228_(@Nullable CompoundTag tag) {
        if (tag != null && tag.m_128425_("EntityTag", 10)) {
            ResourceLocation id = ResourceLocation.m_135820_(tag.m_128469_("EntityTag").m_128461_("id"));
            if (id != null && ForgeRegistries.ENTITY_TYPES.containsKey(id)) return ForgeRegistries.ENTITY_TYPES.getValue(id);
        }
        return type.get();
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (level.f_46443_) return InteractionResultHolder.m_19098_(stack);
        Entity e = m_43228_(stack.m_41783_()).m_20615_(level);
        if (e == null) return InteractionResultHolder.m_19098_(stack);
        e.m_6034_(player.m_20185_() + 1, player.m_20186_(), player.m_20189_());
        e.m_146922_(player.m_146908_() + 180);
        level.addFreshEntity(e);
        // The stack shrinks even for a creative player, unlike Minecraft, which keeps the egg when
        // the player can build instantly.
        stack.m_41774_(1);
        return InteractionResultHolder.m_19092_(stack, false);
    }
}

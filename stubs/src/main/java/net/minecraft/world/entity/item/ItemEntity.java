// Stand-in for Minecraft 1.20.1: own small working code, written from the mod's calls.
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

/** An item stack lying in the world. */
public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.f_41583_;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) { super(type, level); }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(type(), level);
        m_6034_(x, y, z);
        item = stack;
    }

    @SuppressWarnings("unchecked")
    private static EntityType<ItemEntity> type() {
        return (EntityType<ItemEntity>) ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("item"));
    }

    public ItemStack getItem() { return item; }

    @Override protected void m_8097_() {}
    /**
     * Only the item is saved here, unlike Minecraft, which also writes the entity's Health, Age
     * and PickupDelay.
     */
    @Override protected void m_7380_(CompoundTag tag) { tag.m_128365_("Item", item.save(new CompoundTag())); }
    @Override protected void m_7378_(CompoundTag tag) { item = ItemStack.of(tag.m_128469_("Item")); }
}

// Stand-in for Minecraft 1.20.1: own small working code, written from the mod's calls.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

public abstract class Player extends LivingEntity {
    private final GameProfile profile;
    private final Inventory inventory = new Inventory(this);
    public int totalExperience;

    protected Player(Level level, GameProfile profile) {
        super(EntityType.f_20532_, level);
        this.profile = profile;
        setUUID(UUIDUtil.m_235875_(profile));
    }

    /** getGameProfile */
    public GameProfile m_36316_() { return profile; }
    /** getInventory */
    public Inventory m_150109_() { return inventory; }

    @Override public Component getName() { return Component.m_237113_(profile.getName()); }

    /** getItemInHand: the selected hotbar slot or the offhand. */
    @Override
    public ItemStack m_21120_(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : inventory.f_35976_.get(0);
    }

    /** displayClientMessage: chat, or the action bar when actionBar is set. */
    public abstract void m_5661_(Component message, boolean actionBar);

    /** playNotifySound */
    public void m_6330_(SoundEvent sound, SoundSource source, float volume, float pitch) {}

    /** giveExperiencePoints */
    public void m_6756_(int points) { totalExperience += points; }

    /** drop: the stack lands as an item entity at the player's feet. */
    @Nullable
    public ItemEntity m_36176_(ItemStack stack, boolean includeThrowerName) {
        if (stack.m_41619_()) return null;
        // The stack lands at the feet with no motion, no pickup delay and no thrower, whatever
        // includeThrowerName says, unlike Minecraft, which drops it from just below eye height
        // with a 40-tick pickup delay.
        ItemEntity e = new ItemEntity(m_9236_(), m_20185_(), m_20186_(), m_20189_(), stack);
        m_9236_().addFreshEntity(e);
        return e;
    }

    @Override protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128365_("Inventory", inventory.save());
        tag.m_128405_("SelectedItemSlot", inventory.selected);
        tag.m_128405_("XpTotal", totalExperience);
    }

    @Override protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        inventory.load(tag.m_128437_("Inventory", 10));
        inventory.selected = tag.m_128451_("SelectedItemSlot");
        totalExperience = tag.m_128451_("XpTotal");
    }
}

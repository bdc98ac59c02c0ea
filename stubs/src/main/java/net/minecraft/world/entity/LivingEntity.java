// Stand-in for Minecraft 1.20.1: own small working code, written from the mod's calls.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    /** yBodyRot, yBodyRotO, yHeadRot, yHeadRotO */
    public float f_20883_, f_20884_, f_20885_, f_20886_;
    private float health = 20;
    private boolean dead;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }

    @Override protected void m_8097_() {}

    /** getItemInHand: nothing by default; players hold their inventory's slots. */
    public ItemStack m_21120_(InteractionHand hand) { return ItemStack.f_41583_; }

    @Override public boolean m_6094_() { return !isRemoved(); }

    /** Invulnerable entities only take damage whose type bypasses invulnerability. */
    public boolean isInvulnerableTo(DamageSource source) {
        return isRemoved() || m_20147_() && !source.m_269533_(DamageTypeTags.f_268738_);
    }

    /** hurt: health goes down; at zero the entity dies. */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (isInvulnerableTo(source) || dead) return false;
        health -= amount;
        if (health <= 0) die(source);
        return true;
    }

    /** Death as Forge has it: LivingDeathEvent first; a cancelled event keeps the entity alive. */
    public void die(DamageSource source) {
        if (dead || net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(
                new net.minecraftforge.event.entity.living.LivingDeathEvent(this, source))) return;
        dead = true;
        if (!(this instanceof net.minecraft.world.entity.player.Player)) m_146870_();
    }

    @Override
    public void tick() {
        super.tick();
        f_20884_ = f_20883_;
        f_20886_ = f_20885_;
    }

    @Override protected void m_7380_(CompoundTag tag) { tag.m_128350_("Health", health); }

    @Override protected void m_7378_(CompoundTag tag) {
        if (tag.m_128441_("Health")) health = tag.m_128457_("Health");
    }
}

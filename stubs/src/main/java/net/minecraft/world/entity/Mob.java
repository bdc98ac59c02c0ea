// Stand-in for Minecraft 1.20.1: own small working code, written from the mod's calls.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    /** goalSelector */
    protected final GoalSelector f_21345_ = new GoalSelector();
    private boolean persistenceRequired;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        m_8099_();
    }

    /** registerGoals */
    protected void m_8099_() {}

    /** createMobAttributes */
    public static AttributeSupplier.Builder m_21552_() {
        return new AttributeSupplier.Builder().add("generic.max_health", 20).add("generic.follow_range", 16)
                .add("generic.attack_knockback", 0).add("generic.movement_speed", 0.7);
    }

    /** setPersistenceRequired */
    public void m_21530_() { persistenceRequired = true; }

    /** removeWhenFarAway */
    public boolean m_6785_(double distanceToClosestPlayer) { return true; }

    /** Despawn rule as the game applies it: never for persistent mobs, else as removeWhenFarAway says. */
    public boolean shouldDespawn(double distanceToClosestPlayer) {
        return !persistenceRequired && m_6785_(distanceToClosestPlayer);
    }

    /** mobInteract */
    protected InteractionResult m_6071_(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        // Here the held item's interactLivingEntity runs before mobInteract for every item; in the
        // game the mob answers first, apart from leads, name tags and spawn eggs, and the player
        // tries the item only after a pass.
        InteractionResult held = player.m_21120_(hand).m_41720_().interactLivingEntity(player.m_21120_(hand), player, this, hand);
        return held.consumesAction() ? held : m_6071_(player, hand);
    }

    @Override protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("PersistenceRequired", persistenceRequired);
    }

    @Override protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        persistenceRequired = tag.m_128471_("PersistenceRequired");
    }
}

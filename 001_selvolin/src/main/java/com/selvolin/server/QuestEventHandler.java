/*
 * Forge subscriber that installs the pack quest loader and the commands, and turns gameplay events
 * into QuestManager.addProgress calls. Each call carries a quest type and a predicate that tests
 * the killed entity type, broken block state or used item against each quest. Only real
 * ServerPlayers earn progress, never FakePlayers. Login refreshes the player, and logout hands the
 * entity's id to QuestManager.forget.
 */
package com.selvolin.server;

import com.selvolin.data.QuestType;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Suscripciones a eventos del juego y registro de comandos / carga de datos. */
@Mod.EventBusSubscriber(modid = "selvolin")
public class QuestEventHandler {

    /**
     * FakePlayer is a subclass of ServerPlayer, so the instanceof test alone would let automated
     * players earn progress.
     */
    private static boolean isRealPlayer(Entity e) {
        return e instanceof ServerPlayer && !(e instanceof FakePlayer);
    }

    @SubscribeEvent
    public static void onAddReloadListeners(AddReloadListenerEvent event) {
        event.addListener(new PackQuestLoader());
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        QuestCommands.register(event.getDispatcher());
    }

    /**
     * Runs at LOWEST priority, and Forge skips cancelled events by default, so a kill cancelled by
     * any earlier handler never counts.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onKill(LivingDeathEvent event) {
        // Killing players never counts toward KILL quests; only the killer must be a player.
        if (event.getEntity() instanceof Player) return;
        if (!(event.getSource().m_7639_() instanceof ServerPlayer sp) || !isRealPlayer(sp)) return;
        EntityType<?> type = event.getEntity().m_6095_();
        QuestManager.addProgress(sp, QuestType.KILL, q -> q.matchesEntity(type), 1);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onBreak(BlockEvent.BreakEvent event) {
        // Same LOWEST-priority reasoning as kills: a break cancelled earlier (for example by
        // protection) gives no progress.
        if (!(event.getPlayer() instanceof ServerPlayer sp) || !isRealPlayer(sp)) return;
        BlockState state = event.getState();
        QuestManager.addProgress(sp, QuestType.BREAK, q -> q.matchesBlock(state), 1);
    }

    @SubscribeEvent
    public static void onEat(LivingEntityUseItemEvent.Finish event) {
        ItemStack stack = event.getItem();
        if (!(event.getEntity() instanceof ServerPlayer sp) || !isRealPlayer(sp)) return;
        // Cuenta la comida y todo lo que se consume con animación de beber.
        if (stack.m_41614_() || stack.m_41780_() == UseAnim.DRINK) {
            // A finished use adds 1 regardless of how many items the stack holds.
            QuestManager.addProgress(sp, QuestType.EAT, q -> q.matchesItem(stack), 1);
        }
    }

    @SubscribeEvent
    public static void onCraft(PlayerEvent.ItemCraftedEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp) || !isRealPlayer(sp)) return;
        ItemStack stack = event.getCrafting();
        // An empty result stack is ignored so it cannot add zero-count progress or match a quest
        // item.
        if (stack.m_41619_()) return;
        // Progress is the amount taken from the crafted stack, so one craft that yields four items
        // can add four.
        QuestManager.addProgress(sp, QuestType.CRAFT, q -> q.matchesItem(stack), stack.m_41613_());
    }

    @SubscribeEvent
    public static void onSmelt(PlayerEvent.ItemSmeltedEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp) || !isRealPlayer(sp)) return;
        ItemStack stack = event.getSmelting();
        if (stack.m_41619_()) return;
        // Smelting follows the crafting rule: empty stacks are skipped and the stack amount is
        // added.
        QuestManager.addProgress(sp, QuestType.SMELT, q -> q.matchesItem(stack), stack.m_41613_());
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) QuestManager.refresh(sp);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // No ServerPlayer or FakePlayer check here; any logging-out entity's id is passed on.
        QuestManager.forget(event.getEntity().m_20148_());
    }
}

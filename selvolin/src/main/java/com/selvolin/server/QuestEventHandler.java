/*
 * Connects SelvoLin to Forge server events. It registers the datapack section and quest loaders
 * and the /selvolin commands. It also advances community quests once per server tick and turns
 * gameplay events into progress through QuestManager.addProgress with a matching quest type and a
 * filter. Gameplay progress counts only real ServerPlayers, never FakePlayers. On login a player
 * gets the starter book and a state refresh. On logout QuestManager.forget drops what is kept
 * under their m_20148_ value.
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
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

@Mod.EventBusSubscriber(modid = "selvolin")
public class QuestEventHandler {

    /** Jugadores reales (no FakePlayer). */
    private static boolean isRealPlayer(Entity e) {
        // Both conditions are needed: a FakePlayer is itself a ServerPlayer, so the type test
        // alone would let it through.
        return e instanceof ServerPlayer && !(e instanceof FakePlayer);
    }

    @SubscribeEvent
    public static void onAddReloadListeners(AddReloadListenerEvent event) {
        event.addListener(new PackSectionLoader());
        event.addListener(new PackQuestLoader());
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase is used, so community quests advance once per tick instead of twice.
        if (event.phase == TickEvent.Phase.END && ServerLifecycleHooks.getCurrentServer() != null) {
            QuestManager.tickCommunity(ServerLifecycleHooks.getCurrentServer());
        }
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        QuestCommands.register(event.getDispatcher());
    }

    /**
     * The LOWEST priority makes this handler run after all handlers of higher priority for the
     * same death.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onKill(LivingDeathEvent event) {
        if (event.getEntity() instanceof Player) return; // no contar muertes de jugadores
        if (event.getSource().m_7639_() instanceof ServerPlayer sp && isRealPlayer(sp)) {
            EntityType<?> type = event.getEntity().m_6095_();
            // Each kill adds exactly 1 to every KILL quest whose filter matches the dead entity's
            // type.
            QuestManager.addProgress(sp, QuestType.KILL, q -> q.matchesEntity(type), 1);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onBreak(BlockEvent.BreakEvent event) {
        if (event.getPlayer() instanceof ServerPlayer sp && isRealPlayer(sp)) {
            BlockState state = event.getState();
            QuestManager.addProgress(sp, QuestType.BREAK, q -> q.matchesBlock(state), 1);
        }
    }

    @SubscribeEvent
    public static void onEat(LivingEntityUseItemEvent.Finish event) {
        ItemStack stack = event.getItem();
        if (event.getEntity() instanceof ServerPlayer sp && isRealPlayer(sp)
                && (stack.m_41614_() || stack.m_41780_() == UseAnim.DRINK)) {
            QuestManager.addProgress(sp, QuestType.EAT, q -> q.matchesItem(stack), 1);
        }
    }

    @SubscribeEvent
    public static void onCraft(PlayerEvent.ItemCraftedEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp && isRealPlayer(sp)) {
            ItemStack stack = event.getCrafting();
            // A stack that fails the m_41619_ test adds nothing. Otherwise the progress is the
            // stack's m_41613_ value, so crafting a recipe that yields 4 items adds 4.
            if (!stack.m_41619_()) {
                QuestManager.addProgress(sp, QuestType.CRAFT, q -> q.matchesItem(stack), stack.m_41613_());
            }
        }
    }

    @SubscribeEvent
    public static void onSmelt(PlayerEvent.ItemSmeltedEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp && isRealPlayer(sp)) {
            ItemStack stack = event.getSmelting();
            // Smelted output is counted the same way as crafted output.
            if (!stack.m_41619_()) {
                QuestManager.addProgress(sp, QuestType.SMELT, q -> q.matchesItem(stack), stack.m_41613_());
            }
        }
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Login is not filtered through isRealPlayer.
        if (event.getEntity() instanceof ServerPlayer sp) {
            QuestManager.giveStarterBook(sp);
            QuestManager.refresh(sp);
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        QuestManager.forget(event.getEntity().m_20148_());
    }
}

/*
 * Client-only subscriber on the mod bus that wires up the NPC renderer, the theme reload listener,
 * both key mappings and the quest HUD overlay. Because it is limited to the client side, none of
 * this loads on a dedicated server.
 */
package com.selvolin.client;

import com.selvolin.ModEntities;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "selvolin", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class ClientSetup {

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // QuestNpcRenderer's constructor is passed as the factory, so the game builds the renderer
        // itself.
        event.registerEntityRenderer(ModEntities.QUEST_NPC.get(), QuestNpcRenderer::new);
    }

    /** Tema (paleta y tamaños), recargado con los resource packs. */
    @SubscribeEvent
    public static void registerReloadListeners(
            RegisterClientReloadListenersEvent event) {
        // Reloading with resource packs lets a pack change the colors and sizes that
        // QuestHudOverlay reads through QuestTheme.
        event.registerReloadListener(QuestTheme.INSTANCE);
    }

    /** Atajos rebindeables. */
    @SubscribeEvent
    public static void registerKeys(RegisterKeyMappingsEvent event) {
        // Both mappings are registered here so they show up in the controls menu and can report
        // the presses that ClientKeys.tick drains.
        event.register(ClientKeys.TOGGLE_STEPS);
        event.register(ClientKeys.OPEN_BOOK);
    }

    @SubscribeEvent
    public static void registerOverlays(RegisterGuiOverlaysEvent event) {
        // Drawn above every other overlay; QuestHudOverlay.render checks the enabled setting and
        // the HUD-hidden state itself.
        event.registerAboveAll("quest_hud", QuestHudOverlay::render);
    }
}

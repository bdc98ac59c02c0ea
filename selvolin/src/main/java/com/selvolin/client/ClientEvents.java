/*
 * Routes two FORGE-bus client events. The END phase of each client tick drives ClientKeys.tick,
 * and logging out clears the ClientHooks caches so the next session starts empty.
 */
package com.selvolin.client;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Client-only FORGE-bus hooks: the key mappings each client tick, the client caches at logout. */
@Mod.EventBusSubscriber(modid = "selvolin", value = Dist.CLIENT)
public class ClientEvents {

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only END is handled, so the keys are checked once per tick rather than in both phases.
        if (event.phase == TickEvent.Phase.END) ClientKeys.tick();
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        ClientHooks.clear();
    }
}

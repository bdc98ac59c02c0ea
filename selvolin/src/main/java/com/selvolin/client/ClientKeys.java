/*
 * Defines two rebindable key mappings and drains their pending presses in tick. The book key only
 * sends a request packet, and the server decides what happens. The steps key flips the HUD's
 * expanded mode and saves it to the client config.
 */
package com.selvolin.client;

import com.selvolin.network.ModNetwork;
import com.selvolin.network.OpenBookPacket;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.lwjgl.glfw.GLFW;

/** Atajos del jugador, rebindeables. */
@OnlyIn(Dist.CLIENT)
public final class ClientKeys {
    private ClientKeys() {}

    public static final KeyMapping TOGGLE_STEPS = new KeyMapping(
            "key.selvolin.toggle_steps", GLFW.GLFW_KEY_G, "key.categories.selvolin");
    public static final KeyMapping OPEN_BOOK = new KeyMapping(
            "key.selvolin.open_book", GLFW.GLFW_KEY_K, "key.categories.selvolin");

    /** Procesa las pulsaciones pendientes de los atajos. */
    public static void tick() {
        Minecraft mc = Minecraft.m_91087_();
        // Libro de misiones (acceso por tecla): lo decide el servidor.
        while (OPEN_BOOK.m_90859_()) {
            ModNetwork.CHANNEL.sendToServer(
                    new OpenBookPacket());
        }
        // Every press flips the setting, so two presses in one tick cancel out; saving keeps the
        // choice across restarts.
        while (TOGGLE_STEPS.m_90859_()) {
            boolean now = !QuestClientConfig.HUD_EXPANDED.get();
            QuestClientConfig.HUD_EXPANDED.set(now);
            QuestClientConfig.HUD_EXPANDED.save();
            // With no player in the world the setting still changes, only the confirmation message
            // is skipped.
            if (mc.f_91074_ != null) {
                mc.f_91074_.m_5661_(
                        Component.m_237115_(now ? "selvolin.msg.steps_on" : "selvolin.msg.steps_off"),
                        true);
            }
        }
    }
}

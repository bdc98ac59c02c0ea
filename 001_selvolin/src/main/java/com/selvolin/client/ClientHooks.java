/*
 * Holds the client-side quest state that packet handlers feed. openQuests replaces the cached
 * quest list and either refreshes the live panel or opens a new one. applyState patches one quest
 * both in the cache and in the live panel. markerFor reads the same cache to pick an NPC marker.
 * The cache and the panel reference are shared static state, and clear drops both along with the
 * picker caches.
 */
package com.selvolin.client;

import com.selvolin.client.gui.NpcEditScreen;
import com.selvolin.client.gui.PickerPanel;
import com.selvolin.client.gui.QuestEditScreen;
import com.selvolin.client.gui.QuestPanelScreen;
import com.selvolin.data.NpcAppearance;
import com.selvolin.data.NpcQuestList;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Punto de entrada del cliente para lo que despachan los paquetes. El estado
 * de cliente (lista cacheada, panel vivo) vive acá.
 */
@OnlyIn(Dist.CLIENT)
public class ClientHooks {

    /**
     * Starts as an empty list so that markerFor, the HUD and getCachedViews never see null before
     * the first payload arrives.
     */
    private static List<QuestView> cachedViews = List.of();
    private static QuestPanelScreen panel;

    /**
     * The panel counts as alive only while it is the screen being shown, or while a
     * QuestEditScreen opened from it is shown, so a reference the player already closed gets no
     * updates.
     */
    private static boolean panelAlive() {
        if (panel == null) return false;
        Screen s = Minecraft.m_91087_().f_91080_;
        return s == panel || (s instanceof QuestEditScreen e && e.parent() == panel);
    }

    public static void openQuests(boolean open, CompoundTag payload) {
        if (payload == null) return;
        cachedViews = QuestView.listFrom(payload);
        // A live panel is refreshed even when open is false; otherwise a panel is built only if
        // open asks for one, so a background sync just updates the cache.
        if (panelAlive()) {
            panel.refresh(payload); // refresca en vivo sin trabar edición
        } else if (open) {
            panel = new QuestPanelScreen(payload);
            Minecraft.m_91087_().m_91152_(panel);
        }
    }

    public static void openNpcEdit(int entityId, String name, CompoundTag appearance, CompoundTag questList) {
        Minecraft.m_91087_().m_91152_(
                new NpcEditScreen(entityId, name, NpcAppearance.fromNbt(appearance),
                        NpcQuestList.fromNbt(questList)));
    }

    public static void applyState(String id, int[] progress, boolean accepted, boolean claimed) {
        // Every cached entry whose id matches is updated, then the live panel gets the same
        // values.
        for (QuestView q : cachedViews) {
            if (q.id.equals(id)) {
                q.applyProgress(progress);
                q.accepted = accepted;
                q.claimed = claimed;
            }
        }
        if (panelAlive()) {
            panel.applyState(id, progress, accepted, claimed);
        }
    }

    /** 0 sin marcador, 1 hay misión nueva, 2 hay recompensa por reclamar. */
    public static int markerFor(NpcQuestList list) {
        // A pending reward wins at once: if the NPC offers A (new) and B (accepted, complete,
        // unclaimed), the result is 2 whatever their order, while A alone gives 1.
        int m = 0;
        for (QuestView q : cachedViews) {
            if (!q.offeredByNpc() || !list.offers(q.id)) continue;
            if (q.accepted && !q.claimed && q.complete()) return 2; // recompensa manda
            if (!q.accepted && !q.locked) m = 1;
        }
        return m;
    }

    /**
     * Forgets the panel too, so the next openQuests builds a fresh one.
     */
    public static void clear() {
        cachedViews = List.of();
        panel = null;
        PickerPanel.clearCaches();
    }

    public static List<QuestView> getCachedViews() {
        return cachedViews;
    }
}

package com.selvolin.client;

import com.selvolin.client.gui.NpcEditScreen;
import com.selvolin.client.gui.PickerPanel;
import com.selvolin.client.gui.QuestEditScreen;
import com.selvolin.client.gui.QuestPanelScreen;
import com.selvolin.client.gui.SectionEditScreen;
import com.selvolin.data.NpcAppearance;
import com.selvolin.data.NpcQuestList;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/** Client-side handlers invoked by the network packets. */
@OnlyIn(Dist.CLIENT)
public class ClientHooks {

    /** Cache of the quest views received from the server; used by the HUD. */
    private static List<QuestView> cachedViews = List.of();
    private static List<QuestView.Sec> sections = List.of();
    private static QuestPanelScreen panel;

    /**
     * The panel counts as alive while it, or a quest or section editor opened from it, is the
     * screen in f_91080_. Any other screen means the player left it, even though the field is
     * still set.
     */
    private static boolean panelAlive() {
        if (panel == null) return false;
        Screen current = Minecraft.m_91087_().f_91080_;
        return current == panel
                || (current instanceof QuestEditScreen e && e.parent() == panel)
                || (current instanceof SectionEditScreen s && s.parent() == panel);
    }

    /**
     * Applies the quest state to the open panel (or creates it if not opened and open=true).
     * open=false never forces anything: if the panel is not open, only the cache is refreshed.
     */
    public static void openQuests(boolean open, CompoundTag payload) {
        // A null payload changes neither the cache nor the panel.
        if (payload == null) return; // no payload: keep current state
        // The cache is refreshed first, whether or not the panel is open, so the HUD and NPC
        // markers keep up with the server.
        cachedViews = QuestView.listFrom(payload);
        sections = QuestView.sectionsFrom(payload);
        if (panelAlive()) {
            panel.refresh(payload);
        } else if (open) {
            // Replaces any stale panel reference left from an earlier session.
            panel = new QuestPanelScreen(payload);
            Minecraft.m_91087_().m_91152_(panel);
        }
    }

    public static void openNpcEdit(int entityId, String name, CompoundTag appearance, CompoundTag questList) {
        Minecraft.m_91087_().m_91152_(new NpcEditScreen(
                entityId, name, NpcAppearance.fromNbt(appearance), NpcQuestList.fromNbt(questList)));
    }

    /**
     * Applies the state of a single quest (by server push) to the cache and the open panel.
     */
    public static void applyState(String id, int[] progress, boolean accepted, boolean claimed,
                                  int contribution, int[] claimedMs) {
        // There is no break, so every view with this id is updated. An id missing from the cache
        // changes nothing here, but it is still passed to a live panel.
        for (QuestView q : cachedViews) {
            if (q.id.equals(id)) {
                q.applyProgress(progress);
                q.accepted = accepted;
                q.claimed = claimed;
                q.contribution = contribution;
                q.claimedMs = claimedMs;
            }
        }
        if (panelAlive()) panel.applyState(id, progress, accepted, claimed, contribution, claimedMs);
    }

    /** Quest marker by state, for an NPC list. 0=none, 1=available, 2=ready to turn in. */
    public static int markerFor(NpcQuestList list) {
        // A quest ready to turn in returns 2 at once and outranks any available one. Quests this
        // list does not offer are ignored.
        int m = 0;
        for (QuestView q : cachedViews) {
            if (q.offeredByNpc() && list.offers(q.id, q.section)) {
                if (q.accepted && !q.claimed && (q.complete() || q.hasClaimableMilestone())) return 2;
                if (!q.accepted && !q.locked && !q.claimed) m = 1;
            }
        }
        return m;
    }

    /** Clears the cache. */
    public static void clear() {
        cachedViews = List.of();
        sections = List.of();
        // With the panel dropped, a later openQuests with open=false only fills the cache.
        panel = null;
        PickerPanel.clearCaches();
    }

    public static List<QuestView.Sec> getSections() {
        return sections;
    }

    public static List<QuestView> getCachedViews() {
        return cachedViews;
    }
}

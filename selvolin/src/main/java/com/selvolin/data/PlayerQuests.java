/*
 * Static accessors over each player's tag in PlayerQuestStore. Every call that takes a player goes
 * through root(), which runs a one-time migration from the player's persistent data. Per-quest
 * state lives under "Q": progress per objective is stored as "Pr", with an older single value "P",
 * and claimed milestone percents as "Ms". setProgress and addClaimedMilestone do not mark the
 * store dirty, so callers must call markDirty.
 */
package com.selvolin.data;

import com.selvolin.SelvoLin;

import java.util.Arrays;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;

/**
 * Estat de progrés d'un jugador, desat a {@link PlayerQuestStore}.
 *
 * tag arrel: {Migrated, BookGiven, Q:{questId:{Pr:[per objectiu], Ms:[%]}}}
 *
 * En carregar la primera vegada, migra l'estat antic de persistent-data["selvolin"].
 */
public class PlayerQuests {

    private static CompoundTag root(ServerPlayer sp) {
        PlayerQuestStore store = PlayerQuestStore.get(sp.m_20194_());
        CompoundTag t = store.tagFor(sp.m_20148_());
        // Migration runs at most once per player, because "Migrated" is set even when there was no
        // older data to move.
        if (!t.m_128471_("Migrated")) {
            migrateLegacy(sp, t);
            t.m_128379_("Migrated", true);
            store.m_77762_();
        }
        return t;
    }

    private static void migrateLegacy(ServerPlayer sp, CompoundTag target) {
        CompoundTag playerData = sp.getPersistentData();
        if (!playerData.m_128425_("selvolin", Tag.TAG_COMPOUND)) return;
        CompoundTag legacy = playerData.m_128469_("selvolin");
        if (legacy.m_128425_("Q", Tag.TAG_COMPOUND)) {
            // Any existing "Q" in the target is replaced by the older quest state.
            target.m_128365_("Q", legacy.m_128469_("Q").m_6426_());
            SelvoLin.LOGGER.info(
                    "SelvoLin: progreso de {} migrado al nuevo almacenamiento.", sp.m_36316_().getName());
        }
        // The older compound is removed even when it had no "Q", so it is never read again.
        playerData.m_128473_("selvolin");
    }

    /** Retorna l'estat d'una quest del jugador; {@code create} el crea buit si cal. */
    public static CompoundTag state(ServerPlayer sp, String questId, boolean create) {
        CompoundTag r = root(sp);
        // With create false, nothing is created and null is returned, so read-only lookups do not
        // add entries. A new "Q" is marked dirty through the quest entry created just after it.
        if (!r.m_128425_("Q", Tag.TAG_COMPOUND)) {
            if (!create) return null;
            r.m_128365_("Q", new CompoundTag());
        }
        CompoundTag q = r.m_128469_("Q");
        if (!q.m_128425_(questId, Tag.TAG_COMPOUND)) {
            if (!create) return null;
            q.m_128365_(questId, new CompoundTag());
            markDirty(sp);
        }
        return q.m_128469_(questId);
    }

    /** Progrés per objectiu. {@code P} és el format antic d'un sol valor. */
    public static int[] progress(CompoundTag st, int n) {
        int[] out = new int[n];
        if (st == null) return out;
        // Pr [2,4] with n = 3 gives [2,4,0]. Older data P = 7 with n = 2 gives [7,0], and n = 0
        // always gives an empty array.
        if (st.m_128425_("Pr", Tag.TAG_INT_ARRAY)) {
            int[] src = st.m_128465_("Pr");
            System.arraycopy(src, 0, out, 0, Math.min(n, src.length));
        } else if (st.m_128441_("P") && n > 0) {
            out[0] = st.m_128451_("P");
        }
        return out;
    }

    public static void setProgress(CompoundTag st, int[] progress) {
        st.m_128385_("Pr", progress);
        // Writing "Pr" drops "P", so progress() never mixes the two formats.
        st.m_128473_("P"); // elimina el format antic.
    }

    public static boolean milestoneClaimed(CompoundTag st, int percent) {
        // A missing "Ms" reads as an empty array, so this returns false.
        for (int p : st.m_128465_("Ms")) if (p == percent) return true;
        return false;
    }

    public static void addClaimedMilestone(CompoundTag st, int percent) {
        int[] old = st.m_128465_("Ms");
        // Appends without checking for duplicates. For example, [25] plus 50 becomes [25,50].
        int[] now = Arrays.copyOf(old, old.length + 1);
        now[old.length] = percent;
        st.m_128385_("Ms", now);
    }

    public static boolean bookGiven(ServerPlayer sp) {
        return root(sp).m_128471_("BookGiven");
    }

    public static void setBookGiven(ServerPlayer sp) {
        root(sp).m_128379_("BookGiven", true);
        markDirty(sp);
    }

    public static void clearAll(ServerPlayer sp) {
        root(sp).m_128473_("Q");
        markDirty(sp);
    }

    public static void clearQuest(ServerPlayer sp, String questId) {
        CompoundTag r = root(sp);
        if (r.m_128425_("Q", Tag.TAG_COMPOUND)) r.m_128469_("Q").m_128473_(questId);
        markDirty(sp);
    }

    public static void markDirty(ServerPlayer sp) {
        PlayerQuestStore.get(sp.m_20194_()).m_77762_();
    }
}

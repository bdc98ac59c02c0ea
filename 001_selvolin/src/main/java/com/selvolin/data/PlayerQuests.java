package com.selvolin.data;

import com.selvolin.SelvoLin;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

/**
 * Progreso de misiones de cada jugador, guardado bajo {@code Q} en su tag
 * dentro de {@link PlayerQuestStore}.
 *
 * Formato: { Migrated, Q: { questId: { Pr:[..] } } }.
 * Las entradas antiguas con {@code P} (un solo valor) se siguen leyendo; la
 * escritura pasa a {@code Pr} y borra {@code P}.
 */
public class PlayerQuests {

    /**
     * Migration runs once per player. The flag is set even when there was nothing to migrate, so
     * legacy data is never read twice.
     */
    private static CompoundTag root(ServerPlayer sp) {
        PlayerQuestStore store = PlayerQuestStore.get(sp.m_20194_());
        CompoundTag tag = store.tagFor(sp.m_20148_());
        if (!tag.m_128471_("Migrated")) {
            migrateLegacy(sp, tag);
            tag.m_128379_("Migrated", true);
            store.m_77762_();
        }
        return tag;
    }

    /**
     * El progreso antiguo estaba en los datos persistentes del jugador bajo la
     * clave "selvolin". Se copia una vez y se borra de alli.
     */
    private static void migrateLegacy(ServerPlayer sp, CompoundTag target) {
        CompoundTag pd = sp.getPersistentData();
        // Tag type 10 means compound.
        if (!pd.m_128425_("selvolin", 10)) return;
        CompoundTag old = pd.m_128469_("selvolin");
        if (old.m_128425_("Q", 10)) {
            target.m_128365_("Q", old.m_128469_("Q").m_6426_());
            SelvoLin.LOGGER.info("SelvoLin: progreso de {} migrado al nuevo almacenamiento.",
                    sp.m_36316_().getName());
        }
        // The legacy key is removed even when it held no Q, so any other data under it is dropped.
        pd.m_128473_("selvolin");
    }

    /** Estado de una mision; null si no existe y !create. */
    public static CompoundTag state(ServerPlayer sp, String questId, boolean create) {
        // The returned tag is live. Changing it, for example with setProgress, does not mark the
        // store dirty, so callers must call markDirty.
        CompoundTag root = root(sp);
        if (!root.m_128425_("Q", 10)) {
            if (!create) return null;
            root.m_128365_("Q", new CompoundTag());
        }
        CompoundTag q = root.m_128469_("Q");
        if (!q.m_128425_(questId, 10)) {
            if (!create) return null;
            q.m_128365_(questId, new CompoundTag());
            // Only a newly created entry marks the store dirty here.
            markDirty(sp); // mision nueva: ya es estado del save
        }
        return q.m_128469_(questId);
    }

    /** Progreso (nunca null) de una mision con {@code size} objetivos; entradas antiguas inclusive. */
    public static int[] progress(CompoundTag qState, int size) {
        // Tag type 11 means an int array. The result is padded or truncated to size. Example: size
        // 3 and Pr [4,2] give [4,2,0]. A legacy P fills slot 0 only.
        int[] p = new int[size];
        if (qState == null) return p;
        if (qState.m_128425_("Pr", 11)) {
            int[] src = qState.m_128465_("Pr");
            System.arraycopy(src, 0, p, 0, Math.min(size, src.length));
        } else if (qState.m_128441_("P") && size > 0) {
            p[0] = qState.m_128451_("P");
        }
        return p;
    }

    public static void setProgress(CompoundTag qState, int[] progress) {
        qState.m_128385_("Pr", progress);
        qState.m_128473_("P"); // quita el residuo del formato antiguo
    }

    /** Borra todo el progreso del jugador. */
    public static void clearAll(ServerPlayer sp) {
        // The store is marked dirty even when nothing was removed.
        root(sp).m_128473_("Q");
        markDirty(sp);
    }

    /** Borra el progreso de una sola mision. */
    public static void clearQuest(ServerPlayer sp, String questId) {
        CompoundTag root = root(sp);
        if (root.m_128425_("Q", 10)) root.m_128469_("Q").m_128473_(questId);
        markDirty(sp);
    }

    /** Marca el store de progreso como pendiente de guardar. */
    public static void markDirty(ServerPlayer sp) {
        PlayerQuestStore.get(sp.m_20194_()).m_77762_();
    }
}

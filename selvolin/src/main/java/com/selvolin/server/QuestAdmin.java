/*
 * A player is admin when their permission reaches the configured ADMIN_LEVEL, or, with
 * SINGLEPLAYER_OWNER_ADMIN on, when the server check on their profile passes.
 */
package com.selvolin.server;

import com.selvolin.QuestServerConfig;

import net.minecraft.server.level.ServerPlayer;

/** Comprobación de administrador de SelvoLin. */
public final class QuestAdmin {
    private QuestAdmin() {}

    public static boolean isAdmin(ServerPlayer sp) {
        if (sp.m_20310_(QuestServerConfig.ADMIN_LEVEL.get())) return true;
        return QuestServerConfig.SINGLEPLAYER_OWNER_ADMIN.get()
                && sp.m_20194_() != null
                && sp.m_20194_().m_7779_(sp.m_36316_());
    }
}

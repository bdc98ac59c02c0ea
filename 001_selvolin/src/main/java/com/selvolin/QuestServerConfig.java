package com.selvolin;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Configuración de SERVIDOR (tipo SERVER = por mundo): política de permiso
 * y acceso.
 */
public final class QuestServerConfig {

    /**
     * Built once in the static block. The values can only be read after Forge loads the server
     * config for a world; reading them earlier fails.
     */
    public static final ForgeConfigSpec SPEC;

    /** Nivel de permiso mínimo para crear/editar/borrar misiones y NPCs. */
    public static final ForgeConfigSpec.IntValue ADMIN_LEVEL;
    /** En singleplayer el dueño de la partida cuenta como admin sin cheats. */
    public static final ForgeConfigSpec.BooleanValue SINGLEPLAYER_OWNER_ADMIN;
    /** Habilita el acceso por libro (tecla / libro físico) globalmente. */
    public static final ForgeConfigSpec.BooleanValue BOOK_ENABLED;

    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();

        b.push("general");
        // The spec limits this to 0..4. A value outside that range in the file is corrected back
        // to the default of 2.
        ADMIN_LEVEL = b
                .comment("Permission level needed to create/edit/delete quests and NPCs (2 = normal ops).")
                .defineInRange("adminPermissionLevel", 2, 0, 4);
        SINGLEPLAYER_OWNER_ADMIN = b
                .comment(
                        "In a singleplayer world, the owner counts as an admin even without cheats enabled.",
                        "Modpack authors: set this to false in defaultconfigs/selvolin-server.toml if players must not edit quests.")
                .define("singleplayerOwnerIsAdmin", true);
        BOOK_ENABLED = b
                .comment("Enables the quest book (key + item) for quests whose access is 'book' or 'both'.")
                .define("bookEnabled", true);
        // All keys live under the [general] table. Renaming the section or a key makes existing
        // files fall back to the defaults.
        b.pop();

        SPEC = b.build();
    }

    private QuestServerConfig() {}
}

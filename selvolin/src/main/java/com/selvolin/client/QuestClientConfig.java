package com.selvolin.client;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Aspecto del mod por-cliente: el HUD de misiones y los NPC. Tipo CLIENT = un
 * archivo en config/ por jugador.
 */
public class QuestClientConfig {

    public enum Side { LEFT, RIGHT }

    /**
     * Readable only after Forge loads the client config. CLIENT configs are not loaded on a
     * dedicated server.
     */
    public static final ForgeConfigSpec SPEC;

    public static final ForgeConfigSpec.BooleanValue HUD_ENABLED;
    public static final ForgeConfigSpec.EnumValue<Side> HUD_SIDE;
    public static final ForgeConfigSpec.IntValue HUD_MAX_QUESTS;
    /** Bloque expandido: subobjetivos por separado debajo de la misión. */
    public static final ForgeConfigSpec.BooleanValue HUD_EXPANDED;
    /** Permite descargar skins desde enlaces https:// que el servidor ponga en un NPC. */
    public static final ForgeConfigSpec.BooleanValue ALLOW_URL_SKINS;
    /** Muestra el marcador (!) sobre NPC con misiones nuevas o por reclamar. */
    public static final ForgeConfigSpec.BooleanValue SHOW_NPC_MARKER;

    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();

        // Sections become the [hud] and [npc] tables in the file. Renaming a section or a key
        // resets the stored values to the defaults.
        builder.push("hud");
        HUD_ENABLED = builder
                .comment("Muestra el progreso de las misiones activas en pantalla.")
                .define("enabled", true);
        HUD_SIDE = builder
                .comment("Lado de la pantalla para el HUD de misiones: LEFT o RIGHT.")
                .defineEnum("side", Side.LEFT);
        // The HUD shows between 1 and 10 quests. A value outside that range in the file is
        // corrected to 5.
        HUD_MAX_QUESTS = builder
                .comment("Máximo de misiones visibles en el HUD.")
                .defineInRange("maxQuests", 5, 1, 10);
        // ClientKeys writes this at runtime whenever the steps key is pressed, so the choice
        // persists between sessions.
        HUD_EXPANDED = builder
                .comment(
                        "Muestra debajo de cada misión sus pasos por separado.",
                        "Se alterna en el juego con la tecla de pasos (G por defecto).")
                .define("expanded", false);
        builder.pop();

        builder.push("npc");
        // Read on every NpcSkinCache.url() call, so a change applies to the next lookup.
        ALLOW_URL_SKINS = builder
                .comment(
                        "Permite descargar skins desde enlaces https que el servidor ponga en los NPC.",
                        "Desactívalo si no confías en el servidor: descargar expone tu IP al dueño del enlace.")
                .define("allowUrlSkins", true);
        SHOW_NPC_MARKER = builder
                .comment("Muestra un ! sobre los NPC cuando hay misiones nuevas o premios por reclamar.")
                .define("showNpcMarker", true);
        builder.pop();

        SPEC = builder.build();
    }
}

/*
 * Builds the server-side Forge config spec in a static initializer, with every key under one
 * "general" section: the admin permission level, the singleplayer-owner-as-admin flag, the quest
 * book toggle and the join gift policy. Each public value handle is created from the same builder
 * before SPEC is built, so all handles and SPEC exist once the class loads.
 */
package com.selvolin;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Server-side settings.
 */
public final class QuestServerConfig {

    public static final ForgeConfigSpec SPEC;

    /**
     * Accepts only 0 through 4, defaulting to 2.
     */
    public static final ForgeConfigSpec.IntValue ADMIN_LEVEL;
    public static final ForgeConfigSpec.BooleanValue SINGLEPLAYER_OWNER_ADMIN;
    public static final ForgeConfigSpec.BooleanValue BOOK_ENABLED;
    public static final ForgeConfigSpec.EnumValue<BookGift> GIVE_BOOK;

    /** When the quest book item is handed to a player on join. */
    public enum BookGift {
        NEVER,
        FIRST_JOIN,
        IF_MISSING
    }

    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        // Keys defined between push and pop become general.adminPermissionLevel and so on in the
        // file.
        b.push("general");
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
        // Defaults to FIRST_JOIN; only the three BookGift names are valid.
        GIVE_BOOK = b
                .comment(
                        "Gives the quest book to players when they join (only while bookEnabled is true).",
                        "NEVER: never.", "FIRST_JOIN: once per player, the first time they join this world.",
                        "IF_MISSING: on every join, if they are not carrying one.",
                        "The book is optional anyway: the quest book key opens the same panel without the item.")
                .defineEnum("giveBook", BookGift.FIRST_JOIN);
        // Closes the general section; it must come before build so the spec is complete.
        b.pop();
        SPEC = b.build();
    }

    private QuestServerConfig() {}
}

/*
 * Runs the mod's /selvolin commands as console lines or as a player. Each test uses a world with
 * two stored quests, hunter (3 zombie kills) and town (a community quest of 50 logs), plus an
 * admin player and a level-0 player. The tests cover datapack export, per-player complete and
 * reset, the community reset, the admin gate and quest-id completion.
 */
package com.selvolin;

import com.google.gson.JsonParser;
import com.mojang.brigadier.suggestion.Suggestion;
import com.selvolin.data.PlayerQuests;
import com.selvolin.data.QuestData;
import com.selvolin.data.QuestJson;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import standin.Game;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** J15 commands and J18 rights, typed as console lines into the dispatcher the mod registered into. */
class CommandsTest {
    private static Game world() {
        Game game = GameHarness.freshWorld();
        QuestData data = QuestData.get(game.server);
        data.put(QuestJson.fromJson("world:hunter", JsonParser.parseString(
                "{\"name\": \"Hunter\", \"objectives\": [{\"type\": \"kill\", \"target\": \"minecraft:zombie\", \"count\": 3}]}").getAsJsonObject()));
        data.put(QuestJson.fromJson("world:town", JsonParser.parseString(
                "{\"name\": \"Town\", \"scope\": \"community\", \"objectives\": [{\"type\": \"break\", \"target\": \"#minecraft:logs\", \"count\": 50}]}").getAsJsonObject()));
        // The second argument is the permission level: 4 makes the first player an admin under the
        // default config, and 0 leaves the second with no rights.
        game.join("Alice", 4);
        game.join("Bob", 0);
        return game;
    }

    private static int[] progress(Game game, String player, String quest) {
        ServerPlayer p = game.server.m_6846_().getPlayerByName(player);
        // false asks for the state without creating it, so null means the player has no record for
        // the quest; progress then reads one objective.
        var st = PlayerQuests.state(p, quest, false);
        return st == null ? null : PlayerQuests.progress(st, 1);
    }

    @Test
    void exportWritesADatapack() throws Exception {
        Game game = world();
        String out = GameHarness.play("as Alice", "/selvolin export demo");
        // Both stored quests go into one pack under selvolin_export/<name>, with pack.mcmeta and
        // one file per quest.
        assertTrue(out.contains("Exported 2"), out);
        Path pack = game.dir.resolve("selvolin_export/demo");
        assertTrue(Files.exists(pack.resolve("pack.mcmeta")));
        try (var files = Files.list(pack.resolve("data/demo/selvolin/quests"))) {
            assertEquals(2, files.count());
        }
        // BadName is refused with an error, and no folder is left behind.
        String bad = GameHarness.play("/selvolin export BadName");
        assertTrue(bad.contains("error"), bad);
        assertFalse(Files.exists(game.dir.resolve("selvolin_export/BadName")));
    }

    @Test
    void completeThenResetOneQuestOrAll() {
        Game game = world();
        GameHarness.play("console /selvolin complete @a world:hunter");
        // complete on @a sets each player's single objective to its full count, 3.
        assertEquals(3, progress(game, "Bob", "world:hunter")[0]);
        // An unknown id is refused and leaves existing progress in place.
        String refused = GameHarness.play("console /selvolin reset Bob world:nope");
        assertTrue(refused.contains("Unknown quest"), refused);
        assertNotNull(progress(game, "Bob", "world:hunter"));
        GameHarness.play("console /selvolin reset Bob world:hunter");
        assertNull(progress(game, "Bob", "world:hunter"));
        assertNotNull(progress(game, "Alice", "world:hunter"));
        // reset with no quest id, run as the player on @s, clears that player's hunter record.
        GameHarness.play("as Alice", "/selvolin reset @s");
        assertNull(progress(game, "Alice", "world:hunter"));
    }

    @Test
    void communityResetOnlyForCommunityQuests() {
        Game game = world();
        GameHarness.play("console /selvolin complete Alice world:town");
        // Completing a community quest also adds to the shared CommunityData tally.
        assertTrue(com.selvolin.data.CommunityData.get(game.server).progress("world:town", 1)[0] > 0);
        // community reset on a non-community quest errors; on town it zeroes the shared count and
        // also removes the player's own record.
        String refused = GameHarness.play("console /selvolin community reset world:hunter");
        assertTrue(refused.contains("error"), refused);
        GameHarness.play("console /selvolin community reset world:town");
        assertEquals(0, com.selvolin.data.CommunityData.get(game.server).progress("world:town", 1)[0]);
        assertNull(progress(game, "Alice", "world:town"));
    }

    @Test
    void onlyAdminsRunItAndQuestIdsAreSuggested() throws Exception {
        Game game = world();
        // A level-0 player doesn't see the command at all, so the dispatcher reports it as unknown
        // rather than denied.
        String refused = GameHarness.play("as Bob", "/selvolin complete Bob world:hunter");
        assertTrue(refused.contains("Unknown or incomplete command"), refused);
        assertNull(progress(game, "Bob", "world:hunter"));
        String unknown = GameHarness.play("console /selvolin complete Nobody world:hunter");
        assertTrue(unknown.contains("No player was found"), unknown);

        CommandSourceStack admin = CommandSourceStack.of(game.server.m_6846_().getPlayerByName("Alice"));
        // Suggestions for the partial id world:h list only world:hunter, not world:town.
        List<String> ids = game.dispatcher.getCompletionSuggestions(game.dispatcher.parse("selvolin complete Bob world:h", admin))
                .get().getList().stream().map(Suggestion::getText).toList();
        assertEquals(List.of("world:hunter"), ids);
    }
}

/*
 * Tests the server-side rules behind the quest, section and NPC editors by calling the save
 * methods directly and reading back both what was stored and what was printed. Each test builds a
 * fresh world with `world()`: two editable world quests, where B requires A, plus one quest and
 * one section from a data pack. Most checks follow the same pattern. A bad input is fed in, the
 * expected translated message must appear in the captured output, and the stored data must be
 * unchanged. The appearance test instead calls `NpcAppearance.validate` directly and compares the
 * error text for each mode.
 */
package com.selvolin.server;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.selvolin.GameHarness;
import com.selvolin.client.Lang;
import com.selvolin.data.NpcAppearance;
import com.selvolin.data.NpcQuestList;
import com.selvolin.data.Quest;
import com.selvolin.data.QuestData;
import com.selvolin.data.QuestScope;
import com.selvolin.entity.QuestNpc;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import standin.Game;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The server's checks behind the editors: QuestManager.saveQuest, saveSection, saveNpc and NpcAppearance.validate. */
class EditRulesTest {
    /**
     * An SNBT fragment for one valid objective, spliced into quest compounds so that a case fails
     * only on the field it is meant to test.
     */
    private static final String KILL = "Objectives:[{Type:\"KILL\",Target:\"minecraft:zombie\",Count:1}]";

    /**
     * Parses SNBT and rethrows the checked parse exception as unchecked, so it can be called
     * inside array initialisers and lambdas.
     */
    private static CompoundTag snbt(String s) {
        try {
            return TagParser.m_129359_(s);
        } catch (CommandSyntaxException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Runs a server call and returns what the players saw. */
    private static String seen(Runnable r) {
        // The checks read player messages from standard output, so the stream is swapped for a
        // buffer while the call runs.
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            r.run();
        } finally {
            // Restored in `finally` so that a throwing call does not leave later tests writing
            // into a dead buffer.
            System.setOut(old);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    private static Game world() {
        Game game = GameHarness.freshWorld();
        // The pack files must be written before `reload()` so that `p:packed` and `p:farm` exist
        // as read-only pack content that the tests try to overwrite.
        GameHarness.write("world/datapacks/p/data/p/selvolin/quests/packed.json",
                "{\"name\": \"Packed\", \"objectives\": [{\"type\": \"kill\", \"target\": \"minecraft:zombie\"}]}");
        GameHarness.write("world/datapacks/p/data/p/selvolin/sections/farm.json", "{\"name\": \"Farm\"}");
        game.reload();
        QuestData data = QuestData.get(game.server);
        data.put(Quest.fromNbt(snbt("{Id:\"world:a\",Name:\"A\"," + KILL + "}")));
        // B requires A, which lets the cycle case below be triggered by making A require B.
        data.put(Quest.fromNbt(snbt("{Id:\"world:b\",Name:\"B\",Requires:[\"world:a\"]," + KILL + "}")));
        game.join("Alice", 4);
        return game;
    }

    @Test
    void saveQuestRefusesTheFirstBadFieldAndStoresNothing() {
        Game game = world();
        ServerPlayer sp = game.acting;
        QuestData data = QuestData.get(game.server);
        // Each row holds the SNBT sent to `saveQuest` and the message it must produce. The rows
        // follow the rule order, so each one breaks only the field under test. For the cycle row,
        // saving A with `Requires:["world:b"]` would give A→B→A, and the message names B.
        String[][] cases = {
                {"{Name:\"  \"," + KILL + "}", Lang.t("selvolin.err.name_empty")},
                {"{Name:\"N\"}", Lang.t("selvolin.err.no_objectives")},
                {"{Name:\"N\",Objectives:[{Type:\"KILL\",Target:\"#\",Count:1}]}", Lang.t("selvolin.err.obj_target", 1)},
                {"{Name:\"N\",Objectives:[{Type:\"KILL\",Target:\"minecraft:zombie\",Count:0}]}", Lang.t("selvolin.err.obj_count", 1)},
                {"{Name:\"N\"," + KILL + ",Rewards:[{Item:\"Bad Item\",Count:1}]}", Lang.t("selvolin.err.rew_item", 1)},
                {"{Name:\"N\"," + KILL + ",Milestones:[{Percent:100,Xp:5}]}", Lang.t("selvolin.err.ms_percent", 1)},
                {"{Name:\"N\"," + KILL + ",Milestones:[{Percent:50,Xp:5},{Percent:50,Xp:5}]}", Lang.t("selvolin.err.ms_dup")},
                {"{Id:\"world:a\",Name:\"A\"," + KILL + ",Requires:[\"world:a\"]}", Lang.t("selvolin.err.req_self")},
                {"{Id:\"world:a\",Name:\"A\"," + KILL + ",Requires:[\"world:b\"]}", Lang.t("selvolin.err.req_cycle", "B")},
                {"{Id:\"p:packed\",Name:\"P\"," + KILL + "}", Lang.t("selvolin.err.pack_readonly")}};
        for (String[] c : cases) {
            String out = seen(() -> QuestManager.saveQuest(sp, snbt(c[0]), -1));
            assertTrue(out.contains(c[1]), c[0] + ": " + out);
            // After every refusal there must still be exactly the two original world quests, and A
            // must still have no requirements. This shows that no row stored a partial quest.
            assertEquals(2, data.worldQuests().size(), c[0]);
            assertTrue(data.get("world:a").requires.isEmpty(), c[0]);
        }
    }

    @Test
    void saveQuestWarnsOnUnknownIdsAndDropsWhatCannotStay() {
        Game game = world();
        // A new quest (no Id) whose block target and reward item do not exist. The test expects
        // warnings for these rather than a refusal, and the quest must still be saved.
        String out = seen(() -> QuestManager.saveQuest(game.acting, snbt("{Name:\"Town\",Scope:\"COMMUNITY\",AutoClaim:1b,Section:\"nope\","
                + "Objectives:[{Type:\"BREAK\",Target:\"minecraft:no_block\",Count:3}],Rewards:[{Item:\"minecraft:no_item\",Count:1}],"
                + "Requires:[\"world:a\"]}"), -1));
        assertTrue(out.contains(Lang.t("selvolin.msg.warn_target", "minecraft:no_block"))
                && out.contains(Lang.t("selvolin.msg.warn_reward", "minecraft:no_item")), out);
        // Found by name because the quest has no Id in the input.
        Quest q = QuestData.get(game.server).worldQuests().stream().filter(x -> x.name.equals("Town")).findFirst().orElseThrow();
        assertEquals(QuestScope.COMMUNITY, q.scope);
        // The test expects the unknown section `nope` to be cleared to `""`, `Requires` to come
        // back empty, and `AutoClaim` to be false. The `COMMUNITY` scope is kept.
        assertEquals("", q.section);
        assertTrue(q.requires.isEmpty());
        assertFalse(q.autoClaim);

        // Editing B with one unknown and one known requirement must keep only `world:a`. The
        // unknown id is dropped and the save is not refused.
        seen(() -> QuestManager.saveQuest(game.acting, snbt("{Id:\"world:b\",Name:\"B2\"," + KILL + ",Requires:[\"world:gone\",\"world:a\"]}"), -1));
        assertEquals(List.of("world:a"), QuestData.get(game.server).get("world:b").requires);
    }

    @Test
    void saveSectionChecksNameIconAndPackSections() {
        Game game = world();
        QuestData data = QuestData.get(game.server);
        // Rows are SNBT and expected message. The 41-character name is one past the limit of 40
        // that the message reports, and `p:farm` comes from the pack and is read-only.
        String[][] cases = {
                {"{Name:\" \"}", Lang.t("selvolin.err.section_name")},
                {"{Name:\"" + "x".repeat(41) + "\"}", Lang.t("selvolin.err.section_long", 40)},
                {"{Name:\"S\",Icon:\"Bad Icon\"}", Lang.t("selvolin.err.icon_invalid")},
                {"{Id:\"p:farm\",Name:\"S\"}", Lang.t("selvolin.err.pack_readonly")}};
        for (String[] c : cases) {
            String out = seen(() -> QuestManager.saveSection(game.acting, snbt(c[0])));
            assertTrue(out.contains(c[1]), c[0] + ": " + out);
            // A refused section must leave the world with no sections at all.
            assertTrue(data.worldSections().isEmpty(), c[0]);
        }
        // An Id that names no existing section does not become the new id. The test expects a
        // fresh id starting with `s`.
        seen(() -> QuestManager.saveSection(game.acting, snbt("{Id:\"nope\",Name:\" Mine \",Order:2}")));
        String id = data.worldSections().iterator().next().id;
        assertTrue(id.startsWith("s") && !id.equals("nope"), id);
        // Saving again under the assigned id must update the section in place: the count stays 1
        // and the name is replaced.
        seen(() -> QuestManager.saveSection(game.acting, snbt("{Id:\"" + id + "\",Name:\"Deep mine\"}")));
        assertEquals(1, data.worldSections().size());
        assertEquals("Deep mine", data.getSection(id).name);
    }

    @Test
    void saveNpcChecksTheLookThenStoresNameLookAndKnownIds() {
        Game game = world();
        ServerPlayer sp = game.acting;
        QuestNpc npc = (QuestNpc) com.selvolin.ModEntities.QUEST_NPC.get().m_20615_(game.server.m_129783_());
        npc.m_6034_(3, 0, 0);
        game.server.m_129783_().addFreshEntity(npc);
        // The quest list mixes a known and an unknown quest id, plus the pack section and an
        // unknown one. Only the known entries should be kept.
        CompoundTag list = snbt("{All:0b,Ids:[\"world:a\",\"world:gone\"],Sections:[\"p:farm\",\"nope\"]}");

        // A bad PLAYER value must refuse the whole save. The name stays unset, and the quest list
        // keeps its `all` flag rather than taking `All:0b`.
        String out = seen(() -> QuestManager.saveNpc(sp, npc.m_19879_(), "Guide", snbt("{Mode:\"PLAYER\",Value:\"not a name\"}"), list));
        assertTrue(out.contains(Lang.t("selvolin.err.app_player")), out);
        assertNull(npc.m_7770_());
        assertTrue(npc.getQuestList().all);

        // A valid save trims both the name (" Guide " → "Guide") and the appearance value.
        seen(() -> QuestManager.saveNpc(sp, npc.m_19879_(), " Guide ", snbt("{Mode:\"ITEM\",Value:\" minecraft:diamond \",Scale:2.0f}"), list));
        assertEquals("Guide", npc.m_7770_().getString());
        assertTrue(npc.m_20151_());
        assertEquals("minecraft:diamond", npc.getAppearance().value);
        NpcQuestList stored = npc.getQuestList();
        assertEquals(Set.of("world:a"), stored.ids);
        assertEquals(Set.of("p:farm"), stored.sections);

        // A blank name clears the stored name and the flag checked on the next line.
        seen(() -> QuestManager.saveNpc(sp, npc.m_19879_(), "  ", new NpcAppearance().toNbt(), list));
        assertNull(npc.m_7770_());
        assertFalse(npc.m_20151_());

        // At x=30 the same NPC must be reported as not found, and nothing on it changes.
        npc.m_6034_(30, 0, 0);
        out = seen(() -> QuestManager.saveNpc(sp, npc.m_19879_(), "Far", new NpcAppearance().toNbt(), list));
        assertTrue(out.contains(Lang.t("selvolin.msg.npc_not_found")), out);
        assertNull(npc.m_7770_());
    }

    @Test
    void appearanceRulesOfEachMode() {
        GameHarness.freshWorld();
        // Rows are mode, value, NBT and expected error key (null meaning valid). The value limit
        // is crossed at 257 characters. The NBT row is 1026 characters long (256 × 4 plus the
        // braces). `Way_too_long_name` has 17 characters, while `Alex_1` passes. `http` and a
        // space both break a URL. Upper case breaks a texture id. The mod's own NPC and the player
        // are forbidden entities. Air counts as a missing item.
        Object[][] cases = {
                {"DEFAULT", "", "", null},
                {"DEFAULT", "x".repeat(257), "", "selvolin.err.app_value_long"},
                {"DEFAULT", "", "{" + "a:1,".repeat(256) + "}", "selvolin.err.app_nbt_long"},
                {"PLAYER", "Alex_1", "", null},
                {"PLAYER", "Way_too_long_name", "", "selvolin.err.app_player"},
                {"URL", "https://a.b/c.png", "", null},
                {"URL", "http://a.b/c.png", "", "selvolin.err.app_url"},
                {"URL", "https://a.b/c d.png", "", "selvolin.err.app_url"},
                {"TEXTURE", "minecraft:textures/x.png", "", null},
                {"TEXTURE", "Bad:Tex", "", "selvolin.err.app_texture"},
                {"ENTITY", "minecraft:zombie", "{IsBaby:1b}", null},
                {"ENTITY", "minecraft:no_mob", "", "selvolin.err.app_entity_missing"},
                {"ENTITY", "Bad Id", "", "selvolin.err.app_entity_id"},
                {"ENTITY", "selvolin:quest_npc", "", "selvolin.err.app_entity_forbidden"},
                {"ENTITY", "minecraft:player", "", "selvolin.err.app_entity_forbidden"},
                {"ITEM", "minecraft:diamond", "", null},
                {"ITEM", "minecraft:air", "", "selvolin.err.app_item_missing"},
                {"ITEM", "Bad Id", "", "selvolin.err.app_item_id"}};
        for (Object[] c : cases) {
            NpcAppearance a = new NpcAppearance();
            a.mode = NpcAppearance.Mode.valueOf((String) c[0]);
            a.value = (String) c[1];
            a.nbt = (String) c[2];
            Component error = a.validate();
            // Errors are compared as translated text, so a wrong key with the same wording would
            // also pass.
            assertEquals(c[3] == null ? null : Lang.t((String) c[3]), error == null ? null : error.getString(), c[0] + " " + c[1]);
        }
        NpcAppearance bad = new NpcAppearance();
        bad.nbt = "{bad";
        // The invalid-NBT message carries parser detail after its fixed part, so only the prefix
        // is compared. That prefix is the message formatted with an empty detail, then trimmed.
        assertTrue(bad.validate().getString().startsWith(Lang.t("selvolin.err.app_nbt_invalid", "").trim()));
    }
}

/*
 * Checks the server side of the mod loaded into a game: registrations, the NPC's persistence and
 * resistance to damage, saved quest, player and community data across restarts, the one-time move
 * of old per-player data, admin rights and config bounds, the starter book, and the client cache
 * around login and logout. Each test builds a fresh world through GameHarness, often with server
 * config lines written before it starts.
 */
package com.selvolin;

import com.selvolin.data.CommunityData;
import com.selvolin.data.NpcAppearance;
import com.selvolin.data.NpcQuestList;
import com.selvolin.data.PlayerQuestStore;
import com.selvolin.data.PlayerQuests;
import com.selvolin.data.QuestData;
import com.selvolin.data.QuestJson;
import com.selvolin.entity.QuestNpc;
import com.selvolin.network.ModNetwork;
import com.selvolin.server.QuestAdmin;
import com.google.gson.JsonParser;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;
import standin.Game;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** J1, J2, J17, J18, J24 (server half) from the start: the stand-in game loads the mod and plays lines. */
class GameStartTest {
    /**
     * One kill objective with count 3, used wherever a stored quest is needed.
     */
    private static final String QUEST = "{\"name\": \"Hunter\", \"objectives\": [{\"type\": \"kill\", \"target\": \"minecraft:zombie\", \"count\": 3}]}";

    private static QuestNpc npc(Game game) {
        return (QuestNpc) game.server.m_129783_().getAllEntities().stream().filter(e -> e instanceof QuestNpc).findFirst().orElseThrow();
    }

    private static int bookCount(ServerPlayer p) {
        // Sums the stack sizes of the stacks in f_35974_ that match the quest book item, so one
        // stack of two books counts 2.
        return p.m_150109_().f_35974_.stream().filter(s -> s.m_150930_(ModItems.QUEST_BOOK.get())).mapToInt(s -> s.m_41613_()).sum();
    }

    @Test
    void loadRegistersEverything() {
        GameHarness.freshWorld();
        for (String id : List.of("quest_npc_spawn_egg", "quest_scroll", "quest_book"))
            assertTrue(ForgeRegistries.ITEMS.containsKey(new ResourceLocation("selvolin", id)), id);
        assertTrue(ForgeRegistries.ENTITY_TYPES.containsKey(new ResourceLocation("selvolin", "quest_npc")));
        // Nine message classes on the channel; adding or removing a packet must change this count.
        assertEquals(9, ModNetwork.CHANNEL.getMessageClasses().size());
        String listeners = String.join(" ", ((EventBus) MinecraftForge.EVENT_BUS).listenerNames());
        // Both subscriber classes must appear among the listener names on the FORGE bus.
        assertTrue(listeners.contains("QuestEventHandler") && listeners.contains("ClientEvents"), listeners);
        assertTrue(Files.exists(GameHarness.game().dir.resolve("config/selvolin-client.toml")));
    }

    @Test
    void npcFromEggStaysPutAndSurvivesRestart() {
        Game game = GameHarness.freshWorld();
        String out = GameHarness.play("join Alice", "give selvolin:quest_npc_spawn_egg", "hold selvolin:quest_npc_spawn_egg", "use");
        assertTrue(out.contains("spawned selvolin:quest_npc"), out);
        QuestNpc npc = npc(game);
        // m_6094_ and shouldDespawn(200) must both be false for the NPC.
        assertFalse(npc.m_6094_());
        assertFalse(npc.shouldDespawn(200));
        // Attacks report no damage, yet a damage source carrying the tag f_268738_ still gets
        // through.
        assertTrue(GameHarness.play("attack " + npc.m_19879_()).contains("no damage"));
        assertTrue(npc.m_6469_(new DamageSource(new DamageType("outOfWorld"), Set.of(net.minecraft.tags.DamageTypeTags.f_268738_), null), 1));

        // A scale and an explicit quest list are set before the restart and must both be read back
        // from the saved NPC.
        NpcAppearance look = new NpcAppearance();
        look.scale = 2.0f;
        npc.setAppearance(look);
        NpcQuestList list = new NpcQuestList();
        list.all = false;
        list.ids.add("world:hunter");
        npc.setQuestList(list);
        GameHarness.play("restart");
        QuestNpc again = npc(game);
        assertEquals(2.0f, again.getAppearance().scale);
        assertEquals(Set.of("world:hunter"), again.getQuestList().ids);
    }

    @Test
    void savedDataComesBackAfterRestart() {
        Game game = GameHarness.freshWorld();
        ServerPlayer alice = game.join("Alice", 0);
        QuestData.get(game.server).put(QuestJson.fromJson("world:hunter", JsonParser.parseString(QUEST).getAsJsonObject()));
        // Stores progress 2 of 3 for the player and adds a community entry of 1 for the player's
        // UUID, then restarts.
        PlayerQuests.setProgress(PlayerQuests.state(alice, "world:hunter", true), new int[]{2});
        CommunityData.get(game.server).add("world:hunter", 1, 0, 1, 3, alice.m_20148_());
        game.restart();
        // After the restart the quest definition, the player's progress and the player's community
        // contribution must all reload.
        ServerPlayer back = game.server.m_6846_().getPlayerByName("Alice");
        assertEquals("Hunter", QuestData.get(game.server).get("world:hunter").name);
        assertEquals(2, PlayerQuests.progress(PlayerQuests.state(back, "world:hunter", false), 1)[0]);
        assertEquals(1, CommunityData.get(game.server).contribution("world:hunter", back.m_20148_()));
    }

    @Test
    void legacyProgressIsMigratedOnce() throws Exception {
        Game game = GameHarness.freshWorld();
        // Builds an old-style player file, ForgeData.selvolin.Q, holding an empty entry for
        // world:hunter, and writes it as text into playerdata.
        CompoundTag legacy = new CompoundTag();
        CompoundTag q = new CompoundTag();
        q.m_128365_("world:hunter", new CompoundTag());
        legacy.m_128365_("Q", q);
        CompoundTag forge = new CompoundTag();
        forge.m_128365_("selvolin", legacy);
        CompoundTag player = new CompoundTag();
        player.m_128365_("ForgeData", forge);
        Path file = game.worldDir().resolve("playerdata/Alice.dat");
        Files.createDirectories(file.getParent());
        Files.writeString(file, player.toString());

        // On join the old entry becomes a quest state, the old selvolin tag leaves persistent
        // data, and the store tag records Migrated so the move happens once.
        ServerPlayer alice = game.join("Alice", 0);
        assertNotNull(PlayerQuests.state(alice, "world:hunter", false));
        assertFalse(alice.getPersistentData().m_128441_("selvolin"));
        assertTrue(PlayerQuestStore.get(game.server).tagFor(alice.m_20148_()).m_128471_("Migrated"));
    }

    @Test
    void adminRightsFollowTheServerConfig() {
        // With adminPermissionLevel 3 and owner rights on, the owner at level 0 is admin, level 2
        // is not, and level 3 is.
        Game game = GameHarness.freshWorld("[general]\nadminPermissionLevel = 3\nsingleplayerOwnerIsAdmin = true\n");
        ServerPlayer owner = game.join("Owner", 0);
        ServerPlayer op2 = game.join("Op2", 2);
        ServerPlayer op3 = game.join("Op3", 3);
        assertTrue(QuestAdmin.isAdmin(owner));
        assertFalse(QuestAdmin.isAdmin(op2));
        assertTrue(QuestAdmin.isAdmin(op3));

        // With owner rights off, the owner at level 0 is not admin, while level 2 is, since the
        // level is back at its default of 2.
        game = GameHarness.freshWorld("[general]\nsingleplayerOwnerIsAdmin = false\n");
        assertFalse(QuestAdmin.isAdmin(game.join("Owner", 0)));
        assertTrue(QuestAdmin.isAdmin(game.join("Op2", 2)));
    }

    @Test
    void outOfRangeConfigIsCorrectedToDefault() throws Exception {
        // 99 is out of range, so the value becomes 2 and the file is rewritten with it.
        Game game = GameHarness.freshWorld("[general]\nadminPermissionLevel = 99\n");
        assertEquals(2, QuestServerConfig.ADMIN_LEVEL.get());
        assertTrue(Files.readString(game.worldDir().resolve("serverconfig/selvolin-server.toml")).contains("adminPermissionLevel = 2"));
    }

    @Test
    void starterBookFollowsGiveBook() {
        Game game = GameHarness.freshWorld("[general]\ngiveBook = \"NEVER\"\n");
        assertEquals(0, bookCount(game.join("Alice", 0)));

        // FIRST_JOIN gives one book on the first join; a player who emptied the inventory gets
        // none on rejoin.
        game = GameHarness.freshWorld("[general]\ngiveBook = \"FIRST_JOIN\"\n");
        ServerPlayer alice = game.join("Alice", 0);
        assertEquals(1, bookCount(alice));
        alice.m_150109_().f_35974_.clear();
        game.leave("Alice");
        assertEquals(0, bookCount(game.join("Alice", 0)));

        // IF_MISSING gives one book on the first join and none extra on rejoin while it is held,
        // then a new one once the inventory is emptied.
        game = GameHarness.freshWorld("[general]\ngiveBook = \"IF_MISSING\"\n");
        alice = game.join("Alice", 0);
        game.leave("Alice");
        assertEquals(1, bookCount(game.join("Alice", 0)));
        alice = game.server.m_6846_().getPlayerByName("Alice");
        alice.m_150109_().f_35974_.clear();
        game.leave("Alice");
        assertEquals(1, bookCount(game.join("Alice", 0)));
    }

    @Test
    void loginRefreshesAndLogoutForgetsTheClientCache() {
        Game game = GameHarness.freshWorld();
        QuestData.get(game.server).put(QuestJson.fromJson("world:hunter", JsonParser.parseString(QUEST).getAsJsonObject()));
        // Joining fills the client's cached quest views; leaving empties them and leaves f_91074_
        // null.
        game.join("Alice", 0);
        assertFalse(com.selvolin.client.ClientHooks.getCachedViews().isEmpty());
        game.leave("Alice");
        assertTrue(com.selvolin.client.ClientHooks.getCachedViews().isEmpty());
        assertNull(game.client.mc.f_91074_);
    }
}

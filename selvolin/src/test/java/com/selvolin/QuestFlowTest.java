/*
 * Plays a datapack of quests end to end through the panel, the network channel and game events,
 * checking accept rules, objective progress, delivery, claiming with milestones and overflow,
 * community sharing and the quest book. PACK is written into each fresh world before it starts,
 * and players join by console. Panel clicks go through helpers that read the panel's private
 * layout, and actions are also sent straight as QuestActionPacket. Assertions read server state
 * through PlayerQuests and the client's copy through ClientHooks, so both sides of each sync are
 * covered.
 */
package com.selvolin;

import com.mojang.authlib.GameProfile;
import com.selvolin.client.ClientHooks;
import com.selvolin.client.QuestView;
import com.selvolin.client.gui.QuestPanelScreen;
import com.selvolin.data.CommunityData;
import com.selvolin.data.NpcQuestList;
import com.selvolin.data.PackQuests;
import com.selvolin.data.PackSections;
import com.selvolin.data.PlayerQuests;
import com.selvolin.data.QuestData;
import com.selvolin.entity.QuestNpc;
import com.selvolin.network.ModNetwork;
import com.selvolin.network.QuestActionPacket;
import com.selvolin.server.QuestManager;
import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;
import standin.Game;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import static com.selvolin.GameHarness.play;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Quests of a datapack played end to end (J3 server half, J4-J9, J16): panel buttons, the channel, game events. */
class QuestFlowTest {
    private static final String Q = "world/datapacks/t/data/t/selvolin/quests/";
    private static final String SECTION = "world/datapacks/t/data/t/selvolin/sections/hunting.json";
    /**
     * Community quest of 4 zombie kills among all players; it pays at 50%, and on claim only to
     * players who contributed at least 2.
     */
    private static final String TOWN = """
            {"name": "Town", "scope": "community", "min_contribution": 2,
             "objectives": [{"type": "kill", "target": "minecraft:zombie", "count": 4}],
             "milestones": [{"percent": 50, "xp": 3}], "rewards": [{"item": "minecraft:emerald", "count": 2}]}""";
    /**
     * Pairs of path and content. hunt has two objectives and a milestone at 50% of their total;
     * next and auto need hunt; cook is offered by both book and NPC, read by book only; broken has
     * no name and garbled isn't JSON, so neither loads.
     */
    private static final String[] PACK = {
        SECTION, "{\"name\": \"Hunting\"}",
        Q + "hunt.json", """
            {"name": "Hunter", "section": "t:hunting", "xp": 20,
             "objectives": [{"type": "kill", "target": "minecraft:zombie", "count": 2},
                            {"type": "kill", "target": "#minecraft:skeletons", "count": 2}],
             "milestones": [{"percent": 50, "rewards": [{"item": "minecraft:bread", "count": 2}], "xp": 5}],
             "rewards": [{"item": "minecraft:arrow", "count": 100},
                         {"item": "minecraft:iron_sword", "nbt": "{display:{Name:'\\"Blade\\"'}}"}]}""",
        Q + "next.json", """
            {"name": "Next", "requires": ["t:hunt"], "objectives": [{"type": "kill", "target": "minecraft:creeper"}]}""",
        Q + "auto.json", """
            {"name": "Lumber", "requires": ["t:hunt"], "auto_accept": true, "auto_claim": true, "xp": 7,
             "objectives": [{"type": "break", "target": "#minecraft:logs", "count": 3}]}""",
        Q + "cook.json", """
            {"name": "Cook", "access": "both", "objectives": [{"type": "eat", "target": "minecraft:bread"}, {"type": "eat", "target": "minecraft:potion"},
             {"type": "craft", "target": "minecraft:stick", "count": 4}, {"type": "smelt", "target": "#forge:ingots", "count": 3}]}""",
        Q + "tax.json", """
            {"name": "Tax", "objectives": [{"type": "deliver", "target": "minecraft:iron_ingot", "count": 5}]}""",
        Q + "town.json", TOWN,
        Q + "read.json", """
            {"name": "Reader", "access": "book", "objectives": [{"type": "craft", "target": "minecraft:paper"}]}""",
        Q + "broken.json", "{\"objectives\": []}",
        Q + "garbled.json", "{ not json",
    };

    private static Game world(String serverToml, String... players) {
        Game game = GameHarness.freshWorld(serverToml, PACK);
        for (String p : players) play("join " + p);
        return game;
    }

    private static ServerPlayer player(String name) { return GameHarness.game().server.m_6846_().getPlayerByName(name); }

    /**
     * Spawns an NPC and takes its entity id from the console text after " id ".
     */
    private static int npc() { return Integer.parseInt(play("spawn selvolin:quest_npc").replaceAll("(?s).* id (\\d+).*", "$1")); }

    private static void send(byte action, String quest) { ModNetwork.CHANNEL.sendToServer(new QuestActionPacket(action, quest)); }

    private static CompoundTag state(String player, String quest) { return PlayerQuests.state(player(player), quest, false); }

    /**
     * Sizes the progress to the quest's objective count, so hunt yields two entries.
     */
    private static int[] progress(String player, String quest) {
        return PlayerQuests.progress(state(player, quest), QuestData.get(GameHarness.game().server).get(quest).objectives.size());
    }

    /** The client's copy of a quest (what the panel and the HUD show). */
    private static QuestView view(String quest) {
        return ClientHooks.getCachedViews().stream().filter(q -> q.id.equals(quest)).findFirst().orElse(null);
    }

    private static String lastLine(String player) {
        List<String> lines = player(player).received;
        return lines.isEmpty() ? "" : lines.get(lines.size() - 1);
    }

    /**
     * Reads a private field of whatever screen is open, so the panel must be open when this is
     * called.
     */
    private static Object field(String name) throws ReflectiveOperationException {
        Field f = QuestPanelScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(Minecraft.m_91087_().f_91080_);
    }

    /** Picks the quest in the open panel (its tab, then the row), then clicks the action button where the panel lays it out. */
    @SuppressWarnings("unchecked")
    private static String press(String quest) throws ReflectiveOperationException {
        QuestPanelScreen panel = assertInstanceOf(QuestPanelScreen.class, Minecraft.m_91087_().f_91080_);
        Field tab = QuestPanelScreen.class.getDeclaredField("tab");
        Method layout = QuestPanelScreen.class.getDeclaredMethod("layout");
        tab.setAccessible(true);
        layout.setAccessible(true);
        // Tries each tab in turn: setting tab and calling layout rebuilds shown, and the first tab
        // that lists the quest gets its row clicked. Rows are 30 high from listTop, so row 2 is
        // clicked at listTop + 64.
        for (Object t : tab.getType().getEnumConstants()) {
            tab.set(panel, t);
            layout.invoke(panel);
            List<QuestView> shown = (List<QuestView>) field("shown");
            int row = shown.indexOf(shown.stream().filter(q -> q.id.equals(quest)).findFirst().orElse(null));
            if (row >= 0) {
                play("click " + ((int) field("listX") + 4) + " " + ((int) field("listTop") + row * 30 + 4));
                break;
            }
        }
        // Then clicks the action button at detX, actY and returns what was printed.
        return play("click " + ((int) field("detX") + 4) + " " + ((int) field("actY") + 4));
    }

    @Test
    void datapackQuestsAreReadOnlyAndReloadRefreshesEveryPanel() throws Exception {
        // Adds a world save, written as NBT text, whose quest and section reuse the pack ids
        // t:next and t:hunting.
        String[] files = Arrays.copyOf(PACK, PACK.length + 2);
        files[PACK.length] = "world/data/selvolin_quests.dat";
        files[PACK.length + 1] = "{data:{Quests:[{Id:\"t:next\",Name:\"Own\",Type:\"kill\",Target:\"minecraft:zombie\",Count:2}],"
                + "Sections:[{Id:\"t:hunting\",Name:\"Own\"}]}}";
        Game game = GameHarness.freshWorld(null, files);
        play("join Alice", "join Bob");
        // Pack entries are flagged fromPack; broken and garbled are skipped rather than loaded.
        assertTrue(PackQuests.get("t:hunt").fromPack && PackSections.get("t:hunting").fromPack);
        assertNull(PackQuests.get("t:broken"));
        assertNull(PackQuests.get("t:garbled"));
        play("as Alice", "useon " + npc());
        assertTrue(view("t:hunt").fromPack);
        // A world quest or section with a pack one's id takes its place, listed and counted once.
        assertEquals(List.of("Own"), ClientHooks.getCachedViews().stream().filter(q -> q.id.equals("t:next")).map(q -> q.name).toList());
        assertEquals(List.of("Own"), ClientHooks.getSections().stream().filter(c -> c.id.equals("t:hunting")).map(c -> c.name).toList());
        // The overriding world quest counts zombies, so one kill gives 1 toward its count of 2.
        send(QuestActionPacket.ACCEPT, "t:next");
        play("kill minecraft:zombie");
        assertArrayEquals(new int[]{1}, progress("Alice", "t:next"));
        // Deleting a pack quest is refused as read-only, and the quest remains.
        send(QuestActionPacket.DELETE, "t:hunt");
        assertTrue(lastLine("Alice").contains("read-only"), lastLine("Alice"));
        assertNotNull(QuestData.get(game.server).get("t:hunt"));

        // After broken.json is mended, the section is renamed and the game reloads, both changes
        // show, and an OpenQuestsPacket goes to the second player too.
        GameHarness.write(Q + "broken.json", "{\"name\": \"Mended\", \"objectives\": [{\"type\": \"break\", \"target\": \"minecraft:stone\"}]}");
        GameHarness.write(SECTION, "{\"name\": \"Hunt\"}");
        String out = play("reload");
        assertEquals("Mended", view("t:broken").name);
        assertEquals("Hunt", PackSections.get("t:hunting").name);
        assertTrue(out.contains("OpenQuestsPacket to Bob"), out);
    }

    @Test
    void npcOffersWhatItsListAndTheQuestsAccessAllow() {
        Game game = world(null, "Alice");
        int id = npc();
        // The NPC lists tax and read by id, plus the hunting section, which holds hunt.
        NpcQuestList list = new NpcQuestList();
        list.all = false;
        list.ids.addAll(List.of("t:tax", "t:read"));
        list.sections.add("t:hunting");
        ((QuestNpc) game.server.m_129783_().m_6815_(id)).setQuestList(list);
        play("useon " + id);
        // Of four accepts only hunt (by section) and tax (by id) succeed; cook isn't listed, and
        // read is book-only, so the NPC doesn't offer it even though it is listed.
        for (String q : List.of("t:hunt", "t:tax", "t:cook", "t:read")) send(QuestActionPacket.ACCEPT, q);
        assertNotNull(state("Alice", "t:hunt"));
        assertNotNull(state("Alice", "t:tax"));
        assertNull(state("Alice", "t:cook"));
        assertNull(state("Alice", "t:read"));
    }

    @Test
    void acceptWorksOnlyNearTheNpcAndWithPrerequisitesClaimed() throws Exception {
        world(null, "Alice");
        // 20 blocks away the accept click changes nothing; back at the origin it works and starts
        // both objectives at 0.
        play("useon " + npc(), "tp 20 0 0");
        press("t:hunt");
        assertNull(state("Alice", "t:hunt"));
        play("tp 0 0 0");
        press("t:hunt");
        assertArrayEquals(new int[2], progress("Alice", "t:hunt"));
        assertTrue(view("t:hunt").accepted);
        // next requires hunt claimed, not just accepted, so it is refused with a chat line.
        send(QuestActionPacket.ACCEPT, "t:next");
        assertNull(state("Alice", "t:next"));
        assertTrue(lastLine("Alice").contains("Complete the required quests first."), lastLine("Alice"));
    }

    @Test
    void gameEventsOfRealPlayersAdvanceMatchingObjectivesUpToTheirCount() {
        Game game = world(null, "Alice");
        play("useon " + npc());
        send(QuestActionPacket.ACCEPT, "t:hunt");
        send(QuestActionPacket.ACCEPT, "t:cook");
        // Three zombies count as 2, the cap; the skeleton matches #minecraft:skeletons and the cow
        // matches nothing. Progress crosses half of 4 once, so the milestone message appears
        // exactly once.
        String out = play("kill minecraft:zombie", "kill minecraft:zombie", "kill minecraft:zombie", "kill minecraft:skeleton", "kill minecraft:cow");
        assertEquals(1, out.split("milestone 50% reached", -1).length - 1, out);
        assertArrayEquals(new int[]{2, 1}, progress("Alice", "t:hunt"));

        ServerPlayer alice = player("Alice");
        // A kill credited to a FakePlayer with the player's own UUID leaves progress unchanged.
        FakePlayer farm = new FakePlayer(alice.serverLevel(), new GameProfile(alice.m_20148_(), "[Farm]"));
        LivingEntity stray = (LivingEntity) ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("stray")).m_20615_(alice.serverLevel());
        MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(stray, new DamageSource(new DamageType("player"), Set.of(), farm)));
        assertArrayEquals(new int[]{2, 1}, progress("Alice", "t:hunt"));

        // A stray killed by the player fills the skeleton objective, completing the quest with a
        // level-up sound.
        out = play("kill minecraft:stray");
        assertTrue(out.contains("[Alice] sound: minecraft:entity.player.levelup"), out);
        assertTrue(view("t:hunt").complete());
        // The apple matches nothing; crafting 3 then 4 sticks gives 7, capped to 4; smelting 2
        // iron and 1 gold ingot matches #forge:ingots for 3.
        play("eat minecraft:bread", "eat minecraft:apple", "eat minecraft:potion", "craft minecraft:stick 3", "craft minecraft:stick 4",
                "smelt minecraft:iron_ingot 2", "smelt minecraft:gold_ingot 1");
        assertArrayEquals(new int[]{1, 1, 4, 3}, progress("Alice", "t:cook"));
    }

    @Test
    void deliverTakesMatchingItemsUpToWhatIsMissing() {
        world(null, "Alice");
        play("useon " + npc());
        send(QuestActionPacket.ACCEPT, "t:tax");
        // With no iron ingots held, the delivery is refused.
        ModNetwork.CHANNEL.sendToServer(new QuestActionPacket(QuestActionPacket.DELIVER, "t:tax", 0));
        assertTrue(lastLine("Alice").contains("You don't have any of the needed items."), lastLine("Alice"));
        // The 3 given ingots plus 4 placed in slot 0 of f_35976_ make 7; only the 5 missing are
        // taken, leaving 2 in that slot.
        play("give minecraft:iron_ingot 3");
        var inv = player("Alice").m_150109_();
        inv.f_35976_.set(0, new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("iron_ingot")), 4));
        ModNetwork.CHANNEL.sendToServer(new QuestActionPacket(QuestActionPacket.DELIVER, "t:tax", 0));
        assertArrayEquals(new int[]{5}, progress("Alice", "t:tax"));
        assertEquals(2, inv.f_35976_.get(0).m_41613_());
        assertEquals(5, view("t:tax").totalProgress());
    }

    @Test
    void claimPaysMilestonesOnceSplitsStacksDropsOverflowAndUnlocksDependents() throws Exception {
        Game game = world(null, "Alice");
        play("useon " + npc());
        // The first press accepts; two zombies reach 50% of hunt's total of 4, and the next press
        // pays only the milestone, 5 xp.
        press("t:hunt");
        play("kill minecraft:zombie", "kill minecraft:zombie");
        press("t:hunt");
        ServerPlayer alice = player("Alice");
        assertEquals(5, alice.totalExperience);
        // The last kills complete hunt and the dirt fills every slot; claiming adds the quest's 20
        // xp for 25 in all. All 100 arrows drop as stacks of 64 and 36, and the sword drops with
        // its NBT name.
        play("kill minecraft:skeleton", "kill minecraft:stray", "give minecraft:dirt 2176");
        press("t:hunt");
        assertEquals(25, alice.totalExperience);
        assertTrue(alice.m_150109_().f_35974_.stream().noneMatch(ItemStack::m_41619_));
        List<String> dropped = game.server.m_129783_().getAllEntities().stream()
                .filter(e -> e instanceof ItemEntity).map(e -> ((ItemEntity) e).getItem().toString()).toList();
        assertEquals(List.of("64 minecraft:arrow", "36 minecraft:arrow", "1 minecraft:iron_sword {display:{Name:'\"Blade\"'}}"), dropped);

        // Claiming hunt unlocks next and accepts auto; three logs then finish auto, which claims
        // itself (C set) and adds its 7 xp, from 25 to 32.
        assertFalse(view("t:next").locked);
        assertTrue(view("t:auto").accepted);
        play("break minecraft:oak_log", "break minecraft:birch_log", "break minecraft:spruce_log");
        assertTrue(state("Alice", "t:auto").m_128471_("C"));
        assertEquals(32, alice.totalExperience);
    }

    @Test
    void communityQuestSharesProgressAndPaysFromTheMinimumContribution() throws Exception {
        Game game = world(null, "Alice", "Bob");
        int npc = npc();
        play("as Alice", "useon " + npc);
        // The first player accepts town by hand; the reload that adds auto_accept then accepts it
        // for the second player too.
        press("t:town");
        assertTrue(state("Alice", "t:town").m_128471_("A"));
        GameHarness.write(Q + "town.json", TOWN.replaceFirst("\\{", "{\"auto_accept\": true, "));
        play("reload");
        assertTrue(state("Bob", "t:town").m_128471_("A"));

        // Kills by both players fill the shared count of 4, the second player with 3 and the first
        // with 1, and each gets the 50% and completion chat lines.
        String out = play("as Bob", "kill minecraft:zombie", "kill minecraft:zombie", "as Alice", "kill minecraft:zombie",
                "as Bob", "kill minecraft:zombie");
        for (String p : List.of("Alice", "Bob")) {
            assertTrue(out.contains("[" + p + "] chat: [SelvoLin] Community quest Town reached 50%!"), out);
            assertTrue(out.contains("[" + p + "] chat: [SelvoLin] Community quest complete: Town!"), out);
        }
        assertEquals(3, CommunityData.get(game.server).contribution("t:town", player("Bob").m_20148_()));
        // The client's view shows 0 right after the kills, then 4 after 20 ticks, along with the
        // first player's own contribution of 1.
        assertEquals(0, view("t:town").totalProgress());
        play("tick 20");
        assertEquals(4, view("t:town").totalProgress());
        assertEquals(1, view("t:town").contribution);

        // With 1 contributed, below min_contribution 2, the first player's claim pays nothing; the
        // second, with 3, gets the 3 xp milestone and 2 emeralds through QuestManager.claim.
        send(QuestActionPacket.CLAIM, "t:town");
        assertEquals(0, player("Alice").totalExperience);
        play("as Bob", "useon " + npc);
        QuestManager.claim(player("Bob"), "t:town");
        assertEquals(3, player("Bob").totalExperience);
        assertTrue(player("Bob").m_150109_().f_35974_.stream().anyMatch(s -> s.toString().equals("2 minecraft:emerald")));
    }

    @Test
    void bookGivenOnJoinOpensBookModeWithBookQuestsOnly() throws Exception {
        world(null, "Alice");
        // Using the held book opens the panel in book mode, offering exactly the quests whose
        // access includes book: cook (both) and read (book).
        play("hold selvolin:quest_book", "use");
        assertTrue((boolean) field("book"));
        @SuppressWarnings("unchecked")
        List<String> offered = ((List<QuestView>) field("offered")).stream().map(q -> q.id).toList();
        assertEquals(List.of("t:cook", "t:read"), offered);

        // With bookEnabled off, no book is handed out at join, and every inventory slot is empty.
        world("[general]\nbookEnabled = false\n", "Alice");
        assertTrue(player("Alice").m_150109_().f_35974_.stream().allMatch(ItemStack::m_41619_));
    }
}

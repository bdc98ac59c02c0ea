/*
 * Drives the mod's editor screens end to end in a harness world. Each test opens a screen by using
 * an NPC or item through GameHarness commands, clicks at points computed from that screen's own
 * layout fields, and types into its text boxes. It then checks the resulting server state in
 * QuestData, CommunityData or the NPC. The private helpers reach into screens by reflection, so
 * clicks follow the layout instead of fixed positions. Every test starts from
 * GameHarness.freshWorld, so no world state carries from one test to the next.
 */
package com.selvolin.client.gui;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.selvolin.GameHarness;
import com.selvolin.client.Lang;
import com.selvolin.data.CommunityData;
import com.selvolin.data.NpcAppearance;
import com.selvolin.data.NpcQuestList;
import com.selvolin.data.Quest;
import com.selvolin.data.QuestAccess;
import com.selvolin.data.QuestData;
import com.selvolin.data.QuestSection;
import com.selvolin.entity.QuestNpc;
import com.selvolin.item.QuestScrollItem;
import com.selvolin.network.ModNetwork;
import com.selvolin.network.QuestActionPacket;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.TagParser;
import net.minecraft.world.InteractionHand;
import org.junit.jupiter.api.Test;
import standin.Game;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

/** Editing in game (J10-J15, J23) through the mod's screens, clicked where their own layout puts things. */
class EditorsTest {
    private static Minecraft mc() { return Minecraft.m_91087_(); }

    private static Screen screen() { return mc().f_91080_; }

    /**
     * Walks from the object's class up through its superclasses, so fields declared on a base
     * screen are found too. NoSuchFieldException only moves the search up a class, any other
     * reflective failure becomes IllegalStateException, and a name found nowhere fails with "no
     * field".
     */
    private static Object get(Object o, String name) {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                var f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalStateException("no field " + name);
    }

    private static int call(Object o, String method) {
        try {
            // Unlike get, only the object's own class is searched and only for a no-argument
            // method. The result is unboxed as an int, so a method returning anything else throws
            // ClassCastException.
            var m = o.getClass().getDeclaredMethod(method);
            m.setAccessible(true);
            return (int) m.invoke(o);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String click(int x, int y, String... button) {
        // Only the first extra argument is used, appended as the button, as the section tests do
        // with "1".
        return GameHarness.play("click " + x + " " + y + (button.length > 0 ? " " + button[0] : ""));
    }

    /** Clicks the current screen's button that shows this lang key's text. */
    @SuppressWarnings("unchecked")
    private static String press(String key, Object... args) {
        // Buttons are matched on their translated text, so args must equal what the screen used to
        // build the label.
        String label = Lang.t(key, args);
        for (Ui.Btn b : (List<Ui.Btn>) get(screen(), "buttons")) {
            // Hidden buttons are skipped and the first visible match is clicked at its centre,
            // e.g. x=100, w=60 gives x=130.
            if (b.visible.getAsBoolean() && b.text.get().equals(label)) return click(b.x + b.w / 2, b.y + b.h / 2);
        }
        // fail always throws, so this return only satisfies the compiler.
        return fail(label + " is not on " + screen());
    }

    /** Clicks the end of the screen's text box number i (negative: from the last) and types after what it holds. */
    private static void type(int i, String text) {
        var boxes = screen().children();
        // The index counts over all of children(), with -1 meaning the last child; the cast throws
        // if the child there is not an EditBox.
        EditBox b = (EditBox) boxes.get(i < 0 ? boxes.size() + i : i);
        // Clicking 2 px inside the right edge puts the cursor at the end, so typed text is
        // appended: " II" turns "Hunt" into "Hunt II".
        click(b.getX() + b.getWidth() - 2, b.getY() + 5);
        GameHarness.play("type " + text);
    }

    private static String value(int i) {
        var boxes = screen().children();
        return ((EditBox) boxes.get(i < 0 ? boxes.size() + i : i)).m_94155_();
    }

    private static PickerPanel picker() { return (PickerPanel) get(screen(), "picker"); }

    /** Searches the picker (its box emptied first) and clicks its first result. */
    private static void pickFirst(String search) {
        type(-1, "");
        // One key press per character the box holds at this moment, so a longer earlier search
        // takes more presses.
        for (int n = value(-1).length(); n > 0; n--) GameHarness.play("key 259");
        GameHarness.play("type " + search);
        PickerPanel p = picker();
        // Aims 8 px into the first result cell, from the search box's x and the top the picker
        // reports through contentTop.
        click(p.searchX() + 8, call(p, "contentTop") + 8);
    }

    /**
     * Reads an int layout field of the screen through the harness.
     */
    private static int f(Object screen, String name) { return GameHarness.field(screen, name); }

    private static QuestNpc spawnNpc(Game game) {
        String out = GameHarness.play("spawn selvolin:quest_npc");
        // The spawn output ends with the entity id as its last space-separated token, which is
        // then looked up in the server's level.
        int id = Integer.parseInt(out.substring(out.lastIndexOf(' ') + 1).trim());
        return (QuestNpc) game.server.m_129783_().m_6815_(id);
    }

    /** A world quest from its saved form, with one objective TYPE TARGET COUNT. */
    private static void put(Game game, String id, String fields, String objective) {
        // The objective splits on single spaces into type, target and count, e.g. "KILL
        // minecraft:zombie 1" gives Type KILL, Target minecraft:zombie, Count 1.
        String[] o = objective.split(" ");
        try {
            // fields is spliced straight before Objectives, so it must be empty or end with a
            // comma.
            QuestData.get(game.server).put(Quest.fromNbt(TagParser.m_129359_("{Id:\"" + id + "\"," + fields
                    + "Objectives:[{Type:\"" + o[0] + "\",Target:\"" + o[1] + "\",Count:" + o[2] + "}]}")));
        } catch (CommandSyntaxException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static Quest only(Game game) {
        var all = QuestData.get(game.server).worldQuests();
        // Fails with the list's text unless exactly one world quest exists.
        assertEquals(1, all.size(), all::toString);
        return all.iterator().next();
    }

    private static void newQuest(QuestPanelScreen panel) {
        // The new-quest button sits 56 px left of the panel's right edge px1 and 10 px below its
        // top py0.
        click(f(panel, "px1") - 56, f(panel, "py0") + 10);
        assertInstanceOf(QuestEditScreen.class, screen());
    }

    @Test
    void questEditorSavesNewAndEditedQuestsOrGoesBackUnchanged() {
        Game game = GameHarness.freshWorld();
        GameHarness.play("join Alice", "join Bob", "as Alice");
        QuestNpc npc = spawnNpc(game);
        NpcQuestList chosen = new NpcQuestList();
        // An explicit, empty id list, so the check below can see the saved quest's id added to it.
        chosen.all = false;
        npc.setQuestList(chosen);
        GameHarness.play("useon " + npc.m_19879_());
        QuestPanelScreen panel = assertInstanceOf(QuestPanelScreen.class, screen());

        newQuest(panel);
        type(0, "Hunt");
        // The access button's label shows the current mode, so pressing it while it reads npc and
        // then book steps the mode twice, to the BOTH checked after saving.
        press("selvolin.edit.access", Lang.t("selvolin.access.npc"));
        press("selvolin.edit.access", Lang.t("selvolin.access.book"));
        press("selvolin.edit.page.objectives");
        type(0, "minecraft:zombie");
        // "2" lands after the count box's existing text, which the assert below expects to become
        // 12.
        type(1, "2");
        String out = press("selvolin.edit.save");
        // The save message and an OpenQuestsPacket to the other player must both appear in the
        // output.
        assertTrue(out.contains(Lang.t("selvolin.msg.saved", "Hunt")) && out.contains("OpenQuestsPacket to Bob"), out);
        Quest q = only(game);
        assertEquals(QuestAccess.BOTH, q.access);
        assertEquals("minecraft:zombie", q.objectives.get(0).target);
        assertEquals(12, q.objectives.get(0).count);
        assertTrue(npc.getQuestList().ids.contains(q.id));
        // Saving returns to the same panel instance, which now lists the quest.
        assertEquals(panel, screen());
        assertEquals(1, ((List<?>) get(panel, "shown")).size());

        int detX = f(panel, "detX"), detW = f(panel, "detW"), actY = f(panel, "actY");
        click(detX + detW - 80, actY + 10); // Edit
        assertEquals(Lang.t("selvolin.edit.title.edit"), screen().getTitle().getString());
        type(0, " II");
        press("selvolin.edit.save");
        assertEquals("Hunt II", only(game).name);
        // Editing keeps the id and replaces the quest, so it is still the only one.
        assertEquals(q.id, only(game).id);

        // Both the cancel button and Escape leave the editor without saving anything.
        newQuest(panel);
        type(0, "Nope");
        press("selvolin.edit.cancel");
        assertEquals(panel, screen());
        newQuest(panel);
        type(0, "Nope");
        GameHarness.play("esc");
        assertEquals(panel, screen());
        assertEquals("Hunt II", only(game).name);
    }

    @Test
    void deleteAsksSureThenDropsTheQuestAndItsSharedProgress() {
        Game game = GameHarness.freshWorld();
        // A datapack quest in namespace p; it appears as the first row, above Town.
        GameHarness.write("world/datapacks/p/data/p/selvolin/quests/packed.json",
                "{\"name\": \"Packed\", \"objectives\": [{\"type\": \"kill\", \"target\": \"minecraft:zombie\"}]}");
        game.reload();
        put(game, "world:town", "Name:\"Town\",Scope:\"COMMUNITY\",", "BREAK #minecraft:logs 50");
        CommunityData.get(game.server).add("world:town", 1, 0, 5, 50, UUID.randomUUID());
        GameHarness.play("join Alice");
        QuestNpc npc = spawnNpc(game);
        GameHarness.play("useon " + npc.m_19879_());
        QuestPanelScreen panel = (QuestPanelScreen) screen();
        int listX = f(panel, "listX"), listTop = f(panel, "listTop");
        click(listX + 10, listTop + 30 + 10); // the second row: Town
        int detX = f(panel, "detX"), detW = f(panel, "detW"), actY = f(panel, "actY");
        // The first click on delete only asks for confirmation, so the quest is still there; the
        // second click at the same spot confirms.
        click(detX + detW - 25, actY + 10);
        assertNotNull(QuestData.get(game.server).get("world:town"));
        click(detX + detW - 25, actY + 10);
        assertNull(QuestData.get(game.server).get("world:town"));
        // Deleting also resets the quest's community progress.
        assertEquals(0, CommunityData.get(game.server).progress("world:town", 1)[0]);

        click(listX + 10, listTop + 10); // Packed: one full-width button, no Edit
        // The pack quest has no Edit button, so clicking where Edit would be leaves the panel
        // open.
        click(detX + detW - 80, actY + 10);
        assertEquals(panel, screen());
        // A hand-built DELETE packet for the pack quest still leaves it in place once the server
        // has ticked.
        ModNetwork.CHANNEL.sendToServer(new QuestActionPacket(QuestActionPacket.DELETE, "p:packed"));
        GameHarness.play("tick");
        assertNotNull(QuestData.get(game.server).get("p:packed"));
    }

    @Test
    void sectionStripAddsEditsAndDeletesSections() {
        Game game = GameHarness.freshWorld();
        GameHarness.play("join Alice");
        QuestNpc npc = spawnNpc(game);
        GameHarness.play("useon " + npc.m_19879_());
        QuestPanelScreen panel = (QuestPanelScreen) screen();
        int stripX = f(panel, "stripX"), listTop = f(panel, "listTop");
        // Rows in the section strip are 26 px high; row 0 is All and the + button follows.
        click(stripX + 10, listTop + 26 + 10); // after All: the +
        assertInstanceOf(SectionEditScreen.class, screen());
        type(0, "Forest");
        pickFirst("oak log");
        press("selvolin.edit.save");
        QuestSection sec = QuestData.get(game.server).worldSections().iterator().next();
        assertEquals("Forest", sec.name);
        assertEquals("minecraft:oak_log", sec.icon);

        put(game, "world:logs", "Name:\"Logs\",Section:\"" + sec.id + "\",", "BREAK #minecraft:logs 1");
        // Forest now fills that row, and clicking it with button "1" opens its editor.
        click(stripX + 10, listTop + 26 + 10, "1");
        assertEquals(Lang.t("selvolin.section.title.edit"), screen().getTitle().getString());
        type(0, " Glade");
        press("selvolin.edit.save");
        assertEquals("Forest Glade", QuestData.get(game.server).getSection(sec.id).name);

        click(stripX + 10, listTop + 26 + 10, "1");
        press("selvolin.gui.btn.delete");
        assertNotNull(QuestData.get(game.server).getSection(sec.id));
        press("selvolin.gui.btn.sure");
        assertNull(QuestData.get(game.server).getSection(sec.id));
        // Deleting a section clears the section of the quests in it to an empty string.
        assertEquals("", QuestData.get(game.server).get("world:logs").section);
        assertEquals(panel, screen());
    }

    @Test
    void npcEditorStoresNameLookAndListOrDeletesTheNpc() {
        Game game = GameHarness.freshWorld();
        put(game, "world:hunt", "Name:\"Hunt\",", "KILL minecraft:zombie 1");
        GameHarness.play("join Alice");
        QuestNpc npc = spawnNpc(game);
        // Sneak-use opens the editor here; the second world, where the single-player owner is not
        // admin, gets the quest panel instead.
        GameHarness.play("sneak on", "useon " + npc.m_19879_());
        NpcEditScreen editor = assertInstanceOf(NpcEditScreen.class, screen());
        type(0, "Guide");
        // Each press matches the current mode's label, so the four presses step from default to
        // the mode checked below, ENTITY.
        for (String mode : List.of("default", "player", "url", "texture"))
            press("selvolin.npc.appearance_btn", Lang.t("selvolin.npc.mode." + mode));
        click(f(editor, "ix") + 10, f(editor, "valueSlotY") + 10); // the slot opens the picker
        pickFirst("zomb");
        assertEquals("minecraft:zombie", value(1));
        press("selvolin.npc.page.quests");
        // This turns off all, so that clicking the first row selects world:hunt alone.
        press("selvolin.npc.quests.all");
        // Unlike the other clicks, the list row's y is fixed: 90 plus 2, then 8 px into the row.
        click(f(editor, "ix") + 10, 90 + 2 + 8); // the list's first row
        String out = press("selvolin.npc.apply");
        assertTrue(out.contains(Lang.t("selvolin.msg.npc_updated")), out);
        assertEquals("Guide", npc.m_7770_().getString());
        assertTrue(npc.m_20151_());
        assertEquals(NpcAppearance.Mode.ENTITY, npc.getAppearance().mode);
        assertEquals("minecraft:zombie", npc.getAppearance().value);
        assertFalse(npc.getQuestList().all);
        assertEquals(Set.of("world:hunt"), npc.getQuestList().ids);

        press("selvolin.npc.delete");
        assertFalse(npc.isRemoved());
        press("selvolin.gui.btn.sure");
        assertTrue(npc.isRemoved());
        // Deleting the NPC also closes the editor.
        assertNull(screen());

        GameHarness.freshWorld("[general]\nsingleplayerOwnerIsAdmin = false\n");
        GameHarness.play("join Alice");
        QuestNpc other = spawnNpc(GameHarness.game());
        GameHarness.play("sneak on", "useon " + other.m_19879_());
        assertInstanceOf(QuestPanelScreen.class, screen());
    }

    @Test
    void scrollCopiesPastesAndEmptiesForAdminsOnly() {
        Game game = GameHarness.freshWorld();
        put(game, "world:a", "Name:\"A\",", "KILL minecraft:zombie 1");
        put(game, "world:b", "Name:\"B\",", "KILL minecraft:zombie 1");
        GameHarness.play("join Alice", "join Bob", "as Alice");
        QuestNpc from = spawnNpc(game), to = spawnNpc(game);
        NpcQuestList list = new NpcQuestList();
        list.all = false;
        list.ids.addAll(List.of("world:a", "world:b"));
        from.setQuestList(list);

        String out = GameHarness.play("give selvolin:quest_scroll", "hold selvolin:quest_scroll", "useon " + from.m_19879_(), "tooltip");
        // Copying from an NPC with two quests shows the count of 2 and turns on the glint.
        assertTrue(out.contains(Lang.t("selvolin.scroll.desc.many", 2)) && out.contains("glint on"), out);
        // world:a is removed before pasting, so only the quest that still exists reaches the
        // target NPC.
        QuestData.get(game.server).remove("world:a");
        GameHarness.play("useon " + to.m_19879_());
        assertEquals(Set.of("world:b"), to.getQuestList().ids);
        assertFalse(to.getQuestList().all);

        // Sneak-use in the air empties the scroll and turns the glint off.
        out = GameHarness.play("sneak on", "use", "tooltip");
        assertTrue(out.contains(Lang.t("selvolin.scroll.tip.empty")) && out.contains("glint off"), out);

        to.setQuestList(new NpcQuestList());
        // As the non-admin player, the copy is refused: the scroll stays empty and the target
        // keeps its default all list.
        out = GameHarness.play("as Bob", "give selvolin:quest_scroll", "hold selvolin:quest_scroll", "useon " + from.m_19879_(), "useon " + to.m_19879_());
        assertTrue(out.contains(Lang.t("selvolin.scroll.admin_only")), out);
        assertNull(QuestScrollItem.read(game.acting.m_21120_(InteractionHand.MAIN_HAND)));
        assertTrue(to.getQuestList().all);
    }

    @Test
    void pickerFillsTargetsAndRewardsFromListsTagsAndInventory() {
        Game game = GameHarness.freshWorld();
        GameHarness.play("join Alice", "give minecraft:diamond 3");
        QuestNpc npc = spawnNpc(game);
        GameHarness.play("useon " + npc.m_19879_());
        newQuest((QuestPanelScreen) screen());
        type(0, "Picked");
        press("selvolin.edit.page.objectives");
        press("selvolin.type.kill"); // Kill -> Break
        PickerPanel p = picker();
        // Picker tabs sit 11 px above the search box; the point 5 px in from its right edge hits
        // the last tab.
        click(p.searchX() + p.searchW() - 5, p.searchY() - 11); // the last tab: Tags
        pickFirst("logs");
        assertEquals("#minecraft:logs", value(0));
        press("selvolin.edit.add_objective");
        click(p.searchX() + p.searchW() / 2, p.searchY() - 11); // the middle tab: All
        pickFirst("zomb");
        // Box 2 is the added objective's target, so the boxes are counted over both objectives.
        assertEquals("minecraft:zombie", value(2));

        press("selvolin.edit.page.rewards");
        press("selvolin.edit.add_reward");
        p = picker();
        click(p.searchX() + 5, p.searchY() - 11); // the first tab: Inventory
        int slot = 0;
        while (!game.acting.m_150109_().m_8020_(slot).toString().endsWith("minecraft:diamond")) slot++;
        // x steps 18 px per slot, and y skips three 18 px rows plus a 4 px gap to the bottom row,
        // so the formula fits slots 0 to 8.
        click(call(p, "invGridX") + slot * 18 + 8, call(p, "invGridY") + 3 * 18 + 4 + 8);
        press("selvolin.edit.save");
        Quest q = only(game);
        assertEquals("#minecraft:logs", q.objectives.get(0).target);
        assertEquals("minecraft:diamond", q.rewards.get(0).item);
    }

    @Test
    void exportedQuestsComeBackAsPackQuests() throws Exception {
        Game game = GameHarness.freshWorld();
        QuestData data = QuestData.get(game.server);
        data.putSection(new QuestSection("s1", "Forest", "", 0, false));
        put(game, "qa", "Name:\"Axe\",Section:\"s1\",", "CRAFT minecraft:stick 2");
        put(game, "qb", "Name:\"Logs\",Requires:[\"qa\"],", "BREAK #minecraft:logs 1");
        GameHarness.play("join Alice", "/selvolin export made");
        // The export command writes its files under the world directory at selvolin_export/made.
        Path out = game.dir.resolve("selvolin_export/made");

        game = GameHarness.freshWorld();
        try (Stream<Path> files = Files.walk(out)) {
            for (Path f : files.filter(Files::isRegularFile).toList())
                GameHarness.write("world/datapacks/made/" + out.relativize(f), Files.readString(f));
        }
        GameHarness.play("reload");
        data = QuestData.get(game.server);
        Quest axe = data.get("made:axe"), logs = data.get("made:logs");
        assertTrue(axe.fromPack && logs.fromPack);
        assertEquals("Forest", data.getSection(axe.section).name);
        // After loading, ids carry the pack namespace and, as these asserts expect, come from the
        // quest names; the requirement and section follow them.
        assertEquals(List.of("made:axe"), logs.requires);
        assertEquals(2, axe.objectives.get(0).count);
    }
}

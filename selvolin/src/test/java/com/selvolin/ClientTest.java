/*
 * Drives the client half of the mod through GameHarness: registrations at load, the quest panel's
 * tabs, section strip and rows, the book key, the HUD and its steps key, NPC rendering per
 * appearance mode, resource-pack themes and lang-key names. Tests find buttons by reading the
 * panel's private layout fields and clicking at offsets from them, and read its private lists to
 * count what is shown. The after-each hook restores the two client switches that some tests turn
 * off, so test order does not matter.
 */
package com.selvolin;

import com.selvolin.client.ClientHooks;
import com.selvolin.client.Lang;
import com.selvolin.client.QuestClientConfig;
import com.selvolin.client.QuestTheme;
import com.selvolin.client.gui.QuestPanelScreen;
import com.selvolin.data.NpcAppearance;
import com.selvolin.entity.QuestNpc;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import standin.Game;

import java.awt.image.BufferedImage;
import java.nio.file.Files;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Client jobs from the start: J1 client half, J3, J9, J19, J20, J21, J22. */
class ClientTest {
    /**
     * Datapack folder of a pack named demo; files under quests/ and sections/ become ids such as
     * demo:hunt and demo:farm.
     */
    private static final String QUESTS = "world/datapacks/demo/data/demo/selvolin/";

    /**
     * HUD_ENABLED and ALLOW_URL_SKINS are set to false by tests below, and as static config values
     * they would otherwise carry into the next test.
     */
    @AfterEach
    void defaults() {
        QuestClientConfig.HUD_ENABLED.set(true);
        QuestClientConfig.ALLOW_URL_SKINS.set(true);
    }

    private static Minecraft mc() { return Minecraft.m_91087_(); }

    /** A world with two pack quests (one in section demo:farm) and an NPC; returns the NPC's id. */
    private static int worldWithQuests(Game game) {
        // Two quests: hunt has no section, and logs sits in section demo:farm, which the one
        // section file defines.
        GameHarness.write(QUESTS + "sections/farm.json", "{\"name\": \"Farm\"}");
        GameHarness.write(QUESTS + "quests/hunt.json", "{\"name\": \"A long hunt across the whole wide land\", \"objectives\": [{\"type\": \"kill\", \"target\": \"minecraft:zombie\", \"count\": 3}]}");
        GameHarness.write(QUESTS + "quests/logs.json", "{\"name\": \"Logs\", \"section\": \"demo:farm\", \"objectives\": [{\"type\": \"break\", \"target\": \"#minecraft:logs\", \"count\": 5}]}");
        game.reload();
        GameHarness.play("join Alice", "spawn selvolin:quest_npc");
        // Finds the spawned NPC among the entities of the level returned by m_129783_; orElseThrow
        // fails the test if spawning made none.
        return game.server.m_129783_().getAllEntities().stream().filter(e -> e instanceof QuestNpc).findFirst().orElseThrow().m_19879_();
    }

    /**
     * Reads the size of one of the panel's private list fields, such as shown or scoped, by
     * reflection; a missing field becomes an IllegalStateException.
     */
    private static int count(QuestPanelScreen panel, String list) {
        try {
            var f = QuestPanelScreen.class.getDeclaredField(list);
            f.setAccessible(true);
            return ((java.util.List<?>) f.get(panel)).size();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    void clientRegistrationsAreMade() {
        GameHarness.freshWorld();
        assertNotNull(KeyMapping.byName("key.selvolin.open_book"));
        assertNotNull(KeyMapping.byName("key.selvolin.toggle_steps"));
        // The HUD overlay id, the theme reload listener and the NPC renderer are each checked
        // against the client's own registries.
        assertTrue(mc().getOverlays().containsKey("quest_hud"));
        assertTrue(mc().getReloadListeners().contains(QuestTheme.INSTANCE));
        assertTrue(mc().getEntityRenderDispatcher().rendererTypes().contains(
                ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("selvolin", "quest_npc"))));
    }

    @Test
    void panelTabsSectionsAndRowsChangeWhatIsShown() {
        Game game = GameHarness.freshWorld();
        int npc = worldWithQuests(game);
        GameHarness.play("useon " + npc);
        // Using the NPC must leave a QuestPanelScreen in f_91080_; a frame is rendered before
        // counting so the panel has laid out its rows.
        QuestPanelScreen panel = assertInstanceOf(QuestPanelScreen.class, mc().f_91080_);
        mc().renderFrame();
        assertEquals(2, count(panel, "shown"));

        // Clicking 10 units inside the action button at detX, actY acts on the selected quest, and
        // the current list drops from two rows to one.
        int detX = GameHarness.field(panel, "detX"), actY = GameHarness.field(panel, "actY");
        GameHarness.play("click " + (detX + 10) + " " + (actY + 10));
        assertEquals(1, count(panel, "shown"));

        // The tab row is taken to sit 24 below py0; a click 80 right of listX switches tab, and
        // that tab also lists one quest.
        int listX = GameHarness.field(panel, "listX"), tabY = GameHarness.field(panel, "py0") + 24;
        GameHarness.play("click " + (listX + 80) + " " + (tabY + 5));
        assertEquals(1, count(panel, "shown"));

        // The strip has one 26-high row for All and then one per section, so listTop + 26 + 10
        // hits the only section, demo:farm, which scopes the list to its one quest.
        int stripX = GameHarness.field(panel, "stripX"), listTop = GameHarness.field(panel, "listTop");
        GameHarness.play("click " + (stripX + 10) + " " + (listTop + 26 + 10)); // the strip: All, then each section
        assertEquals(1, count(panel, "scoped"));
        GameHarness.play("esc");
        assertNull(mc().f_91080_);
    }

    @Test
    void bookKeyOpensThePanelOrWarns() {
        GameHarness.freshWorld();
        GameHarness.play("join Alice", "key key.selvolin.open_book");
        assertInstanceOf(QuestPanelScreen.class, mc().f_91080_);

        // With bookEnabled false, the key opens nothing and the server answers on the action bar
        // instead.
        GameHarness.freshWorld("[general]\nbookEnabled = false\n");
        String out = GameHarness.play("join Alice", "key key.selvolin.open_book");
        assertNull(mc().f_91080_);
        assertTrue(out.contains("action bar"), out);
    }

    @Test
    void hudShowsActiveQuestsAndStepsKeyFlipsIt() throws Exception {
        Game game = GameHarness.freshWorld();
        int npc = worldWithQuests(game);
        GameHarness.play("useon " + npc);
        QuestPanelScreen panel = (QuestPanelScreen) mc().f_91080_;
        mc().renderFrame();
        // Accepts a quest and closes the panel, so the HUD has an active quest to draw.
        GameHarness.play("click " + (GameHarness.field(panel, "detX") + 10) + " " + (GameHarness.field(panel, "actY") + 10), "esc");

        BufferedImage frame = mc().renderFrame();
        // Pixels are read at twice the GUI coordinates; the pixel at 600,10 serves as background
        // because the HUD box sits at the top left.
        int sky = frame.getRGB(600 * 2, 10 * 2);
        assertFalse(frame.getRGB(10 * 2, 10 * 2) == sky, "the HUD box is drawn");
        int maxWidth = QuestTheme.layout("hud_max_width");
        // The test takes the box to start at x 6, so 6 + hud_max_width + 2 lies past its widest
        // extent and must still be background.
        assertEquals(sky, frame.getRGB((6 + maxWidth + 2) * 2, 10 * 2), "the HUD box stays within hud_max_width");

        QuestClientConfig.HUD_ENABLED.set(false);
        assertEquals(sky, mc().renderFrame().getRGB(10 * 2, 10 * 2));

        // The steps key flips HUD_EXPANDED, writes the new value to the client config file as
        // expanded = true or false, and reports the change on the client's action bar.
        boolean before = QuestClientConfig.HUD_EXPANDED.get();
        String out = GameHarness.play("key key.selvolin.toggle_steps");
        assertEquals(!before, QuestClientConfig.HUD_EXPANDED.get());
        assertTrue(Files.readString(game.dir.resolve("config/selvolin-client.toml")).contains("expanded = " + !before));
        assertTrue(out.contains("client action bar"), out);
    }

    @Test
    void npcIsDrawnInEachLookWithItsMarker() {
        Game game = GameHarness.freshWorld();
        int id = worldWithQuests(game);
        QuestNpc npc = (QuestNpc) game.server.m_129783_().m_6815_(id);
        // Each row holds a mode, its value and a piece the render output must contain; every look
        // must also show the npc_marker_new.png marker. DEFAULT is expected as wide even with slim
        // set, while TEXTURE honours slim.
        String[][] looks = {
                {"DEFAULT", "", "quest_npc.png, model player wide, scale 2.00"},
                {"PLAYER", "Alex_1", "model player"},
                {"URL", "https://skins.invalid/a.png", "selvolin:npc_skin/"},
                {"TEXTURE", "minecraft:textures/entity/zombie.png", "zombie.png, model player slim, scale 2.00"},
                {"ENTITY", "minecraft:zombie", "entity minecraft:zombie"},
                {"ITEM", "minecraft:diamond", "item minecraft:diamond"}};
        for (String[] look : looks) {
            NpcAppearance a = new NpcAppearance();
            a.mode = NpcAppearance.Mode.valueOf(look[0]);
            a.value = look[1];
            a.scale = 2.0f;
            a.slim = true;
            npc.setAppearance(a);
            String out = GameHarness.play("render " + id);
            assertTrue(out.contains(look[2]) && out.contains("npc_marker_new.png"), look[0] + ": " + out);
        }
        // With ALLOW_URL_SKINS off, a URL look falls back to the default quest_npc.png texture.
        QuestClientConfig.ALLOW_URL_SKINS.set(false);
        NpcAppearance url = new NpcAppearance();
        url.mode = NpcAppearance.Mode.URL;
        url.value = "https://skins.invalid/b.png";
        npc.setAppearance(url);
        assertTrue(GameHarness.play("render " + id).contains("quest_npc.png"));
    }

    @Test
    void themeFromAResourcePackAndItsFallbacks() {
        Game game = GameHarness.freshWorld();
        // Four colour forms: #RRGGBB, bare AARRGGBB, 0x-prefixed AARRGGBB, and a string that is
        // not hex.
        GameHarness.write("resourcepacks/blue/assets/selvolin/theme.json",
                "{\"colors\": {\"panel\": \"#1a2b3c\", \"title\": \"CC1a2b3c\", \"accent\": \"0x801a2b3c\", \"text\": \"nothex\"},"
                        + " \"layout\": {\"list_width\": 220}}");
        GameHarness.play("reload");
        // Six hex digits get alpha FF, so #1a2b3c reads 0xFF1A2B3C; eight digits keep their own
        // alpha, CC and 80 here.
        assertEquals(0xFF1A2B3C, QuestTheme.color("panel"));
        assertEquals(0xCC1A2B3C, QuestTheme.color("title"));
        assertEquals(0x801A2B3C, QuestTheme.color("accent"));
        // The unparseable text colour yields 0xFFFFFFFF, and an unknown key yields 0xFFFF00FF.
        assertEquals(0xFFFFFFFF, QuestTheme.color("text"));
        assertEquals(0xFFFF00FF, QuestTheme.color("no_such_key"));
        assertEquals(220, QuestTheme.layout("list_width"));

        // A fresh world deletes the resourcepacks folder, so after reload the built-in values
        // return: panel 0xE0141418 and list_width 170.
        GameHarness.freshWorld();
        GameHarness.play("reload");
        assertEquals(0xE0141418, QuestTheme.color("panel"));
        assertEquals(170, QuestTheme.layout("list_width"));
    }

    @Test
    void questTextsNamedByLangKeys() {
        Game game = GameHarness.freshWorld();
        // The lang file maps demo.hunt, and the quest name $demo.hunt refers to it by key.
        GameHarness.write("resourcepacks/texts/assets/selvolin/lang/en_us.json", "{\"demo.hunt\": \"The Blue Hunt\"}");
        GameHarness.write(QUESTS + "quests/hunt.json", "{\"name\": \"$demo.hunt\", \"objectives\": [{\"type\": \"kill\", \"target\": \"minecraft:zombie\"}]}");
        GameHarness.write(QUESTS + "quests/chase.json", "{\"name\": \"Chase\", \"requires\": [\"demo:hunt\"], \"objectives\": [{\"type\": \"kill\", \"target\": \"minecraft:pig\"}]}");
        GameHarness.play("reload", "join Alice");
        assertEquals("The Blue Hunt", Lang.resolve(ClientHooks.getCachedViews().stream().filter(v -> v.id.equals("demo:hunt")).findFirst().orElseThrow().name));
        // The prerequisite entry on chase already carries the resolved text, with no Lang.resolve
        // call.
        assertEquals("The Blue Hunt", ClientHooks.getCachedViews().stream().filter(v -> v.id.equals("demo:chase")).findFirst().orElseThrow().requires.get(0).name);
        assertEquals("Quests", Lang.resolve("$selvolin.gui.title"));
        // An unknown key comes back unchanged with its $, and a lone $ stays $.
        assertEquals("$missing.key", Lang.resolve("$missing.key"));
        assertEquals("$", Lang.resolve("$"));
    }
}

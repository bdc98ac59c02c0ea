package com.selvolin;

import com.selvolin.client.QuestClientConfig;
import com.selvolin.client.gui.QuestPanelScreen;
import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.Test;
import standin.Game;

import java.nio.file.Files;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Client jobs from the start: the panel (J3), the book key (J9), the steps key (J19), the NPC look (J20). */
class ClientTest {
    @Test
    void npcOpensThePanelAndEscapeClosesIt() {
        Game game = GameHarness.freshWorld();
        GameHarness.play("join Alice", "spawn selvolin:quest_npc");
        int npc = game.server.m_129783_().getAllEntities().stream().filter(e -> e instanceof com.selvolin.entity.QuestNpc).findFirst().orElseThrow().m_19879_();
        GameHarness.play("useon " + npc);
        assertInstanceOf(QuestPanelScreen.class, Minecraft.m_91087_().f_91080_);
        GameHarness.play("esc");
        assertNull(Minecraft.m_91087_().f_91080_);
    }

    @Test
    void bookKeyOpensThePanelOrWarns() {
        GameHarness.freshWorld();
        GameHarness.play("join Alice", "key key.selvolin.open_book");
        assertInstanceOf(QuestPanelScreen.class, Minecraft.m_91087_().f_91080_);

        Game game = GameHarness.freshWorld("[general]\nbookEnabled = false\n");
        String out = GameHarness.play("join Alice", "key key.selvolin.open_book");
        assertNull(Minecraft.m_91087_().f_91080_);
        assertTrue(out.contains("action bar"), out);
    }

    @Test
    void stepsKeyFlipsAndSavesTheHudSetting() throws Exception {
        Game game = GameHarness.freshWorld();
        boolean before = QuestClientConfig.HUD_EXPANDED.get();
        String out = GameHarness.play("join Alice", "key key.selvolin.toggle_steps");
        assertEquals(!before, QuestClientConfig.HUD_EXPANDED.get());
        assertTrue(Files.readString(game.dir.resolve("config/selvolin-client.toml")).contains("expanded = " + !before));
        assertTrue(out.contains("client action bar"), out);
    }

    @Test
    void npcIsDrawnWithItsLook() {
        Game game = GameHarness.freshWorld();
        GameHarness.play("join Alice", "spawn selvolin:quest_npc");
        var npc = (com.selvolin.entity.QuestNpc) game.server.m_129783_().getAllEntities().stream()
                .filter(e -> e instanceof com.selvolin.entity.QuestNpc).findFirst().orElseThrow();
        var look = new com.selvolin.data.NpcAppearance();
        look.mode = com.selvolin.data.NpcAppearance.Mode.TEXTURE;
        look.value = "selvolin:textures/entity/quest_npc.png";
        look.scale = 2.0f;
        look.slim = true;
        npc.setAppearance(look);
        String out = GameHarness.play("render " + npc.m_19879_());
        assertTrue(out.contains("quest_npc.png") && out.contains("slim") && out.contains("scale 2.00"), out);
    }
}

/*
 * Checks QuestJson. A pack quest read from JSON must come back unchanged through NBT, invalid
 * quests must raise IllegalArgumentException, and reward NBT must survive JSON export and a fresh
 * parse.
 */
package com.selvolin.data;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class QuestJsonTest {
    private static JsonObject json(String text) {
        // Throws if the text is not a JSON object.
        return JsonParser.parseString(text).getAsJsonObject();
    }

    @Test
    void packQuestSurvivesNbtRoundTrip() {
        Quest q = QuestJson.fromJson("demo:logs", json("""
                {"name": "Lumberjack", "objectives": [{"type": "break", "target": "#minecraft:logs", "count": 10}],
                 "rewards": [{"item": "minecraft:diamond", "count": 70, "nbt": "{display:{Name:'Shiny'}}"}],
                 "milestones": [{"percent": 50, "xp": 5}], "requires": ["demo:start"], "xp": 20}
                """));
        Quest back = Quest.fromNbt(q.toNbt());

        assertEquals("Lumberjack", back.name);
        assertEquals(10, back.objectives.get(0).count);
        assertEquals(java.util.List.of("demo:start"), back.requires);
        assertEquals(50, back.milestones.get(0).percent);
        // Comparing the whole NBT catches any field the spot checks above miss.
        assertEquals(q.toNbt(), back.toNbt());
    }

    @Test
    void refusesInvalidQuests() {
        // Three rejections: no objectives, a count of 0, and reward nbt that does not parse.
        assertThrows(IllegalArgumentException.class, () -> QuestJson.fromJson("a:b", json(
                "{\"name\": \"No goals\", \"objectives\": []}")));
        assertThrows(IllegalArgumentException.class, () -> QuestJson.fromJson("a:b", json(
                "{\"name\": \"Bad\", \"objectives\": [{\"type\": \"kill\", \"target\": \"minecraft:zombie\", \"count\": 0}]}")));
        assertThrows(IllegalArgumentException.class, () -> QuestJson.fromJson("a:b", json(
                "{\"name\": \"Bad nbt\", \"objectives\": [{\"type\": \"kill\", \"target\": \"minecraft:zombie\"}],"
                        + " \"rewards\": [{\"item\": \"minecraft:diamond\", \"nbt\": \"{unclosed\"}]}")));
    }

    @Test
    void rewardNbtSurvivesJsonExport() {
        Quest q = QuestJson.fromJson("demo:gift", json("""
                {"name": "Gift", "objectives": [{"type": "eat", "target": "minecraft:bread"}],
                 "rewards": [{"item": "minecraft:diamond", "count": 2, "nbt": "{display:{Name:'Shiny'},Lvl:3}"}]}
                """));
        // The identity mapper keeps ids as they are, so only the JSON round trip is tested.
        Quest back = QuestJson.fromJson("demo:gift", QuestJson.toJson(q, id -> id));
        assertEquals(q.rewards.get(0).tag, back.rewards.get(0).tag);
        // The Lvl:3 written in the nbt string must come back as the number 3.
        assertEquals(3, back.rewards.get(0).tag.m_128451_("Lvl"));
    }
}

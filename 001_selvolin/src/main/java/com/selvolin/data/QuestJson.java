/*
 * Translates between a datapack quest JSON object and a Quest, and validates while reading.
 * fromJson checks the name, the icon, one to six objectives and up to six rewards, then gathers
 * the optional requires list before it builds the Quest. Every rejection is an
 * IllegalArgumentException that carries a Spanish message. toJson writes the same fields in
 * reverse and leaves out each value that equals the default fromJson would read back, except
 * access and each objective count, which are always written.
 */
package com.selvolin.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.UnaryOperator;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;

/** Traducción única y VALIDADA entre el JSON de datapack y {@link Quest}. */
public final class QuestJson {

    /**
     * Only static methods are exposed, so instances are never created.
     */
    private QuestJson() {
    }

    /**
     * @throws IllegalArgumentException si el JSON es inválido (el llamador decide si
     *                                  tolera o lanza). El mensaje ya viene en romance.
     */
    public static Quest fromJson(String id, JsonObject o) {
        String name = GsonHelper.m_13906_(o, "name");
        // A name of only whitespace counts as blank and is refused.
        if (name.isBlank()) throw new IllegalArgumentException("'name' vacío");

        String desc = GsonHelper.m_13851_(o, "description", "");
        String icon = GsonHelper.m_13851_(o, "icon", "");
        // The icon is optional, and an empty string skips the parse; a non-empty icon must parse
        // to a ResourceLocation.
        if (!icon.isEmpty() && ResourceLocation.m_135820_(icon) == null)
            throw new IllegalArgumentException("'icon' inválido: " + icon);

        List<QuestObjective> objectives = new ArrayList<>();
        JsonArray objs = GsonHelper.m_13933_(o, "objectives");
        // The objectives array is mandatory, so an empty array is refused, and the next check
        // refuses seven or more.
        if (objs.isEmpty()) throw new IllegalArgumentException("necesita al menos un objetivo");
        if (objs.size() > 6)
            throw new IllegalArgumentException("máximo 6 objetivos");
        for (JsonElement e : objs) {
            JsonObject ob = GsonHelper.m_13918_(e, "objective");
            // QuestType.byName ignores case, so "Kill" or "KILL" both resolve; an unknown type
            // gives null.
            QuestType type = QuestType.byName(GsonHelper.m_13906_(ob, "type"));
            if (type == null)
                throw new IllegalArgumentException("tipo de objetivo desconocido: " + GsonHelper.m_13906_(ob, "type"));
            String target = QuestObjective.normalizeTarget(GsonHelper.m_13906_(ob, "target"));
            // normalizeTarget returns null for an unparseable id and returns an empty string or a
            // bare "#" unchanged, and all three are refused here; " #minecraft:logs " arrives as
            // "#minecraft:logs".
            if (target == null || target.isEmpty() || target.equals("#"))
                throw new IllegalArgumentException("'target' inválido");
            // A missing count defaults to 1; zero or negative counts are refused here, before the
            // constructor's own clamp could hide them.
            int count = GsonHelper.m_13824_(ob, "count", 1);
            if (count < 1) throw new IllegalArgumentException("'count' debe ser al menos 1");
            objectives.add(new QuestObjective(type, target, count));
        }

        List<QuestReward> rewards = new ArrayList<>();
        // Rewards are optional, and their absence leaves an empty list.
        if (o.has("rewards")) {
            JsonArray rs = GsonHelper.m_13933_(o, "rewards");
            if (rs.size() > 6)
                throw new IllegalArgumentException("máximo 6 recompensas");
            for (JsonElement e : rs) {
                JsonObject r = GsonHelper.m_13918_(e, "reward");
                String item = GsonHelper.m_13906_(r, "item");
                // Only the syntax of the id is checked here, not whether the item is registered.
                if (ResourceLocation.m_135820_(item) == null)
                    throw new IllegalArgumentException("ítem de premio inválido: " + item);
                int count = GsonHelper.m_13824_(r, "count", 1);
                if (count < 1) throw new IllegalArgumentException("cantidad de premio inválida");
                CompoundTag nbt = null;
                if (r.has("nbt")) {
                    try {
                        // The nbt field is a string parsed by TagParser; its
                        // CommandSyntaxException is rethrown as IllegalArgumentException, so
                        // callers handle a single exception type.
                        nbt = TagParser.m_129359_(GsonHelper.m_13906_(r, "nbt"));
                    } catch (CommandSyntaxException ex) {
                        throw new IllegalArgumentException("NBT de premio inválido: " + ex.getMessage());
                    }
                }
                rewards.add(new QuestReward(item, count, nbt));
            }
        }

        // Requires entries are kept as written, with no normalization or duplicate check.
        List<String> requires = new ArrayList<>();
        if (o.has("requires"))
            for (JsonElement e : GsonHelper.m_13933_(o, "requires"))
                requires.add(GsonHelper.m_13805_(e, "requires"));

        // La validación pasó: el último argumento va en true.
        return new Quest(id, name, desc, objectives, requires, rewards,
                Math.max(0, GsonHelper.m_13824_(o, "xp", 0)), icon,
                GsonHelper.m_13855_(o, "show_reward", true),
                QuestAccess.byName(GsonHelper.m_13851_(o, "access", "npc")),
                GsonHelper.m_13855_(o, "auto_accept", false),
                GsonHelper.m_13855_(o, "auto_claim", false),
                true);
    }

    /**
     * @param idMapper convierte cada id de "requires" a la forma que se escribe.
     */
    public static JsonObject toJson(Quest q, UnaryOperator<String> idMapper) {
        JsonObject o = new JsonObject();
        o.addProperty("name", q.name);
        if (!q.desc.isEmpty()) o.addProperty("description", q.desc);
        if (!q.icon.isEmpty()) o.addProperty("icon", q.icon);
        // Access is always written, as the lowercase enum name under Locale.ROOT, so the default
        // locale cannot change the letters.
        o.addProperty("access", q.access.name().toLowerCase(java.util.Locale.ROOT));
        // Both flags default to false in fromJson, so they are written only when true.
        if (q.autoAccept) o.addProperty("auto_accept", true);
        if (q.autoClaim) o.addProperty("auto_claim", true);
        if (!q.requires.isEmpty()) {
            JsonArray req = new JsonArray();
            // Only the requires ids pass through idMapper; the other fields are written as stored.
            for (String r : q.requires) req.add(idMapper.apply(r));
            o.add("requires", req);
        }

        JsonArray objs = new JsonArray();
        for (QuestObjective ob : q.objectives) {
            JsonObject j = new JsonObject();
            // The type is written in lowercase, which byName reads back because it ignores case.
            j.addProperty("type", ob.type.name().toLowerCase(java.util.Locale.ROOT));
            j.addProperty("target", ob.target);
            // The count is written even when it is 1.
            j.addProperty("count", ob.count);
            objs.add(j);
        }
        o.add("objectives", objs);

        if (!q.rewards.isEmpty()) {
            JsonArray rs = new JsonArray();
            for (QuestReward r : q.rewards) {
                JsonObject j = new JsonObject();
                j.addProperty("item", r.item);
                j.addProperty("count", r.count);
                // The tag goes out as its string form, which fromJson parses back with TagParser.
                if (r.tag != null) j.addProperty("nbt", r.tag.toString());
                rs.add(j);
            }
            o.add("rewards", rs);
        }

        // Zero xp is left out, and fromJson already turns negative xp into 0.
        if (q.xp > 0) o.addProperty("xp", q.xp);
        // show_reward defaults to true when read, so only false is written.
        if (!q.showReward) o.addProperty("show_reward", false);
        return o;
    }
}

/*
 * Builds pack quests and sections from JSON objects and writes them back. fromJson reads each key
 * through GsonHelper and validates it as it goes. It stops at the first problem, mostly with an
 * IllegalArgumentException naming the key, so a Quest is built only once every objective, reward
 * and milestone has passed. readRewards serves both the quest's rewards and each milestone's.
 * toJson, writeRewards and sectionToJson mirror the readers and leave out most keys whose value
 * equals what the readers assume when the key is missing. Everything built here is marked as
 * coming from a pack.
 */
package com.selvolin.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.UnaryOperator;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;

/**
 * Conversión JSON ↔ definiciones de misión/sección. Al importar normaliza targets y
 * valida topes y objetivos.
 */
public final class QuestJson {

    /**
     * Static helpers only; no instances.
     */
    private QuestJson() {
    }

    // ---- Misión ---------------------------------------------------------------

    /** Construye una misión desde JSON. Lanza IllegalArgumentException si es inválida. */
    public static Quest fromJson(String id, JsonObject o) {
        // name has no default and must not be blank, unlike description and icon, which fall back
        // to empty.
        String name = GsonHelper.m_13906_(o, "name");
        if (name.isBlank()) throw new IllegalArgumentException("'name' vacío");
        String desc = GsonHelper.m_13851_(o, "description", "");
        String icon = GsonHelper.m_13851_(o, "icon", "");
        // An empty icon skips this check; a non-empty one must parse as a resource location.
        if (!icon.isEmpty() && ResourceLocation.m_135820_(icon) == null) {
            throw new IllegalArgumentException("'icon' inválido: " + icon);
        }

        // Objetivas: lista obligatoria con tope.
        List<QuestObjective> objectives = new ArrayList<>();
        JsonArray objs = GsonHelper.m_13933_(o, "objectives");
        // Objectives must number from 1 to MAX_OBJECTIVES (6); an empty array is an error, not an
        // empty quest.
        if (objs.isEmpty()) throw new IllegalArgumentException("necesita al menos un objetivo");
        if (objs.size() > Quest.MAX_OBJECTIVES) {
            throw new IllegalArgumentException("máximo " + Quest.MAX_OBJECTIVES + " objetivos");
        }
        for (JsonElement e : objs) {
            JsonObject ob = GsonHelper.m_13918_(e, "objective");
            // The type key is read again only to build the error message.
            QuestType type = QuestType.byName(GsonHelper.m_13906_(ob, "type"));
            if (type == null) {
                throw new IllegalArgumentException("tipo de objetivo desconocido: " + GsonHelper.m_13906_(ob, "type"));
            }
            // The target is normalized first. A null or empty result, or a bare "#", is rejected
            // afterwards.
            String target = QuestObjective.normalizeTarget(GsonHelper.m_13906_(ob, "target"));
            if (target == null || target.isEmpty() || target.equals("#")) {
                throw new IllegalArgumentException("'target' inválido");
            }
            // count defaults to 1 when absent; 0 or a negative value is rejected.
            int count = GsonHelper.m_13824_(ob, "count", 1);
            if (count < 1) throw new IllegalArgumentException("'count' debe ser al menos 1");
            objectives.add(new QuestObjective(type, target, count));
        }

        // Premios: lista opcional.
        List<QuestReward> rewards = o.has("rewards")
                ? readRewards(GsonHelper.m_13933_(o, "rewards"))
                : new ArrayList<>();

        // Hitos (%): porcentajes únicos entre 1 y 99, cada uno con premios o xp.
        List<QuestMilestone> milestones = new ArrayList<>();
        if (o.has("milestones")) {
            JsonArray ms = GsonHelper.m_13933_(o, "milestones");
            // At most MAX_MILESTONES (6) entries, checked before any entry is read.
            if (ms.size() > Quest.MAX_MILESTONES) {
                throw new IllegalArgumentException("máximo " + Quest.MAX_MILESTONES + " hitos");
            }
            Set<Integer> seen = new HashSet<>();
            for (JsonElement e : ms) {
                JsonObject m = GsonHelper.m_13918_(e, "milestone");
                int pct = GsonHelper.m_13927_(m, "percent");
                // Percent must lie strictly between 0 and 100, so 50 passes while 0 and 100 fail.
                if (pct < 1 || pct > 99) {
                    throw new IllegalArgumentException("'percent' de un hito debe estar entre 1 y 99");
                }
                // seen rejects a second milestone with a percent already used, for example two
                // entries at 50.
                if (!seen.add(pct)) {
                    throw new IllegalArgumentException("dos hitos con el mismo porcentaje: " + pct);
                }
                List<QuestReward> mr = m.has("rewards")
                        ? readRewards(GsonHelper.m_13933_(m, "rewards"))
                        : new ArrayList<>();
                // Negative xp is clamped to 0. A milestone with xp -5 and no rewards therefore
                // counts as empty and is rejected below.
                int mxp = Math.max(0, GsonHelper.m_13824_(m, "xp", 0));
                if (mr.isEmpty() && mxp == 0) {
                    throw new IllegalArgumentException("el hito " + pct + "% no tiene premios ni xp");
                }
                // Input order doesn't matter, because the Quest constructor sorts milestones by
                // percent.
                milestones.add(new QuestMilestone(pct, mr, mxp));
            }
        }

        List<String> requires = new ArrayList<>();
        if (o.has("requires")) {
            for (JsonElement e : GsonHelper.m_13933_(o, "requires")) {
                // Each entry must be a string. Ids are taken as given, with no lookup that the
                // quest exists.
                requires.add(GsonHelper.m_13805_(e, "requires"));
            }
        }

        // A missing key means "individual", and an unknown value also ends up INDIVIDUAL through
        // QuestScope.byName.
        QuestScope scope = QuestScope.byName(GsonHelper.m_13851_(o, "scope", "individual"));
        // Only a case-insensitive match of "community" makes this true, and it drives the two
        // overrides below.
        boolean community = scope == QuestScope.COMMUNITY;
        // Las comunitarias no tienen misiones previas.
        return new Quest(
                id, name, desc, objectives,
                community ? new ArrayList<>() : requires,
                rewards, milestones,
                Math.max(0, GsonHelper.m_13824_(o, "xp", 0)),
                icon,
                GsonHelper.m_13855_(o, "show_reward", true),
                QuestAccess.byName(GsonHelper.m_13851_(o, "access", "npc")),
                GsonHelper.m_13855_(o, "auto_accept", false),
                // Las comunitarias nunca se reclaman solas.
                !community && GsonHelper.m_13855_(o, "auto_claim", false),
                GsonHelper.m_13851_(o, "section", ""),
                scope,
                Math.max(1, GsonHelper.m_13824_(o, "min_contribution", 1)),
                true
        );
    }

    /** Lee un array de premios ({@code item}, {@code count}, {@code nbt}). */
    private static List<QuestReward> readRewards(JsonArray rs) {
        // The cap applies per array, so the quest and each milestone may each hold up to
        // MAX_REWARDS (6).
        if (rs.size() > Quest.MAX_REWARDS) {
            throw new IllegalArgumentException("máximo " + Quest.MAX_REWARDS + " recompensas");
        }
        List<QuestReward> out = new ArrayList<>();
        for (JsonElement e : rs) {
            JsonObject r = GsonHelper.m_13918_(e, "reward");
            String item = GsonHelper.m_13906_(r, "item");
            // The item id must parse as a resource location.
            if (ResourceLocation.m_135820_(item) == null) {
                throw new IllegalArgumentException("ítem de premio inválido: " + item);
            }
            // count defaults to 1; values below 1 are rejected.
            int count = GsonHelper.m_13824_(r, "count", 1);
            if (count < 1) throw new IllegalArgumentException("cantidad de premio inválida");
            CompoundTag nbt = null;
            // nbt is an SNBT string parsed by TagParser. Its syntax error is rethrown as an
            // IllegalArgumentException with the parser's message, so callers handle one exception
            // type.
            if (r.has("nbt")) {
                try {
                    nbt = TagParser.m_129359_(GsonHelper.m_13906_(r, "nbt"));
                } catch (CommandSyntaxException ex) {
                    throw new IllegalArgumentException("NBT de premio inválido: " + ex.getMessage());
                }
            }
            out.add(new QuestReward(item, count, nbt));
        }
        return out;
    }

    /**
     * Misión a JSON. {@code idMapper} se aplica a los ids de sección y de misiones
     * previas.
     */
    public static JsonObject toJson(Quest q, UnaryOperator<String> idMapper) {
        // The quest's own id is not written, since fromJson takes it as a parameter. access is
        // always written in lowercase.
        JsonObject o = new JsonObject();
        o.addProperty("name", q.name);
        if (!q.desc.isEmpty()) o.addProperty("description", q.desc);
        if (!q.icon.isEmpty()) o.addProperty("icon", q.icon);
        o.addProperty("access", q.access.name().toLowerCase(Locale.ROOT));
        // Section and requires ids go through idMapper; objective targets and reward items are
        // written as stored.
        if (!q.section.isEmpty()) o.addProperty("section", idMapper.apply(q.section));
        // scope and min_contribution appear only for community quests, and min_contribution is
        // omitted at its floor of 1.
        if (q.scope == QuestScope.COMMUNITY) {
            o.addProperty("scope", "community");
            if (q.minContribution > 1) o.addProperty("min_contribution", q.minContribution);
        }
        if (q.autoAccept) o.addProperty("auto_accept", true);
        if (q.autoClaim) o.addProperty("auto_claim", true);
        if (!q.requires.isEmpty()) {
            JsonArray req = new JsonArray();
            for (String r : q.requires) req.add(idMapper.apply(r));
            o.add("requires", req);
        }
        JsonArray objs = new JsonArray();
        for (QuestObjective ob : q.objectives) {
            JsonObject j = new JsonObject();
            j.addProperty("type", ob.type.name().toLowerCase(Locale.ROOT));
            j.addProperty("target", ob.target);
            // Each objective always gets all three keys, count included even when it is 1.
            j.addProperty("count", ob.count);
            objs.add(j);
        }
        o.add("objectives", objs);
        if (!q.rewards.isEmpty()) o.add("rewards", writeRewards(q.rewards));
        if (!q.milestones.isEmpty()) {
            JsonArray ms = new JsonArray();
            // Milestones come out in the percent order the Quest keeps.
            for (QuestMilestone m : q.milestones) {
                JsonObject j = new JsonObject();
                j.addProperty("percent", m.percent);
                if (!m.rewards.isEmpty()) j.add("rewards", writeRewards(m.rewards));
                if (m.xp > 0) j.addProperty("xp", m.xp);
                ms.add(j);
            }
            o.add("milestones", ms);
        }
        if (q.xp > 0) o.addProperty("xp", q.xp);
        if (!q.showReward) o.addProperty("show_reward", false);
        return o;
    }

    /**
     * count is always written, and the tag goes out in its string form, which readRewards parses
     * back with TagParser.
     */
    private static JsonArray writeRewards(List<QuestReward> rewards) {
        JsonArray rs = new JsonArray();
        for (QuestReward r : rewards) {
            JsonObject j = new JsonObject();
            j.addProperty("item", r.item);
            j.addProperty("count", r.count);
            if (r.tag != null) j.addProperty("nbt", r.tag.toString());
            rs.add(j);
        }
        return rs;
    }

    // ---- Sección --------------------------------------------------------------

    public static QuestSection sectionFromJson(String id, JsonObject o) {
        String name = GsonHelper.m_13906_(o, "name");
        if (name.isBlank()) throw new IllegalArgumentException("'name' vacío");
        String icon = GsonHelper.m_13851_(o, "icon", "");
        if (!icon.isEmpty() && ResourceLocation.m_135820_(icon) == null) {
            throw new IllegalArgumentException("'icon' inválido: " + icon);
        }
        // order defaults to 0, and the section is marked as coming from a pack.
        return new QuestSection(id, name, icon, GsonHelper.m_13824_(o, "order", 0), true);
    }

    public static JsonObject sectionToJson(QuestSection sec) {
        JsonObject o = new JsonObject();
        o.addProperty("name", sec.name);
        if (!sec.icon.isEmpty()) o.addProperty("icon", sec.icon);
        // order is written only when nonzero, which matches the reader's default of 0.
        if (sec.order != 0) o.addProperty("order", sec.order);
        return o;
    }
}

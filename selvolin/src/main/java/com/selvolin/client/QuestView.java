/*
 * Builds client-side quest views from one server payload compound. listFrom reads each quest
 * entry's definition, objectives, rewards, milestones and prerequisites, then overlays this
 * player's state from the States compound, keyed by quest id. sectionsFrom and isAdmin read other
 * keys of the same payload. A built view answers display questions such as percent, completion and
 * milestone eligibility from its own fields alone. The nested types turn ids into stacks and
 * labels, falling back to the raw id or an empty stack when a lookup fails.
 */
package com.selvolin.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.registries.ForgeRegistries;

/** Client-side copy of a quest: static definition merged with this player's own progress. */
@OnlyIn(Dist.CLIENT)
public class QuestView {

    public String id, name, desc, icon;
    public int xp;
    /**
     * accepted and claimed come only from the player's state and stay false when States has no
     * entry for this id.
     */
    public boolean accepted, claimed, showReward, locked;

    /** NPC = offered only by an NPC; BOOK = only in the book; anything else = both. */
    public String access = "NPC";
    public boolean fromPack;       // shipped in a pack
    public boolean autoAccept;     // accepted without clicking Accept
    public boolean autoClaim;      // claim the moment it completes
    public String section = "";    // section id this quest is filed under

    /** Shared/community quest. */
    public boolean community;
    public int contribution;       // this player's tally toward the shared goal
    /**
     * listFrom also floors the payload value at 1, so a community quest always needs at least one
     * contribution before milestones can be claimed.
     */
    public int minContribution = 1;

    public static class Obj {
        public String type, target;
        public int count, progress;

        /** Localized verb for this objective's type. */
        public String verb() { return Lang.t("selvolin.type." + type.toLowerCase(Locale.ROOT)); }
        /**
         * applyProgress caps progress at count, so on that path done means progress equals count
         * exactly.
         */
        public boolean done() { return progress >= count; }
        public String text() { return Lang.t("selvolin.objective", verb(), count, targetName()); }

        /**
         * Tag targets starting with '#' are never looked up and keep a leading '#'. KILL looks in
         * entity types, BREAK in blocks and every other type in items. An unregistered id gives
         * the raw target, and a malformed or null target throws inside the try, which also gives
         * the raw target.
         */
        public String targetName() {
            try {
                boolean tag = target.startsWith("#");
                ResourceLocation rl = new ResourceLocation(tag ? target.substring(1) : target);
                if (tag) return "#" + rl.m_135815_();
                return switch (type) {
                    case "KILL" -> ForgeRegistries.ENTITY_TYPES.containsKey(rl)
                            ? ForgeRegistries.ENTITY_TYPES.getValue(rl).m_20676_().getString() : target;
                    case "BREAK" -> ForgeRegistries.BLOCKS.containsKey(rl)
                            ? ForgeRegistries.BLOCKS.getValue(rl).m_49954_().getString() : target;
                    default -> ForgeRegistries.ITEMS.containsKey(rl)
                            ? ForgeRegistries.ITEMS.getValue(rl).m_41466_().getString() : target;
                };
            } catch (Exception e) { return target; }
        }
    }

    public static class Rew {
        public String item;
        public int count;
        public CompoundTag tag;

        /**
         * Builds a single item regardless of count, since text() shows the count separately. A
         * null, air or malformed id gives the empty stack, and the reward tag is attached only
         * when present.
         */
        public ItemStack stack() {
            try {
                Item it = ForgeRegistries.ITEMS.getValue(new ResourceLocation(item));
                if (it == null || it == Items.f_41852_) return ItemStack.f_41583_;
                ItemStack st = new ItemStack(it);
                if (tag != null) st.m_41751_(tag.m_6426_());
                return st;
            } catch (Exception e) { return ItemStack.f_41583_; }
        }

        /**
         * An item that can't be resolved is shown by its raw id rather than by a blank name.
         */
        public String name() { ItemStack st = stack(); return st.m_41619_() ? item : st.m_41786_().getString(); }
        /**
         * For example, count 3 with a resolvable item id gives "3× " followed by that item's
         * display name.
         */
        public String text() { return count + "× " + name(); }
    }

    /** A bonus reward unlocked at a completion percent. */
    public static class Ms {
        public int percent, xp;
        public final List<Rew> rewards = new ArrayList<>();

        /**
         * Joins the reward texts and then the XP label with ", ". For example, two rewards and 50
         * xp give "A, B, " plus the XP label. A milestone with no rewards and 0 xp gives an empty
         * string.
         */
        public String text() {
            StringBuilder sb = new StringBuilder();
            for (Rew r : rewards) {
                if (sb.length() > 0) sb.append(", ");
                sb.append(r.text());
            }
            if (xp > 0) {
                if (sb.length() > 0) sb.append(", ");
                sb.append(Lang.t("selvolin.gui.xp", xp));
            }
            return sb.toString();
        }
    }

    /**
     * Count is floored at 1, so a missing or zero Count shows as 1. Milestone rewards use this
     * method, while quest rewards are read inline in listFrom by the same rules.
     */
    private static Rew rewFrom(CompoundTag rt) {
        Rew r = new Rew();
        r.item = rt.m_128461_("Item");
        r.count = Math.max(1, rt.m_128451_("Count"));
        // A Tag that is not a compound is ignored.
        r.tag = rt.m_128425_("Tag", Tag.TAG_COMPOUND) ? rt.m_128469_("Tag") : null;
        return r;
    }

    /** A prerequisite quest, resolved to a display name and done-state. */
    public static class Req { public String name; public boolean done; }

    public final List<Obj> objectives = new ArrayList<>();
    public final List<Rew> rewards = new ArrayList<>();
    public final List<Ms> milestones = new ArrayList<>();
    /**
     * Holds the percent values of milestones already claimed. isMilestoneClaimed matches these
     * against Ms.percent, so two milestones with the same percent share one claimed state.
     */
    public int[] claimedMs = new int[0];
    public final List<Req> requires = new ArrayList<>();
    /** Quest ids this one needs, raw. */
    public final List<String> requireIds = new ArrayList<>();

    /**
     * Access is compared case-insensitively. Any other value, including an empty string, makes
     * both methods return true.
     */
    public boolean offeredByNpc() { return !access.equalsIgnoreCase("BOOK"); }
    public boolean inBook() { return !access.equalsIgnoreCase("NPC"); }

    /** A book chapter, as the player's book shows it. */
    public static class Sec {
        public String id, name, icon;
        public int order;
        public boolean fromPack;

        public ItemStack iconStack() {
            ItemStack st = QuestView.stackOf(icon);
            // No matching item — show a book rather than nothing
            return st.m_41619_() ? new ItemStack(Items.f_42517_) : st;
        }

        /** Sections may point at a texture instead of an item. */
        public boolean isTexture() { return icon != null && icon.endsWith(".png") && textureIcon() != null; }
        public ResourceLocation textureIcon() { return icon == null ? null : ResourceLocation.m_135820_(icon); }
    }

    /** The chapters this player's book shows. */
    public static List<Sec> sectionsFrom(CompoundTag payload) {
        List<Sec> out = new ArrayList<>();
        // A missing Sections key gives an empty list, so the result is empty rather than null.
        ListTag list = payload.m_128437_("Sections", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.m_128728_(i);
            Sec s = new Sec();
            s.id = t.m_128461_("Id");
            // Only names go through Lang.resolve; the id and icon are kept exactly as sent.
            s.name = Lang.resolve(t.m_128461_("Name"));
            s.icon = t.m_128461_("Icon");
            s.order = t.m_128451_("Order");
            s.fromPack = t.m_128471_("Pack");
            out.add(s);
        }
        return out;
    }

    /** True when the server lets this player edit quests. */
    public static boolean isAdmin(CompoundTag payload) { return payload.m_128471_("Admin"); }

    /** Unpacks the quest list together with this player's per-quest state. */
    public static List<QuestView> listFrom(CompoundTag payload) {
        List<QuestView> out = new ArrayList<>();
        ListTag quests = payload.m_128437_("Quests", Tag.TAG_COMPOUND);
        CompoundTag states = payload.m_128469_("States"); // empty if absent
        for (int i = 0; i < quests.size(); i++) {
            CompoundTag t = quests.m_128728_(i);
            QuestView q = new QuestView();
            q.id = t.m_128461_("Id");
            q.name = Lang.resolve(t.m_128461_("Name"));
            q.desc = Lang.resolve(t.m_128461_("Desc"));
            // XP is floored at 0, so hasReward never counts negative XP as a reward.
            q.xp = Math.max(0, t.m_128451_("Xp"));
            q.icon = t.m_128461_("Icon");
            // ShowReward defaults to true when the key is absent, unlike the other flags, which
            // default to false.
            q.showReward = !t.m_128441_("ShowReward") || t.m_128471_("ShowReward");
            q.locked = t.m_128471_("Locked");
            // Access falls back to NPC only when the key is missing. A present but empty value
            // makes the quest appear in both places.
            q.access = t.m_128441_("Access") ? t.m_128461_("Access") : "NPC";
            q.fromPack = t.m_128471_("Pack");
            q.autoAccept = t.m_128471_("AutoAccept");
            q.autoClaim = t.m_128471_("AutoClaim");
            q.section = t.m_128461_("Section");
            // A Scope of COMMUNITY in any letter case marks the quest as shared.
            q.community = "COMMUNITY".equalsIgnoreCase(t.m_128461_("Scope"));
            q.minContribution = Math.max(1, t.m_128451_("MinContribution"));

            ListTag objs = t.m_128437_("Objectives", Tag.TAG_COMPOUND);
            for (int j = 0; j < objs.size(); j++) {
                CompoundTag ot = objs.m_128728_(j);
                Obj o = new Obj();
                o.type = ot.m_128461_("Type");
                o.target = ot.m_128461_("Target");
                // Count is floored at 1, so percent() never divides by zero and done() can't be
                // true at zero progress.
                o.count = Math.max(1, ot.m_128451_("Count"));
                q.objectives.add(o);
            }
            ListTag rews = t.m_128437_("Rewards", Tag.TAG_COMPOUND);
            for (int j = 0; j < rews.size(); j++) {
                CompoundTag rt = rews.m_128728_(j);
                Rew r = new Rew();
                r.item = rt.m_128461_("Item");
                r.count = Math.max(1, rt.m_128451_("Count"));
                r.tag = rt.m_128425_("Tag", Tag.TAG_COMPOUND) ? rt.m_128469_("Tag") : null;
                q.rewards.add(r);
            }
            ListTag mls = t.m_128437_("Milestones", Tag.TAG_COMPOUND);
            for (int j = 0; j < mls.size(); j++) {
                CompoundTag mt = mls.m_128728_(j);
                Ms m = new Ms();
                // Percent is not clamped, so a milestone at 0 or below is reached as soon as the
                // quest is accepted.
                m.percent = mt.m_128451_("Percent");
                m.xp = Math.max(0, mt.m_128451_("Xp"));
                ListTag mrs = mt.m_128437_("Rewards", Tag.TAG_COMPOUND);
                for (int k = 0; k < mrs.size(); k++) m.rewards.add(rewFrom(mrs.m_128728_(k)));
                q.milestones.add(m);
            }
            // Requires holds only the raw id strings, while Req holds resolved names and done
            // flags. The two lists are read independently and their lengths need not match.
            ListTag reqIds = t.m_128437_("Requires", Tag.TAG_STRING);
            for (int j = 0; j < reqIds.size(); j++) q.requireIds.add(reqIds.m_128778_(j));

            ListTag req = t.m_128437_("Req", Tag.TAG_COMPOUND);
            for (int j = 0; j < req.size(); j++) {
                Req r = new Req();
                r.name = Lang.resolve(req.m_128728_(j).m_128461_("Name"));
                r.done = req.m_128728_(j).m_128471_("Done");
                q.requires.add(r);
            }

            // State is applied only when States has a compound under this id. Keys missing inside
            // it read as an empty array, false or 0.
            if (states.m_128425_(q.id, Tag.TAG_COMPOUND)) {
                CompoundTag st = states.m_128469_(q.id);
                // This must run after the objectives are read, since applyProgress walks the
                // objectives list.
                q.applyProgress(st.m_128465_("Pr"));
                q.accepted = st.m_128471_("A");
                q.claimed = st.m_128471_("C");
                q.contribution = st.m_128451_("My");
                q.claimedMs = st.m_128465_("Ms");
            }
            out.add(q);
        }
        return out;
    }

    public void applyProgress(int[] pr) {
        for (int i = 0; i < objectives.size(); i++) {
            Obj o = objectives.get(i);
            // A missing entry gives 0 and any value above count is capped, but a negative value
            // passes through unchanged. For example, counts [5, 3] with pr [7] give progress [5,
            // 0].
            o.progress = i < pr.length ? Math.min(o.count, pr[i]) : 0;
        }
    }

    /** Whole-quest completion percent — average of per-objective progress.
     *  Each objective is capped at completion first, so surplus on one can't hide another. */
    public int percent() {
        if (objectives.isEmpty()) return 0;
        double sum = 0;
        for (Obj o : objectives) sum += Math.min(1.0, (double) o.progress / o.count);
        // The 1e-9 keeps floating-point error from losing a point. For example, one objective at
        // 29 of 100 gives 28.999999999999996 before the floor, which becomes 29 with the nudge but
        // 28 without it. Two objectives at 1/3 and 3/3 give 66.
        return (int) Math.floor(sum / objectives.size() * 100 + 1e-9);
    }

    public boolean isMilestoneClaimed(int percent) {
        for (int p : claimedMs) if (p == percent) return true;
        return false;
    }

    /** Can claim milestones now? Only until the quest is claimed; community quests need a minimum contribution. */
    public boolean canClaimMilestones() {
        // Reads the current flags, so claiming the quest immediately blocks any further milestone
        // claims.
        return accepted && !claimed && (!community || contribution >= minContribution);
    }

    /** Reached a still-unclaimed milestone that a quick claim would give? */
    public boolean hasClaimableMilestone() {
        if (!canClaimMilestones()) return false;
        int pct = percent();
        for (Ms m : milestones) {
            // A milestone counts once the quest's percent reaches it and its percent is not in
            // claimedMs.
            if (pct >= m.percent && !isMilestoneClaimed(m.percent)) return true;
        }
        return false;
    }

    public boolean complete() {
        for (Obj o : objectives) if (!o.done()) return false;
        // The loop alone would accept an empty list, so a quest with no objectives is explicitly
        // never complete.
        return !objectives.isEmpty();
    }

    /**
     * totalProgress caps each objective at its count, so surplus on one objective is not added.
     */
    public int totalProgress() { int s = 0; for (Obj o : objectives) s += Math.min(o.progress, o.count); return s; }
    /**
     * Floored at 1, so the total is never zero, even when there are no objectives.
     */
    public int totalCount() { int s = 0; for (Obj o : objectives) s += o.count; return Math.max(1, s); }
    public boolean hasReward() { return !rewards.isEmpty() || xp > 0; }

    public ItemStack iconStack() {
        return stackOf(icon);
    }

    /** Resolves "minecraft:stick" to a render-only stack; air on any failure. */
    private static ItemStack stackOf(String id) {
        // Shared by the quest and section icon getters; a null or empty id gives the empty stack
        // without any registry lookup.
        if (id == null || id.isEmpty()) return ItemStack.f_41583_;
        try {
            Item it = ForgeRegistries.ITEMS.getValue(new ResourceLocation(id));
            if (it == null || it == Items.f_41852_) return ItemStack.f_41583_;
            return new ItemStack(it);
        } catch (Exception e) { return ItemStack.f_41583_; }
    }
}

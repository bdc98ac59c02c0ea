package com.selvolin.server;

import com.selvolin.ModItems;
import com.selvolin.Msg;
import com.selvolin.SelvoLin;
import com.selvolin.QuestServerConfig;
import com.selvolin.data.CommunityData;
import com.selvolin.data.NpcAppearance;
import com.selvolin.data.NpcQuestList;
import com.selvolin.data.PlayerQuests;
import com.selvolin.data.Quest;
import com.selvolin.data.QuestAccess;
import com.selvolin.data.QuestData;
import com.selvolin.data.QuestMilestone;
import com.selvolin.data.QuestObjective;
import com.selvolin.data.QuestReward;
import com.selvolin.data.QuestScope;
import com.selvolin.data.QuestSection;
import com.selvolin.data.QuestType;
import com.selvolin.entity.QuestNpc;
import com.selvolin.network.ModNetwork;
import com.selvolin.network.OpenNpcEditPacket;
import com.selvolin.network.OpenQuestsPacket;
import com.selvolin.network.QuestStatePacket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.PacketDistributor;

/**
 * Server-side quest logic. OPEN_CTX and COMMUNITY_DIRTY are plain static collections shared by
 * every player, with no synchronization.
 */
public class QuestManager {

    /**
     * saveQuest enforces MAX_OBJECTIVES and readRewards enforces MAX_REWARDS. Milestones are
     * limited by Quest.MAX_MILESTONES in saveQuest.
     */
    public static final int MAX_OBJECTIVES = 6;
    public static final int MAX_REWARDS = 6;

    /**
     * Kept squared so it can be compared directly against a squared distance. 10 blocks gives 100.
     */
    private static final double NPC_RANGE_SQ = 10.0 * 10.0;

    /** UUID del jugador -> id de la NPC con la que abrió el panel, o {@code CTX_BOOK}. */
    private static final Map<UUID, Integer> OPEN_CTX = new HashMap<>();
    /** Contexto "abierto desde el libro": no es un NPC, así que canUse no comprueba cercanía y sí «book». */
    private static final int CTX_BOOK = -2;

    /**
     * With no entry left, canUse returns false for every quest until the player opens the panel
     * again from an NPC or the book.
     */
    public static void forget(UUID player) {
        OPEN_CTX.remove(player);
    }

    /** Vista del estado de una misión para un jugador; encapsula el reparto comunidad/individual. */
    private record PState(int[] progress, boolean accepted, boolean claimed,
                          int contribution, int[] claimedMs) {
    }

    /**
     * Estado de la misión {@code q} tal y como lo ve {@code sp}. Para COMMUNITY el progreso
     * sale del {@link CommunityData} común y la aportación propia; para el resto, del estado
     * individual.
     */
    private static PState stateFor(ServerPlayer sp, Quest q) {
        // Reading uses false so that merely viewing a quest never creates a state entry for it.
        CompoundTag st = PlayerQuests.state(sp, q.id, false);
        int n = q.objectives.size();
        // Percents of milestones already paid to this player. It is empty when the player has no
        // state.
        int[] ms = st != null ? st.m_128465_("Ms") : new int[0];
        if (q.scope == QuestScope.COMMUNITY) {
            CommunityData cd = CommunityData.get(sp.m_20194_());
            int[] pr = cd.progress(q.id, n);
            int mine = cd.contribution(q.id, sp.m_20148_());
            // Participa quien la aceptó o ya aportó. Cumplido el objetivo común, se da por cerrada
            // para quien no participó o no llegó a la aportación mínima.
            boolean joined = (st != null && st.m_128471_("A")) || mine > 0;
            // The threshold never drops below 1. With minContribution 5, a player who gave 3 sees
            // the quest as closed once the shared goal is met, and claimCommunity refuses to pay
            // them.
            boolean closed = q.isComplete(pr) && (!joined || mine < Math.max(1, q.minContribution));
            // A closed quest is reported as claimed even though no C flag is stored for it.
            boolean claimed = (st != null && st.m_128471_("C")) || closed;
            return new PState(pr, joined, claimed, mine, ms);
        }
        // Only COMMUNITY quests report a contribution. Here it is always 0.
        return new PState(PlayerQuests.progress(st, n),
                st != null && st.m_128471_("A"), st != null && st.m_128471_("C"), 0, ms);
    }

    // --- Misiones COMMUNITY: aportación y resultado compartidos ---------------------------

    /** Misiones comunidad cuyo progreso cambió y aún deben sincronizarse a los jugadores. */
    private static final Set<String> COMMUNITY_DIRTY = new LinkedHashSet<>();

    /**
     * Sincroniza una vez por segundo (cada 20 ticks) las misiones comunidad que cambiaron,
     * enviando su estado a todos los jugadores conectados.
     */
    public static void tickCommunity(MinecraftServer server) {
        // Sends at most once every 20 ticks. Several changes to the same quest within that second
        // go out as one send per player.
        if (COMMUNITY_DIRTY.isEmpty() || server.m_129921_() % 20 != 0) {
            return;
        }
        // The ids are copied before clearing so the same snapshot can be sent to every player. Any
        // quest marked dirty while sending waits for the next cycle.
        List<String> ids = new ArrayList<>(COMMUNITY_DIRTY);
        COMMUNITY_DIRTY.clear();
        for (ServerPlayer sp : server.m_6846_().m_11314_()) {
            for (String id : ids) {
                sendState(sp, id);
            }
        }
    }

    /** {@code sp} participa en {@code q}: la aceptó o ya aportó. */
    private static boolean participates(ServerPlayer sp, Quest q) {
        CompoundTag st = PlayerQuests.state(sp, q.id, false);
        // A player also counts as participating through a positive contribution alone, even
        // without the A flag.
        return (st != null && st.m_128471_("A"))
                || CommunityData.get(sp.m_20194_()).contribution(q.id, sp.m_20148_()) > 0;
    }

    /** Aporta a una misión COMMUNITY la {@code amount} que {@code sp} acaba de conseguir. */
    private static void addCommunity(ServerPlayer sp, Quest q, QuestType type,
                                     Predicate<QuestObjective> matcher, int amount) {
        CommunityData cd = CommunityData.get(sp.m_20194_());
        int n = q.objectives.size();
        // Once the shared goal is met, nothing more is added. This also keeps milestones and the
        // completion notice from firing twice.
        if (q.isComplete(cd.progress(q.id, n))) {
            return; // el objetivo común ya está cumplido: no se puede seguir aportando (ni generando hitos)
        }
        if (!participates(sp, q)) {
            return; // sin aceptar, no genera progreso para nadie
        }
        // The percent is taken before adding so that only milestones crossed by this contribution
        // are announced.
        int beforePct = q.percent(cd.progress(q.id, n));
        boolean any = false;
        for (int i = 0; i < n; i++) {
            QuestObjective o = q.objectives.get(i);
            // The quest counts as changed only when cd.add reports a positive amount for an
            // objective of this type that the matcher accepts.
            if (o.type == type && matcher.test(o)
                    && cd.add(q.id, n, i, amount, o.count, sp.m_20148_()) > 0) {
                any = true;
            }
        }
        if (!any) {
            return;
        }
        // Every online participant hears about the milestone, not just the contributor.
        announceMilestones(sp.m_20194_(), q, beforePct, q.percent(cd.progress(q.id, n)));
        // Nobody receives a state packet here, the contributor included. Everyone gets it through
        // tickCommunity within about a second.
        COMMUNITY_DIRTY.add(q.id);
        // Only the contribution that reaches completion gets here, because the check at the top
        // returns early on every later call.
        if (q.isComplete(cd.progress(q.id, n))) {
            announceCommunity(sp.m_20194_(), q);
        }
    }

    /** Avisa por chat a los participantes de cada hito alcanzado entre {@code before} y {@code after}. */
    private static void announceMilestones(MinecraftServer server, Quest q, int before, int after) {
        for (QuestMilestone m : q.milestones) {
            // The lower bound is exclusive and the upper bound inclusive. Going from 40 to 55
            // announces a milestone at 50, but not one at 40, which was announced when 40 was
            // reached.
            if (before < m.percent && m.percent <= after) {
                for (ServerPlayer p : server.m_6846_().m_11314_()) {
                    if (participates(p, q)) {
                        p.m_5661_(Msg.ok("selvolin.msg.community_milestone", q.name, m.percent), false);
                    }
                }
            }
        }
    }

    /** Objetivo común cumplido: avisa a los participantes por chat y con un sonido. */
    private static void announceCommunity(MinecraftServer server, Quest q) {
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            if (!participates(p, q)) {
                continue;
            }
            p.m_5661_(Msg.ok("selvolin.msg.community_done", q.name), false);
            p.m_6330_(SoundEvents.f_12496_, SoundSource.PLAYERS, 0.8f, 1.0f);
        }
    }

    /**
     * Entrega los ítems del objetivo {@code objIndex} de una misión COMMUNITY: retira del
     * inventario del jugador lo necesario (hasta completar el cupo común) y aporta al común.
     */
    private static void deliverCommunity(ServerPlayer sp, Quest q, int objIndex, QuestObjective o) {
        // Non-participants are ignored without any message.
        if (!participates(sp, q)) {
            return;
        }
        CommunityData cd = CommunityData.get(sp.m_20194_());
        int n = q.objectives.size();
        // Capped by the shared progress, so a player never hands over more than the community
        // still needs. For example, with count 64 and progress 50, at most 14 items are taken.
        int remaining = o.count - cd.progress(q.id, n)[objIndex];
        if (remaining <= 0) {
            return; // el objetivo ya está cumplido por la comunidad
        }
        int taken = 0;
        Inventory inv = sp.m_150109_();
        // Only these two inventory sections are searched. carriesBook also checks f_35975_.
        for (List<ItemStack> section : List.of(inv.f_35974_, inv.f_35976_)) {
            for (ItemStack stack : section) {
                if (remaining <= 0) {
                    break;
                }
                if (o.matchesItem(stack)) {
                    int k = Math.min(stack.m_41613_(), remaining);
                    // Matching stacks are shrunk in place. The items are gone before anything is
                    // added to the shared progress.
                    stack.m_41774_(k);
                    remaining -= k;
                    taken += k;
                }
            }
        }
        // If nothing matched, the method warns and leaves the community data untouched.
        if (taken == 0) {
            sp.m_5661_(Msg.warn("selvolin.msg.no_items"), true);
            return;
        }
        int beforePct = q.percent(cd.progress(q.id, n));
        // taken never exceeds remaining, so the value returned by add is not needed.
        cd.add(q.id, n, objIndex, taken, o.count, sp.m_20148_());
        announceMilestones(sp.m_20194_(), q, beforePct, q.percent(cd.progress(q.id, n)));
        // Flags the inventory as changed after the stacks above were shrunk.
        inv.m_6596_();
        sp.m_5661_(Msg.ok("selvolin.msg.delivered", taken), true);
        COMMUNITY_DIRTY.add(q.id);
        // The deliverer gets the new state right away. Other players get it through
        // COMMUNITY_DIRTY.
        sendState(sp, q.id);
        // La entrega ha podido cumplir el objetivo común: notificar a todos los participantes.
        if (q.isComplete(cd.progress(q.id, n))) {
            announceCommunity(sp.m_20194_(), q);
        }
    }

    /**
     * Reclama una misión COMMUNITY si el jugador llegó a la aportación mínima: con el objetivo
     * común cumplido da el cierre; si no, los hitos nuevos que el progreso común ya alcanzó.
     */
    private static void claimCommunity(ServerPlayer sp, Quest q) {
        CommunityData cd = CommunityData.get(sp.m_20194_());
        // Below the minimum contribution (at least 1), nothing is paid, milestones included, and
        // no message is shown.
        if (cd.contribution(q.id, sp.m_20148_()) < Math.max(1, q.minContribution)) {
            return;
        }
        int[] pr = cd.progress(q.id, q.objectives.size());
        // Uses create=true because a contributor may not have any state entry yet.
        CompoundTag st = PlayerQuests.state(sp, q.id, true);
        if (st.m_128471_("C")) {
            return;
        }
        // When the goal is complete, grantClaim also pays any milestones still owed. Otherwise
        // only the milestones reached so far are paid, and the quest stays open.
        if (q.isComplete(pr)) {
            grantClaim(sp, q, st);
            refresh(sp);
        } else if (grantMilestones(sp, q, st, q.percent(pr))) {
            sp.m_6330_(SoundEvents.f_12275_, SoundSource.PLAYERS, 0.6f, 1.4f);
            sendState(sp, q.id);
        }
    }

    // --- Filtro y «cadenas» de misiones ---------------------------------------------------

    /**
     * ¿Está bloqueada {@code q} para el jugador porque alguna misión previa existente aún no
     * está reclamada?
     */
    private static boolean isLocked(ServerPlayer sp, QuestData data, Quest q) {
        // Every existing requirement must carry the C flag. Ids that no longer exist are skipped,
        // so deleting a prerequisite unlocks its dependents.
        for (String reqId : q.requires) {
            if (data.get(reqId) == null) {
                continue; // referencia huérfana (se borró): no estorba
            }
            CompoundTag st = PlayerQuests.state(sp, reqId, false);
            if (st != null && st.m_128471_("C")) {
                continue;
            }
            return true;
        }
        return false;
    }

    // --- Construcción del payload enviado al cliente ---------------------------------------

    public static CompoundTag buildPayload(ServerPlayer sp, int npcId) {
        CompoundTag root = new CompoundTag();
        root.m_128379_("Admin", QuestAdmin.isAdmin(sp));
        // Every negative context becomes -1, CTX_BOOK included. The book context travels
        // separately in the Book flag.
        root.m_128405_("NpcId", npcId >= 0 ? npcId : -1);
        root.m_128379_("Book", npcId == CTX_BOOK);

        QuestData data = QuestData.get(sp.m_20194_());

        ListTag list = new ListTag();
        CompoundTag states = new CompoundTag();
        // The lock is computed here with the same rule as isLocked, and the name and done state of
        // each requirement are collected along the way.
        for (Quest q : data.all()) {
            CompoundTag qt = q.toNbt();
            qt.m_128379_("Pack", q.fromPack);

            // requisitos: bloqueo y estado de cada previa (hecha / pendiente)
            boolean locked = false;
            ListTag req = new ListTag();
            for (String reqId : q.requires) {
                Quest rq = data.get(reqId);
                if (rq == null) {
                    continue;
                }
                CompoundTag rs = PlayerQuests.state(sp, reqId, false);
                boolean done = rs != null && rs.m_128471_("C");
                if (!done) {
                    locked = true;
                }
                CompoundTag r = new CompoundTag();
                r.m_128359_("Name", rq.name);
                r.m_128379_("Done", done);
                req.add(r);
            }
            qt.m_128379_("Locked", locked);
            qt.m_128365_("Req", req);
            list.add(qt);

            // Estado del jugador. Las COMMUNITY se envían aunque no tenga estado propio, porque su
            // progreso es común; para el resto, sin estado la misión se ve sin aceptar.
            CompoundTag st = PlayerQuests.state(sp, q.id, false);
            // COMMUNITY quests are always sent because their progress is shared. Other quests
            // without state are left out, and the client shows them as not accepted.
            if (st == null && q.scope != QuestScope.COMMUNITY) {
                continue;
            }
            PState ps = stateFor(sp, q);
            CompoundTag clean = new CompoundTag();
            clean.m_128385_("Pr", ps.progress());
            clean.m_128379_("A", ps.accepted());
            clean.m_128379_("C", ps.claimed());
            clean.m_128405_("My", ps.contribution());
            clean.m_128385_("Ms", ps.claimedMs());
            states.m_128365_(q.id, clean);
        }
        root.m_128365_("Quests", list);
        root.m_128365_("States", states);

        // Apartados del panel.
        ListTag secs = new ListTag();
        for (QuestSection sec : data.allSections()) {
            CompoundTag t = sec.toNbt();
            t.m_128379_("Pack", sec.fromPack);
            secs.add(t);
        }
        root.m_128365_("Sections", secs);
        return root;
    }

    /**
     * The NPC's entity id is stored. canUse looks it up again on every action and checks the
     * distance.
     */
    public static void openFor(ServerPlayer sp, QuestNpc npc) {
        OPEN_CTX.put(sp.m_20148_(), npc.m_19879_());
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                new OpenQuestsPacket(true, buildPayload(sp, npc.m_19879_())));
    }

    // --- Libro de misiones ----------------------------------------------------------------

    /** Entrega el libro de misiones según la política del config. */
    public static void giveStarterBook(ServerPlayer sp) {
        if (!QuestServerConfig.BOOK_ENABLED.get()) {
            return;
        }
        QuestServerConfig.BookGift mode = QuestServerConfig.GIVE_BOOK.get();
        if (mode == QuestServerConfig.BookGift.NEVER) {
            return;
        }
        // FIRST_JOIN depends on the stored flag. IF_MISSING searches the current inventory. Any
        // other mode gives the book every time.
        if (mode == QuestServerConfig.BookGift.FIRST_JOIN && PlayerQuests.bookGiven(sp)) {
            return;
        }
        if (mode == QuestServerConfig.BookGift.IF_MISSING && carriesBook(sp)) {
            return;
        }
        ItemStack book = new ItemStack(ModItems.QUEST_BOOK.get());
        // Whatever does not fit in the inventory is dropped on the ground.
        if (!sp.m_150109_().m_36054_(book)) {
            sp.m_36176_(book, false); // inventario lleno: el libro cae a sus pies
        }
        // Recorded in every mode, so a later switch to FIRST_JOIN will not give the book again.
        PlayerQuests.setBookGiven(sp);
        sp.m_5661_(Msg.ok("selvolin.msg.book_given"), false);
    }

    private static boolean carriesBook(ServerPlayer sp) {
        Inventory inv = sp.m_150109_();
        for (List<ItemStack> section : List.of(inv.f_35974_, inv.f_35975_, inv.f_35976_)) {
            for (ItemStack stack : section) {
                if (stack.m_150930_(ModItems.QUEST_BOOK.get())) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Abre las misiones desde el libro. Sin comprobación de cercanía. */
    public static void openBook(ServerPlayer sp) {
        if (!QuestServerConfig.BOOK_ENABLED.get()) {
            sp.m_5661_(Msg.warn("selvolin.msg.book_disabled"), true);
            return;
        }
        // The context has to be set before any action, because canUse reads it to allow access
        // through viaBook.
        OPEN_CTX.put(sp.m_20148_(), CTX_BOOK);
        // Runs before building the payload so that quests accepted automatically already show as
        // in progress.
        autoAccept(sp); // las de auto_accept ya están «en progreso» al abrir el panel
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                new OpenQuestsPacket(true, buildPayload(sp, CTX_BOOK)));
    }

    /**
     * Marca como aceptadas todas las misiones {@code auto_accept} desbloqueadas para el
     * jugador. Devuelve si cambió algo.
     */
    private static boolean autoAccept(ServerPlayer sp) {
        QuestData data = QuestData.get(sp.m_20194_());
        boolean changed = false;
        for (Quest q : data.all()) {
            // Tampoco una COMMUNITY ya completada; las que siguen en curso sí se aceptan.
            if (!q.autoAccept || (q.scope == QuestScope.COMMUNITY
                    && q.isComplete(CommunityData.get(sp.m_20194_()).progress(q.id, q.objectives.size())))) {
                continue;
            }
            CompoundTag st = PlayerQuests.state(sp, q.id, false);
            // Never re-accepts a claimed quest. A locked quest is accepted on a later refresh or
            // openBook, once its requirements are claimed.
            if ((st != null && (st.m_128471_("A") || st.m_128471_("C"))) || isLocked(sp, data, q)) {
                continue;
            }
            st = PlayerQuests.state(sp, q.id, true);
            st.m_128379_("A", true);
            // Starts progress at zero with one slot per objective.
            PlayerQuests.setProgress(st, new int[q.objectives.size()]);
            changed = true;
        }
        if (changed) {
            PlayerQuests.markDirty(sp);
        }
        return changed;
    }

    /** Reenvía el estado completo a un jugador, conservando el contexto NPC si lo hay. */
    public static void refresh(ServerPlayer sp) {
        // Calling autoAccept here lets claiming a prerequisite immediately accept the auto_accept
        // quests it unlocked.
        autoAccept(sp);
        // -1 when there is no context, so the payload is sent without an NPC.
        int npcId = OPEN_CTX.getOrDefault(sp.m_20148_(), -1);
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                new OpenQuestsPacket(false, buildPayload(sp, npcId)));
    }

    public static void broadcastRefresh(MinecraftServer server) {
        for (ServerPlayer sp : server.m_6846_().m_11314_()) {
            refresh(sp);
        }
    }

    /** Envía el progreso de una sola misión (tras un avance o una entrega). */
    public static void sendState(ServerPlayer sp, String questId) {
        Quest q = QuestData.get(sp.m_20194_()).get(questId);
        if (q == null) {
            return;
        }
        PState ps = stateFor(sp, q);
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                new QuestStatePacket(questId, ps.progress(), ps.accepted(), ps.claimed(),
                        ps.contribution(), ps.claimedMs()));
    }

    /**
     * ¿Puede el jugador interactuar con esta misión (aceptar/entregar/reclamar)?
     * Por NPC: hay contexto, la NPC está cerca, la misión admite {@code viaNpc} y la NPC la ofrece.
     * Por libro: el libro está activado y la misión admite {@code viaBook}.
     */
    private static boolean canUse(ServerPlayer sp, Quest q) {
        // With no context recorded, every action is refused.
        Integer ctx = OPEN_CTX.get(sp.m_20148_());
        if (ctx == null) {
            return false;
        }
        // The Integer is unboxed against the int constant, so this compares values, not
        // references.
        if (ctx == CTX_BOOK) {
            return QuestServerConfig.BOOK_ENABLED.get() && q.access.viaBook();
        }
        // The NPC is looked up in the player's current level. If it was removed, or the player
        // changed level, access is refused.
        Entity e = sp.m_9236_().m_6815_(ctx);
        return e instanceof QuestNpc npc
                && npc.m_20280_(sp) <= NPC_RANGE_SQ
                && q.access.viaNpc()
                && npc.getQuestList().offers(q.id, q.section);
    }

    /**
     * Cierre automático: una misión con autoClaim entrega la recompensa en cuanto se cumple.
     * Llamar tras cada cambio de progreso.
     */
    private static boolean tryAutoClaim(ServerPlayer sp, Quest q, CompoundTag st) {
        // Only an accepted, unclaimed quest with autoClaim can close here. The caller is
        // responsible for writing the new progress first.
        if (!q.autoClaim || !st.m_128471_("A") || st.m_128471_("C")) {
            return false;
        }
        if (!q.isComplete(PlayerQuests.progress(st, q.objectives.size()))) {
            return false;
        }
        grantClaim(sp, q, st);
        return true;
    }

    public static void forceComplete(ServerPlayer sp, Quest q) {
        // COMMUNITY: acepta para él (un admin también debe poder participar) y completa el objetivo común.
        if (q.scope == QuestScope.COMMUNITY) {
            // The A flag is set before completing so that participates counts the admin as a
            // participant.
            PlayerQuests.state(sp, q.id, true).m_128379_("A", true);
            PlayerQuests.markDirty(sp);
            CommunityData.get(sp.m_20194_()).forceComplete(q, sp.m_20148_());
            COMMUNITY_DIRTY.add(q.id);
            sendState(sp, q.id);
            return;
        }
        CompoundTag st = PlayerQuests.state(sp, q.id, true);
        st.m_128379_("A", true);
        // Every objective is filled to its full count.
        int[] pr = new int[q.objectives.size()];
        for (int i = 0; i < pr.length; i++) {
            pr[i] = q.objectives.get(i).count;
        }
        PlayerQuests.setProgress(st, pr);
        PlayerQuests.markDirty(sp);
        sendState(sp, q.id);
        // When autoClaim closes the quest, the whole panel is refreshed so it moves out of the
        // in-progress list.
        if (tryAutoClaim(sp, q, st)) {
            refresh(sp); // la misión se fue a Completadas
        }
    }

    // --- Avance hecho por el juego ---------------------------------------------------------

    /**
     * Suma {@code amount} al progreso de las misiones aceptadas del jugador.
     * {@code matcher} dice a qué objetivos de ese tipo aplica el hecho. Emite un estado por
     * misión cambiada, suena si alguna se completa y refresca el panel si alguna se cerró sola.
     */
    public static void addProgress(ServerPlayer sp, QuestType type,
                                   Predicate<QuestObjective> matcher, int amount) {
        // Indexadas por tipo: solo se itera sobre las misiones que tienen al menos UN objetivo
        // de este tipo, en vez de sobre todas.
        List<Quest> candidates = QuestData.get(sp.m_20194_()).ofType(type);
        // ofType only returns quests that have at least one objective of this type.
        if (candidates.isEmpty()) {
            return;
        }
        List<Quest> changed = null;
        boolean completed = false;
        for (Quest q : candidates) {
            // COMMUNITY: se aporta al progreso COMPARTIDO si el jugador participa.
            if (q.scope == QuestScope.COMMUNITY) {
                addCommunity(sp, q, type, matcher, amount);
                continue;
            }
            CompoundTag st = PlayerQuests.state(sp, q.id, false);
            // Only accepted quests that are not yet claimed move forward.
            if (st == null || !st.m_128471_("A") || st.m_128471_("C")) {
                continue;
            }
            int[] pr = PlayerQuests.progress(st, q.objectives.size());
            int beforePct = q.percent(pr);
            boolean any = false;
            for (int i = 0; i < q.objectives.size(); i++) {
                QuestObjective o = q.objectives.get(i);
                // Full objectives are skipped. Progress is capped at the count: with count 10,
                // progress 8 and amount 5, the result is 10.
                if (o.type == type && pr[i] < o.count && matcher.test(o)) {
                    pr[i] = Math.min(o.count, pr[i] + amount);
                    any = true;
                }
            }
            if (!any) {
                continue;
            }
            PlayerQuests.setProgress(st, pr);

            int afterPct = q.percent(pr);
            for (QuestMilestone m : q.milestones) {
                if (beforePct < m.percent && m.percent <= afterPct) {
                    sp.m_5661_(Msg.ok("selvolin.msg.milestone", q.name, m.percent), true);
                }
            }
            // Only autoClaim quests pay milestones automatically. The rest pay them when the
            // player claims.
            if (q.autoClaim) {
                grantMilestones(sp, q, st, afterPct); // recompensa parcial al cruzar el umbral
            }

            if (changed == null) {
                changed = new ArrayList<>();
            }
            changed.add(q);
            if (q.isComplete(pr)) {
                completed = true;
            }
        }
        if (changed == null) {
            return;
        }
        // A single markDirty covers every quest that changed.
        PlayerQuests.markDirty(sp);
        for (Quest q : changed) {
            sendState(sp, q.id);
        }
        // Sonido de logro solo si alguna quedó completa.
        if (completed) {
            sp.m_6330_(SoundEvents.f_12275_, SoundSource.PLAYERS, 0.5f, 1.6f);
        }
        // Cierre automático: las completadas con autoClaim dan su recompensa y se refresca el panel.
        boolean claimed = false;
        // Auto-claim runs after the states and the sound are sent. A claim sets C and pays the
        // rewards, and a full refresh follows.
        for (Quest q : changed) {
            CompoundTag st = PlayerQuests.state(sp, q.id, false);
            if (st != null && tryAutoClaim(sp, q, st)) {
                claimed = true;
            }
        }
        if (claimed) {
            refresh(sp);
        }
    }

    // --- Acciones desde el cliente ---------------------------------------------------------

    public static void accept(ServerPlayer sp, String questId) {
        QuestData data = QuestData.get(sp.m_20194_());
        Quest q = data.get(questId);
        if (q == null || !canUse(sp, q)) {
            return;
        }
        // COMMUNITY: aceptarla marca participación y nada más; no crea progreso propio.
        if (q.scope == QuestScope.COMMUNITY) {
            // A COMMUNITY quest that is already complete cannot be joined. It also gets no C flag
            // or progress of its own.
            if (q.isComplete(CommunityData.get(sp.m_20194_()).progress(q.id, q.objectives.size()))) {
                return; // ya cumplida por la comunidad: no hay nada que aceptar
            }
            CompoundTag cst = PlayerQuests.state(sp, questId, true);
            if (!cst.m_128471_("A")) {
                cst.m_128379_("A", true);
                PlayerQuests.markDirty(sp);
                sendState(sp, questId);
            }
            return;
        }
        // Locking only applies to individual quests. COMMUNITY quests are saved with no
        // requirements.
        if (isLocked(sp, data, q)) {
            sp.m_5661_(Msg.warn("selvolin.msg.locked"), true);
            return;
        }
        CompoundTag st = PlayerQuests.state(sp, questId, true);
        // Accepting an already accepted quest keeps its current progress.
        if (!st.m_128471_("A")) {
            st.m_128379_("A", true);
            PlayerQuests.setProgress(st, new int[q.objectives.size()]);
            PlayerQuests.markDirty(sp);
            sendState(sp, questId);
        }
    }

    /** Entrega los ítems del objetivo {@code objIndex} (debe ser DELIVER): retira del inventario y suma. */
    public static void deliver(ServerPlayer sp, String questId, int objIndex) {
        QuestData data = QuestData.get(sp.m_20194_());
        Quest q = data.get(questId);
        // The index comes from the client, so it is checked against the objective list before use.
        if (q == null || !canUse(sp, q)
                || objIndex < 0 || objIndex >= q.objectives.size()) {
            return;
        }
        QuestObjective o = q.objectives.get(objIndex);
        if (o.type != QuestType.DELIVER) {
            return;
        }
        // COMMUNITY: la entrega aporta al progreso compartido.
        if (q.scope == QuestScope.COMMUNITY) {
            deliverCommunity(sp, q, objIndex, o);
            return;
        }
        CompoundTag st = PlayerQuests.state(sp, questId, false);
        if (st == null || !st.m_128471_("A") || st.m_128471_("C")) {
            return;
        }
        int[] pr = PlayerQuests.progress(st, q.objectives.size());
        // Nothing is taken when the objective is already full.
        int remaining = o.count - pr[objIndex];
        if (remaining <= 0) {
            return;
        }

        int taken = 0;
        Inventory inv = sp.m_150109_();
        for (List<ItemStack> section : List.of(inv.f_35974_, inv.f_35976_)) {
            for (ItemStack stack : section) {
                if (remaining <= 0) {
                    break;
                }
                if (o.matchesItem(stack)) {
                    int n = Math.min(stack.m_41613_(), remaining);
                    stack.m_41774_(n);
                    remaining -= n;
                    taken += n;
                }
            }
        }
        if (taken == 0) {
            sp.m_5661_(Msg.warn("selvolin.msg.no_items"), true);
            return;
        }

        int beforePct = q.percent(pr);
        // taken never exceeds remaining, so progress stays within the objective's count.
        pr[objIndex] += taken;
        PlayerQuests.setProgress(st, pr);
        PlayerQuests.markDirty(sp);
        inv.m_6596_();
        sp.m_5661_(Msg.ok("selvolin.msg.delivered", taken), true);
        // Milestones crossed by the delivery are announced, and paid at once on autoClaim quests,
        // as in addProgress.
        for (QuestMilestone m : q.milestones) {
            if (beforePct < m.percent && m.percent <= q.percent(pr)) {
                sp.m_5661_(Msg.ok("selvolin.msg.milestone", q.name, m.percent), true);
            }
        }
        if (q.autoClaim) {
            grantMilestones(sp, q, st, q.percent(pr));
        }
        // The completion sound plays when this delivery finishes every objective. Otherwise a
        // shorter confirmation sound plays.
        sp.m_6330_(q.isComplete(pr) ? SoundEvents.f_12275_ : SoundEvents.f_12019_,
                SoundSource.PLAYERS, 0.6f, 1.2f);
        sendState(sp, questId);
        if (tryAutoClaim(sp, q, st)) {
            refresh(sp);
        }
    }

    /**
     * Reclama la recompensa: la final si la misión está completa; si no, los hitos cuyo
     * porcentaje ya se alcanzó.
     */
    public static void claim(ServerPlayer sp, String questId) {
        QuestData data = QuestData.get(sp.m_20194_());
        Quest q = data.get(questId);
        if (q == null || !canUse(sp, q)) {
            return;
        }
        if (q.scope == QuestScope.COMMUNITY) {
            claimCommunity(sp, q);
            return;
        }
        CompoundTag st = PlayerQuests.state(sp, questId, false);
        if (st == null || !st.m_128471_("A") || st.m_128471_("C")) {
            return;
        }
        int[] pr = PlayerQuests.progress(st, q.objectives.size());
        // Claiming a complete quest pays everything and closes it. Otherwise only milestones
        // already reached are paid.
        if (q.isComplete(pr)) {
            grantClaim(sp, q, st);
            refresh(sp); // la misión pasa de «reclamable» a completada
        } else if (grantMilestones(sp, q, st, q.percent(pr))) {
            // Solo hitos: la misión sigue en progreso.
            sp.m_6330_(SoundEvents.f_12275_, SoundSource.PLAYERS, 0.6f, 1.4f);
            sendState(sp, questId);
        }
    }

    /** Da los {@code rewards} y {@code xp} puntos de experiencia. */
    private static void giveRewards(ServerPlayer sp, String questName, List<QuestReward> rewards, int xp) {
        for (QuestReward r : rewards) {
            Item item = r.item();
            // A reward whose item is not registered is skipped with a warning instead of failing
            // the whole payout.
            if (item == null) { // modid ausente o registro borrado: no crashear
                SelvoLin.LOGGER.warn("SelvoLin: el ítem de premio '{}' de la misión '{}' no existe; se omite.",
                        r.item, questName);
                continue;
            }
            // Por lotes: si Count excede el tamaño máximo de pila se da lote a lote hasta
            // completar el total.
            for (int left = r.count; left > 0;) {
                int n = Math.min(left, item.m_41459_());
                ItemStack stack = r.toStack(n);
                // A batch that does not fit in the inventory is dropped at the player's feet.
                if (!sp.m_150109_().m_36054_(stack)) {
                    sp.m_36176_(stack, false);
                }
                left -= n;
            }
        }
        if (xp > 0) {
            sp.m_6756_(xp);
        }
    }

    /**
     * Entrega los hitos aún no reclamados cuyo porcentaje ya alcanza {@code percent}.
     * Devuelve si dio alguno.
     */
    private static boolean grantMilestones(ServerPlayer sp, Quest q, CompoundTag st, int percent) {
        boolean any = false;
        for (QuestMilestone m : q.milestones) {
            // Milestones are tracked by their percent. This relies on percents being unique within
            // a quest, which saveQuest enforces.
            if (percent >= m.percent && !PlayerQuests.milestoneClaimed(st, m.percent)) {
                PlayerQuests.addClaimedMilestone(st, m.percent);
                giveRewards(sp, q.name, m.rewards, m.xp);
                any = true;
            }
        }
        if (any) {
            PlayerQuests.markDirty(sp);
        }
        return any;
    }

    /** Cierre final: paga los hitos que aún falten, marca C y da la recompensa de la misión. */
    private static void grantClaim(ServerPlayer sp, Quest q, CompoundTag st) {
        // Passing 100 pays every milestone still owed, since saved milestones are always between 1
        // and 99.
        grantMilestones(sp, q, st, 100); // ningún hito queda sin pagar al cerrar
        // C is set before the rewards are paid, so a repeated claim or auto-claim is rejected by
        // the C check.
        st.m_128379_("C", true);
        PlayerQuests.markDirty(sp);
        giveRewards(sp, q.name, q.rewards, q.xp);
        sp.m_6330_(SoundEvents.f_12496_, SoundSource.PLAYERS, 0.8f, 1.0f);
    }

    // --- Escritura desde el panel admin -----------------------------------------------------

    /**
     * Lee una lista de recompensas comprobando cada una. {@code null} si todo vale (relleno en
     * {@code out}); si no, el error.
     */
    private static Component readRewards(ListTag tags, List<QuestReward> out) {
        if (tags.size() > MAX_REWARDS) {
            return Component.m_237110_("selvolin.err.max_rewards", MAX_REWARDS);
        }
        for (int i = 0; i < tags.size(); i++) {
            CompoundTag rt = tags.m_128728_(i);
            String item = rt.m_128461_("Item").trim();
            // Both blank ids and ids that ResourceLocation cannot parse are rejected. Errors are
            // numbered from 1.
            if (item.isEmpty() || ResourceLocation.m_135820_(item) == null) {
                return Component.m_237110_("selvolin.err.rew_item", i + 1);
            }
            if (rt.m_128451_("Count") < 1) {
                return Component.m_237110_("selvolin.err.rew_count", i + 1);
            }
            // A Tag that is not a compound is treated as no NBT.
            CompoundTag nbt = rt.m_128425_("Tag", Tag.TAG_COMPOUND) ? rt.m_128469_("Tag") : null;
            // Tope al tamaño del NBT del ítem, que se guarda y se envía con cada misión.
            if (nbt != null && nbt.toString().length() > 8192) {
                return Component.m_237110_("selvolin.err.rew_nbt", i + 1);
            }
            out.add(new QuestReward(item, rt.m_128451_("Count"), nbt));
        }
        return null;
    }

    public static void saveQuest(ServerPlayer sp, CompoundTag tag, int npcId) {
        QuestData data = QuestData.get(sp.m_20194_());

        String id = tag.m_128461_("Id");
        String name = tag.m_128461_("Name").trim();
        String desc = tag.m_128461_("Desc").trim();
        int xp = tag.m_128451_("Xp");
        String icon = tag.m_128461_("Icon").trim();
        // When ShowReward is missing, the reward is shown.
        boolean showReward = !tag.m_128441_("ShowReward") || tag.m_128471_("ShowReward");
        QuestAccess access = QuestAccess.byName(tag.m_128461_("Access"));
        boolean autoAccept = tag.m_128471_("AutoAccept");
        boolean autoClaim = tag.m_128471_("AutoClaim");
        QuestScope scope = QuestScope.byName(tag.m_128461_("Scope"));
        boolean community = scope == QuestScope.COMMUNITY;
        if (community) {
            // Forced off for COMMUNITY quests, whatever the client sent.
            autoClaim = false; // un jugador solo nunca completa el objetivo común por sí mismo
        }
        // Values of 0 or below are stored as 1.
        int minContribution = Math.max(1, tag.m_128451_("MinContribution"));
        String section = tag.m_128461_("Section").trim();
        // If the section is unknown, it is cleared rather than rejected.
        if (!section.isEmpty() && data.getSection(section) == null) {
            section = ""; // apartado inexistente: la misión queda sin apartado
        }
        Component error = null;
        // Pack quests can only be checked through an existing id. An empty id always means a new
        // quest.
        Quest existing = id.isEmpty() ? null : data.get(id);
        if (existing != null && existing.fromPack) {
            error = Component.m_237115_("selvolin.err.pack_readonly"); // las del pack son de solo lectura
        } else if (name.isEmpty()) {
            error = Component.m_237115_("selvolin.err.name_empty");
        } else if (name.length() > 64) {
            error = Component.m_237110_("selvolin.err.name_long", 64);
        } else if (desc.length() > 512) {
            // Tope a la descripción: se guarda y se envía en cada apertura del panel.
            error = Component.m_237110_("selvolin.err.desc_long", 512);
        } else if (xp < 0) {
            error = Component.m_237115_("selvolin.err.xp_negative");
        } else if (!icon.isEmpty() && ResourceLocation.m_135820_(icon) == null) {
            error = Component.m_237115_("selvolin.err.icon_invalid");
        }

        List<QuestObjective> objectives = new ArrayList<>();
        ListTag objTags = tag.m_128437_("Objectives", Tag.TAG_COMPOUND);
        if (error == null) {
            if (objTags.isEmpty()) {
                error = Component.m_237115_("selvolin.err.no_objectives");
            } else if (objTags.size() > MAX_OBJECTIVES) {
                error = Component.m_237110_("selvolin.err.max_objectives", MAX_OBJECTIVES);
            }
        }
        // error == null is part of the loop condition, so checking stops at the first bad
        // objective.
        for (int i = 0; error == null && i < objTags.size(); i++) {
            CompoundTag ot = objTags.m_128728_(i);
            QuestType type = QuestType.byName(ot.m_128461_("Type"));
            String target = QuestObjective.normalizeTarget(ot.m_128461_("Target"));
            if (type == null) {
                error = Component.m_237110_("selvolin.err.obj_type", i + 1);
            } else if (target == null || target.isEmpty() || target.equals("#")) {
                error = Component.m_237110_("selvolin.err.obj_target", i + 1);
            } else if (ot.m_128451_("Count") < 1) {
                error = Component.m_237110_("selvolin.err.obj_count", i + 1);
            } else {
                objectives.add(new QuestObjective(type, target, ot.m_128451_("Count")));
            }
        }

        List<QuestReward> rewards = new ArrayList<>();
        if (error == null) {
            error = readRewards(tag.m_128437_("Rewards", Tag.TAG_COMPOUND), rewards);
        }

        // Hitos intermedios: porcentaje alcanzable (1-99), sin repetirse y con alguna
        // recompensa o experiencia. Como mucho Quest.MAX_MILESTONES.
        List<QuestMilestone> milestones = new ArrayList<>();
        ListTag msTags = tag.m_128437_("Milestones", Tag.TAG_COMPOUND);
        if (error == null && msTags.size() > Quest.MAX_MILESTONES) {
            error = Component.m_237110_("selvolin.err.max_milestones", Quest.MAX_MILESTONES);
        }
        Set<Integer> seenPct = new HashSet<>();
        for (int i = 0; error == null && i < msTags.size(); i++) {
            CompoundTag mt = msTags.m_128728_(i);
            int pct = mt.m_128451_("Percent");
            // Negative milestone xp is clamped to 0, unlike quest xp, which is rejected.
            int mxp = Math.max(0, mt.m_128451_("Xp"));
            List<QuestReward> mr = new ArrayList<>();
            // 100 is excluded because it is the completion itself, which grantClaim pays.
            if (pct < 1 || pct > 99) {
                error = Component.m_237110_("selvolin.err.ms_percent", i + 1);
            } else if (!seenPct.add(pct)) {
                error = Component.m_237115_("selvolin.err.ms_dup");
            } else {
                error = readRewards(mt.m_128437_("Rewards", Tag.TAG_COMPOUND), mr);
                if (error == null && mr.isEmpty() && mxp == 0) {
                    error = Component.m_237110_("selvolin.err.ms_empty", i + 1);
                }
                if (error == null) {
                    milestones.add(new QuestMilestone(pct, mr, mxp));
                }
            }
        }

        // Requisitos: solo misiones existentes, nunca ella misma y sin cerrar un ciclo (de ciclo
        // las misiones se bloquearían entre sí para siempre). Las COMMUNITY no llevan requisitos.
        Set<String> requires = new LinkedHashSet<>();
        // Only string entries are read. A COMMUNITY quest always ends up with an empty requirement
        // list.
        ListTag reqTags = community ? new ListTag() : tag.m_128437_("Requires", Tag.TAG_STRING);
        for (int i = 0; error == null && i < reqTags.size(); i++) {
            String r = reqTags.m_128778_(i);
            if (r.equals(id)) {
                error = Component.m_237115_("selvolin.err.req_self");
            } else if (data.get(r) == null) {
                // Unknown ids are dropped without any error.
                continue; // requisito inexistente: se descarta
            } else if (!id.isEmpty() && data.requiresTransitively(r, id)) {
                error = Component.m_237110_("selvolin.err.req_cycle", data.get(r).name);
            } else {
                requires.add(r);
            }
        }

        if (error != null) {
            sp.m_5661_(Msg.err(error), false);
            return;
        }

        // A new id is also generated when the given id is no longer present. The result is "q"
        // followed by 8 hex characters.
        if (id.isEmpty() || data.get(id) == null) {
            id = "q" + UUID.randomUUID().toString().replace("-", "").substring(0, 8);
        }
        // Quests saved from the panel are never pack quests. Requirements keep the order they were
        // given in.
        Quest saved = new Quest(id, name, desc, objectives, new ArrayList<>(requires), rewards,
                milestones, xp, icon, showReward, access, autoAccept, autoClaim, section, scope, minContribution,
                false);
        data.put(saved);
        sp.m_5661_(Msg.ok("selvolin.msg.saved", name), false);

        // Avisos no bloqueantes sobre referencias que quizá no existan.
        for (QuestObjective o : objectives) {
            if (!o.targetExists()) {
                sp.m_5661_(Msg.warn("selvolin.msg.warn_target", o.target), false);
            }
        }
        List<QuestReward> everyReward = new ArrayList<>(rewards);
        for (QuestMilestone m : milestones) {
            everyReward.addAll(m.rewards);
        }
        for (QuestReward r : everyReward) {
            if (r.item() == null) {
                sp.m_5661_(Msg.warn("selvolin.msg.warn_reward", r.item), false);
            }
        }

        // Si se guardó desde una NPC cercana que aún no la ofrece, añadirla a su lista sin pisar el resto.
        if (npcId >= 0 && sp.m_9236_().m_6815_(npcId) instanceof QuestNpc npc
                && npc.m_20280_(sp) <= 24 * 24) {
            NpcQuestList list = npc.getQuestList();
            // The quest is only added when the NPC does not already offer it through all, through
            // its ids, or through its section.
            if (!list.all && !list.ids.contains(id)
                    && (section.isEmpty() || !list.sections.contains(section))) {
                // A copy is changed and set, so setQuestList always receives a new list.
                NpcQuestList copy = list.copy();
                copy.ids.add(id);
                npc.setQuestList(copy);
            }
        }

        // Every online player gets a refresh, because the change can affect what each of them
        // sees.
        broadcastRefresh(sp.m_20194_());
    }

    public static void deleteQuest(ServerPlayer sp, String questId) {
        MinecraftServer server = sp.m_20194_();
        QuestData data = QuestData.get(server);
        Quest q = data.get(questId);
        if (q == null) {
            return;
        }
        if (q.fromPack) {
            sp.m_5661_(Msg.err("selvolin.err.pack_readonly"), true);
            return;
        }
        data.remove(questId);
        // Shared progress is reset together with the quest, so a later quest with the same id does
        // not inherit it.
        if (q.scope == QuestScope.COMMUNITY) {
            CommunityData.get(server).reset(questId);
        }
        broadcastRefresh(server);
    }

    // --- Apartados del panel ----------------------------------------------------------------

    public static void saveSection(ServerPlayer sp, CompoundTag tag) {
        QuestData data = QuestData.get(sp.m_20194_());
        String id = tag.m_128461_("Id");
        String name = tag.m_128461_("Name").trim();
        String icon = tag.m_128461_("Icon").trim();
        int order = tag.m_128451_("Order");

        QuestSection existing = id.isEmpty() ? null : data.getSection(id);

        Component error = null;
        if (existing != null && existing.fromPack) {
            error = Component.m_237115_("selvolin.err.pack_readonly");
        } else if (name.isEmpty()) {
            error = Component.m_237115_("selvolin.err.section_name");
        } else if (name.length() > 40) {
            error = Component.m_237110_("selvolin.err.section_long", 40);
        } else if (!icon.isEmpty() && ResourceLocation.m_135820_(icon) == null) {
            error = Component.m_237115_("selvolin.err.icon_invalid");
        }
        if (error != null) {
            sp.m_5661_(Msg.err(error), false);
            return;
        }

        // An unknown, non-empty id is also replaced with a new "s" id.
        if (existing == null) {
            id = "s" + UUID.randomUUID().toString().replace("-", "").substring(0, 8);
        }
        data.putSection(new QuestSection(id, name, icon, order, false));
        sp.m_5661_(Msg.ok("selvolin.msg.section_saved", name), false);
        broadcastRefresh(sp.m_20194_());
    }

    public static void deleteSection(ServerPlayer sp, String sectionId) {
        QuestData data = QuestData.get(sp.m_20194_());
        QuestSection sec = data.getSection(sectionId);
        if (sec == null) {
            return;
        }
        if (sec.fromPack) {
            sp.m_5661_(Msg.err("selvolin.err.pack_readonly"), true);
            return;
        }
        data.removeSection(sectionId);
        sp.m_5661_(Msg.ok("selvolin.msg.section_deleted"), true);
        broadcastRefresh(sp.m_20194_());
    }

    // --- Edición de NPC desde el panel ----------------------------------------------------

    public static void openNpcEditor(ServerPlayer sp, QuestNpc npc) {
        String name = npc.m_8077_() ? npc.m_7770_().getString() : "";
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                new OpenNpcEditPacket(npc.m_19879_(), name,
                        npc.getAppearance().toNbt(), npc.getQuestList().toNbt()));
    }

    /** Elimina una NPC cercana (a 24 bloques como mucho). */
    public static void deleteNpc(ServerPlayer sp, int entityId) {
        if (!(sp.m_9236_().m_6815_(entityId) instanceof QuestNpc npc)
                || sp.m_20280_(npc) > 576.0) {
            sp.m_5661_(Msg.err("selvolin.msg.npc_not_found"), true);
            return;
        }
        npc.m_146870_();
        sp.m_5661_(Msg.ok("selvolin.msg.npc_deleted"), true);
    }

    public static void saveNpc(ServerPlayer sp, int entityId, String name,
                               CompoundTag appearanceTag, CompoundTag questListTag) {
        if (!(sp.m_9236_().m_6815_(entityId) instanceof QuestNpc npc)
                || sp.m_20280_(npc) > 576.0) {
            sp.m_5661_(Msg.err("selvolin.msg.npc_not_found"), true);
            return;
        }

        // Se valida la apariencia antes de guardar nada.
        NpcAppearance ap = NpcAppearance.fromNbt(appearanceTag);
        ap.value = ap.value.trim();
        ap.nbt = ap.nbt.trim();
        Component error = ap.validate();
        if (error != null) {
            sp.m_5661_(Msg.err(error), true);
            return;
        }
        npc.setAppearance(ap);

        // Lista de misiones. Se guarda siempre, incluso vacía; se purgan los ids/apartados que
        // ya no existen.
        NpcQuestList list = NpcQuestList.fromNbt(questListTag);
        QuestData data = QuestData.get(sp.m_20194_());
        // Ids of quests and sections that no longer exist are purged before storing. An empty list
        // is stored too.
        list.ids.removeIf(id -> data.get(id) == null);
        list.sections.removeIf(id -> data.getSection(id) == null);
        npc.setQuestList(list);

        String n = name == null ? "" : name.trim();
        if (n.isEmpty()) {
            // A blank name clears the custom name and hides it.
            npc.m_6593_(null);
            npc.m_20340_(false);
        } else {
            npc.m_6593_(Component.m_237113_(n));
            npc.m_20340_(true);
        }
        sp.m_5661_(Msg.ok("selvolin.msg.npc_updated"), true);
    }
}

package com.selvolin.server;

import com.selvolin.Msg;
import com.selvolin.SelvoLin;
import com.selvolin.QuestServerConfig;
import com.selvolin.data.NpcAppearance;
import com.selvolin.data.NpcQuestList;
import com.selvolin.data.PlayerQuests;
import com.selvolin.data.Quest;
import com.selvolin.data.QuestAccess;
import com.selvolin.data.QuestData;
import com.selvolin.data.QuestObjective;
import com.selvolin.data.QuestReward;
import com.selvolin.data.QuestType;
import com.selvolin.entity.QuestNpc;
import com.selvolin.network.ModNetwork;
import com.selvolin.network.OpenNpcEditPacket;
import com.selvolin.network.OpenQuestsPacket;
import com.selvolin.network.QuestStatePacket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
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
 * Toda la lógica autoritativa del servidor sobre las misiones de un jugador:
 * apertura del panel, aceptación, entrega de ítems, reclamo de recompensas y
 * edición de definiciones. El cliente nunca decide nada por sí solo.
 */
public class QuestManager {

    public static final int MAX_OBJECTIVES = 6;
    public static final int MAX_REWARDS = 6;
    private static final double NPC_RANGE_SQ = 10.0 * 10.0;

    /** Jugador → id de entidad de PNJ con el que tiene el panel abierto. */
    private static final Map<UUID, Integer> OPEN_CTX = new HashMap<>();

    /** Contexto especial: el panel se abrió desde el libro de misiones. */
    private static final int CTX_BOOK = -2;

    public static void forget(UUID player) {
        OPEN_CTX.remove(player);
    }

    /** ¿La misión tiene pendiente alguna prerrequisito? */
    private static boolean isLocked(ServerPlayer sp, QuestData data, Quest q) {
        for (String reqId : q.requires) {
            if (data.get(reqId) == null) continue; // prerrequisito inexistente: se ignora
            CompoundTag st = PlayerQuests.state(sp, reqId, false);
            if (st == null || !st.m_128471_("C")) return true;
        }
        return false;
    }

    /** Arma el payload completo que recibe el cliente para dibujar el panel. */
    public static CompoundTag buildPayload(ServerPlayer sp, int npcId) {
        CompoundTag root = new CompoundTag();
        root.m_128379_("Admin", QuestAdmin.isAdmin(sp));
        // Every negative context, including CTX_BOOK (-2), is sent as -1. The separate "Book" flag
        // tells the two apart.
        root.m_128405_("NpcId", npcId >= 0 ? npcId : -1);
        root.m_128379_("Book", npcId == CTX_BOOK);

        QuestData data = QuestData.get(sp.m_20194_());
        ListTag list = new ListTag();
        CompoundTag states = new CompoundTag();
        for (Quest q : data.all()) {
            CompoundTag qt = q.toNbt();
            qt.m_128379_("Pack", q.fromPack);

            // Estado de bloqueo y nombres de los prerrequisitos, para la vista del jugador.
            boolean locked = false;
            ListTag req = new ListTag();
            for (String reqId : q.requires) {
                Quest rq = data.get(reqId);
                // A prerequisite that no longer exists does not lock the quest and is not listed,
                // matching isLocked.
                if (rq == null) continue; // borrado: ya no bloquea
                CompoundTag rs = PlayerQuests.state(sp, reqId, false);
                boolean done = rs != null && rs.m_128471_("C");
                if (!done) locked = true;
                CompoundTag r = new CompoundTag();
                r.m_128359_("Name", rq.name);
                r.m_128379_("Done", done);
                req.add(r);
            }
            qt.m_128379_("Locked", locked);
            qt.m_128365_("Req", req);
            list.add(qt);

            CompoundTag st = PlayerQuests.state(sp, q.id, false);
            if (st != null) {
                // Solo progreso/estado.
                CompoundTag clean = new CompoundTag();
                // Progress is sized by the quest's current number of objectives.
                clean.m_128385_("Pr", PlayerQuests.progress(st, q.objectives.size()));
                clean.m_128379_("A", st.m_128471_("A"));
                clean.m_128379_("C", st.m_128471_("C"));
                states.m_128365_(q.id, clean);
            }
        }
        root.m_128365_("Quests", list);
        root.m_128365_("States", states);
        return root;
    }

    /** Abre el panel para un jugador hablando con un PNJ. */
    public static void openFor(ServerPlayer sp, QuestNpc npc) {
        OPEN_CTX.put(sp.m_20148_(), npc.m_19879_());
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                new OpenQuestsPacket(true, buildPayload(sp, npc.m_19879_())));
    }

    /** Abre el panel desde el libro de misiones. */
    public static void openBook(ServerPlayer sp) {
        if (!QuestServerConfig.BOOK_ENABLED.get()) {
            sp.m_5661_(Msg.warn("selvolin.msg.book_disabled"), true);
            return;
        }
        OPEN_CTX.put(sp.m_20148_(), CTX_BOOK);
        autoAccept(sp);
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                new OpenQuestsPacket(true, buildPayload(sp, CTX_BOOK)));
    }

    /**
     * Acepta automáticamente las misiones {@code autoAccept} disponibles:
     * no bloqueadas, todavía no aceptadas ni completadas. La validación de
     * contexto (PNJ cercano) no aplica — están marcadas así a propósito.
     * Devuelve si se aceptó alguna.
     */
    private static boolean autoAccept(ServerPlayer sp) {
        QuestData data = QuestData.get(sp.m_20194_());
        boolean changed = false;
        for (Quest q : data.all()) {
            if (!q.autoAccept) continue;
            CompoundTag st = PlayerQuests.state(sp, q.id, false);
            // This state call may return null, so it is checked here. The call with true below is
            // used without a check.
            if (st != null && (st.m_128471_("A") || st.m_128471_("C"))) continue; // ya la tiene
            if (isLocked(sp, data, q)) continue;
            st = PlayerQuests.state(sp, q.id, true);
            st.m_128379_("A", true);
            // Auto-accepted quests start with all progress at zero, one entry per objective.
            PlayerQuests.setProgress(st, new int[q.objectives.size()]);
            changed = true;
        }
        // The save is flagged once, after the loop, no matter how many quests were accepted.
        if (changed) PlayerQuests.markDirty(sp);
        return changed;
    }

    /** Reconstruye y reenvía el panel a un jugador con su contexto actual. */
    public static void refresh(ServerPlayer sp) {
        autoAccept(sp);
        // With no stored context, -1 is sent, as for a panel with no NPC.
        int npcId = OPEN_CTX.getOrDefault(sp.m_20148_(), -1);
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                new OpenQuestsPacket(false, buildPayload(sp, npcId)));
    }

    /** Reenvía el panel a TODOS los jugadores conectados tras editar misiones. */
    public static void broadcastRefresh(MinecraftServer server) {
        for (ServerPlayer sp : server.m_6846_().m_11314_()) refresh(sp);
    }

    /** Envía solo el estado de una misión a un jugador (progreso, aceptada/completada). */
    public static void sendState(ServerPlayer sp, String questId) {
        Quest q = QuestData.get(sp.m_20194_()).get(questId);
        if (q == null) return;
        CompoundTag st = PlayerQuests.state(sp, questId, false);
        // st may be null here when the player has no state for this quest.
        int[] pr = PlayerQuests.progress(st, q.objectives.size());
        boolean accepted = st != null && st.m_128471_("A");
        boolean claimed = st != null && st.m_128471_("C");
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                new QuestStatePacket(questId, pr, accepted, claimed));
    }

    /** ¿El jugador está autorizado a usar esta misión en su contexto actual? */
    private static boolean canUse(ServerPlayer sp, Quest q) {
        Integer ctx = OPEN_CTX.get(sp.m_20148_());
        // With no open context, nothing can be accepted, delivered or claimed. forget() removes
        // the context, so the player must reopen the panel first.
        if (ctx == null) return false;
        // The config flag is checked again at use time, so turning the book off also blocks
        // actions from a book panel that is already open.
        if (ctx == CTX_BOOK) return QuestServerConfig.BOOK_ENABLED.get() && q.access.viaBook();
        Entity e = sp.m_9236_().m_6815_(ctx);
        return e instanceof QuestNpc npc
                && npc.m_20280_(sp) <= NPC_RANGE_SQ
                && q.access.viaNpc()
                // El canal real del PNJ: su lista decide qué puede ofrecer (por id),
                // no la etiqueta interna de la misión.
                && npc.getQuestList().offers(q.id);
    }

    // ──────────────────────────────────── Estado de la misión ─────────

    /**
     * Si la misión es {@code autoClaim} y está completa, se reclama de inmediato.
     * Devuelve si reclamó. El panel no se redibuja acá: cada llamador refresca una
     * vez, para evitar reenviar el árbol dos veces seguidas.
     */
    private static boolean tryAutoClaim(ServerPlayer sp, Quest q, CompoundTag st) {
        // Auto-claim needs the "A" (accepted) flag and no "C" (claimed) flag. grantClaim sets "C"
        // first, so a second call for the same quest returns false and cannot pay out rewards
        // twice.
        if (!q.autoClaim || !st.m_128471_("A") || st.m_128471_("C")) return false;
        if (!q.isComplete(PlayerQuests.progress(st, q.objectives.size()))) return false;
        grantClaim(sp, q, st);
        return true;
    }

    /** Marca una misión como aceptada y completada de inmediato, sin requisitos. */
    public static void forceComplete(ServerPlayer sp, Quest q) {
        CompoundTag st = PlayerQuests.state(sp, q.id, true);
        st.m_128379_("A", true);
        int[] pr = new int[q.objectives.size()];
        // Each objective is filled to its count, so isComplete holds and an autoClaim quest is
        // claimed at once below.
        for (int i = 0; i < pr.length; i++) pr[i] = q.objectives.get(i).count;
        PlayerQuests.setProgress(st, pr);
        PlayerQuests.markDirty(sp);
        sendState(sp, q.id);
        if (tryAutoClaim(sp, q, st)) refresh(sp);
    }

    /**
     * Avanza el progreso de todas las misiones aceptadas del jugador que tengan
     * un objetivo del tipo indicado y para el cual {@code matcher} sea cierto.
     * Las clases de eventos solo deciden QUÉ cuenta y a través de qué tipo.
     */
    public static void addProgress(ServerPlayer sp, QuestType type, Predicate<QuestObjective> matcher, int amount) {
        List<Quest> candidates = QuestData.get(sp.m_20194_()).ofType(type);
        // Most events have no quest of this type, so the method returns before allocating
        // anything.
        if (candidates.isEmpty()) return; // ruta caliente: no asignar nada
        List<Quest> changed = null; // perezoso: la mayoría de los eventos no cuenta para nada
        boolean completed = false;
        for (Quest q : candidates) {
            CompoundTag st = PlayerQuests.state(sp, q.id, false);
            if (st == null || !st.m_128471_("A") || st.m_128471_("C")) continue;
            int[] pr = PlayerQuests.progress(st, q.objectives.size());
            boolean any = false;
            for (int i = 0; i < q.objectives.size(); i++) {
                QuestObjective o = q.objectives.get(i);
                // This skips objectives of other types and objectives that are already full, so
                // the matcher only runs where progress can still move.
                if (o.type != type || pr[i] >= o.count) continue;
                if (matcher.test(o)) {
                    // Progress is capped at the objective's count. For example, count 10, progress
                    // 8 and amount 5 give 10, not 13.
                    pr[i] = Math.min(o.count, pr[i] + amount);
                    any = true;
                }
            }
            if (any) {
                PlayerQuests.setProgress(st, pr);
                if (changed == null) changed = new java.util.ArrayList<>();
                changed.add(q);
                if (q.isComplete(pr)) completed = true;
            }
        }
        if (changed == null) return;
        PlayerQuests.markDirty(sp);
        for (Quest q : changed) sendState(sp, q.id);
        if (completed) sp.m_6330_(SoundEvents.f_12275_, SoundSource.PLAYERS, 0.5f, 1.6f);

        // Se reclama antes del refresco único, para no reenviar el árbol dos veces.
        boolean claimed = false;
        for (Quest q : changed) {
            CompoundTag st = PlayerQuests.state(sp, q.id, false);
            if (st != null && tryAutoClaim(sp, q, st)) claimed = true;
        }
        if (claimed) refresh(sp);
    }

    /** Acepta una misión del árbol. */
    public static void accept(ServerPlayer sp, String questId) {
        QuestData data = QuestData.get(sp.m_20194_());
        Quest q = data.get(questId);
        if (q == null || !canUse(sp, q)) return;
        if (isLocked(sp, data, q)) {
            sp.m_5661_(Msg.warn("selvolin.msg.locked"), true);
            return;
        }
        CompoundTag st = PlayerQuests.state(sp, questId, true);
        // A quest that is already accepted is not reset, so its progress survives a repeated
        // accept.
        if (st.m_128471_("A")) return;
        st.m_128379_("A", true);
        PlayerQuests.setProgress(st, new int[q.objectives.size()]);
        PlayerQuests.markDirty(sp);
        sendState(sp, questId);
    }

    // ─────────────────────────────────────── Progreso / recompensa ────

    /** Entrega ítems del inventario a un objetivo de entrega, hasta lo que le falta. */
    public static void deliver(ServerPlayer sp, String questId, int objIndex) {
        QuestData data = QuestData.get(sp.m_20194_());
        Quest q = data.get(questId);
        // The index comes from the client, so it is checked against the current objectives before
        // use.
        if (q == null || !canUse(sp, q) || objIndex < 0 || objIndex >= q.objectives.size()) return;
        QuestObjective o = q.objectives.get(objIndex);
        if (o.type != QuestType.DELIVER) return;

        CompoundTag st = PlayerQuests.state(sp, questId, false);
        if (st == null || !st.m_128471_("A") || st.m_128471_("C")) return;
        int[] pr = PlayerQuests.progress(st, q.objectives.size());
        // For example, count 16 with progress 10 leaves at most 6 items to take.
        int remaining = o.count - pr[objIndex];
        if (remaining <= 0) return;

        int taken = 0;
        Inventory inv = sp.m_150109_();
        for (List<ItemStack> section : List.of(inv.f_35974_, inv.f_35976_)) {
            for (ItemStack stack : section) {
                // This break only leaves the inner loop. The outer loop still reaches the second
                // section, but that inner loop then stops at once.
                if (remaining <= 0) break;
                if (o.matchesItem(stack)) {
                    int n = Math.min(stack.m_41613_(), remaining);
                    stack.m_41774_(n);
                    remaining -= n;
                    taken += n;
                }
            }
        }
        // Nothing was consumed, so the quest state is left unchanged.
        if (taken == 0) {
            sp.m_5661_(Msg.warn("selvolin.msg.no_items"), true);
            return;
        }
        // taken never exceeds remaining, so progress stays at or below the objective's count.
        pr[objIndex] += taken;
        PlayerQuests.setProgress(st, pr);
        PlayerQuests.markDirty(sp);
        inv.m_6596_();
        sp.m_5661_(Msg.ok("selvolin.msg.delivered", taken), true);
        sp.m_6330_(q.isComplete(pr) ? SoundEvents.f_12275_ : SoundEvents.f_12019_,
                SoundSource.PLAYERS, 0.6f, 1.2f);
        sendState(sp, questId);
        if (tryAutoClaim(sp, q, st)) refresh(sp);
    }

    /** Reclama las recompensas de una misión completa. */
    public static void claim(ServerPlayer sp, String questId) {
        QuestData data = QuestData.get(sp.m_20194_());
        Quest q = data.get(questId);
        if (q == null || !canUse(sp, q)) return;
        CompoundTag st = PlayerQuests.state(sp, questId, false);
        if (st == null || !st.m_128471_("A") || st.m_128471_("C")) return;
        if (!q.isComplete(PlayerQuests.progress(st, q.objectives.size()))) return;

        grantClaim(sp, q, st);
        refresh(sp);
    }

    /**
     * La parte que no es opcional al reclamar: marcar la misión como reclamada y
     * entregar las recompensas. También la usa el auto-claim.
     */
    private static void grantClaim(ServerPlayer sp, Quest q, CompoundTag st) {
        // "C" is set before any reward is handed out. Every claim path checks this flag first, so
        // once it is set no later call can pay the quest again.
        st.m_128379_("C", true);
        PlayerQuests.markDirty(sp);

        for (QuestReward r : q.rewards) {
            Item item = r.item();
            if (item == null) {
                // La recompensa referencia un ítem que no existe: se omite y el reclamo sigue.
                SelvoLin.LOGGER.warn("SelvoLin: el ítem de premio '{}' de la misión '{}' no existe; se omite.",
                        r.item, q.name);
                continue;
            }
            int remaining = r.count;
            // The reward is split into chunks no larger than item.m_41459_(). If that value is 64,
            // a count of 100 gives stacks of 64 and 36.
            while (remaining > 0) {
                int n = Math.min(remaining, item.m_41459_());
                ItemStack stack = r.toStack(n);
                // The same stack goes to the fallback call whenever the inventory insert returns
                // false.
                if (!sp.m_150109_().m_36054_(stack)) sp.m_36176_(stack, false);
                remaining -= n;
            }
        }
        if (q.xp > 0) sp.m_6756_(q.xp);

        sp.m_6330_(SoundEvents.f_12496_, SoundSource.PLAYERS, 0.8f, 1.0f);
    }

    // ───────────────────────────────── Editor: guardar / borrar ───────

    /** Guarda una misión enviada por el editor, tras validarla exhaustivamente. */
    public static void saveQuest(ServerPlayer sp, CompoundTag tag, int npcId) {
        QuestData data = QuestData.get(sp.m_20194_());
        String id = tag.m_128461_("Id");
        String name = tag.m_128461_("Name").trim();
        String desc = tag.m_128461_("Desc").trim();
        int xp = tag.m_128451_("Xp");
        String icon = tag.m_128461_("Icon").trim();
        // ShowReward defaults to true when the key is absent.
        boolean showReward = !tag.m_128441_("ShowReward") || tag.m_128471_("ShowReward");
        QuestAccess access = QuestAccess.byName(tag.m_128461_("Access"));
        boolean autoAccept = tag.m_128471_("AutoAccept");
        boolean autoClaim = tag.m_128471_("AutoClaim");

        // Las misiones del pack son de solo lectura.
        Quest existing = id.isEmpty() ? null : data.get(id);
        Component error = null;
        if (existing != null && existing.fromPack) {
            error = Component.m_237115_("selvolin.err.pack_readonly");
        } else if (name.isEmpty()) error = Component.m_237115_("selvolin.err.name_empty");
        else if (name.length() > 64) error = Component.m_237110_("selvolin.err.name_long", 64);
        else if (desc.length() > 512) error = Component.m_237110_("selvolin.err.desc_long", 512);
        else if (xp < 0) error = Component.m_237115_("selvolin.err.xp_negative");
        else if (!icon.isEmpty() && ResourceLocation.m_135820_(icon) == null)
            error = Component.m_237115_("selvolin.err.icon_invalid");

        List<QuestObjective> objectives = new ArrayList<>();
        // 10 is the NBT compound tag type. Entries of any other type are not read.
        ListTag objTags = tag.m_128437_("Objectives", 10);
        if (error == null) {
            if (objTags.isEmpty()) error = Component.m_237115_("selvolin.err.no_objectives");
            else if (objTags.size() > MAX_OBJECTIVES)
                error = Component.m_237110_("selvolin.err.max_objectives", MAX_OBJECTIVES);
        }
        for (int i = 0; error == null && i < objTags.size(); i++) {
            CompoundTag ot = objTags.m_128728_(i);
            QuestType type = QuestType.byName(ot.m_128461_("Type"));
            String target = QuestObjective.normalizeTarget(ot.m_128461_("Target"));
            if (type == null) {
                error = Component.m_237110_("selvolin.err.obj_type", i + 1);
            } else if (target == null || target.isEmpty() || target.equals("#")) {
                // Un objetivo sin destino nunca puede completarse.
                error = Component.m_237110_("selvolin.err.obj_target", i + 1);
            } else if (ot.m_128451_("Count") < 1) {
                error = Component.m_237110_("selvolin.err.obj_count", i + 1);
            } else {
                objectives.add(new QuestObjective(type, target, ot.m_128451_("Count")));
            }
        }

        List<QuestReward> rewards = new ArrayList<>();
        ListTag rewTags = tag.m_128437_("Rewards", 10);
        if (error == null && rewTags.size() > MAX_REWARDS)
            error = Component.m_237110_("selvolin.err.max_rewards", MAX_REWARDS);
        for (int i = 0; error == null && i < rewTags.size(); i++) {
            CompoundTag rt = rewTags.m_128728_(i);
            String item = rt.m_128461_("Item").trim();
            if (ResourceLocation.m_135820_(item) == null || item.isEmpty()) {
                error = Component.m_237110_("selvolin.err.rew_item", i + 1);
                continue;
            }
            if (rt.m_128451_("Count") < 1) {
                error = Component.m_237110_("selvolin.err.rew_count", i + 1);
                continue;
            }
            // Tope al tamaño del NBT del premio, que se sincroniza a todos los jugadores.
            CompoundTag nbt = rt.m_128425_("Tag", 10) ? rt.m_128469_("Tag") : null;
            if (nbt != null && nbt.toString().length() > 8192) {
                error = Component.m_237110_("selvolin.err.rew_nbt", i + 1);
                continue;
            }
            rewards.add(new QuestReward(item, rt.m_128451_("Count"), nbt));
        }

        // The LinkedHashSet drops duplicate prerequisites and keeps their order.
        Set<String> requires = new LinkedHashSet<>();
        // 8 is the NBT string tag type.
        ListTag reqTags = tag.m_128437_("Requires", 8);
        for (int i = 0; error == null && i < reqTags.size(); i++) {
            String r = reqTags.m_128778_(i);
            if (r.equals(id)) { error = Component.m_237115_("selvolin.err.req_self"); continue; }
            if (data.get(r) == null) continue; // prerrequisito inexistente: se ignora
            // Un prerrequisito no puede depender —ni siquiera a través de otros—
            // de la misión que lo está declarando.
            if (!id.isEmpty() && data.requiresTransitively(r, id)) {
                error = Component.m_237110_("selvolin.err.req_cycle", data.get(r).name);
                continue;
            }
            requires.add(r);
        }

        if (error != null) {
            sp.m_5661_(Msg.err(error), false);
            return;
        }

        // Empty or unknown ids get a fresh one of "q" plus 8 hex characters, for example
        // "q3f9a0c1b".
        if (id.isEmpty() || data.get(id) == null) id = "q" + UUID.randomUUID().toString().replace("-", "").substring(0, 8);
        Quest saved = new Quest(id, name, desc, objectives, new ArrayList<>(requires), rewards, xp, icon,
                showReward, access, autoAccept, autoClaim, false);
        data.put(saved);
        sp.m_5661_(Msg.ok("selvolin.msg.saved", name), false);

        // Avisos no bloqueantes.
        for (QuestObjective o : objectives)
            if (!o.targetExists()) sp.m_5661_(Msg.warn("selvolin.msg.warn_target", o.target), false);
        for (QuestReward r : rewards)
            if (r.item() == null) sp.m_5661_(Msg.warn("selvolin.msg.warn_reward", r.item), false);

        // Si la misión se creó desde un PNJ, se la agrega a su lista, salvo que
        // el PNJ ya ofrezca todas.
        if (npcId >= 0 && sp.m_9236_().m_6815_(npcId) instanceof QuestNpc npc && npc.m_20280_(sp) <= 24.0 * 24.0) {
            NpcQuestList list = npc.getQuestList();
            if (!list.all && !list.ids.contains(id)) {
                NpcQuestList copy = list.copy();
                copy.ids.add(id);
                npc.setQuestList(copy);
            }
        }

        // Quest definitions are shared, so every connected player's panel is rebuilt.
        broadcastRefresh(sp.m_20194_());
    }

    /** Borra una misión y reenvía el panel a todos los jugadores. */
    public static void deleteQuest(ServerPlayer sp, String questId) {
        MinecraftServer server = sp.m_20194_();
        QuestData data = QuestData.get(server);
        Quest q = data.get(questId);
        if (q == null) return;
        // Las misiones del pack no se pueden borrar.
        if (q.fromPack) {
            sp.m_5661_(Msg.err("selvolin.err.pack_readonly"), true);
            return;
        }
        data.remove(questId);
        broadcastRefresh(server);
    }

    // ──────────────────────────────────── Apariencia de PNJ ────────────

    /** Envía al admin el editor de apariencia y las misiones de un PNJ. */
    public static void openNpcEditor(ServerPlayer sp, QuestNpc npc) {
        String name = npc.m_8077_() ? npc.m_7770_().getString() : "";
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                new OpenNpcEditPacket(npc.m_19879_(), name, npc.getAppearance().toNbt(), npc.getQuestList().toNbt()));
    }

    /** Borra un PNJ cercano. */
    public static void deleteNpc(ServerPlayer sp, int entityId) {
        Entity e = sp.m_9236_().m_6815_(entityId);
        if (!(e instanceof QuestNpc npc) || sp.m_20280_(npc) > 24.0 * 24.0) {
            sp.m_5661_(Msg.err("selvolin.msg.npc_not_found"), true);
            return;
        }
        npc.m_146870_();
        sp.m_5661_(Msg.ok("selvolin.msg.npc_deleted"), true);
    }

    /** Guarda apariencia, lista de misiones y nombre de un PNJ cercano. */
    public static void saveNpc(ServerPlayer sp, int entityId, String name, CompoundTag appearanceTag,
                               CompoundTag questListTag) {
        Entity e = sp.m_9236_().m_6815_(entityId);
        if (!(e instanceof QuestNpc npc) || sp.m_20280_(npc) > 24.0 * 24.0) {
            sp.m_5661_(Msg.err("selvolin.msg.npc_not_found"), true);
            return;
        }
        NpcAppearance ap = NpcAppearance.fromNbt(appearanceTag);
        // Both fields are trimmed before validation, so surrounding spaces are neither checked nor
        // stored.
        ap.value = ap.value.trim();
        ap.nbt = ap.nbt.trim();
        Component error = ap.validate();
        if (error != null) {
            sp.m_5661_(Msg.err(error), true);
            return;
        }
        npc.setAppearance(ap);

        // Solo se guardan ids de misiones que existan.
        NpcQuestList list = NpcQuestList.fromNbt(questListTag);
        QuestData data = QuestData.get(sp.m_20194_());
        // Only ids that are defined when saving are kept.
        list.ids.removeIf(id -> data.get(id) == null);
        npc.setQuestList(list);

        // El nombre visible y su visibilidad.
        String n = name == null ? "" : name.trim();
        // An empty or null name removes the custom name and hides it.
        if (n.isEmpty()) {
            npc.m_6593_(null);
            npc.m_20340_(false);
        } else {
            npc.m_6593_(Component.m_237113_(n));
            npc.m_20340_(true);
        }
        sp.m_5661_(Msg.ok("selvolin.msg.npc_updated"), true);
    }
}

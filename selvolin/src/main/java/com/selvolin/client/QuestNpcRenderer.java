package com.selvolin.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.selvolin.ModEntities;
import com.selvolin.SelvoLin;
import com.selvolin.data.NpcAppearance;
import com.selvolin.entity.QuestNpc;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Renderiza el aspecto del NPC (ver {@link NpcAppearance}): una skin sobre el modelo de jugador
 * (ancho o esbelto), una entidad del juego o un ítem. Si el aspecto no se puede dibujar se usa la
 * skin por defecto.
 *
 * La entidad del aspecto se crea <b>una vez</b> por estado y se sincroniza con el NPC en cada frame.
 * Encima de la cabeza se dibuja además el marcador de misión.
 */
public class QuestNpcRenderer extends HumanoidMobRenderer<QuestNpc, PlayerModel<QuestNpc>> {

    /** Estado derivado de la etiqueta (reconstruido cuando cambia la etiqueta o el nivel). */
    private static final class State {
        final CompoundTag raw;
        final NpcAppearance ap;
        final Level level;
        Entity disguise;
        ItemStack stack;
        /**
         * Stays true for the life of this state. A new attempt happens only when the tag or the
         * level changes.
         */
        boolean failed;
        State(CompoundTag raw, NpcAppearance ap, Level level) { this.raw = raw; this.ap = ap; this.level = level; }
    }

    private static final ResourceLocation MARKER_NEW =
            new ResourceLocation("selvolin", "textures/gui/npc_marker_new.png");
    private static final ResourceLocation MARKER_CLAIM =
            new ResourceLocation("selvolin", "textures/gui/npc_marker_claim.png");

    private final PlayerModel<QuestNpc> wideModel;
    private final PlayerModel<QuestNpc> slimModel;
    private final EntityRenderDispatcher dispatcher;
    private final ItemRenderer itemRenderer;
    /**
     * Weak keys, so an NPC that is no longer referenced drops its state and any disguise entity it
     * holds.
     */
    private final Map<QuestNpc, State> states = new WeakHashMap<>();

    public QuestNpcRenderer(EntityRendererProvider.Context context) {
        super(context, new PlayerModel<>(context.m_174023_(ModelLayers.f_171162_), false), 0.5f);
        this.wideModel = this.f_115290_;
        this.slimModel = new PlayerModel<>(context.m_174023_(ModelLayers.f_171166_), true);
        this.dispatcher = context.m_174022_();
        this.itemRenderer = context.m_174025_();
    }

    /**
     * Rebuilds the cached state when there is none, when the NPC is now in another level, or when
     * the appearance tag no longer equals the stored one. A tag with equal contents reuses the
     * state and any disguise already built.
     */
    private State state(QuestNpc npc) {
        CompoundTag raw = npc.getAppearanceTag();
        State s = states.get(npc);
        if (s == null || s.level != npc.m_9236_() || !raw.equals(s.raw)) {
            s = new State(raw.m_6426_(), NpcAppearance.fromNbt(raw), npc.m_9236_());
            states.put(npc, s);
        }
        return s;
    }

    @Override
    public void m_7392_(QuestNpc npc, float yaw, float partial, PoseStack pose, MultiBufferSource buf, int light) {
        renderBody(npc, yaw, partial, pose, buf, light);
        renderMarker(npc, partial, pose, buf);
    }

    /** Cuerpo del aspecto (skin / entidad viva / ítem), escala incluida. */
    private void renderBody(QuestNpc npc, float yaw, float partial, PoseStack pose, MultiBufferSource buf, int light) {
        State s = state(npc);
        // Shadow radius follows the scale. For example, scale 2 gives a radius of 1.0.
        this.f_114477_ = 0.5f * s.ap.scale; // sombra acorde al tamaño
        // Entity and item modes fall through to the skin path when they return false, so a broken
        // appearance still shows the default body.
        if (s.ap.mode == NpcAppearance.Mode.ENTITY && renderDisguise(npc, s, yaw, partial, pose, buf, light)) return;
        if (s.ap.mode == NpcAppearance.Mode.ITEM && renderItem(npc, s, partial, pose, buf, light)) return;
        // resto de modos (o entidad/ítem que no se pudo dibujar) → skin sobre el esqueleto player,
        // con el modelo ancho/esbelto que case con la png.
        this.f_115290_ = isSlim(s) ? slimModel : wideModel;
        // The model field has to be chosen before this call, because the inherited render draws
        // whatever model it holds.
        super.m_7392_(npc, yaw, partial, pose, buf, light);
    }

    /** ¿La skin del aspecto es de modelo esbelto (slim)? Solo importa cuando se pinta con la png. */
    private boolean isSlim(State s) {
        return switch (s.ap.mode) {
            // For player skins the slim flag comes from the skin cache, not from the appearance
            // data.
            case PLAYER -> NpcSkinCache.player(s.ap.value).slim();
            case URL, TEXTURE -> s.ap.slim;
            default -> false; // resto de modos: modelo ancho habitual
        };
    }

    @Override
    public ResourceLocation m_5478_(QuestNpc npc) {
        NpcAppearance ap = state(npc).ap;
        return switch (ap.mode) {
            case PLAYER -> NpcSkinCache.player(ap.value).texture();
            case URL -> NpcSkinCache.url(ap.value);
            case TEXTURE -> {
                var rl = ResourceLocation.m_135820_(ap.value);
                // A TEXTURE value that does not parse as a resource location gives null here, so
                // the default skin is used.
                yield rl != null ? rl : NpcSkinCache.DEFAULT_TEXTURE;
            }
            default -> NpcSkinCache.DEFAULT_TEXTURE;
        };
    }

    /** Aplica la escala del aspecto a la pose (tanto para el cuerpo como para las capas). */
    @Override
    protected void m_7546_(QuestNpc npc, PoseStack pose, float partial) {
        // This only affects the inherited skin path. The disguise and item paths apply the scale
        // themselves.
        float sc = state(npc).ap.scale;
        pose.m_85841_(sc, sc, sc);
    }

    // ── marcador de misión sobre la cabeza ───────────────────────────────────

    /**
     * Dibuja el marcador de misión (nueva o por cobrar, según {@code ClientHooks.markerFor}) encima
     * de la cabeza, con flotación suave y siempre orientado a la cámara.
     */
    private void renderMarker(QuestNpc npc, float partial, PoseStack pose, MultiBufferSource buf) {
        if (!QuestClientConfig.SHOW_NPC_MARKER.get()) return;
        // 0 means no marker, 2 picks the claim icon, and any other non-zero value picks the
        // new-quest icon.
        int state = ClientHooks.markerFor(npc.getQuestList());
        if (state == 0) return;

        // Reads the scale straight from the tag instead of the cached state.
        float sc = NpcAppearance.scaleOf(npc.getAppearanceTag());
        // Clamping keeps the icon readable on tiny or huge NPCs. Scale 1 gives 0.55, scale 5 gives
        // 1.65, and scale 0.2 gives 0.33.
        float size = 0.55f * Mth.m_14036_(sc, 0.6f, 3.0f);
        double y = npc.m_20206_() + (npc.m_20151_() ? 0.95 : 0.55)
                + Math.sin((npc.f_19797_ + partial) / 6.0) * 0.05; // flota arriba y abajo

        pose.m_85836_();
        pose.m_85837_(0, y, 0);
        pose.m_252781_(dispatcher.m_253208_()); // mira a la cámara

        var vc = buf.m_6299_(RenderType.m_110458_(
                state == 2 ? MARKER_CLAIM : MARKER_NEW));
        var last = pose.m_85850_();
        var m = last.m_252922_();
        var n = last.m_252943_();
        float h = size / 2f;
        int light = 0xF000F0; // full bright: se ve aunque haya sombra
        // quad: x, y, u, v
        markerVertex(vc, m, n, -h, 0f, 0f, 1f, light);
        markerVertex(vc, m, n, h, 0f, 1f, 1f, light);
        markerVertex(vc, m, n, h, size, 1f, 0f, light);
        markerVertex(vc, m, n, -h, size, 0f, 0f, light);
        // Pops the push above so the NPC's pose is unchanged for later drawing.
        pose.m_85849_();
    }

    private static void markerVertex(VertexConsumer vc,
            Matrix4f m, Matrix3f n, float x, float y, float u, float v, int light) {
        vc.m_252986_(m, x, y, 0f).m_6122_(255, 255, 255, 255).m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(n, 0f, 1f, 0f).m_5752_();
    }

    // ── aspecto entidad (mismo mob vivo) ─────────────────────────────────────

    private boolean renderDisguise(QuestNpc npc, State s, float yaw, float partial,
                                   PoseStack pose, MultiBufferSource buf, int light) {
        if (s.failed) return false;
        if (s.disguise == null) {
            // The disguise is created once per state. After a failed creation it is not retried
            // every frame.
            s.disguise = createDisguise(npc.m_9236_(), s.ap);
            if (s.disguise == null) { s.failed = true; return false; } // no se pudo → skin por defecto
        }
        Entity d = s.disguise;
        // Synced every frame before drawing, so the disguise follows the NPC even though it is
        // never ticked itself.
        syncDisguise(npc, d);

        // Dibujar el aspecto a prueba de fallos: si el render de la entidad lanza, se restaura la
        // pose (push/pop desequilibrados) y se cae a la skin por defecto, registrando el error UNA
        // vez (el estado queda marcado como fallido).
        PoseStack.Pose mark = pose.m_85850_();
        try {
            EntityRenderer<? super Entity> renderer = dispatcher.m_114382_(d);
            pose.m_85836_();
            pose.m_85841_(s.ap.scale, s.ap.scale, s.ap.scale);
            renderer.m_7392_(d, yaw, partial, pose, buf, light);
            pose.m_85849_();
        } catch (Exception ex) {
            while (pose.m_85850_() != mark) pose.m_85849_(); // restaurar la pose desbalanceada
            s.failed = true;
            // Later frames take the skin path until the state is rebuilt.
            s.disguise = null; // liberar la entidad viva
            SelvoLin.LOGGER.error("SelvoLin: no se pudo dibujar el aspecto '{}', se usa la skin por defecto.", s.ap.value, ex);
            return false;
        }
        // Drawn after the body so the name tag still appears with a disguise.
        if (m_6512_(npc)) m_7649_(npc, npc.m_5446_(), pose, buf, light); // etiqueta de nombre
        return true;
    }

    /**
     * Crea la entidad del aspecto (con su NBT). Devuelve null si el tipo no existe, es el propio
     * NPC de misiones o la creación falla.
     */
    private static Entity createDisguise(Level level, NpcAppearance ap) {
        var rl = ResourceLocation.m_135820_(ap.value);
        // Unknown ids are rejected by containsKey before the lookup, so getValue is never asked
        // for an id the registry lacks.
        if (rl == null || !ForgeRegistries.ENTITY_TYPES.containsKey(rl)) return null;
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(rl);
        // Refusing the NPC's own type stops a disguise from rendering another quest NPC, which
        // would render a disguise again.
        if (type == null || type == ModEntities.QUEST_NPC.get()) return null; // tipo propio → se anidaría
        try {
            Entity e = type.m_20615_(level);
            if (e == null) return null;
            // Invalid NBT throws here and is caught below, so the whole disguise counts as failed
            // rather than half-configured.
            if (!ap.nbt.isBlank()) e.m_20258_(TagParser.m_129359_(ap.nbt));
            return e;
        } catch (Exception ex) {
            SelvoLin.LOGGER.warn("SelvoLin: no se pudo crear el aspecto '{}': {}", ap.value, ex.toString());
            return null;
        }
    }

    /** Clona la pose/animación del NPC en la entidad viva del aspecto (para que no flote ni se quede estática). */
    private static void syncDisguise(QuestNpc npc, Entity d) {
        d.m_6034_(npc.m_20185_(), npc.m_20186_(), npc.m_20189_());
        d.f_19854_ = npc.f_19854_; d.f_19855_ = npc.f_19855_; d.f_19856_ = npc.f_19856_;
        d.f_19790_ = npc.f_19790_; d.f_19791_ = npc.f_19791_; d.f_19792_ = npc.f_19792_;
        d.m_146922_(npc.m_146908_()); d.f_19859_ = npc.f_19859_; d.m_146926_(npc.m_146909_()); d.f_19860_ = npc.f_19860_;
        d.f_19797_ = npc.f_19797_; // animaciones por tick
        if (d instanceof LivingEntity l) {
            l.f_20883_ = npc.f_20883_; l.f_20884_ = npc.f_20884_;
            l.f_20885_ = npc.f_20885_; l.f_20886_ = npc.f_20886_;
        }
    }

    // ── aspecto ítem/bloque ──────────────────────────────────────────────────

    private boolean renderItem(QuestNpc npc, State s, float partial, PoseStack pose, MultiBufferSource buf, int light) {
        // Built once per state. An empty result is cached too, so a bad id is not looked up again
        // every frame.
        if (s.stack == null) s.stack = buildStack(s.ap);
        if (s.stack.m_41619_()) return false;
        float t = npc.f_19797_ + partial;
        float sc = s.ap.scale;
        pose.m_85836_();
        // Hovers at half the NPC's height, and the bob grows with scale (±0.05·scale).
        pose.m_85837_(0, npc.m_20206_() / 2.0 + Math.sin(t / 10.0) * 0.05 * sc, 0); // flota arriba y abajo
        // The angle grows by 2 per tick, so one full turn takes 180 ticks.
        pose.m_252781_(Axis.f_252436_.m_252977_(t * 2.0f));            // gira despacio
        pose.m_85841_(1.5f * sc, 1.5f * sc, 1.5f * sc);
        itemRenderer.m_269128_(s.stack, ItemDisplayContext.FIXED, light, OverlayTexture.f_118083_,
                pose, buf, npc.m_9236_(), npc.m_19879_());
        pose.m_85849_();
        if (m_6512_(npc)) m_7649_(npc, npc.m_5446_(), pose, buf, light);
        return true;
    }

    private static ItemStack buildStack(NpcAppearance ap) {
        var rl = ResourceLocation.m_135820_(ap.value);
        if (rl == null || !ForgeRegistries.ITEMS.containsKey(rl)) return ItemStack.f_41583_;
        Item item = ForgeRegistries.ITEMS.getValue(rl);
        // Air counts as no item, so the caller falls back to the skin.
        if (item == null || item == Items.f_41852_) return ItemStack.f_41583_;
        ItemStack stack = new ItemStack(item);
        if (!ap.nbt.isBlank()) {
            // With invalid NBT the stack is kept without a tag, unlike the entity path, which
            // fails entirely.
            try { stack.m_41751_(TagParser.m_129359_(ap.nbt)); }
            catch (Exception ex) { SelvoLin.LOGGER.warn("SelvoLin: NBT de ítem inválido '{}'", ap.nbt); }
        }
        return stack;
    }
}

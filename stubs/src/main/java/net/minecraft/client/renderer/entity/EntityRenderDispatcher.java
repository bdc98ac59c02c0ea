// Stand-in for Minecraft 1.20.1 (client): own small working code, written from the mod's calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderLog;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.registries.ForgeRegistries;
import org.joml.Quaternionf;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The renderers by entity type. Types without a registered renderer get a plain one that records
 * the entity's type, its texture (textures/entity/PATH.png of its id) and the scale.
 */
public class EntityRenderDispatcher {
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    private final EntityRendererProvider.Context context;
    private final EntityRenderer<Entity> plain;
    private final Quaternionf cameraOrientation = new Quaternionf();

    public EntityRenderDispatcher(ItemRenderer itemRenderer) {
        this.context = new EntityRendererProvider.Context(this, itemRenderer);
        this.plain = new PlainRenderer(context);
    }

    /** Makes the type's renderer from the provider (RegisterRenderers does this). */
    public <T extends Entity> void register(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
        renderers.put(type, provider.create(context));
    }

    public java.util.Set<EntityType<?>> rendererTypes() { return renderers.keySet(); }

    /** getRenderer */
    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> m_114382_(T entity) {
        EntityRenderer<?> r = renderers.get(entity.m_6095_());
        return r != null ? (EntityRenderer<? super T>) r : plain;
    }

    /** cameraOrientation: the camera looks straight ahead in the stand-in. */
    public Quaternionf m_253208_() { return cameraOrientation; }

    /** Draws an entity with its renderer, then its shadow, as a frame would. */
    public void render(Entity entity, float partialTick, PoseStack pose, MultiBufferSource buffers, int packedLight) {
        EntityRenderer<? super Entity> renderer = m_114382_(entity);
        pose.m_85836_();
        renderer.m_7392_(entity, entity.m_146908_(), partialTick, pose, buffers, packedLight);
        pose.m_85849_();
        RenderLog.add("shadow: radius " + RenderLog.scale(renderer.f_114477_));
    }

    /** Draws the entity on a fresh pose stack into the RenderLog and returns its lines (the render command). */
    public List<String> renderToLog(Entity entity) {
        RenderLog.clear();
        render(entity, 0f, new PoseStack(), RenderLog.buffers(), 0xF000F0);
        return RenderLog.lines();
    }

    private static final class PlainRenderer extends EntityRenderer<Entity> {
        PlainRenderer(EntityRendererProvider.Context context) {
            super(context);
            this.f_114477_ = 0.5f;
        }

        @Override
        public ResourceLocation m_5478_(Entity entity) {
            ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
            return id == null ? new ResourceLocation("minecraft", "textures/entity/unknown.png")
                    : new ResourceLocation(id.getNamespace(), "textures/entity/" + id.m_135815_() + ".png");
        }

        @Override
        public void m_7392_(Entity entity, float entityYaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int packedLight) {
            RenderLog.add("entity " + ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_()) + ": texture " + m_5478_(entity)
                    + ", scale " + RenderLog.scale(pose.currentScale()));
            super.m_7392_(entity, entityYaw, partialTick, pose, buffers, packedLight);
        }
    }
}

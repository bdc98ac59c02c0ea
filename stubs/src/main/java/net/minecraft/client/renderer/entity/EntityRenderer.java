// Stand-in for Minecraft 1.20.1 (client): own small working code, written from the mod's calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderLog;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/** Draws one kind of entity; the stand-in records what is drawn in the RenderLog. */
public abstract class EntityRenderer<T extends Entity> {
    protected final EntityRenderDispatcher entityRenderDispatcher;
    /** shadowRadius */
    protected float f_114477_;

    protected EntityRenderer(EntityRendererProvider.Context context) {
        this.entityRenderDispatcher = context.m_174022_();
    }

    /** getTextureLocation */
    public abstract ResourceLocation m_5478_(T entity);

    /** render: the base draws only the name tag, when it shows. */
    public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int packedLight) {
        if (m_6512_(entity)) m_7649_(entity, entity.m_5446_(), pose, buffers, packedLight);
    }

    /** shouldShowName: a custom name set visible. */
    protected boolean m_6512_(T entity) {
        return entity.m_20151_() && entity.m_8077_();
    }

    /** renderNameTag */
    protected void m_7649_(T entity, Component name, PoseStack pose, MultiBufferSource buffers, int packedLight) {
        RenderLog.add("name tag: " + name.getString());
    }
}

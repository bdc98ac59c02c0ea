// Stand-in for Minecraft 1.20.1 (client): own small working code, written from the mod's calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderLog;
import net.minecraft.world.entity.LivingEntity;

/** Draws a living entity's model with its texture at the scale the subclass sets, then the name tag. */
public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T> {
    /** model */
    protected M f_115290_;

    protected LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.f_115290_ = model;
        this.f_114477_ = shadowRadius;
    }

    @Override
    public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int packedLight) {
        pose.m_85836_();
        m_7546_(entity, pose, partialTick);
        RenderLog.add("body: texture " + m_5478_(entity) + ", model " + f_115290_ + ", scale " + RenderLog.scale(pose.currentScale()));
        pose.m_85849_();
        super.m_7392_(entity, entityYaw, partialTick, pose, buffers, packedLight);
    }

    /** scale: the subclass scales the pose here; the base leaves it. */
    protected void m_7546_(T entity, PoseStack pose, float partialTick) {}

    /** shouldShowName: as the base, and never while the GUI is hidden. */
    @Override
    protected boolean m_6512_(T entity) {
        Minecraft mc = Minecraft.m_91087_();
        return (mc == null || !mc.f_91066_.f_92062_) && super.m_6512_(entity);
    }
}

package net.mcreator.umpremake.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.mcreator.umpremake.entity.StringCagePrisonEntity;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

/**
 * Client visual for StringCagePrisonEntity: two slightly offset line lattices sized to the entity's
 * current visual radius and height.
 */
public class StringCagePrisonRenderer extends EntityRenderer<StringCagePrisonEntity> {
    public StringCagePrisonRenderer(EntityRendererProvider.Context context) { super(context); }

    @Override
    public ResourceLocation m_5478_(StringCagePrisonEntity entity) { return new ResourceLocation("umpremake", "textures/entity/string_cage_prison.png"); }

    // Always render; the cage can be far larger than the entity's bounding box.
    @Override public boolean m_5523_(StringCagePrisonEntity entity, Frustum frustum, double camX, double camY, double camZ) { return true; }

    @Override
    public void m_7392_(StringCagePrisonEntity entity, float yaw, float partialTick, PoseStack stack, MultiBufferSource buffers, int light) {
        stack.m_85836_();
        // Radius is clamped to 0.1 so the lattice never degenerates; height is used as given.
        double radius = Math.max(0.1D, entity.visualRadius());
        double height = entity.visualHeight();
        VertexConsumer v = ItoMathVisuals.buffer(buffers);
        ItoMathVisuals.latticeColored(stack, v, radius, height, entity.f_19797_ + partialTick, entity.visualColor());
        // A second, slightly raised and narrower layer with a counter-running phase.
        stack.m_85836_();
        stack.m_85837_(0, 0.12D, 0);
        // The negated tick count makes the second layer turn against the first.
        ItoMathVisuals.latticeColored(stack, v, radius * 0.985D, height * 0.995D, -(entity.f_19797_ + partialTick) * 0.7D, entity.visualColor());
        stack.m_85849_();
        stack.m_85849_();
    }
}

/*
 * Replaces GeckoLib model drawing for a String Cage segment: the render override never calls
 * super, so the segment appears only as the two helices from ItoMathVisuals.helix, coloured by the
 * entity's visualColor.
 */
package net.mcreator.umpremake.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.mcreator.umpremake.entity.StringCageSegmentEntity;
import net.mcreator.umpremake.entity.model.StringCageSegmentModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * Draws one String Cage segment as two counter-rotating helices along the segment's direction,
 * growing with the segment's progress.
 */
public class StringCageSegmentRenderer extends GeoEntityRenderer<StringCageSegmentEntity> {
	public StringCageSegmentRenderer(EntityRendererProvider.Context renderManager) {
		super(renderManager, new StringCageSegmentModel());
		this.f_114477_ = 0f;
	}

	@Override
	public boolean m_5523_(StringCageSegmentEntity entity, Frustum frustum, double camX, double camY, double camZ) {
		// Frustum culling is skipped because the helices can reach along visualDirection past the
		// entity's own box.
		return true;
	}

	@Override
	public void m_7392_(StringCageSegmentEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
		poseStack.m_85836_();
		VertexConsumer v = ItoMathVisuals.buffer(bufferSource);
		float age = entity.f_19797_ + partialTick;
		float[] col = entity.visualColor();
		// Lighter tint: lift the palette 70% toward white.
		float wr = col[0] + (1f - col[0]) * 0.70f;
		float wg = col[1] + (1f - col[1]) * 0.70f;
		float wb = col[2] + (1f - col[2]) * 0.70f;
		// The length grows with progress but never drops below 2% of the distance: distance 10 at
		// progress 0.5 gives 5, and at progress 0 it gives 0.2.
		double length = entity.visualDistance() * Math.max(0.02D, entity.visualProgress());
		Vec3 dir = entity.visualDirection();
		ItoMathVisuals.helix(poseStack, v, dir, length, 0.13D, age * 0.18D, col[0], col[1], col[2]);
		// The inner helix is half as wide and turns the other way, slightly faster, in the lighter
		// tint.
		ItoMathVisuals.helix(poseStack, v, dir, length, 0.065D, -age * 0.22D, wr, wg, wb);
		poseStack.m_85849_();
	}

}

package net.mcreator.umpremake.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.mcreator.umpremake.entity.StringOverheatEntity;
import net.mcreator.umpremake.entity.model.StringOverheatModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * Draws the Overheat whip as a burning rope trailing back from its head against the aim: a short
 * stub while charging at the hand, a long rope once dashing, with steam and a ring in the owner's
 * string colour at the head.
 */
public class StringOverheatRenderer extends GeoEntityRenderer<StringOverheatEntity> {
	public StringOverheatRenderer(EntityRendererProvider.Context renderManager) {
		super(renderManager, new StringOverheatModel());
		this.f_114477_ = 0f;
	}

	/**
	 * Drawn whatever the frustum, since the rope can trail up to 7 blocks from the entity's
	 * position.
	 */
	@Override
	public boolean m_5523_(StringOverheatEntity entity, Frustum frustum, double camX, double camY, double camZ) {
		return true;
	}

	/**
	 * super is not called, so the GeckoLib model is never drawn. Only the rope, steam and ring
	 * are.
	 */
	@Override
	public void m_7392_(StringOverheatEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
		// The push and pop keep the helpers' transforms from leaking into later renders.
		poseStack.m_85836_();
		VertexConsumer v = ItoMathVisuals.buffer(bufferSource);
		double age = entity.f_19797_ + partialTick;
		Vec3 dir = entity.visualDirection();
		Vec3 back = dir.m_82490_(-1.0D);
		// 7 blocks once dashing, a 1.2-block stub while charging.
		double length = entity.visualDashed() ? 7.0D : 1.2D;
		ItoMathVisuals.ropeBundle(poseStack, v, back, length, 0.16D, 4, age);
		ItoMathVisuals.steam(poseStack, v, back, length, age, 5);
		float[] col = entity.visualColor();
		ItoMathVisuals.orientedRing(poseStack, v, dir, 0.35D, 0.0D, 16, col[0], col[1], col[2]);
		poseStack.m_85849_();
	}
}

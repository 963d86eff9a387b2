package net.mcreator.umpremake.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.mcreator.umpremake.entity.StringScorchingWaveEntity;
import net.mcreator.umpremake.entity.model.StringScorchingWaveModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * Draws the Scorching Wave as a web of heated strings facing its direction: a small ring at the
 * hand while charging, then a full-radius rim in the owner's string colour with an ember ring
 * trailing behind it.
 */
public class StringScorchingWaveRenderer extends GeoEntityRenderer<StringScorchingWaveEntity> {
	public StringScorchingWaveRenderer(EntityRendererProvider.Context renderManager) {
		super(renderManager, new StringScorchingWaveModel());
		this.f_114477_ = 0f;
	}

	/**
	 * Drawn whatever the frustum, since the rim can reach well past the entity's position.
	 */
	@Override
	public boolean m_5523_(StringScorchingWaveEntity entity, Frustum frustum, double camX, double camY, double camZ) {
		return true;
	}

	/**
	 * super is not called, so only the rings and web are drawn, never the GeckoLib model.
	 */
	@Override
	public void m_7392_(StringScorchingWaveEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
		poseStack.m_85836_();
		VertexConsumer v = ItoMathVisuals.buffer(bufferSource);
		float[] col = entity.visualColor();
		float[] ember = ItoMathVisuals.EMBER;
		float[] core = ItoMathVisuals.EMBER_CORE;
		Vec3 dir = entity.visualDirection();
		// A launched wave is floored at 0.5 so a tiny or zero radius still shows. While charging
		// the size is fixed at 0.6.
		double radius = entity.visualLaunched() ? Math.max(0.5D, entity.visualRadius()) : 0.6D;
		ItoMathVisuals.orientedRing(poseStack, v, dir, radius, 0.0D, 48, col[0], col[1], col[2]);
		// The ember ring sits at 85% of the radius, offset by -1 where the rim uses 0.
		ItoMathVisuals.orientedRing(poseStack, v, dir, radius * 0.85D, -1.0D, 40, ember[0], ember[1], ember[2]);
		ItoMathVisuals.spiderweb(poseStack, v, dir, radius, 12, 2, core[0], core[1], core[2], 0.8f);
		poseStack.m_85849_();
	}
}

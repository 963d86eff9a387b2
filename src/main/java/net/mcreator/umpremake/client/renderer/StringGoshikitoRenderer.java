/*
 * Draws five strings as polylines, each sampled from the entity's own bezier between a start and
 * an end point. While travelling, progress decides how much of each curve is drawn. Once landed,
 * the whole curve is drawn, and progress instead fades its alpha and sizes two rings centred on
 * the end point. Nothing is drawn while the visual phase is 0 or progress is near zero.
 */
package net.mcreator.umpremake.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.mcreator.umpremake.entity.StringGoshikitoEntity;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

/** Draws the five coloured strings along their bezier paths while travelling, and a
 *  shrinking-out ring pair at the end point once landed. */
public class StringGoshikitoRenderer extends EntityRenderer<StringGoshikitoEntity> {
	public StringGoshikitoRenderer(EntityRendererProvider.Context ctx) {
		super(ctx);
		this.f_114477_ = 0.0F;
	}

	/**
	 * Always rendered: the strings can reach far outside the entity's own bounding box,
	 * so the usual frustum test would cull them wrongly.
	 */
	@Override
	public boolean m_5523_(StringGoshikitoEntity entity, Frustum frustum, double camX, double camY, double camZ) {
		return true;
	}

	@Override
	public void m_7392_(StringGoshikitoEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
		if (entity.visualPhase() == 0)
			return;
		float progress = entity.visualProgress();
		if (progress <= 0.001f)
			return;
		Vec3 origin = entity.m_20182_();
		// Start and end are turned into offsets from the entity's position, because the curve is
		// drawn relative to the entity.
		Vec3 from = entity.visualStart().m_82546_(origin);
		Vec3 to = entity.visualEnd().m_82546_(origin);
		float t = entity.f_19797_ + partialTicks;
		boolean landed = entity.visualLanded();
		// Example: with progress 0.5 before landing, the first half of each curve is drawn fully
		// opaque. After landing, the same 0.5 draws the full curve at alpha 0.45.
		float pathT = landed ? 1f : progress;
		float fade = landed ? progress : 1f;
		poseStack.m_85836_();
		VertexConsumer v = ItoMathVisuals.buffer(buffers);
		for (int i = 0; i < 5; i++) {
			float[] col = decode(StringGoshikitoEntity.STRING_COLORS[i]);
			float[] core = lighten(col, 0.78f);
			int steps = 30;
			Vec3 previous = null;
			for (int s = 0; s <= steps; s++) {
				// The 31 samples make 30 segments, and the last sample sits at pathT along the
				// curve.
				float u = pathT * ((float) s / steps);
				Vec3 p = StringGoshikitoEntity.bezier(from, to, i, u);
				if (previous != null) {
					float a = 0.9f * fade;
					ItoMathVisuals.line(poseStack, v, previous, p, col[0], col[1], col[2], a);
					// Each segment is drawn twice with the same alpha: first in the string colour,
					// then in its lightened core.
					ItoMathVisuals.line(poseStack, v, previous, p, core[0], core[1], core[2], a);
				}
				previous = p;
			}
		}
		if (entity.visualLanded()) {
			float k = 1f - progress;
			// k rises as progress falls, so the radius grows from 0.5 at progress 1 to 2.7 at
			// progress 0.
			double r = 0.5d + k * 2.2d;
			ItoMathVisuals.orientedRing(poseStack, v, new Vec3(0, 1, 0), r, 0, 28, 1f, 1f - k * 0.35f, 1f - k * 0.35f, to);
			ItoMathVisuals.orientedRing(poseStack, v, new Vec3(0, 1, 0), r * 0.55d, 0, 20, 1f, 1f, 1f, to);
		}
		poseStack.m_85849_();
	}

	private static float[] decode(int c) {
		// Takes an 0xRRGGBB value and gives each channel from 0 to 1. Bits above the low 24 are
		// ignored.
		return new float[]{((c >> 16) & 0xFF) / 255f, ((c >> 8) & 0xFF) / 255f, (c & 0xFF) / 255f};
	}

	private static float[] lighten(float[] c, float amount) {
		// Moves each channel that fraction of the way toward 1. For example, 0.2 with an amount of
		// 0.78 becomes 0.824.
		return new float[]{c[0] + (1f - c[0]) * amount, c[1] + (1f - c[1]) * amount, c[2] + (1f - c[2]) * amount};
	}

	@Override
	public ResourceLocation m_5478_(StringGoshikitoEntity entity) {
		return new ResourceLocation("umpremake", "textures/common/white.png");
	}
}

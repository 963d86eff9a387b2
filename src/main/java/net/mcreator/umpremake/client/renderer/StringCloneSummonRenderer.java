/*
 * Draws the summoned clone as six rings around the vertical axis, built up on one pose stack.
 * Their radius follows a grow, hold and shrink curve over the time value t, which is the entity's
 * f_19797_ plus the partial tick. Each ring's rotation adds onto the one before it, so later rings
 * are turned further, and the t term makes the whole set spin.
 */
package net.mcreator.umpremake.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.mcreator.umpremake.entity.StringCloneSummonEntity;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

public class StringCloneSummonRenderer extends EntityRenderer<StringCloneSummonEntity> {
	public StringCloneSummonRenderer(EntityRendererProvider.Context context) {
		super(context);
	}

	@Override
	public ResourceLocation m_5478_(StringCloneSummonEntity entity) {
		return new ResourceLocation("umpremake", "textures/entity/string_clone.png");
	}

	@Override
	public void m_7392_(StringCloneSummonEntity entity, float yaw, float partialTick, PoseStack stack, MultiBufferSource buffers, int light) {
		stack.m_85836_();
		VertexConsumer v = ItoMathVisuals.buffer(buffers);
		float t = entity.f_19797_ + partialTick;
		// phase is capped at 1 from t = 12 on. For example, t = 6 gives phase 0.5 and radius 1.0,
		// and from about t = 40.2 the 0.15 floor holds the radius at 0.27.
		float phase = Math.min(1f, t / 12f);
		// Grows over the first 12 ticks, holds until tick 30, then shrinks towards 15% over 12 ticks
		double radius = t <= 12f ? 0.2d + phase * 1.6d : t <= 30f ? 1.8d : 1.8d * Math.max(0.15d, 1d - (t - 30f) / 12d);
		for (int i = 0; i < 6; i++) {
			// The last two arguments step from 0.15 and 0.65 for ring 0 up to 0.55 and 0.85 for
			// ring 5.
			ItoMathVisuals.orientedRing(stack, v, new Vec3(0, 1, 0), radius, 0, 32, 1f, 0.15f + i * 0.08f, 0.65f + i * 0.04f);
			// The rotation stays on the stack, so ring i is turned by the sum of all earlier
			// angles.
			stack.m_252781_(Axis.f_252436_.m_252977_(30f + i * 17f + t * 3f));
		}
		stack.m_85849_();
	}
}

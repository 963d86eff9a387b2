package net.mcreator.umpremake.phoenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.mcreator.umpremake.phoenix.PhoenixAbilityEntity;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * Renderer for the one-shot ability flames: a per-kind grow/fade envelope, a pitch that
 * follows the entity and, for the crescent, an extra roll.
 */
public class PhoenixAbilityRenderer extends GeoEntityRenderer<PhoenixAbilityEntity> {

	public PhoenixAbilityRenderer(EntityRendererProvider.Context ctx) {
		super(ctx, new PhoenixAbilityModel());
		this.f_114477_ = 0.0F;
	}

	@Override
	public RenderType getRenderType(PhoenixAbilityEntity e, ResourceLocation tex, MultiBufferSource buf, float pt) {
		return RenderType.m_234338_(tex);
	}

	/** Grow/fade envelope, keyed to the ability kind + lifetime. */
	private static float scaleFor(PhoenixAbilityEntity e, float pt) {
		// Age in ticks plus partial tick, so the envelope moves smoothly between ticks.
		float age = e.f_19797_ + pt;
		int k = e.kind();
		float life = e.life();
		return switch (k) {
			// Each factor is clamped to 0..1. For example, kind 0 reaches its full 0.3 scale at
			// age 6, when 6/6 = 1.
			case 0 -> 0.3f * Mth.m_14036_(age / 6f, 0, 1);
			case 1 -> 0.75f * e.param() * Mth.m_14036_(age / 3f, 0, 1);
			// The cyclone grows from age 12 to 24 and shrinks over its last 14 ticks; with life
			// 40, at age 30 the scale is 2.2 * 1 * (10/14), about 1.57.
			case 2 ->
					2.2f * Mth.m_14036_((age - 12f) / 12f, 0, 1)
							* Mth.m_14036_((life - age) / 14f, 0, 1);
			case 3 -> 1.8f * Mth.m_14036_(age / 10f, 0, 1);
			// Kind 4 shrinks linearly to 45% of 0.62 by end of life; the +0.3 keeps the fade
			// factor at 0.3 or more even at age == life.
			case 4 -> 0.62f * (1f - 0.55f * (age / life))
					* Mth.m_14036_((life - age) / 5f + 0.3f, 0, 1);
			default -> 1f;
		};
	}

	@Override
	public void m_7392_(PhoenixAbilityEntity e, float yaw, float pt, PoseStack ps, MultiBufferSource buf, int light) {
		if (e.kind() == 5) {
			return; // this kind is never drawn
		}
		// This matches the 12-tick delay in scaleFor; before then the scale would be 0 anyway.
		if (e.kind() == 2
				&& e.f_19797_ < 12) {
			return; // the cyclone stays hidden for its first ticks
		}
		float s = scaleFor(e, pt);
		// Push and pop bracket the scale so it cannot leak into later entity renders.
		ps.m_85836_();
		ps.m_85841_(s, s, s);
		super.m_7392_(e, yaw, pt, ps, buf, 15728880); // always full-bright
		ps.m_85849_();
	}

	@Override
	protected void applyRotations(PhoenixAbilityEntity e, PoseStack ps, float age, float yaw, float pt) {
		super.applyRotations(e, ps, age, yaw, pt);
		int k = e.kind();
		if (k == 2) return; // the cyclone keeps no pitch
		// Interpolates the previous and current pitch with the partial tick so the tilt follows
		// the entity without stepping.
		float pitch = Mth.m_14179_(pt, e.f_19860_, e.m_146909_());
		ps.m_252781_(Axis.f_252529_.m_252977_(-pitch));
		if (k == 1) {
			// The roll is applied after the pitch, so it turns around the already-tilted axis.
			ps.m_252781_(Axis.f_252403_.m_252977_(e.roll()));
		}
	}
}

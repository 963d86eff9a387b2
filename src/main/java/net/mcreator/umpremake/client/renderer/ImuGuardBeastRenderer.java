/*
 * Renders a short camera-facing effect for the guard beast, driven only by the entity's age in
 * ticks plus the partial tick. Nothing is drawn once age passes 38. A spinning halo with claws and
 * eyes flashes first. Then a beast head with a hinged jaw forms from horizontal strips, lunges,
 * bites and dissolves. The drawing origin moves along the entity's pathAt curve, and the sprites
 * are mirrored depending on which side of the camera the target lies. Small z offsets stack the
 * layers from back to front: aura, claws, head, jaw, eye glow, then halo ring and eyes.
 */
package net.mcreator.umpremake.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.mcreator.umpremake.entity.ImuGuardBeastEntity;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public class ImuGuardBeastRenderer extends EntityRenderer<ImuGuardBeastEntity> {

	private static final String NS = "umpremake";
	private static final ResourceLocation HEAD = tex("imu_beast_head");
	private static final ResourceLocation JAW = tex("imu_beast_jaw");
	private static final ResourceLocation BEAST_GLOW = tex("imu_beast_glow");
	private static final ResourceLocation RING = tex("imu_halo_ring");
	private static final ResourceLocation CLAWS = tex("imu_halo_claws");
	private static final ResourceLocation EYES = tex("imu_halo_eyes");
	private static final ResourceLocation HALO_GLOW = tex("imu_halo_glow");

	/**
	 * Quad widths in blocks. The anchor is the point of the beast sprite, in texture fractions,
	 * that sits on the drawing origin.
	 */
	private static final float W_BEAST = 5.2F;
	private static final float W_HALO = 2.0F;
	private static final float ANCHOR_U = 0.41F, ANCHOR_V = 0.46F;
	private static final float HINGE_U = 0.45898438F, HINGE_V = 0.5839844F;

	private static final int STRIPS = 14;
	private static final boolean INVERT_FACING = false;
	/**
	 * Packed light value used for every vertex, so the effect ignores the light at its position.
	 */
	private static final int FULL = 0xF000F0;

	public ImuGuardBeastRenderer(EntityRendererProvider.Context ctx) {
		super(ctx);
		this.f_114477_ = 0.0F;
	}

	private static ResourceLocation tex(String name) {
		return new ResourceLocation(NS, "textures/entity/" + name + ".png");
	}

	@Override
	public boolean m_5523_(ImuGuardBeastEntity entity, Frustum frustum, double x, double y, double z) {
		return true;
	}

	@Override
	public void m_7392_(ImuGuardBeastEntity e, float yaw, float partialTick, PoseStack pose, MultiBufferSource buf, int light) {
		float age = e.f_19797_ + partialTick;
		if (age > 38.0F) return;

		Vec3 start = e.m_20182_();
		Vec3 front = e.front();
		Vec3 target = e.target();
		// Offset of the current path point from the entity's position, used as the translation
		// from the render origin.
		Vec3 p = ImuGuardBeastEntity.pathAt(age, start, front, target).m_82546_(start);

		// Timeline in ticks: halo flash, beast materialised, bite, end
		final int T_F = 8;
		final int T_M = 18;
		final int T_B = 24;
		final int T_E = 38;

		// m ramps from 0 to 1 between ticks 8 and 18; at age 13 it is 0.5.
		float m = Mth.m_14036_((age - T_F) / (float) (T_M - T_F), 0f, 1f);

		// The halo grows from 0.9 to 1.15 over the first 8 ticks, then shrinks towards 0.32 as m
		// rises.
		float haloScale = age < T_F ? Mth.m_14179_((float) ImuGuardBeastEntity.ease(age / T_F), 0.9f, 1.15f)
				: Mth.m_14179_((float) ImuGuardBeastEntity.ease(m), 1.15f, 0.32f);
		// The halo is fully opaque until tick 12 and fades out by tick 17.
		float haloAlpha = age < 12f ? 1.0f : 1.0f - smooth((age - 12f) / 5f);
		// Spin in degrees: the rate starts at 6 per tick and reaches 51 per tick once m is 1.
		float spin = age * (6f + 45f * m * m);
		float clawScale = haloScale * (1f + 1.3f * m);
		float clawAlpha = haloAlpha * (1f - 0.8f * m);

		// The beast fades in over ticks 9 to 15 and out over ticks 26 to 38.
		float beastIn = smooth((age - 9f) / 6f);
		float beastOut = 1f - smooth((age - 26f) / 12f);
		float beastAlpha = beastIn * beastOut;

		// A cubic ramp from tick 18 to 24; at age 21 it is 0.5 cubed, or 0.125.
		float lunge = (float) Math.pow(Mth.m_14036_((age - T_M) / (float) (T_B - T_M), 0f, 1f), 3);
		// Scale starts at 0.25 and overshoots 1 through easeOutBack. It then gains up to 45% from
		// the lunge and another 15% over the 12 ticks after the bite.
		float beastScale = (0.25f + 0.75f * easeOutBack(m)) * (1f + 0.45f * lunge)
				* (1f + 0.15f * Mth.m_14036_((age - T_B) / 12f, 0f, 1f));

		// Strips drift apart while forming and again while dissolving
		float shred;
		if (age < T_M) {
			// At age 8, m is 0 and shred is 1.6; at age 13 it is 0.4. After tick 26 it climbs back
			// to 4 by tick 38.
			shred = (1f - m) * (1f - m) * 1.6f;
		} else if (age >= 26f) {
			shred = (float) Math.pow(Mth.m_14036_((age - 26f) / 12f, 0f, 1f), 1.5) * 4f;
		} else {
			shred = 0f;
		}
		// The tremor starts after the flash tick and dies away as the beast finishes forming.
		float trem = (1f - m) * 0.05f * (age > T_F ? 1f : 0f);

		// Jaw angle in degrees: slightly open, wide open, snap shut, aftershock
		float jaw;
		// The jaw holds at 3 degrees, opens to 42 by tick 23 and snaps to 0 by 24.6. A sine pulse
		// between ticks 30 and 33 then peaks at 10 degrees at 31.5.
		if (age < T_M) {
			jaw = 3f;
		} else if (age < 23f) {
			jaw = 3f + 39f * (float) ImuGuardBeastEntity.ease((age - T_M) / 5f);
		} else if (age < 24.6f) {
			jaw = Mth.m_14179_(Mth.m_14036_((age - 23f) / 1.6f, 0f, 1f), 42f, 0f);
		} else if (age >= 30f && age < 33f) {
			jaw = 10f * Mth.m_14031_(3.1415927f * (age - 30f) / 3f);
		} else {
			jaw = 0f;
		}
		// The flash is 1.8 at the bite tick and decays exponentially; two ticks later it is about
		// 0.54.
		float flash = age >= T_B ? 1.8f * (float) Math.exp(-(age - T_B) * 0.6f) : 0f;
		float eyeGlow = Mth.m_14036_((0.7f + 0.3f * Mth.m_14031_(age * 0.5f)) * beastAlpha + flash, 0f, 1f);

		// Mirror the sprites so the beast faces the target from the camera's view
		Vec3 aim = target.m_82546_(start);
		Vector3f left = this.f_114476_.f_114358_.m_252775_();
		// The aim is projected onto the negated camera vector held in left. flip is set when that
		// projection is positive, and the rule reverses if INVERT_FACING is set.
		double dotRight = -(aim.f_82479_ * left.x() + aim.f_82480_ * left.y() + aim.f_82481_ * left.z());
		boolean flip = (dotRight > 0.0) != INVERT_FACING;

		pose.m_85836_();
		pose.m_85837_(p.f_82479_, p.f_82480_, p.f_82481_);
		// Rotating by the camera orientation makes every following quad face the viewer.
		pose.m_252781_(this.f_114476_.m_253208_());
		float jx = trem * Mth.m_14031_(age * 7.3f);
		float jy = trem * Mth.m_14089_(age * 6.1f);
		pose.m_252880_(jx, jy, 0f);

		float aura = (0.3f + 0.1f * Mth.m_14031_(age * 0.3f)) * Math.max(haloAlpha * (1f - m), beastAlpha)
				+ flash * 0.4f;
		if (aura > 0.01f) {
			pose.m_85836_();
			pose.m_252880_(0f, 0f, -0.04f);
			pose.m_252781_(Axis.f_252403_.m_252977_(age * 2f));
			float gs = Mth.m_14179_(beastAlpha, 1.3f, 2.6f);
			VertexConsumer g = buf.m_6299_(RenderType.m_110488_(HALO_GLOW));
			// The same quad is emitted twice so the blended glow stacks.
			centred(pose, g, W_HALO * gs, 0f, 1f, 255, 255, 255, a255(aura), FULL);
			centred(pose, g, W_HALO * gs, 0f, 1f, 255, 255, 255, a255(aura), FULL);
			pose.m_85849_();
		}

		if (clawAlpha > 0.01f) {
			pose.m_85836_();
			pose.m_252880_(0f, 0f, -0.02f);
			pose.m_252781_(Axis.f_252403_.m_252977_(-spin * 1.6f));
			centred(pose, buf.m_6299_(RenderType.m_110473_(CLAWS)), W_HALO * clawScale, 0f, 1f, 255, 255, 255,
					a255(clawAlpha), FULL);
			pose.m_85849_();
		}

		if (beastAlpha > 0.01f) {
			int a = a255(beastAlpha);
			float seed = 3f;
			float dirSign = 1f;
			pose.m_85836_();
			pose.m_252880_(0f, 0f, 0f);
			strips(pose, buf.m_6299_(RenderType.m_110473_(HEAD)), W_BEAST, beastScale, flip, shred, dirSign, seed,
					255, 255, 255, a, FULL);

			// Jaw pivot relative to the sprite anchor
			float hx = (flip ? -0.04898438f : 0.04898438f) * W_BEAST * beastScale;
			float hy = -0.6447187f * beastScale;
			pose.m_85836_();
			pose.m_252880_(hx, hy, 0.004f);
			pose.m_252781_(Axis.f_252403_.m_252977_(flip ? -jaw : jaw));
			pose.m_252880_(-hx, -hy, 0f);
			strips(pose, buf.m_6299_(RenderType.m_110473_(JAW)), W_BEAST, beastScale, flip, shred, dirSign, seed + 7f,
					255, 255, 255, a, FULL);
			pose.m_85849_();

			// The eye glow is dropped once the strips have drifted a full unit apart.
			if (eyeGlow > 0.01f && shred < 1f) {
				pose.m_85836_();
				pose.m_252880_(0f, 0f, 0.012f);
				strips(pose, buf.m_6299_(RenderType.m_110488_(BEAST_GLOW)), W_BEAST, beastScale, flip, shred, dirSign,
						seed, 255, 255, 255, a255(eyeGlow), FULL);
				pose.m_85849_();
			}
			pose.m_85849_();
		}

		if (haloAlpha > 0.01f) {
			pose.m_85836_();
			pose.m_252880_(0f, 0f, 0.02f);
			pose.m_252781_(Axis.f_252403_.m_252977_(spin));
			centred(pose, buf.m_6299_(RenderType.m_110473_(RING)), W_HALO * haloScale, 0f, 1f, 255, 255, 255,
					a255(haloAlpha), FULL);
			// Only the top third of the eyes texture is used, tinted red.
			centred(pose, buf.m_6299_(RenderType.m_234338_(EYES)), W_HALO * haloScale, 0f, 1f / 3f, 255, 140, 140,
					a255(haloAlpha), FULL);
			pose.m_85849_();
		}
		pose.m_85849_();
	}

	private static void centred(PoseStack pose, VertexConsumer vc, float w, float v0, float v1, int r, int g, int b,
			int a, int light) {
		// A square of side w centred on the origin. u runs 0 to 1 from left to right; v0 is the
		// top edge and v1 the bottom.
		float h = w / 2f;
		vertex(pose, vc, -h, h, 0f, v0, r, g, b, a, light);
		vertex(pose, vc, -h, -h, 0f, v1, r, g, b, a, light);
		vertex(pose, vc, h, -h, 1f, v1, r, g, b, a, light);
		vertex(pose, vc, h, h, 1f, v0, r, g, b, a, light);
	}

	// Draws the sprite as horizontal strips that can be offset individually to shred it
	private static void strips(PoseStack pose, VertexConsumer vc, float w, float scale, boolean flip, float shred,
			float dirSign, float seed, int r, int g, int b, int a, int light) {
		// With w 5.2 and scale 1, unflipped x runs from -2.132 to 3.068. Flipping mirrors the span
		// and swaps u.
		float x0 = flip ? -(1f - ANCHOR_U) * w * scale : -ANCHOR_U * w * scale;
		float x1 = flip ? ANCHOR_U * w * scale : (1f - ANCHOR_U) * w * scale;
		float u0 = flip ? 1f : 0f;
		float u1 = flip ? 0f : 1f;
		for (int i = 0; i < STRIPS; i++) {
			float va = i / (float) STRIPS;
			float vb = (i + 1) / (float) STRIPS;
			// Strip i covers v from i/14 to (i+1)/14. Y decreases down the texture, and rows above
			// ANCHOR_V sit above the origin.
			float ya = (ANCHOR_V - va) * w * scale;
			float yb = (ANCHOR_V - vb) * w * scale;
			float n = noise(i, seed);
			// Each strip moves at least 0.2 times shred sideways, mirrored with flip, plus a small
			// vertical jitter.
			float dx = shred * (0.2f + 0.8f * n) * dirSign * (flip ? -1f : 1f);
			float dy = shred * 0.15f * (n - 0.5f);
			vertex(pose, vc, x0 + dx, ya + dy, u0, va, r, g, b, a, light);
			vertex(pose, vc, x0 + dx, yb + dy, u0, vb, r, g, b, a, light);
			vertex(pose, vc, x1 + dx, yb + dy, u1, vb, r, g, b, a, light);
			vertex(pose, vc, x1 + dx, ya + dy, u1, va, r, g, b, a, light);
		}
	}

	private static void vertex(PoseStack pose, VertexConsumer vc, float x, float y, float u, float v, int r, int g,
			int b, int a, int light) {
		// Positions are transformed by the current pose. The normal is fixed at +Z through the
		// pose's normal matrix.
		PoseStack.Pose last = pose.m_85850_();
		Matrix4f m = last.m_252922_();
		Matrix3f n = last.m_252943_();
		vc.m_252986_(m, x, y, 0f).m_6122_(r, g, b, a).m_7421_(u, v).m_86008_(OverlayTexture.f_118083_).m_85969_(light)
				.m_252939_(n, 0f, 0f, 1f).m_5752_();
	}

	// Hash-style pseudo random value in [0, 1)
	private static float noise(int i, float seed) {
		float s = Mth.m_14031_(i * 12.9898f + seed * 78.233f) * 43758.547f;
		// Depends only on i and seed, so each strip keeps the same offset on every frame.
		return s - (float) Math.floor(s);
	}

	private static float smooth(float x) {
		float c = Mth.m_14036_(x, 0f, 1f);
		// Smoothstep on the clamped input: 0.25 gives 0.15625 and 0.5 gives 0.5.
		return c * c * (3f - 2f * c);
	}

	private static float easeOutBack(float x) {
		float c1 = 1.70158f;
		float c3 = c1 + 1f;
		float t = x - 1f;
		// Returns 0 at x=0 and 1 at x=1, overshooting in between; x=0.5 gives about 1.088.
		return 1f + c3 * t * t * t + c1 * t * t;
	}

	private static int a255(float v) {
		// Alpha is clamped to 0..255, so inputs above 1 such as flash sums stay valid.
		return Mth.m_14045_((int) (v * 255f), 0, 255);
	}

	@Override
	public ResourceLocation m_5478_(ImuGuardBeastEntity entity) {
		return HEAD;
	}
}

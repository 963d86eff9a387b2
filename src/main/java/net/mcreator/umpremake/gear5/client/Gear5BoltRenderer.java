package net.mcreator.umpremake.gear5.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.logging.LogUtils;
import com.mojang.math.Axis;

import net.mcreator.umpremake.gear5.Gear5BoltEntity;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.slf4j.Logger;

/**
 * Renders the sky bolt: a jagged electric core with forked arcs, braided side filaments, a glowing orb with a
 * spark corona at its origin and a spark at its tip, in white-hot to cyan to deep blue, whose thickness breathes.
 */
@OnlyIn(Dist.CLIENT)
public class Gear5BoltRenderer extends EntityRenderer<Gear5BoltEntity> {

	private static final Logger LOGGER = LogUtils.getLogger();
	private static final ResourceLocation WHITE = new ResourceLocation("textures/misc/white.png");
	private static final int SEGS = 24;

	public Gear5BoltRenderer(EntityRendererProvider.Context ctx) {
		super(ctx);
	}

	@Override
	public ResourceLocation m_5478_(Gear5BoltEntity e) {
		return WHITE;
	}

	@Override
	public boolean m_5523_(Gear5BoltEntity e, Frustum f, double x, double y, double z) {
		// Always rendered even when out of the frustum, since the bolt reaches far beyond its own
		// bounding box.
		return true;
	}

	// Time-coherent jitter: seed pair (sa, sb) blended by a smooth frame fraction f. All in [-1, 1].
	// Using incommensurate trig + smooth interpolation = fully continuous, non-strobing motion.
	private static double rnd(int seed, int i, int salt) {
		// Fractional part of a large scaled sine gives a repeatable pseudo-random value per (seed,
		// i, salt); the same inputs always give the same offset.
		double x = Math.sin(seed * 12.9898 + i * 78.233 + salt * 37.719) * 43758.5453;
		return ((x - Math.floor(x)) - 0.5) * 2.0;
	}

	private static float jit(int sa, int sb, float f, int i, int salt) {
		// With f at 0 this is purely seed sa, at 1 purely sb, so stepping s0 forward lands exactly
		// on the previous end shape.
		return (float) (rnd(sa, i, salt) * (1.0 - f) + rnd(sb, i, salt) * f);
	}

	@Override
	public void m_7392_(Gear5BoltEntity e, float yaw, float pt, PoseStack ps, MultiBufferSource buf, int light) {
		// Lightning is pure cosmetics — never let a malformed entity (NaN / zero-length direction)
		// crash the renderer. Skip the frame instead.
		try {
			renderBolt(e, yaw, pt, ps, buf, light);
		} catch (Throwable t) {
			LOGGER.error("Gear5BoltEntity render skipped", t);
		}
	}

	private static void renderBolt(Gear5BoltEntity e, float yaw, float pt, PoseStack ps, MultiBufferSource buf, int light) {
		// Push is paired with the pop in finally, so the pose stack stays balanced even when
		// drawing throws.
		ps.m_85836_();
		try {
			// Length is clamped to at least 1 so the width and amplitude terms never collapse to
			// zero.
			float len = Math.max(1f, e.length());
			float ink = e.intensity(); // whole strike breathes with it
			float time = e.f_19797_ + pt;
			float tb = time / 3f;        // jitter re-step interval (ticks)
			int s0 = (int) Math.floor(tb);
			float f = tb - s0;
			f = f * f * (3f - 2f * f);   // smoothstep → continuous morph between stepped shapes
			int idBase = e.m_19879_() * 31;
			// Each jitter step gets a distinct seed per entity id; e.g. id 2 at step 5 gives sa =
			// 62 + 39595 = 39657 and sb = 47576.
			int sa = idBase + s0 * 7919, sb = idBase + (s0 + 1) * 7919;

			// Orient the bolt's local +Z along its direction.
			float hy = Mth.m_14189_(pt, e.f_19859_, e.m_146908_());
			float hp = Mth.m_14179_(pt, e.f_19860_, e.m_146909_());
			ps.m_252781_(Axis.f_252436_.m_252977_(-hy));
			ps.m_252781_(Axis.f_252529_.m_252977_(hp));

			// Shared mesh settings are set here on every frame, so other callers that change them
			// do not leak into this bolt.
			Gear5Mesh.ST = 8;
			Gear5Mesh.SL = 14;
			// Lightning render type for the glow layers — overlap makes the forks a luminous web.
			VertexConsumer lc = buf.m_6299_(RenderType.m_110502_());
			VertexConsumer solid = buf.m_6299_(RenderType.m_110458_(WHITE)); // hot cores
			float pulse = 1f + 0.08f * Mth.m_14031_(time * 3.1f);
			float wBase = (0.16f + len * 0.03f) * (0.8f + 0.5f * ink) * pulse;
			float amp = len * (0.05f + 0.03f * ink);

			// Main path: two incommensurate sways along Z + frame-blended jitter, pinned at both ends.
			float[][] pts = new float[SEGS + 1][3];
			float[] rad = new float[SEGS + 1];
			for (int i = 0; i <= SEGS; i++) {
				float k = i / (float) SEGS;
				// sin(pi k) is 0 at k = 0 and k = 1, which pins both ends of the path to the axis;
				// the 0.6 power widens the swing through the middle.
				float env = (float) Math.pow(Math.sin(Math.PI * k), 0.6);
				float swayX = Mth.m_14031_(k * 3.1415927f * 3f + time * 0.8f) * 0.35f;
				float swayY = Mth.m_14089_(k * 3.1415927f * 2.3f - time * 0.7f) * 0.35f;
				pts[i][0] = (jit(sa, sb, f, i, 1) + swayX) * amp * env;
				pts[i][1] = (jit(sa, sb, f, i, 2) + swayY) * amp * env;
				pts[i][2] = k * len;
				// Tapers toward the far end; the radius modulates fast along Z so charge seems to travel
				// down the channel.
				float taper = (float) Math.pow(1.0 - k, 0.65);
				float flow = 1f + 0.24f * Mth.m_14031_(k * 16f - time * 1.8f);
				// The 0.012 floor keeps the tip's radius above zero where the taper reaches 0 at k
				// = 1.
				rad[i] = wBase * taper * flow + 0.012f;
			}

			// Main channel: neon aura → broad glow → hot core → white-hot axis center.
			layers(ps, solid, lc, pts, rad, 8, 1.0f, ink);
			// Forks: branch off points along the main path; `life` makes them flicker in and out.
			fork(ps, solid, lc, pts, rad, 7, sa, sb, f, 11, len, ink, 1.0f, time);
			fork(ps, solid, lc, pts, rad, 10, sa, sb, f, 17, len, ink, 0.9f, time);
			fork(ps, solid, lc, pts, rad, 13, sa, sb, f, 23, len, ink, 0.8f, time);
			fork(ps, solid, lc, pts, rad, 16, sa, sb, f, 31, len, ink, 0.7f, time);
			fork(ps, solid, lc, pts, rad, 19, sa, sb, f, 37, len, ink, 0.55f, time);
			// Braided side filaments: hairline strands twisting around the main channel.
			for (int j = 0; j < 3; j++) {
				int n = 22;
				float[][] hp2 = new float[n][3];
				float[] hr = new float[n];
				for (int i = 0; i < n; i++) {
					float k = i / (float) (n - 1);
					// Strands cover k from 0.04 to 0.96, which keeps them off the orb and the tip.
					k = 0.04f + k * 0.92f;
					// Rounding is clamped to SEGS so the index into pts stays within bounds.
					int mi = Math.min(SEGS, Math.round(k * SEGS));
					float ang = k * 11f + time * 0.9f + j * 6.2831855f / 3f;
					float R = wBase * (2f + 0.8f * Mth.m_14031_(time * 0.6f + j)) * (1f - 0.55f * k) + 0.05f;
					hp2[i][0] = pts[mi][0] + Mth.m_14089_(ang) * R;
					hp2[i][1] = pts[mi][1] + Mth.m_14031_(ang) * R;
					hp2[i][2] = k * len;
					hr[i] = wBase * 0.13f * (1f - 0.6f * k) + 0.008f;
				}
				Gear5Mesh.pathTube(ps, lc, false, hp2, mul(hr, 2.4f), 3, 0.3f, 0.7f, 1.0f, 0.22f * (0.6f + 0.4f * ink));
				Gear5Mesh.pathTube(ps, lc, false, hp2, hr, 3, 0.95f, 1.0f, 1.0f, 0.9f);
			}
			// Orb at the bolt's origin: neon bloom → blue glow → blazing corona → tight white core.
			// The ink dims it but the core stays hot.
			float orb = wBase * (1.35f + 0.14f * Mth.m_14031_(time * 2.3f)) * (0.85f + 0.3f * ink);
			Gear5Mesh.sphere(ps, lc, false, 0, 0, 0, orb * 2.1f, 0.2f, 0.45f, 1.0f, 0.07f);
			Gear5Mesh.sphere(ps, lc, false, 0, 0, 0, orb * 1.45f, 0.35f, 0.8f, 1.0f, 0.20f);
			Gear5Mesh.sphere(ps, solid, true, 0, 0, 0, orb * 0.85f, 0.82f, 0.94f, 1.0f, 1.0f); // hot core
			Gear5Mesh.sphere(ps, lc, false, 0, 0, 0, orb * 0.6f, 1f, 1f, 1f, 0.9f);
			// Corona sparks around the orb — a fixed count of nine.
			for (int j = 0; j < 9; j++) {
				// 0.6981317 is 2 pi / 9, giving nine base angles evenly spaced before the jitter
				// nudges them.
				double a = j * 0.6981317007977318 + jit(sa, sb, f, j, 5) * 0.6; // evenly spread around the orb
				double el = jit(sa, sb, f, j, 6) * 1.1;
				float sl = (float) (orb * (1.8 + 1.6 * Math.abs(jit(sa, sb, f, j, 7))) * (0.7 + 0.6 * ink));
				float dx = (float) (Math.cos(a) * Math.cos(el)), dy = (float) (Math.sin(a) * Math.cos(el)), dz = (float) Math.sin(el);
				float[][] sp = {{0, 0, 0}, {dx * sl * 0.5f + jit(sa, sb, f, j, 8) * orb * 0.2f, dy * sl * 0.5f, dz * sl * 0.5f}, {dx * sl, dy * sl, dz * sl}};
				float[] sr = {orb * 0.22f, orb * 0.12f, 0.01f};
				Gear5Mesh.pathTube(ps, lc, false, sp, mul(sr, 2.2f), 3, 0.35f, 0.75f, 1.0f, 0.25f);
				Gear5Mesh.pathTube(ps, lc, false, sp, sr, 3, 1f, 1f, 1f, 0.9f);
			}
			// Spark at the bolt's tip (only while the intensity is high).
			if (ink > 0.6f) {
				float tr = wBase * 0.55f * (0.7f + 0.5f * Mth.m_14031_(time * 4f + 1f)) * ink;
				float tx = pts[SEGS][0], ty = pts[SEGS][1], tz = pts[SEGS][2];
				Gear5Mesh.sphere(ps, lc, false, tx, ty, tz, tr * 2.2f, 0.3f, 0.7f, 1.0f, 0.12f);
				Gear5Mesh.sphere(ps, lc, false, tx, ty, tz, tr, 1f, 1f, 1f, 0.9f);
			}
		} finally {
			ps.m_85849_();
		}
	}

	private static float[] mul(float[] a, float k) {
		float[] o = new float[a.length];
		for (int i = 0; i < a.length; i++)
			o[i] = a[i] * k;
		return o;
	}

	/** Aura shell (wide, neon) + glow halo (blue) + white core + white-hot centre. */
	private static void layers(PoseStack ps, VertexConsumer solid, VertexConsumer lc, float[][] p, float[] w, int sides, float a, float ink) {
		float boost = 0.65f + 0.35f * ink; // brighter when striking
		// Neon cloud: soft aura + glow halo, dimmed by the ink.
		Gear5Mesh.pathTube(ps, lc, false, p, mul(w, 3.0f * a), sides - 2, 0.2f, 0.45f, 1.0f, 0.13f * boost);
		Gear5Mesh.pathTube(ps, lc, false, p, mul(w, 1.55f * a), sides - 2, 0.35f, 0.8f, 1.0f, 0.34f * boost);
		// Bright channel: hot blue-white outline (0.82,0.94,1.0 — the lightest blue, reads white) + white centre.
		Gear5Mesh.pathTube(ps, solid, true, p, mul(w, 0.62f * a), sides, 0.82f, 0.94f, 1.0f, 1.0f);
		// Sides are clamped to at least 3 so a small sides count still yields a closed tube.
		Gear5Mesh.pathTube(ps, lc, false, p, mul(w, 0.36f * a), Math.max(3, sides - 3), 1.0f, 1.0f, 1.0f, 0.95f);
	}

	/** Branch that breaks off part-way down with its own free descent; flickers in/out via a `life` envelope. */
	private static void fork(PoseStack ps, VertexConsumer solid, VertexConsumer lc, float[][] main, float[] mainRad,
							 int from, int sa, int sb, float f, int salt, float len, float ink, float strength, float time) {
		// Sporadic flicker: a sine with a per-fork frequency fades the branch in/out.
		float life = 0.5f + 0.5f * Mth.m_14031_(time * (0.35f + 0.07f * (salt % 5)) + salt * 1.3f);
		// Life below 0.15 maps to 0; visibility reaches 1 at life 0.775.
		float vis = Mth.m_14036_((life - 0.15f) * 1.6f, 0f, 1f);

		// Nearly invisible forks are skipped entirely rather than drawn at zero width.
		if (vis < 0.05f)
			return;
		float[] o = main[from];
		float side = jit(sa, sb, f, from, salt) >= 0 ? 1f : -1f;
		float bx = side * (0.55f + 0.4f * Math.abs(jit(sa, sb, f, from, salt + 1)));
		float by = jit(sa, sb, f, from, salt + 2) * 0.9f;
		float bz = 0.75f;
		// Normalises the branch direction; bz is fixed at 0.75, so the length is never zero and
		// the division is always defined.
		float il = 1f / Mth.m_14116_(bx * bx + by * by + bz * bz);
		bx *= il;
		by *= il;
		bz *= il;
		float blen = len * 0.28f * strength * (0.6f + 0.4f * vis); // shorter burst when it flickers out
		int n = 8;
		float[][] bp = new float[n + 1][3];
		float[] bw = new float[n + 1];
		for (int i = 0; i <= n; i++) {
			// kj grows more slowly than k, so at the far end the width is 0.2 of the base rather
			// than 0, before the 0.008 floor.
			float k = i / (float) n, kj = k * (1f - 0.2f * k);
			bp[i][0] = o[0] + bx * blen * k + jit(sa, sb, f, i, salt + 3) * blen * 0.12f * k;
			bp[i][1] = o[1] + by * blen * k + jit(sa, sb, f, i, salt + 4) * blen * 0.12f * k;
			bp[i][2] = o[2] + bz * blen * k;
			bw[i] = mainRad[from] * 0.5f * (1f - kj) * vis + 0.008f;
		}
		layers(ps, solid, lc, bp, bw, 5, 1.0f, ink * 0.9f);
	}
}

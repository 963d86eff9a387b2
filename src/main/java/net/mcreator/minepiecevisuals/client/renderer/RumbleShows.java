package net.mcreator.minepiecevisuals.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.mcreator.minepiecevisuals.client.MpvRenderTypes;
import net.mcreator.minepiecevisuals.entity.RumbleVisualEntity;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Rumble lightning effects, drawn with HakiFx + GarpFx primitives: branching
 * lightning as layered ribbons, glow cards, shells and plane rings.
 * Variants >= 1000 are "glued" and use their own fade-in/out.
 */
final class RumbleShows {

	private static final double TAU = Math.PI * 2.0;

	// ---- palette ----
	//  - CORE/HOT/CY/MID/DEEP: bolt tones from white core to deep blue
	//  - STORM_DARK: dark cloud body
	//  - NAVY: deep dark fill inside the sphere
	static final float[] CORE = {1f, 1f, 1f};
	static final float[] HOT = {0.85f, 1f, 1f};
	static final float[] CY = {0.22f, 0.96f, 1f};
	static final float[] MID = {0.1f, 0.78f, 0.96f};
	static final float[] DEEP = {0.05f, 0.52f, 0.88f};
	static final float[] STORM_DARK = {0.05f, 0.11f, 0.2f};
	static final float[] NAVY = {0.01f, 0.03f, 0.08f};

	private RumbleShows() {}

	// ---- helpers ----
	static float c01(float v) {
		// Clamps to [0, 1]. NaN falls through both tests and is returned unchanged.
		return v < 0 ? 0 : (v > 1 ? 1 : v);
	}

	static float ease(float p) {
		// Cubic ease-out: steep at the start and flat at the end. For example ease(0.5) = 1 -
		// 0.5^3 = 0.875. Input outside 0..1 is clamped first, so the result stays in [0, 1].
		float q = 1f - c01(p);
		return 1f - q * q * q;
	}

	/** Camera position relative to the entity position (matrix space). */
	private static Vec3 camLocal(RumbleVisualEntity e, float pt) {
		// Returns null if the client, the renderer or the camera cannot be reached. Every show
		// checks for null and skips the frame.
		try {
			return Minecraft.m_91087_().f_91063_.m_109153_().m_90583_().m_82546_(e.m_20318_(pt));
		} catch (Exception ex) {
			return null;
		}
	}

	/** Distance boost: the farther the camera, the wider the ribbons (up to cap). */
	private static float boost(Vec3 cam, float cap) {
		// Grows by 0.01 per block of distance and never drops below 1. At 50 blocks it is 1.5, and
		// cap 2 is reached at 100 blocks. Callers pass a vector relative to their own centre when
		// that centre is not the entity origin.
		return Math.max(1f, Math.min(cap, 1f + (float) cam.m_82553_() * 0.01f));
	}

	private static boolean glued(RumbleVisualEntity e) {
		// Variants of 1000 and above use the short fixed fades in alphaOf. Some shows also use a
		// grow-in instead of their normal animation for these variants.
		return e.getVariant() >= 1000;
	}

	private static float alphaOf(RumbleVisualEntity e, float t, int life, float ramp) {
		if (glued(e)) {
			// Glued: fades in over 5 ticks and out over the last 6 ticks. The length of life does
			// not matter.
			return Math.min(c01(t / 5f), c01((life - t) / 6f));
		}
		// fade in over ramp ticks, fade out over the last 45% of life
		return Math.min(c01(t / ramp), c01((life - t) / (0.45f * life)));
	}

	/** Time cell for re-seeded lightning, offset per index. */
	private static int step(float t, int i) {
		// A new cell starts every 4/3 ticks. The per-index offset of 0.37 makes different arcs
		// change cells at different moments, so they do not all re-seed on the same frame. For
		// example, at t = 4 index 0 is in cell 3 and index 1 is in cell 3 (3.37). At t = 4.2 index
		// 1 moves to cell 3 (3.52) while index 0 is still in cell 3; at t = 4.6 index 1 reaches
		// cell 3.82.
		return (int) Math.floor(t * 3f / 4f + i * 0.37f);
	}

	/** Normalised direction (fallback = straight up). */
	private static Vec3 dirOf(RumbleVisualEntity e) {
		Vec3 d = new Vec3(e.getDirX(), e.getDirY(), e.getDirZ());
		// The tolerance avoids normalising a zero vector, which would give NaN components.
		return d.m_82553_() < 1e-4 ? new Vec3(0, 1, 0) : d.m_82541_();
	}

	/** Orthonormal basis {u, v} perpendicular to the direction. */
	private static Vec3[] basis(Vec3 d) {
		// The reference axis switches when d is nearly vertical. This keeps the cross product d ×
		// ref from collapsing towards zero length before it is normalised.
		Vec3 ref = Math.abs(d.f_82480_) > 0.9 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
		Vec3 u = d.m_82537_(ref).m_82541_();
		// The second vector is d × u. Both factors are unit length and perpendicular, so u, v and
		// d form an orthonormal frame.
		return new Vec3[]{u, d.m_82537_(u).m_82541_()};
	}

	/** Uniform random unit vector. */
	private static Vec3 unit(int seed, int a, int b) {
		// Using acos(2x - 1) for the polar angle spreads points evenly over the sphere. A uniform
		// angle would bunch them at the poles. The azimuth uses a separate stream (b + 1000) so
		// the two angles do not correlate.
		double th = Math.acos(2f * HakiFx.rnd(seed, a, b) - 1f);
		double ph = TAU * HakiFx.rnd(seed, a, b + 1000);
		return new Vec3(Math.sin(th) * Math.cos(ph), Math.cos(th), Math.sin(th) * Math.sin(ph));
	}

	private static Vector3f right(Quaternionf q) {
		return q.transform(new Vector3f(1f, 0f, 0f));
	}

	private static Vector3f up(Quaternionf q) {
		return q.transform(new Vector3f(0f, 1f, 0f));
	}

	/** Fractal depth tuned to the bolt length: long bolts get more subdivision. */
	private static int depthFor(double len) {
		// Example: a length of 10 gives depth 4, and a length of 40 gives depth 6.
		return len < 6 ? 3 : (len < 16 ? 4 : (len < 34 ? 5 : 6));
	}

	/** Flattens a path to a constant height (for lightning crawling on the ground). */
	private static List<Vec3> flatten(List<Vec3> in, double y) {
		List<Vec3> o = new ArrayList<>(in.size());
		for (Vec3 v : in) {
			// Keeps x and z and replaces only the height. A new list is returned and the input is
			// left as it is.
			o.add(new Vec3(v.f_82479_, y, v.f_82481_));
		}
		return o;
	}

	/**
	 * One lightning bolt - 3 layered ribbons (CY glow, HOT plasma, CORE),
	 * k = alpha.
	 */
	private static void bolt(VertexConsumer add, Matrix4f m, List<Vec3> pts, Vec3 cam, float w, float k) {
		// Drawn from widest and faintest to narrowest and brightest. Widths scale with w and
		// alphas scale with k, so one call sets the whole bolt's size and fade.
		HakiFx.ribbon(add, m, pts, cam, w * 3.4f, w * 1.2f, k * 0.4f, CY, true);
		HakiFx.ribbon(add, m, pts, cam, w * 1.5f, w * 0.55f, k * 0.95f, HOT, true);
		HakiFx.ribbon(add, m, pts, cam, w * 0.55f, w * 0.22f, k, CORE, true);
	}

	// ======================================================================
	// Orb: a hovering orb with lightning arcs out to random points around it
	// ======================================================================
	static void orbAt(RumbleVisualEntity e, PoseStack ps, MultiBufferSource buf, float t, int life, float pt,
					  Quaternionf camQ, Vec3 c) {
		float A = alphaOf(e, t, life, 3f);
		if (A <= 0.01f) return;
		Vec3 cam = camLocal(e, pt);
		if (cam == null) return;
		Matrix4f m = ps.m_85850_().m_252922_();
		int seed = e.getSeed();
		// glued: the orb grows in over ~6 ticks
		float birth = glued(e) ? ease(t / 6f) : 1f;
		// The size maps to a radius clamped to 0.42..0.95. For example, size 2 gives 0.52. A glued
		// orb starts at 40% of that radius.
		float r = Math.max(0.42f, Math.min(0.95f, 0.30f + 0.11f * e.getSize())) * (0.4f + 0.6f * birth);
		// The low byte of the seed offsets the phase, so orbs spawned together do not pulse in
		// step.
		float pulse = 0.9f + 0.1f * (float) Math.sin(t * 1.3f + (seed & 0xFF));
		// Boost is measured from the orb centre c, not from the entity origin.
		float boost = boost(cam.m_82546_(c), 2f);
		Vector3f rt = right(camQ);
		Vector3f upv = up(camQ);

		// Arcs from near the centre out to random points around the orb
		List<List<Vec3>> arcs = new ArrayList<>();
		List<Vec3> tips = new ArrayList<>();
		int n = 7;
		for (int i = 0; i < n; i++) {
			// Each arc gets its own seed per time cell, so its endpoints jump to new places when
			// its cell changes.
			int s = HakiFx.mix(seed, i, step(t, i));
			Vec3 a = c.m_82549_(unit(s, 1, 0).m_82490_(r * 0.25));
			Vec3 b = c.m_82549_(unit(s, 2, 0).m_82490_(r * (1.7f + 1.4f * HakiFx.rnd(s, 3, 0))));
			HakiFx.Path p = HakiFx.lightning(a, b, s, 0.3f, 3, 1).get(0);
			arcs.add(p.pts());
			// The unjittered endpoint b is kept so that the tip glow sits where the arc was aimed.
			tips.add(b);
		}

		VertexConsumer add = buf.m_6299_(MpvRenderTypes.BOLT_ADD);
		// Translucent lightning sphere shell + inner plasma shell
		GarpFx.shell(add, m, cam, (float) c.f_82479_, (float) c.f_82480_, (float) c.f_82481_, r * pulse, 10, 18,
			null, 1f, A * 0.55f, CY, 3.0f, 0.1f);
		GarpFx.shell(add, m, cam, (float) c.f_82479_, (float) c.f_82480_, (float) c.f_82481_, r * 0.62f, 8, 14,
			null, 1f, A * 0.55f, HOT, 1.6f, 0.3f);
		for (List<Vec3> a : arcs) {
			// The width is 0.168·r·boost + 0.02. The constant part keeps arcs visible on a small
			// orb.
			bolt(add, m, a, cam, 0.070f * r * 4f * boost * 0.6f + 0.02f, A * pulse);
		}

		VertexConsumer gl = buf.m_6299_(MpvRenderTypes.GLOW_ADD);
		HakiFx.glow(gl, m, rt, upv, (float) c.f_82479_, (float) c.f_82480_, (float) c.f_82481_, r * 5.0f, A * 0.3f, DEEP);
		HakiFx.glow(gl, m, rt, upv, (float) c.f_82479_, (float) c.f_82480_, (float) c.f_82481_, r * 3.0f, A * 0.45f, CY);
		HakiFx.glow(gl, m, rt, upv, (float) c.f_82479_, (float) c.f_82480_, (float) c.f_82481_, r * 1.4f * pulse, A * 0.95f, HOT);
		// Hot white spot on the tip of every bolt
		for (Vec3 tp : tips) {
			HakiFx.glow(gl, m, rt, upv, (float) tp.f_82479_, (float) tp.f_82480_, (float) tp.f_82481_, r * 0.7f, A * 0.7f, CORE);
		}
	}

	// ======================================================================
	// Aura: arcs around the body, re-seeded with new endpoints on each
	// time step
	// ======================================================================
	static void auraAt(RumbleVisualEntity e, PoseStack ps, MultiBufferSource buf, float t, int life, float pt,
					   Quaternionf camQ, Vec3 base, float h, float w) {
		float A = alphaOf(e, t, life, 4f);
		if (A <= 0.01f) return;
		Vec3 cam = camLocal(e, pt);
		if (cam == null) return;
		Matrix4f m = ps.m_85850_().m_252922_();
		int seed = e.getSeed();
		float rad = w * 0.5f + 0.2f;
		float boost = boost(cam.m_82546_(base), 2f);

		List<List<Vec3>> arcs = new ArrayList<>();
		for (int i = 0; i < 11; i++) {
			int s = HakiFx.mix(seed, i, step(t, i));
			double th1 = TAU * HakiFx.rnd(s, 1, 0);
			// The end angle lies within ±1.7 rad of the start angle, so an arc wraps at most part
			// of the way around the body.
			double th2 = th1 + (HakiFx.rnd(s, 2, 0) - 0.5) * 3.4;
			float y1 = h * (0.05f + 0.9f * HakiFx.rnd(s, 3, 0));
			// The end height is kept between 0.05 and h, so arcs stay within the body's height.
			float y2 = Math.max(0.05f, Math.min(h, y1 + (HakiFx.rnd(s, 4, 0) - 0.5f) * h * 0.9f));
			Vec3 a = base.m_82549_(new Vec3(Math.cos(th1) * rad, y1, Math.sin(th1) * rad));
			Vec3 b = base.m_82549_(new Vec3(Math.cos(th2) * rad, y2, Math.sin(th2) * rad));
			double thm = (th1 + th2) * 0.5;
			// The middle control point sits 1.45 times further out than the radius, so the arc
			// bows outward away from the body.
			Vec3 mid = base.m_82549_(new Vec3(Math.cos(thm) * rad * 1.45, (y1 + y2) * 0.5, Math.sin(thm) * rad * 1.45));
			List<Vec3> ctl = new ArrayList<>();
			ctl.add(a);
			ctl.add(mid);
			ctl.add(b);
			arcs.add(HakiFx.lightningVia(ctl, s, 0.18f, 2, 0).get(0).pts());
		}

		VertexConsumer add = buf.m_6299_(MpvRenderTypes.BOLT_ADD);
		for (List<Vec3> a : arcs) bolt(add, m, a, cam, 0.075f * boost, A);
		// A ring spreading from the base
		float q = (t * 0.035f) % 1f;
		GarpFx.planeRing(add, m, base.m_82549_(new Vec3(0, 0.08, 0)), new Vec3(1, 0, 0), new Vec3(0, 0, 1),
			0.8f + 2.4f * ease(q), 0.07f * boost, 56, A * (1f - q) * 0.7f, CY, true);

		VertexConsumer gl = buf.m_6299_(MpvRenderTypes.GLOW_ADD);
		Vec3 mid = base.m_82549_(new Vec3(0, h * 0.5, 0));
		HakiFx.glow(gl, m, right(camQ), up(camQ), (float) mid.f_82479_, (float) mid.f_82480_, (float) mid.f_82481_, h * 1.7f, A * 0.26f, DEEP);
		HakiFx.glow(gl, m, right(camQ), up(camQ), (float) mid.f_82479_, (float) mid.f_82480_, (float) mid.f_82481_, h * 0.9f, A * 0.16f, CY);
	}

	// ======================================================================
	// Sphere: a dark sphere with lightning over its shell and bolts
	// running down beneath it
	// ======================================================================
	static void sphere(RumbleVisualEntity e, PoseStack ps, MultiBufferSource buf, float t, int life, float pt,
					   Quaternionf camQ) {
		float A = alphaOf(e, t, life, 6f);
		if (A <= 0.01f) return;
		Vec3 cam = camLocal(e, pt);
		if (cam == null) return;
		Matrix4f m = ps.m_85850_().m_252922_();
		int seed = e.getSeed();

		float R = Math.max(2f, e.getSize());
		// r is 0 at t = 0, so the shells and glows start at zero size.
		float r = R * ease(t / 14f);    // grows over ~14 ticks
		float boost = boost(cam, 3f);
		float pulse = 0.92f + 0.08f * (float) Math.sin(t * 0.8f);
		Vector3f rt = right(camQ);
		Vector3f upv = up(camQ);

		// 1. The space within: dense, nearly black overlapping veils.
		VertexConsumer bl = buf.m_6299_(MpvRenderTypes.GLOW_BLEND);
		// GLOW_BLEND veils are submitted before the additive layers so the additive lightning is
		// drawn over the dark fill.
		HakiFx.blob(bl, m, rt, upv, 0, 0, 0, r * 2.4f, A * 0.92f, NAVY);
		HakiFx.blob(bl, m, rt, upv, 0, 0, 0, r * 3.2f, A * 0.35f, STORM_DARK);

		VertexConsumer add = buf.m_6299_(MpvRenderTypes.BOLT_ADD);
		// 2. Shell - two nested sphere shells.
		GarpFx.shell(add, m, cam, 0, 0, 0, r, 14, 28, null, 1f, A * 0.6f * pulse, DEEP, 3.0f, 0.05f);
		// The slightly larger radius keeps the CY shell from overlapping the DEEP shell exactly.
		GarpFx.shell(add, m, cam, 0, 0, 0, r * 1.012f, 14, 28, null, 1f, A * 0.7f, CY, 6.0f, 0f);

		// 3. Lightning on the shell - 11 arcs over the sphere surface,
		//    re-seeded on each time step.
		for (int i = 0; i < 11; i++) {
			int s = HakiFx.mix(seed, i, step(t, i));
			Vec3 u0 = unit(s, 1, 0);
			// The end direction is the start direction plus a random offset, normalised. Arc
			// length on the sphere therefore varies with the offset scale of 0.9..1.7.
			Vec3 u1 = u0.m_82549_(unit(s, 2, 0).m_82490_(0.9 + 0.8 * HakiFx.rnd(s, 3, 0))).m_82541_();
			List<Vec3> ctl = new ArrayList<>();
			for (int q = 0; q <= 4; q++) {        // interpolated nodes on the sphere + breathing radius
				// Linear blend between u0 and u1, renormalised onto the unit sphere. The
				// renormalisation fails only if u0 and u1 are exactly opposite.
				Vec3 v = u0.m_82490_(1.0 - q / 4.0).m_82549_(u1.m_82490_(q / 4.0)).m_82541_();
				ctl.add(v.m_82490_(r * (1.02 + 0.05 * Math.sin(q * 1.9 + i))));
			}
			bolt(add, m, HakiFx.lightningVia(ctl, s, 0.10f, 2, 1).get(0).pts(), cam, 0.05f * R * 0.35f * boost + 0.05f, A);
		}

		// 4. Bolts running downward from below the sphere.
		for (int i = 0; i < 6; i++) {
			int s = HakiFx.mix(seed, 50 + i, step(t, i));
			// 1.047 ≈ π/3, so the six bolts start evenly spaced around the rim.
			double ang = t * 0.22 + i * 1.047;          // ~60 deg apart, drifting slowly in a circle
			Vec3 a = new Vec3(Math.cos(ang) * r * 0.95, -r * 0.2, Math.sin(ang) * r * 0.95);
			Vec3 b = a.m_82549_(new Vec3((HakiFx.rnd(s, 1, 0) - 0.5f) * 0.6f * R,
				-R * (0.9f + 0.5f * HakiFx.rnd(s, 2, 0)),            // downward
				(HakiFx.rnd(s, 3, 0) - 0.5f) * 0.6f * R));
			bolt(add, m, HakiFx.lightning(a, b, s, 0.16f, 4, 1).get(0).pts(), cam, 0.06f * R * 0.3f * boost + 0.06f, A * 0.9f);
		}

		// 5. Outer glow + pulsing glow + occasional bright flash at the core.
		VertexConsumer gl = buf.m_6299_(MpvRenderTypes.GLOW_ADD);
		HakiFx.glow(gl, m, rt, upv, 0, 0, 0, r * 4.2f, A * 0.26f, DEEP);
		HakiFx.glow(gl, m, rt, upv, 0, 0, 0, r * 1.6f * pulse, A * 0.35f, CY);
		// Uses the same time cell as arc index 0. About 28% of cells get the bright flash.
		float flash = HakiFx.rnd(seed, step(t, 0), 77) > 0.72f ? 0.8f : 0.25f;
		HakiFx.glow(gl, m, rt, upv, 0, 0, 0, r * 0.7f, A * flash, HOT);
	}

	// ======================================================================
	// Storm: a swirling dark cloud with lightning between its puffs and
	// strikes running downward
	// ======================================================================
	static void storm(RumbleVisualEntity e, PoseStack ps, MultiBufferSource buf, float t, int life, float pt,
					  Quaternionf camQ) {
		float A = alphaOf(e, t, life, 8f);
		if (A <= 0.01f) return;
		Vec3 cam = camLocal(e, pt);
		if (cam == null) return;
		Matrix4f m = ps.m_85850_().m_252922_();
		int seed = e.getSeed();

		float R = Math.max(3.2f, e.getSize());
		// A width of 0.1 or less gives 0.5, and a width of 0.4 or more gives 1.
		float ik = 0.5f + 0.5f * c01((e.getWidth() - 0.1f) / 0.3f);  // lightning intensity from width, 0.5..1
		// glued: the cloud condenses from a small core up to full size
		float gp = glued(e) ? ease(t / 18f) : 1f;
		float Rg = R * (0.45f + 0.55f * gp);
		float boost = boost(cam, 3f);
		float spin = t * 0.012f;
		Vector3f rt = right(camQ);
		Vector3f upv = up(camQ);

		// The cloud - dark puffs with a swirl; inner puffs sit a little higher
		int NB = 46;
		float[] bx = new float[NB], by = new float[NB], bz = new float[NB], bs = new float[NB];
		for (int i = 0; i < NB; i++) {
			// The square root spreads puffs evenly over the disc area instead of crowding them at
			// the centre.
			float rr = Rg * (float) Math.sqrt(HakiFx.rnd(seed, i, 1));
			// Puffs near the centre turn faster than those at the rim (factor 1.4 down to 0.4),
			// which gives the swirl.
			double a0 = HakiFx.rnd(seed, i, 2) * TAU + spin * (1.4f - rr / Math.max(1f, Rg));
			bx[i] = (float) (Math.cos(a0) * rr);
			bz[i] = (float) (Math.sin(a0) * rr);
			by[i] = (HakiFx.rnd(seed, i, 3) - 0.5f) * R * 0.22f + (1f - rr / Math.max(1f, Rg)) * R * 0.1f;
			bs[i] = R * (0.7f + 0.55f * HakiFx.rnd(seed, i, 4)) * (0.55f + 0.45f * gp);
		}
		int st = step(t, 0);
		// The fraction of t·3/4 is the same phase that step() floors, so u runs 0..1 inside each
		// time cell.
		float u = (t * 3f / 4f) - (float) Math.floor(t * 3f / 4f);   // phase within the current step for smooth discharges

		VertexConsumer bl = buf.m_6299_(MpvRenderTypes.GLOW_BLEND);
		for (int i = 0; i < NB; i++) {
			HakiFx.blob(bl, m, rt, upv, bx[i], by[i], bz[i], bs[i],
				A * 0.36f * (0.7f + 0.3f * HakiFx.rnd(seed, i, 5)),
				STORM_DARK);
		}

		// Arcs between random puffs, re-seeded on each time step
		List<List<Vec3>> arcs = new ArrayList<>();
		// With ik = 1 and gp = 1 this is 7 arcs. Early in a glued spawn (gp = 0) it is (int) 2.1 =
		// 2.
		int nArcs = (int) ((3f + 4f * ik) * (0.3f + 0.7f * gp));
		for (int k = 0; k < nArcs; k++) {
			// The % NB keeps the index inside the array even if the product reaches NB.
			int i1 = (int) (HakiFx.rnd(seed + k, st, 31) * NB) % NB;
			int i2 = (int) (HakiFx.rnd(seed + k, st, 32) * NB) % NB;
			// Skipped pairs mean the final arc count can fall below nArcs.
			if (i1 == i2) {
				continue;
			}
			Vec3 a = new Vec3(bx[i1], by[i1], bz[i1]);
			Vec3 b = new Vec3(bx[i2], by[i2], bz[i2]);
			arcs.add(HakiFx.lightning(a, b, HakiFx.mix(seed, 200 + k, st), 0.25f, 3, 1).get(0).pts());
		}

		// Strikes from the cloud downward, grown with an ease over each step
		int nStub = (int) ((1.5f + 3f * ik) * gp);
		for (int k = 0; k < nStub; k++) {
			int i1 = (int) (HakiFx.rnd(seed + k, st, 41) * NB) % NB;
			Vec3 a = new Vec3(bx[i1], by[i1] - R * 0.05f, bz[i1]);
			Vec3 b = new Vec3(bx[i1] * 0.9 + (HakiFx.rnd(seed, k, st) - 0.5f) * R * 0.5f,
				by[i1] - R * (0.45f + 0.7f * HakiFx.rnd(seed + k, st, 43)),
				bz[i1] * 0.9 + (HakiFx.rnd(seed, k, st + 3) - 0.5f) * R * 0.5f);
			List<Vec3> full = HakiFx.lightning(a, b, HakiFx.mix(seed, 300 + k, st), 0.20f, 4, 1).get(0).pts();
			// A strike is fully grown once u reaches about 0.45 (1/2.2). It then stays full until
			// the next cell re-seeds it.
			List<Vec3> part = HakiFx.truncate(full, ease(Math.min(1f, u * 2.2f)));
			if (part.size() >= 2) arcs.add(part);
		}

		VertexConsumer add = buf.m_6299_(MpvRenderTypes.BOLT_ADD);
		float w = (0.05f * R + 0.08f) * boost;
		for (List<Vec3> a : arcs) bolt(add, m, a, cam, w, A * (0.7f + 0.3f * ik));

		// Soft glow under the cloud + flashes at random puffs
		VertexConsumer gl = buf.m_6299_(MpvRenderTypes.GLOW_ADD);
		HakiFx.glow(gl, m, rt, upv, 0, -R * 0.06f, 0, Rg * 1.5f, A * 0.14f * ik * gp, DEEP);
		for (int k = 0; k < 5; k++) {
			int i = (int) (HakiFx.rnd(seed + k, st, 51) * NB) % NB;
			float fl = HakiFx.rnd(seed + k, st, 52) > 0.5f ? 1f : 0.25f;
			HakiFx.glow(gl, m, rt, upv, bx[i], by[i] - R * 0.05f, bz[i], bs[i] * 1.2f, A * gp * fl * 0.2f * ik, CY);
		}
	}

	// ======================================================================
	// Beam: layered core along the axis, rings and splashes at the tip
	// ======================================================================
	static void beam(RumbleVisualEntity e, PoseStack ps, MultiBufferSource buf, float t, int life, float pt,
					 Quaternionf camQ) {
		float A = alphaOf(e, t, life, 2f);
		if (A <= 0.01f) return;
		Vec3 cam = camLocal(e, pt);
		if (cam == null) return;
		Matrix4f m = ps.m_85850_().m_252922_();
		int seed = e.getSeed();

		// Glued: the ray grows out over ~3 ticks
		float L = Math.max(2f, e.getSize()) * (glued(e) ? (0.35f + 0.65f * ease(t / 3f)) : 1f);
		float r = Math.max(0.2f, e.getWidth());
		Vec3 d = dirOf(e);
		Vec3[] b = basis(d);
		float boost = boost(cam, 2.4f);
		// Using the seed as the phase keeps beams spawned together from flickering in step.
		float fl = 0.94f + 0.06f * (float) Math.sin(t * 2.7f + seed);

		Vec3 tip = d.m_82490_(L);
		// Axis polyline
		List<Vec3> axis = new ArrayList<>();
		for (int i = 0; i <= 10; i++) axis.add(d.m_82490_(L * i / 10.0));

		// Unstable splashes at the tip
		List<List<Vec3>> splash = new ArrayList<>();
		for (int i = 0; i < 6; i++) {
			int s = HakiFx.mix(seed, i, step(t, i));
			double ang = TAU * HakiFx.rnd(s, 1, 0);
			Vec3 dir = b[0].m_82490_(Math.cos(ang)).m_82549_(b[1].m_82490_(Math.sin(ang)))
				.m_82549_(d.m_82490_(-0.3 * HakiFx.rnd(s, 2, 0))).m_82541_();
			splash.add(HakiFx.lightning(tip, tip.m_82549_(dir.m_82490_(r * (2.5f + 3f * HakiFx.rnd(s, 3, 0)))), s, 0.3f, 3, 0).get(0).pts());
		}

		VertexConsumer add = buf.m_6299_(MpvRenderTypes.BOLT_ADD);
		// Outer glow -> mid-tone -> plasma -> white core (ribbons along the axis)
		float rb = r * boost * 0.85f + r * 0.15f;   // only partly scaled by the distance boost
		// The same width at both ends makes an even tube along the axis.
		HakiFx.ribbon(add, m, axis, cam, rb * 6f * fl, rb * 6f * fl, A * 0.26f, DEEP, true, false, false);
		HakiFx.ribbon(add, m, axis, cam, rb * 3.4f * fl, rb * 3.4f * fl, A * 0.5f, CY, true, false, false);
		HakiFx.ribbon(add, m, axis, cam, rb * 1.8f * fl, rb * 1.8f * fl, A * 0.9f, HOT, true, false, false);
		// The core has no flicker factor, so its width stays steady.
		HakiFx.ribbon(add, m, axis, cam, rb * 0.8f, rb * 0.8f, A, CORE, true, false, false);

		// Two rings travelling out from the base and widening
		for (int k = 0; k < 2; k++) {
			// The two rings are half a cycle apart and each repeats about every 8.3 ticks.
			float q = (t * 0.12f + k * 0.5f) % 1f;
			GarpFx.planeRing(add, m, d.m_82490_(0.2 + q * 2.0), b[0], b[1],
				r * (1.2f + 1.6f * q), r * 0.22f * boost, 40, A * (1f - q) * 0.9f, CY, true);
		}
		// Pulsing ring at the tip + splashes
		GarpFx.planeRing(add, m, tip, b[0], b[1], r * (2.4f + 0.6f * (float) Math.sin(t * 0.9f)),
			r * 0.3f * boost, 40, A * 0.7f, CY, true);
		for (List<Vec3> a : splash) bolt(add, m, a, cam, 0.050f * boost + r * 0.07f, A);

		// Glow: flares moving along the axis + base + tip
		VertexConsumer gl = buf.m_6299_(MpvRenderTypes.GLOW_ADD);
		Vector3f rt = right(camQ);
		Vector3f upv = up(camQ);
		for (int k = 0; k < 6; k++) {
			float s = (t * 0.10f + k / 6.0f) % 1f;
			Vec3 p = d.m_82490_(L * s);
			HakiFx.glow(gl, m, rt, upv, (float) p.f_82479_, (float) p.f_82480_, (float) p.f_82481_, r * 5f * boost * 0.7f,
				A * 0.5f, HOT);
		}
		HakiFx.glow(gl, m, rt, upv, 0, 0, 0, r * 7.0f, A * 0.7f, CY);   // base halo
		HakiFx.glow(gl, m, rt, upv, 0, 0, 0, r * 3.2f, A * 0.95f, CORE);   // base core
		HakiFx.glow(gl, m, rt, upv, (float) tip.f_82479_, (float) tip.f_82480_, (float) tip.f_82481_, r * 10f, A * 0.55f, CY);   // tip halo
		HakiFx.glow(gl, m, rt, upv, (float) tip.f_82479_, (float) tip.f_82480_, (float) tip.f_82481_, r * 4.5f, A * 0.95f, CORE);
	}

	// ======================================================================
	// Bolt: lightning bolt - runs out to the tip and fades
	// ======================================================================
	static void boltShow(RumbleVisualEntity e, PoseStack ps, MultiBufferSource buf, float t, int life, float pt,
						 Quaternionf camQ) {
		float A = alphaOf(e, t, life, 1.5f);
		if (A <= 0.01f) return;
		Vec3 cam = camLocal(e, pt);
		if (cam == null) return;
		Matrix4f m = ps.m_85850_().m_252922_();
		int seed = e.getSeed();

		float L = Math.max(1f, e.getSize());
		float w = Math.max(0.08f, e.getWidth());
		Vec3 d = dirOf(e);
		float boost = boost(cam, 2.4f);

		// Trunk + branches via HakiFx.Path, re-seeded on each time step;
		// longer bolts get more subdivision and branches.
		int s = HakiFx.mix(seed, 0, step(t, 0));
		// A length over 10 gets 3 branch levels, otherwise 2. Index 0 is used as the trunk, and
		// later paths are treated as branches with a start fraction.
		List<HakiFx.Path> bolt = HakiFx.lightning(Vec3.f_82478_, d.m_82490_(L), s, 0.14f, depthFor(L), L > 10 ? 3 : 2);

		// Glued: no run animation, the bolt is shown at full length.
		// Otherwise the trunk runs out over 1.5 + L/12 ticks and branches
		// grow as the trunk passes their start.
		float travel = glued(e) ? 1f : ease(t / (1.5f + L / 12f));
		List<HakiFx.Path> vis = new ArrayList<>();
		List<Vec3> tips = new ArrayList<>();
		List<Float> tk = new ArrayList<>();
		HakiFx.Path trunk = bolt.get(0);
		List<Vec3> tp = HakiFx.truncate(trunk.pts(), travel);
		if (tp.size() >= 2) {
			vis.add(new HakiFx.Path(tp, 1f, 0f));
			tips.add(tp.get(tp.size() - 1));
			// tk is filled in the same order as tips, so the glow loop can read both by index.
			tk.add(travel < 0.99f ? 2f : 1f);   // larger tip flare while the run lasts
		}
		for (int k = 1; k < bolt.size(); k++) {
			HakiFx.Path br = bolt.get(k);
			// Example: start 0.4 and travel 0.7 give 0.3 / 0.6 = 0.5. The +0.001 keeps the divisor
			// from reaching zero when start is 1.
			float bf = c01((travel - br.start()) / (1f - br.start() + 0.001f));
			List<Vec3> bp = HakiFx.truncate(br.pts(), bf);
			if (bp.size() >= 2) vis.add(new HakiFx.Path(bp, br.w(), br.start()));
		}
		float flick = 0.8f + 0.2f * HakiFx.rnd(seed, step(t, 0), 9);

		// Layered ribbons for the trunk and every branch
		VertexConsumer add = buf.m_6299_(MpvRenderTypes.BOLT_ADD);
		for (HakiFx.Path p : vis) {
			bolt(add, m, p.pts(), cam, w * p.w() * boost * 0.9f, A * flick);
		}

		// Glow at the trunk tip
		VertexConsumer gl = buf.m_6299_(MpvRenderTypes.GLOW_ADD);
		Vector3f rt = right(camQ);
		Vector3f upv = up(camQ);
		for (int i = 0; i < tips.size(); i++) {
			Vec3 p = tips.get(i);
			HakiFx.glow(gl, m, rt, upv, (float) p.f_82479_, (float) p.f_82480_, (float) p.f_82481_, w * 5f * tk.get(i), A * 0.8f, HOT);
		}
	}

	// ======================================================================
	// Pillar: a descending bolt + lightning crawling over the ground
	// around its end
	// ======================================================================
	static void pillar(RumbleVisualEntity e, PoseStack ps, MultiBufferSource buf, float t, int life, float pt,
					   Quaternionf camQ) {
		// The fade is computed here instead of in alphaOf, because the pillar has no fade-in and
		// uses a longer fade-out.
		Vec3 cam = camLocal(e, pt);
		if (cam == null) return;
		Matrix4f m = ps.m_85850_().m_252922_();
		int seed = e.getSeed();

		float L = Math.max(3f, e.getSize());
		float W = Math.max(0.1f, e.getWidth());
		Vec3 d = dirOf(e);
		// Descent time grows with the bolt length
		float desc = 2.5f + L / 40f;
		float p = c01(t / desc);                       // 0..1 - bolt descent progress
		float fadeK = c01((life - t) / (0.55f * life));
		// Flicker changes 2.5 times per tick and is separate from the re-seed time cells.
		float flick = 0.85f + 0.15f * HakiFx.rnd(seed, (int) (t * 2.5f), 5);
		float A = fadeK * flick;
		if (A <= 0.01f) return;
		float boost = boost(cam, 3f);

		Vec3 end = d.m_82490_(L);
		// After 5.5 ticks the bolt is re-seeded once with a new shape
		boolean second = t > 5.5f;
		// The shape depends only on whether the bolt is in its first or second phase. It is stable
		// within each phase and changes once at t = 5.5.
		int sA = HakiFx.mix(seed, 0, second ? 1 : 0);
		Vec3 sway = new Vec3((HakiFx.rnd(sA, 7, 0) - 0.5f) * 1.2f, 0, (HakiFx.rnd(sA, 8, 0) - 0.5f) * 1.2f);
		// The second shape has less jitter (0.11). Up to 5 branches are requested.
		List<HakiFx.Path> bolt = HakiFx.lightning(Vec3.f_82478_, end.m_82549_(sway), sA, second ? 0.11f : 0.15f, depthFor(L), 5);
		float reveal = ease(p);
		List<HakiFx.Path> vis = new ArrayList<>();
		List<Vec3> heads = new ArrayList<>();
		HakiFx.Path trunk = bolt.get(0);
		List<Vec3> tp = HakiFx.truncate(trunk.pts(), reveal);
		if (tp.size() >= 2) {
			vis.add(new HakiFx.Path(tp, 1f, 0f));
			// The head glow shows only while the bolt is still descending.
			if (p < 0.99f) heads.add(tp.get(tp.size() - 1));
		}
		for (int k = 1; k < bolt.size(); k++) {
			HakiFx.Path br = bolt.get(k);
			float bf = c01((reveal - br.start()) / (1f - br.start() + 0.001f));
			List<Vec3> bp = HakiFx.truncate(br.pts(), bf);
			if (bp.size() >= 2) vis.add(new HakiFx.Path(bp, br.w(), br.start()));
		}

		// ---- Crawl over the ground + expanding ring ----
		float since = t - desc;   // time since the bolt reached its end
		List<List<Vec3>> crawl = new ArrayList<>();
		if (since >= 0) {
			// The crawl grows over 4 ticks after impact and shrinks over the last 6 ticks of life.
			float ge = ease(since / 4f) * c01((life - t) / 6f);
			for (int i = 0; i < 5; i++) {
				double ang = i * TAU / 5.0 + HakiFx.rnd(seed, i, 61);
				float len = (2.5f + 6f * W) * (0.7f + 0.5f * HakiFx.rnd(seed, i, 62));
				Vec3 a = end.m_82549_(new Vec3(Math.cos(ang) * 0.3, 0.1, Math.sin(ang) * 0.3));
				Vec3 b = end.m_82549_(new Vec3(Math.cos(ang) * len, 0.1, Math.sin(ang) * len));
				List<Vec3> part = HakiFx.truncate(flatten(HakiFx.lightning(a, b,
					HakiFx.mix(seed, 400 + i, step(t, i)), 0.30f, 3, 0).get(0).pts(), end.f_82480_ + 0.1), ge);
				if (part.size() >= 2) crawl.add(part);
			}
		}

		VertexConsumer add = buf.m_6299_(MpvRenderTypes.BOLT_ADD);
		float wB = W * 1.5f * boost;
		for (HakiFx.Path q : vis) {
			float w = wB * q.w();
			// Layered ribbon: wide CY aura -> HOT bulk -> narrow CORE thread
			HakiFx.ribbon(add, m, q.pts(), cam, w * 1.8f, w * 4.6f, A * 0.42f, CY, true, false, true);
			HakiFx.ribbon(add, m, q.pts(), cam, w * 0.9f, w * 2.2f, A * 0.95f, HOT, true, false, true);
			HakiFx.ribbon(add, m, q.pts(), cam, w * 0.35f, w * 0.85f, A, CORE, true, false, true);
		}
		for (List<Vec3> c : crawl) {
			bolt(add, m, c, cam, 0.10f * boost + W * 0.12f, A);
		}
		// Expanding ring from the impact
		if (since >= 0) {
			float q = c01(since / 7f);
			GarpFx.planeRing(add, m, end.m_82549_(new Vec3(0, 0.12, 0)), new Vec3(1, 0, 0), new Vec3(0, 0, 1),
				0.5f + W * 22f * ease(q), (0.10f + 0.20f * W) * boost, 56, fadeK * (1f - q) * (1f - q) * 0.9f, CY, true);
		}

		VertexConsumer gl = buf.m_6299_(MpvRenderTypes.GLOW_ADD);
		Vector3f rt = right(camQ);
		Vector3f upv = up(camQ);
		for (Vec3 h : heads) HakiFx.glow(gl, m, rt, upv, (float) h.f_82479_, (float) h.f_82480_, (float) h.f_82481_, W * 8f * boost, 0.9f, HOT);
		if (since >= 0) {
			float f = 1f - c01(since / 6f);
			// Impact glow: shrinking CY halo + CORE spot
			HakiFx.glow(gl, m, rt, upv, (float) end.f_82479_, (float) end.f_82480_ + 0.4f, (float) end.f_82481_,
				(2.0f + W * 18f) * (0.4f + 0.6f * f), fadeK * f, CY);
			HakiFx.glow(gl, m, rt, upv, (float) end.f_82479_, (float) end.f_82480_ + 0.4f, (float) end.f_82481_,
				(1.0f + W * 8f) * f, fadeK * f, CORE);
		}
		// A brief glow along the bolt after the re-seed
		if (second && t < 8f) {
			HakiFx.glow(gl, m, rt, upv, (float) end.f_82479_ * 0.5f, (float) end.f_82480_ * 0.5f, (float) end.f_82481_ * 0.5f,
				L * 0.5f, 0.1f * (1f - (t - 5.5f) / 2.5f), CY);
		}
	}

	// ======================================================================
	// Flash: a discharge flash (shells + expanding ring + radial arcs)
	// ======================================================================
	static void flash(RumbleVisualEntity e, PoseStack ps, MultiBufferSource buf, float t, int life, float pt,
					  Quaternionf camQ) {
		// There is no fade-in. The flash starts at full alpha and fades over the last half of
		// life.
		float A = c01((life - t) / (0.5f * life));
		if (A <= 0.01f) return;
		Vec3 cam = camLocal(e, pt);
		if (cam == null) return;
		Matrix4f m = ps.m_85850_().m_252922_();
		int seed = e.getSeed();

		float R = Math.max(1.5f, e.getSize());
		Vec3 d = dirOf(e);
		Vec3[] b = basis(d);
		float boost = boost(cam, 2.4f);
		Vector3f rt = right(camQ);
		Vector3f upv = up(camQ);
		float prog = c01(t / life);

		// 9 radial arcs in the ring plane, grown in over ~4 ticks
		List<List<Vec3>> arcs = new ArrayList<>();
		int n = 9;
		for (int i = 0; i < n; i++) {
			int s = HakiFx.mix(seed, i, step(t, i));
			// The angles are evenly spaced with jitter of up to ±0.25 rad. The jitter and length
			// use the base seed, so they are fixed for the whole life.
			double ang = i * TAU / n + (HakiFx.rnd(seed, i, 1) - 0.5f) * 0.5;
			float len = R * (0.55f + 0.45f * HakiFx.rnd(seed, i, 2));
			Vec3 a = b[0].m_82490_(Math.cos(ang) * 0.25).m_82549_(b[1].m_82490_(Math.sin(ang) * 0.25));
			Vec3 c = b[0].m_82490_(Math.cos(ang) * len).m_82549_(b[1].m_82490_(Math.sin(ang) * len))
				.m_82549_(d.m_82490_((HakiFx.rnd(s, 5, 0) - 0.3f) * 0.4f));
			List<Vec3> part = HakiFx.truncate(HakiFx.lightning(a, c, s, 0.28f, 3, 1).get(0).pts(), ease(t / 4f));
			if (part.size() >= 2) arcs.add(part);
		}

		VertexConsumer add = buf.m_6299_(MpvRenderTypes.BOLT_ADD);
		// Shells are gone by 42% of the life, so the flash peaks early and collapses quickly.
		float shellK = (float) Math.pow(1f - c01(t / (0.42f * life)), 1.8);
		GarpFx.shell(add, m, cam, 0, 0, 0, R * 0.85f * ease(t / 6f), 10, 22, null, 1f, A * shellK * 0.32f, CY, 4.0f, 0.01f);
		GarpFx.shell(add, m, cam, 0, 0, 0, R * 0.86f * ease(t / 6f), 10, 22, null, 1f, A * shellK * 0.6f, HOT, 7.0f, 0f);
		// Expanding double ring (wide DEEP + thin HOT)
		float hw = (0.07f + 0.012f * R) * boost;
		// The ring reaches full radius at 65% of life, then holds that size while it fades.
		float rr = R * 1.1f * ease(prog / 0.65f);   // quick expansion, then it holds
		float rk = (1f - prog) * (1f - prog);
		GarpFx.planeRing(add, m, Vec3.f_82478_, b[0], b[1], rr, hw * 3.0f, 56, A * rk * 0.40f, DEEP, true);
		GarpFx.planeRing(add, m, Vec3.f_82478_, b[0], b[1], rr, hw, 56, A * rk * 0.95f, HOT, true);
		for (List<Vec3> a : arcs) bolt(add, m, a, cam, 0.060f * boost + R * 0.012f, A);

		// Bright flash fading over ~5 ticks
		VertexConsumer gl = buf.m_6299_(MpvRenderTypes.GLOW_ADD);
		// Reaches 0 at t = 5. The glows then keep 40% of their size and the CY glow keeps 25% of
		// its alpha.
		float f = (float) Math.pow(Math.max(0f, 1f - t / 5f), 2.0);
		HakiFx.glow(gl, m, rt, upv, 0, 0, 0, R * 1.6f * (0.4f + 0.6f * f), A * (0.25f + 0.65f * f), CY);
		HakiFx.glow(gl, m, rt, upv, 0, 0, 0, R * 0.7f * (0.4f + 0.6f * f), A * f, CORE);
	}

	// ======================================================================
	// Ring: a single expanding ring with arcs along its rim
	// ======================================================================
	static void ring(RumbleVisualEntity e, PoseStack ps, MultiBufferSource buf, float t, int life, float pt,
					 Quaternionf camQ) {
		float A = c01((life - t) / (0.5f * life));
		if (A <= 0.01f) return;
		Vec3 cam = camLocal(e, pt);
		if (cam == null) return;
		Matrix4f m = ps.m_85850_().m_252922_();
		int seed = e.getSeed();

		float R = Math.max(1.5f, e.getSize());
		Vec3 d = dirOf(e);
		Vec3[] b = basis(d);
		float boost = boost(cam, 2.4f);

		float prog = c01(t / life);
		// The ring is at least 0.4 so it has a visible size at t = 0, when ease gives 0.
		float rr = Math.max(0.4f, R * ease(prog));
		float fade = (float) Math.pow(1f - prog, 1.3);
		VertexConsumer add = buf.m_6299_(MpvRenderTypes.BOLT_ADD);
		// One ring: wide DEEP glow, CY band and a thin HOT line on the inner edge,
		// then short arcs along the rim.
		float hw = (0.14f + 0.026f * rr) * boost;
		GarpFx.planeRing(add, m, Vec3.f_82478_, b[0], b[1], rr, hw * 3.0f, 64, A * fade * 0.42f, DEEP, true);
		GarpFx.planeRing(add, m, Vec3.f_82478_, b[0], b[1], rr, hw * 1.2f, 64, A * fade * 0.95f, CY, true);
		GarpFx.planeRing(add, m, Vec3.f_82478_, b[0], b[1], rr * 0.96f, hw * 0.5f, 64, A * fade * 0.9f, HOT, true);

		for (int i = 0; i < 6; i++) {
			int s = HakiFx.mix(seed, i, step(t, i));
			double a0 = TAU * HakiFx.rnd(s, 1, 0);
			// The arc spans 0.35..0.75 rad of the rim, with both ends on the ring.
			double a1 = a0 + 0.35 + 0.4 * HakiFx.rnd(s, 2, 0);
			Vec3 p0 = b[0].m_82490_(Math.cos(a0) * rr).m_82549_(b[1].m_82490_(Math.sin(a0) * rr));
			Vec3 p1 = b[0].m_82490_(Math.cos(a1) * rr).m_82549_(b[1].m_82490_(Math.sin(a1) * rr));
			bolt(add, m, HakiFx.lightning(p0, p1, s, 0.30f, 3, 0).get(0).pts(), cam, 0.05f * boost, A * fade);
		}
	}

	// ======================================================================
	// Arc: a short discharge along the direction
	// ======================================================================
	static void arc(RumbleVisualEntity e, PoseStack ps, MultiBufferSource buf, float t, int life, float pt,
					Quaternionf camQ) {
		float A = alphaOf(e, t, life, 1.5f);
		if (A <= 0.01f) return;
		Vec3 cam = camLocal(e, pt);
		if (cam == null) return;
		Matrix4f m = ps.m_85850_().m_252922_();
		int seed = e.getSeed();

		float L = Math.max(0.8f, e.getSize());
		float w = Math.max(0.06f, e.getWidth());
		Vec3 d = dirOf(e);
		float boost = boost(cam, 2.2f);

		// Re-seeded on each time step, grown in over ~2 ticks
		int s = HakiFx.mix(seed, 0, step(t, 0));
		// The arc is fully grown at t = 2.
		List<Vec3> pts = HakiFx.truncate(HakiFx.lightning(Vec3.f_82478_, d.m_82490_(L), s,
			0.26f, 3, 1).get(0).pts(), ease(t / 2f));
		// Early frames may give fewer than two points, which is too few for a ribbon, so nothing
		// is drawn.
		if (pts.size() < 2) return;

		VertexConsumer add = buf.m_6299_(MpvRenderTypes.BOLT_ADD);
		bolt(add, m, pts, cam, w * boost * 0.6f, A * (0.8f + 0.2f * HakiFx.rnd(seed, step(t, 0), 9)));
	}
}

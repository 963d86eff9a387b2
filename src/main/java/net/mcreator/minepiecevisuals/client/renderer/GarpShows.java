package net.mcreator.minepiecevisuals.client.renderer;

import net.mcreator.minepiecevisuals.client.MpvRenderTypes;
import net.mcreator.minepiecevisuals.entity.GarpVisualEntity;
import net.mcreator.minepiecevisuals.util.MpvRules;
import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Garp's shows. SPIRAL: a drifting galaxy of spiral arms with a bright core
 * and twinkling stars. KNUCKLE: a dark cloud at the fist with strands drawn
 * in. CONE: helical arms sweeping out along a cone shell with rings racing
 * down it. RING: an expanding shock ring. IMPACT: the per-variant ground and
 * burst effects.
 */
final class GarpShows {
	private GarpShows() {
	}

	// shared colours from GarpFx
	private static final float[] DUST = GarpFx.DUST;
	private static final float[] STONE = GarpFx.STONE;

	// --- shared helpers ---

	static float c01(float v) {
		return v < 0 ? 0 : v > 1 ? 1 : v;
	}

	/**
	 * Cubic ease-out, with input clamped to [0,1]. For example p=0.5 gives q=0.5 and a result of
	 * 1-0.125 = 0.875.
	 */
	static float ease(float p) {
		float q = 1 - c01(p);
		return 1 - q * q * q;
	}

	/**
	 * Any exception here yields null, and every show returns early on null, so that frame draws
	 * nothing instead of failing the render.
	 */
	private static net.minecraft.world.phys.Vec3 camLocal(GarpVisualEntity e, float pt) {
		try {
			return Minecraft.m_91087_().f_91063_.m_109153_().m_90583_().m_82546_(e.m_20318_(pt));
		} catch (Exception ex) {
			return null;
		}
	}

	// line width boost growing with camera distance, capped
	private static float boost(net.minecraft.world.phys.Vec3 cam) {
		// Grows 0.01 per block of camera distance, from 1.0 up to a cap of 2.6. At 50 blocks it is
		// 1.5, and the cap is reached at 160 blocks.
		float dist = (float) cam.m_82553_();
		return Math.max(1.0f, Math.min(2.6f, 1.0f + dist * 0.010f));
	}

	private static net.minecraft.world.phys.Vec3 dirOf(GarpVisualEntity e) {
		net.minecraft.world.phys.Vec3 d = new net.minecraft.world.phys.Vec3(e.getDirX(), e.getDirY(), e.getDirZ());
		// A near-zero aim (length < 1e-4) falls back to straight up so that normalising never
		// divides by zero.
		return d.m_82553_() < 1.0E-4 ? new net.minecraft.world.phys.Vec3(0, 1, 0) : d.m_82541_();
	}

	private static net.minecraft.world.phys.Vec3[] basis(net.minecraft.world.phys.Vec3 d) {
		// The reference axis switches to X when d is nearly vertical. Crossing d with a nearly
		// parallel Y would give a near-zero vector, and normalising it would produce a degenerate
		// basis.
		net.minecraft.world.phys.Vec3 ref = Math.abs(d.f_82480_) > 0.9
				? new net.minecraft.world.phys.Vec3(1, 0, 0) : new net.minecraft.world.phys.Vec3(0, 1, 0);
		net.minecraft.world.phys.Vec3 u = d.m_82537_(ref).m_82541_();
		// u and w are unit vectors perpendicular to d and to each other, so (u, w) spans the plane
		// normal to the aim.
		net.minecraft.world.phys.Vec3 w = d.m_82537_(u).m_82541_();
		return new net.minecraft.world.phys.Vec3[] {u, w};
	}

	private static org.joml.Vector3f right(org.joml.Quaternionf q) {
		return q.transform(new org.joml.Vector3f(1, 0, 0));
	}

	private static org.joml.Vector3f up(org.joml.Quaternionf q) {
		return q.transform(new org.joml.Vector3f(0, 1, 0));
	}

	/**
	 * Persistent (glued) cast: variant 1000+. Glued shows fade in over 5
	 * ticks and out over the last 6 ticks of their life.
	 */
	private static boolean glued(GarpVisualEntity e) {
		return e.getVariant() >= 1000;
	}

	/**
	 * Fades in over the first 5 ticks and out over the last 6. With life 40, t=2 gives 0.4 and
	 * t=37 gives min(1, 3/6) = 0.5.
	 */
	private static float gluedAlpha(float t, int life) {
		float a = c01(t / 5.0f);
		return Math.min(a, c01((life - t) / 6.0f));
	}

	/**
	 * Ramps in over ramp ticks and fades out over the last 30% of life. With life 20 and ramp 3,
	 * t=1 gives 0.33 and t=17 gives 3/6 = 0.5.
	 */
	private static float oneShotAlpha(float t, int life, float ramp) {
		return Math.min(c01(t / ramp), c01((life - t) / (0.3f * life)));
	}

	/**
	 * Copies the points with every y forced to the given height, keeping the input list untouched.
	 */
	private static java.util.List<net.minecraft.world.phys.Vec3> flat(java.util.List<net.minecraft.world.phys.Vec3> in, double y) {
		java.util.List<net.minecraft.world.phys.Vec3> o = new java.util.ArrayList<>(in.size());
		for (var v : in)
			o.add(new net.minecraft.world.phys.Vec3(v.f_82479_, y, v.f_82481_));
		return o;
	}

	// ===================== SPIRAL: the galaxy =====================

	static void spiral(GarpVisualEntity e, com.mojang.blaze3d.vertex.PoseStack ps, net.minecraft.client.renderer.MultiBufferSource buf,
			float t, int life, float pt, org.joml.Quaternionf camQ) {
		final boolean g = glued(e);
		final float A = g ? gluedAlpha(t, life) : oneShotAlpha(t, life, 3.0f);
		if (A <= 0.01f)
			return;
		final int pal = e.getTint();
		final float[] EDGE = ConquerorVisualRenderer.edge(pal);
		final float[] FILL = ConquerorVisualRenderer.fill(pal);
		ConquerorVisualRenderer.dark(pal);
		final float[] HOT = ConquerorVisualRenderer.hot(pal);
		final float[] RIM = ConquerorVisualRenderer.rim(pal);

		// one-shot casts grow in over the first 10 ticks
		float R = Math.max(1.5f, e.getSize());
		if (!g)
			R *= 0.35f + 0.65f * ease(t / 10.0f);

		var cam = camLocal(e, pt);
		if (cam == null)
			return;
		var d = dirOf(e);
		var b = basis(d);
		Matrix4f m = ps.m_85850_().m_252922_();
		// Glued and one-shot galaxies spin in opposite directions, the one-shot one slightly
		// faster.
		float rot = g ? t * 0.13f : -t * 0.16f;
		float boost = boost(cam);
		int seed = e.getSeed();

		// Three arms are requested here, and the star loop below relies on that through arms.get(i
		// % 3).
		var arms = GarpFx.galaxyArms(Vec3.f_82478_, b[0], b[1], R, rot, 3, 1.5f, 44);
		var add = buf.m_6299_(MpvRenderTypes.BOLT_ADD);
		for (var a : arms) {
			HakiFx.ribbon(add, m, a, cam, 0.060f * R * boost, 0.170f * R * boost, A * 0.38f, FILL, true);
			HakiFx.ribbon(add, m, a, cam, 0.030f * R * boost, 0.075f * R * boost, A * 0.85f, EDGE, true);
		}
		// the disc edge + faint inner ring — the show's boundary
		GarpFx.planeRing(add, m, Vec3.f_82478_, b[0], b[1], R * 0.99f, 0.020f * R * boost + 0.04f, 72, A * 0.5f, RIM, true);
		GarpFx.planeRing(add, m, Vec3.f_82478_, b[0], b[1], R * 0.55f, 0.012f * R * boost + 0.03f, 56, A * 0.25f, RIM, true);

		var gl = buf.m_6299_(MpvRenderTypes.GLOW_ADD);
		var rt = right(camQ);
		var upv = up(camQ);
		// star sprinkle riding the arms, twinkling
		float tw = t * 0.25f;
		for (int i = 0; i < 28; i++) {
			// Each star is placed on one of the three arms in turn, at a seeded fraction f in
			// [0.12, 1) along it.
			var arm = arms.get(i % 3);
			float f = 0.12f + 0.88f * HakiFx.rnd(seed, i, 3);
			// The index is clamped to the last point so that f near 1 cannot run off the end of
			// the arm.
			var p = arm.get(Math.min(arm.size() - 1, (int) (f * (arm.size() - 1))));
			// Every star gets its own seeded twinkle rate and a phase offset of i*1.7, so the
			// stars do not pulse in step.
			float twinkle = 0.55f + 0.45f * (float) Math.sin(tw * (1.0f + HakiFx.rnd(seed, i, 4)) + i * 1.7f);
			HakiFx.glow(gl, m, rt, upv, (float) p.f_82479_, (float) p.f_82480_, (float) p.f_82481_,
					(0.22f + 0.50f * HakiFx.rnd(seed, i, 5)) * (0.6f + 0.4f * R / 8.0f) * boost, A * 0.9f * twinkle, HOT);
		}
		// galactic core: fill then a hot bright core
		HakiFx.glow(gl, m, rt, upv, 0, 0, 0, R * 0.90f, A * 0.55f, FILL);
		HakiFx.glow(gl, m, rt, upv, 0, 0, 0, R * 0.35f, A * 0.9f, HOT);
	}

	// Glued knuckle: a dark cloud at the hand, thin strands drawn in toward
	// it, and a bright glow at the knuckle that grows with the charge level.
	static void knuckleAt(GarpVisualEntity e, com.mojang.blaze3d.vertex.PoseStack ps, net.minecraft.client.renderer.MultiBufferSource buf,
			float t, int life, float pt, org.joml.Quaternionf camQ,
			net.minecraft.world.phys.Vec3 hand, net.minecraft.world.phys.Vec3 right) {
		final float A = gluedAlpha(t, life);
		if (A <= 0.01f) return;
		final int pal = e.getTint();
		final float[] EDGE = ConquerorVisualRenderer.edge(pal);
		final float[] FILL = ConquerorVisualRenderer.fill(pal);
		final float[] DARK = ConquerorVisualRenderer.dark(pal);
		final float[] HOT = ConquerorVisualRenderer.hot(pal);
		final float[] RIM = ConquerorVisualRenderer.rim(pal);
		var cam = camLocal(e, pt);
		if (cam == null) return;
		Matrix4f m = ps.m_85850_().m_252922_();
		// charge level carried in the size field
		final float level = c01((e.getSize() - 0.9f) / 0.5f);
		float pulse = 0.85f + 0.15f * (float) Math.sin(t * 0.9f + e.getSeed());
		int seed = e.getSeed();
		float boost = Math.max(1.0f, Math.min(2.0f, 1.0f + (float) cam.m_82553_() * 0.010f));
		var rt = right(camQ);
		var upv = up(camQ);
		var h = hand;
		// the dark cloud-mouth
		var bl = buf.m_6299_(MpvRenderTypes.GLOW_BLEND);
		HakiFx.blob(bl, m, rt, upv, (float) h.f_82479_, (float) h.f_82480_, (float) h.f_82481_,
				1.5f * pulse, A * 0.55f, DARK);
		HakiFx.blob(bl, m, rt, upv, (float) h.f_82479_, (float) h.f_82480_, (float) h.f_82481_,
				0.85f * pulse, A * 0.75f, DARK);
		// thin wispy strands drawn inward from random directions; count and
		// speed grow with the level
		var add = buf.m_6299_(MpvRenderTypes.BOLT_ADD);
		int n = 12 + (int) (8 * level);
		for (int i = 0; i < n; i++) {
			// The acos of a uniform value in [-1,1] gives directions spread evenly over the sphere
			// rather than bunched at the poles.
			double th = Math.acos(2.0f * HakiFx.rnd(seed, i, 1) - 1.0f);
			double ph = (Math.PI * 2) * HakiFx.rnd(seed, i, 2);
			var dir = new net.minecraft.world.phys.Vec3(
					Math.sin(th) * Math.cos(ph), Math.cos(th), Math.sin(th) * Math.sin(ph));
			// phase s in [0,1): strands start far out and close in on the hand as s grows
			float speed = 0.055f + 0.030f * level;
			// Each strand cycles through s at its own seeded phase and wraps back out to the far
			// radius when s reaches 1.
			float s = ((t * speed + HakiFx.rnd(seed, i, 3)) % 1.0f);
			// The outer end sits at 2.85 when s=0 and closes to 0.25 as s→1. The inner end r1
			// leads it by 0.16 in phase, clamped so it stops at 0.25.
			double r0 = 0.25 + (2.6 * Math.pow(1.0f - s, 1.25));
			double r1 = 0.25 + (2.6 * Math.pow(Math.max(0.0, 1.0f - s - 0.16), 1.25));
			java.util.List<net.minecraft.world.phys.Vec3> pts = new java.util.ArrayList<>();
			for (int q = 0; q < 4; q++)
				pts.add(h.m_82549_(dir.m_82490_(r0 + (r1 - r0) * q / 3.0)));
			// Alpha scales with s, so strands are invisible far out and brightest as they reach
			// the hand.
			float k = A * s * (0.5f + 0.5f * level);
			HakiFx.ribbon(add, m, pts, cam, 0.14f * boost, 0.030f, k * 0.6f, FILL, true);
			HakiFx.ribbon(add, m, pts, cam, 0.07f * boost, 0.015f, k, EDGE, true);
		}
		// bright figure — strong at the knuckle, fills as the level grows
		var gl = buf.m_6299_(MpvRenderTypes.GLOW_ADD);
		HakiFx.glow(gl, m, rt, upv, (float) h.f_82479_, (float) h.f_82480_, (float) h.f_82481_,
				1.9f * pulse * (0.7f + 0.5f * level), A * 0.22f, FILL);
		HakiFx.glow(gl, m, rt, upv, (float) h.f_82479_, (float) h.f_82480_, (float) h.f_82481_,
				0.75f * pulse, A * (0.45f + 0.40f * level), RIM);
		HakiFx.glow(gl, m, rt, upv, (float) h.f_82479_, (float) h.f_82480_, (float) h.f_82481_,
				0.30f, A * 0.95f, HOT);
		// four star pops along the fist's right axis
		for (int i = 0; i < 4; i++) {
			// Offsets of -0.255, -0.085, 0.085 and 0.255 centre the four pops on the hand.
			float f = ((i - 1.5f) * 0.17f);
			var p = h.m_82549_(right.m_82490_(f));
			HakiFx.glow(gl, m, rt, upv, (float) p.f_82479_, (float) p.f_82480_, (float) p.f_82481_,
					0.20f * pulse, A * 0.9f, HOT);
		}
	}

	// ===================== CONE: the pole spear =====================

	static void cone(GarpVisualEntity e, com.mojang.blaze3d.vertex.PoseStack ps, net.minecraft.client.renderer.MultiBufferSource buf,
			float t, int life, float pt, org.joml.Quaternionf camQ) {
		final boolean g = glued(e);
		final float A = g ? gluedAlpha(t, life) : oneShotAlpha(t, life, 2.0f);
		if (A <= 0.01f)
			return;
		final int pal = e.getTint();
		final float[] EDGE = ConquerorVisualRenderer.edge(pal);
		final float[] FILL = ConquerorVisualRenderer.fill(pal);
		ConquerorVisualRenderer.dark(pal);
		final float[] HOT = ConquerorVisualRenderer.hot(pal);
		final float[] RIM = ConquerorVisualRenderer.rim(pal);

		// one-shot casts grow their length over the first 5 ticks
		float len = Math.max(2.0f, e.getSize());
		// Glued cones keep their full length. One-shot cones start at 45% of it and reach full
		// length by tick 5.
		final float rad = Math.max(0.3f, e.getWidth());
		if (!g)
			len *= 0.45f + 0.55f * ease(t / 5.0f);

		var cam = camLocal(e, pt);
		if (cam == null)
			return;
		var d = dirOf(e);
		var b = basis(d);
		Matrix4f m = ps.m_85850_().m_252922_();
		int seed = e.getSeed();
		float boost = boost(cam);

		var add = buf.m_6299_(MpvRenderTypes.BOLT_ADD);
		// the cone shell along the aim direction
		GarpFx.coneShell(add, m, d, b[0], b[1], len, rad, 10, 30, A * 0.34f, FILL, 0.9f, t);
		// helical arms sweeping out along the cone shell
		int N = 18;
		for (int i = 0; i < N; i++) {
			double phi = (i * (Math.PI * 2) / N + HakiFx.rnd(seed, i, 1) * 0.3);
			float lane = 0.55f + (0.4f * HakiFx.rnd(seed, i, 2));
			// The start phase s0 stays within [0, 0.8), and s1 = s0 + 0.22 can reach 1.02, just
			// past the cone's tip.
			float s0 = ((t * (0.045f + 0.030f * HakiFx.rnd(seed, i, 3)) + HakiFx.rnd(seed, i, 4)) % 1.0f) * 0.8f;
			float s1 = s0 + 0.22f;
			java.util.List<net.minecraft.world.phys.Vec3> pts = new java.util.ArrayList<>();
			for (int q = 0; q < 7; q++) {
				float s = s0 + (s1 - s0) * q / 6.0f;
				// The radius grows with s, which keeps each arm on the cone shell. The angle
				// advances by 0.9 rad per unit of s, and that twist produces the helix.
				pts.add(GarpFx.pt(d, b[0], b[1], len * s, rad * s * lane, phi + 0.9 * s));
			}
			// Arms fade in quickly near the apex, since the min term reaches 1 at s0 ≈ 0.094, and
			// fade out toward the far end through (1 - s0).
			float fade = (1.0f - s0) * Math.min(1, s0 * 8.0f + 0.25f);
			float w = (0.10f + 0.030f * rad) * boost;
			HakiFx.ribbon(add, m, pts, cam, w * 0.5f, w * 2.4f, A * 0.5f * fade, FILL, true);
			HakiFx.ribbon(add, m, pts, cam, w * 0.25f, w * 1.1f, A * 0.98f * fade, EDGE, true);
		}
		// growing rings racing down the shaft — the spear "thrusts"
		for (int k = 0; k < 4; k++) {
			// The four rings are a quarter cycle apart and wrap from the far end back to the apex.
			float s = ((t * 0.045f + k / 4.0f) % 1.0f);
			var c = d.m_82490_(len * s);
			// Each ring is invisible at s=0, and its fade then falls off quadratically toward the
			// far end.
			float fade = (1.0f - s) * (1.0f - s) * Math.min(1, s * 7.0f);
			float hw = (0.09f * rad + 0.10f) * boost;
			GarpFx.planeRing(add, m, c, b[0], b[1], rad * s * 1.05f, hw * 2.6f, 48,
					A * fade * 0.34f, FILL, true);
			GarpFx.planeRing(add, m, c, b[0], b[1], rad * s * 1.05f, hw, 48,
					A * fade * 0.95f, EDGE, true);
		}
		// glowing tip + far end, flickering
		var gl = buf.m_6299_(MpvRenderTypes.GLOW_ADD);
		var rt = right(camQ);
		var upv = up(camQ);
		float flick = 0.9f + 0.1f * (float) Math.sin(t * 1.3f + seed);
		HakiFx.glow(gl, m, rt, upv, 0, 0, 0, rad * 1.8f * flick, A * 0.55f, RIM);
		HakiFx.glow(gl, m, rt, upv, 0, 0, 0, rad * 0.7f, A * 0.85f, HOT);
		HakiFx.glow(gl, m, rt, upv, (float) (d.f_82479_ * len), (float) (d.f_82480_ * len), (float) (d.f_82481_ * len),
				rad * 1.4f, A * 0.18f, FILL);
	}

	// ===================== RING: the fist's expanding pulse =====================

	/**
	 * Expanding shock ring in the plane normal to the aim, with a ring of dust
	 * clouds when aimed upward and a bright flash over the first part of the life.
	 */
	static void ring(GarpVisualEntity e, com.mojang.blaze3d.vertex.PoseStack ps,
			net.minecraft.client.renderer.MultiBufferSource buf, float t, int life, float pt,
			org.joml.Quaternionf camQ) {
		final float A = oneShotAlpha(t, life, 1.0f);
		if (A <= 0.01f) return;
		final int pal = e.getTint();
		final float[] EDGE = ConquerorVisualRenderer.edge(pal);
		final float[] FILL = ConquerorVisualRenderer.fill(pal);
		ConquerorVisualRenderer.dark(pal);
		final float[] HOT = ConquerorVisualRenderer.hot(pal);
		final float[] RIM = ConquerorVisualRenderer.rim(pal);

		final float R = Math.max(1.5f, e.getSize());               // garp reach unit
		float prog = c01(t / life);                                // 0 -> 1 over the punch
		// The front never drops below 0.4, so the ring has a visible size on the first tick.
		float r = Math.max(0.4f, R * ease(prog));                  // shock front, eased out
		float fade = (float) Math.pow(1.0f - prog, 1.3f);          // over-time fade

		var cam = camLocal(e, pt);
		if (cam == null) return;
		var d = dirOf(e);
		var b = basis(d);
		Matrix4f m = ps.m_85850_().m_252922_();
		float boost = boost(cam);
		int seed = e.getSeed();
		// the ring lies in the plane normal to the aim: aimed up, it lies flat
		boolean flat = d.f_82480_ > 0.90;

		// flat -> a ring of billowing DUST clouds following the shock front
		if (flat) {
			var bl = buf.m_6299_(MpvRenderTypes.GLOW_BLEND);
			var rt = right(camQ);
			var upv = up(camQ);
			// The cloud count grows with the front radius and is capped at 26. For example r=10
			// gives 8+12 = 20 clouds.
			int n = (int) Math.min(26, 8 + r * 1.2f);
			for (int i = 0; i < n; i++) {
				double a = Math.PI * 2 * i / n + HakiFx.rnd(seed, i, 1);
				float rr = r * (0.82f + 0.20f * HakiFx.rnd(seed, i, 2));
				// The clouds are laid in the world x/z plane, which matches the ring plane only
				// because flat requires a near-vertical aim.
				HakiFx.blob(bl, m, rt, upv,
						(float) (Math.cos(a) * rr), 0.35f + 0.5f * prog, (float) (Math.sin(a) * rr),
						(1.6f + 2.2f * HakiFx.rnd(seed, i, 3)) * (0.5f + prog),
						A * fade * 0.18f, DUST);
			}
		}

		var add = buf.m_6299_(MpvRenderTypes.BOLT_ADD);
		// expanding shock ring: a wide soft FILL band + crisp EDGE rim
		// leading + a HOT inner rim trailing
		float hw = (0.11f + 0.020f * r) * boost;
		GarpFx.planeRing(add, m, Vec3.f_82478_, b[0], b[1], r, hw * 3.5f, 72, A * fade * 0.38f, FILL, true);
		GarpFx.planeRing(add, m, Vec3.f_82478_, b[0], b[1], r, hw * 1.3f, 72, A * fade * 0.95f, EDGE, true);
		GarpFx.planeRing(add, m, Vec3.f_82478_, b[0], b[1], r * 0.93f, hw * 0.55f, 72, A * fade * 0.70f, HOT, true);

		// the fist itself flashes bright for the first third of the life
		float flash = Math.max(0, 1 - prog * 3.0f);
		if (flash > 0.02f) {
			var gl = buf.m_6299_(MpvRenderTypes.GLOW_ADD);
			// the fist is the origin
			HakiFx.glow(gl, m, right(camQ), up(camQ), 0.0f, 0.30f, 0.0f,
					R * 0.45f * flash + 0.7f, A * flash * 0.7f, RIM);
		}
	}

	// ===================== IMPACT: the one-tap destructive elements =====================
	// Five variants (0-4) built from ground cracks, dust, thrown stone chunks,
	// shock shells, rings and per-variant extras; the burst, ground and ring
	// parts are each switched through MpvRules.garpModeOn.

	// crack and chunk counts per variant
	private static final int[] N_CRACK = {7, 9, 6, 12, 8};
	private static final int[] N_CHUNK = {8, 10, 8, 16, 10};

	static void impact(GarpVisualEntity e, com.mojang.blaze3d.vertex.PoseStack ps,
			net.minecraft.client.renderer.MultiBufferSource buf, float t, int life, float pt,
			org.joml.Quaternionf camQ) {
		// The variant is clamped to 0..4 so it always indexes within the five-entry per-variant
		// arrays. Glued values of 1000+ therefore map to 4.
		final int variant = Math.max(0, Math.min(4, e.getVariant()));
		final float R = Math.max(3.0f, e.getSize());
		// ground depth rides in on the width field
		float drop = e.getWidth() - 0.05f;
		// Width carries the ground depth plus 0.05. Ground counts as present only for widths in
		// [0, 8.55). For example, width 1.05 gives drop 1.0 and gy = -0.93.
		final boolean hasGround = drop >= -0.05f && drop < 8.5f;
		// With no ground, gy is a far-off value. fxGround is then false, and every other use of gy
		// checks hasGround first.
		final float gy = hasGround ? -drop + 0.07f : -9999f;
		// There is no fade-in here; the impact is fully visible at once and fades out over the
		// last 25% of life.
		final float A = c01((life - t) / (0.25f * life));
		if (A <= 0.01f) return;

		final int pal = e.getTint();
		final float[] EDGE = ConquerorVisualRenderer.edge(pal);
		final float[] FILL = ConquerorVisualRenderer.fill(pal);
		final float[] DARK = ConquerorVisualRenderer.dark(pal);
		final float[] HOT = ConquerorVisualRenderer.hot(pal);
		final float[] RIM = ConquerorVisualRenderer.rim(pal);
		var cam = camLocal(e, pt);
		if (cam == null) return;
		var d = dirOf(e);
		var b = basis(d);
		var up = new net.minecraft.world.phys.Vec3(0, 1, 0);
		Matrix4f m = ps.m_85850_().m_252922_();
		float boost = boost(cam);
		int seed = e.getSeed();
		var rt = right(camQ);
		var upv = up(camQ);
		// per-part toggles
		boolean fxBurst = MpvRules.garpModeOn(1);
		boolean fxGround = MpvRules.garpModeOn(2) && hasGround;
		boolean fxRing = MpvRules.garpModeOn(3);

		var hd = new net.minecraft.world.phys.Vec3(d.f_82479_, 0, d.f_82481_);
		// hd is the aim flattened to horizontal. A vertical aim has no horizontal part, so it
		// falls back to +Z.
		hd = hd.m_82553_() < 1.0E-3 ? new net.minecraft.world.phys.Vec3(0, 0, 1) : hd.m_82541_();
		// base crack width
		float wb = (0.26f + 0.020f * R) * boost;

		// build the CRACK network (each crack = one growing polyline)
		final java.util.List<java.util.List<net.minecraft.world.phys.Vec3>> cracks = new java.util.ArrayList<>();
		// Entries in crackW match cracks by index, so both lists must only ever be appended
		// together.
		final java.util.List<Float> crackW = new java.util.ArrayList<>();
		if (fxGround) {
			int nC = N_CRACK[variant];
			for (int i = 0; i < nC; i++) {
				// Cracks are spread evenly around the circle, with a seeded jitter of up to ±0.3
				// rad each.
				double ang = i * (Math.PI * 2) / nC + (HakiFx.rnd(seed, i, 1) - 0.5f) * 0.6;
				float len = R * (0.62f + 0.33f * HakiFx.rnd(seed, i, 2)) * (variant == 3 ? 1.0f : 0.86f);
				// ground-plane crack: small gap from the center so the
				// scars radiate out of the punch point
				var a = new net.minecraft.world.phys.Vec3(Math.cos(ang) * 0.8, gy, Math.sin(ang) * 0.8);
				var c = new net.minecraft.world.phys.Vec3(Math.cos(ang) * len, gy, Math.sin(ang) * len);
				var full = HakiFx.lightning(a, c, HakiFx.mix(seed, i, 77), 0.30f, 4, 2).get(0);
				// Each crack starts growing up to 3 ticks late and takes 12 ticks to reach its
				// full length.
				float grow = ease((t - HakiFx.rnd(seed, i, 3) * 3.0f) / 12.0f);
				var part = HakiFx.truncate(flat(full.pts(), gy), grow);
				// A crack is kept only once it has at least two points, which a ribbon needs.
				if (part.size() >= 2) {
					cracks.add(part);
					crackW.add(1.0f);
				}
			}
			if (variant == 2) {
				// a wide central fissure running along the aim
				var a = hd.m_82490_(-0.45 * R).m_82549_(new net.minecraft.world.phys.Vec3(0, gy, 0));
				var c = hd.m_82490_(2.1 * R).m_82549_(new net.minecraft.world.phys.Vec3(0, gy, 0));
				var full = HakiFx.lightning(a, c, HakiFx.mix(seed, 0, 91), 0.14f, 5, 0).get(0);
				var part = HakiFx.truncate(flat(full.pts(), gy), ease(t / 14.0f));
				if (part.size() >= 2) {
					cracks.add(part);
					crackW.add(2.2f);
				}
			}
		}
		// Heat stays at 1 until tick 4 and reaches 0 at t = 4 + 0.9·life.
		float heat = c01(1.0f - (t - 4.0f) / (0.9f * life)); // the scar stops glowing once it cools
		final var glBl = buf.m_6299_(MpvRenderTypes.GLOW_BLEND);
		// DUST: a ring of clouds rising off the ground, spreading out and
		// fading as the show ages
		if (fxGround && t > 1.5f) {
			float rr = R * 1.25f * ease(t / (0.55f * life));
			int n = 22;
			for (int i = 0; i < n; i++) {
				double a = (Math.PI * 2) * i / n + HakiFx.rnd(seed, i, 11);
				float r = rr * (0.80f + 0.25f * HakiFx.rnd(seed, i, 12));
				float rise = 0.5f + t * 0.05f * (0.5f + HakiFx.rnd(seed, i, 13));
				float sz = (2.2f + 3.2f * HakiFx.rnd(seed, i, 14)) * (0.55f + 0.45f * c01(t / 12.0f)) * (0.8f + R / 40.0f);
				float k = 0.20f * A * (1.0f - c01(t / (0.9f * life))) * c01((t - 1.5f) / 3.0f);
				HakiFx.blob(glBl, m, rt, upv, (float) (Math.cos(a) * r), gy + rise, (float) (Math.sin(a) * r),
						sz, k, DUST);
			}
		}

		// variant 1: a dark disc in the aim plane that grows and then shrinks away
		float rh = 0;
		if (variant == 1 && fxBurst) {
			// Grows over 10 ticks, then shrinks from 62% of life to 0 at 92%. rh stays 0 unless
			// this branch runs, and the rim rings and sparks below rely on it.
			rh = R * 0.34f * ease(t / 10.0f) * (1.0f - c01((t - 0.62f * life) / (0.3f * life)));
			GarpFx.planeBlob(glBl, m, net.minecraft.world.phys.Vec3.f_82478_, b[0], b[1], rh * 3.4f,
					A * 0.55f, DARK, false);
			GarpFx.planeBlob(glBl, m, net.minecraft.world.phys.Vec3.f_82478_, b[0], b[1], rh * 2.5f,
					A * 0.97f, DARK, false);
		}

		// dark scars under the cracks
		final var bBl = buf.m_6299_(MpvRenderTypes.BOLT_BLEND);
		float scarK = c01(t / 4.0f);
		for (int i = 0; i < cracks.size(); i++) {
			float w = wb * crackW.get(i);
			GarpFx.fixedRibbon(bBl, m, cracks.get(i), up, w * 2.3f, w * 0.8f, A * 0.80f * scarK, DARK, false, true);
		}

		// ---------- stone CHUNKS: thrown on parabolas, spinning until they land ----------
		final java.util.List<float[]> glowChunks = new java.util.ArrayList<>(); // x,y,z,size,k
		// The && binds first, so chunks fly whenever the ground part is on, or in mid-air when the
		// burst part is on.
		if (fxGround || !hasGround && fxBurst) {
			int nK = N_CHUNK[variant];
			for (int i = 0; i < nK; i++) {
				double ang = HakiFx.rnd(seed, i, 21) * (Math.PI * 2);
				float vh = 0.020f * R * (0.5f + HakiFx.rnd(seed, i, 22));   // horizontal
				float vy = 0.45f + HakiFx.rnd(seed, i, 23) * 0.50f + 0.008f * R; // up
				float t0 = HakiFx.rnd(seed, i, 24) * 2.5f;                  // staggered release
				float tau = t - t0;
				// A chunk whose staggered release time has not come yet is not drawn.
				if (tau < 0) continue;
				float sz = (0.16f + 0.30f * HakiFx.rnd(seed, i, 25)) * (0.7f + R * 0.03f);
				float x = (float) Math.cos(ang) * vh * tau;
				float z = (float) Math.sin(ang) * vh * tau;
				float y0 = (hasGround ? gy : 0f) + 0.30f;
				// The chunk follows a parabola with gravity of 0.025 per tick². For vy=0.5 the
				// peak comes at tau=10, 2.5 above y0.
				float y = y0 + vy * tau - 0.025f * tau * tau;
				// The chunk is clamped so it rests on the ground by its size and stops spinning.
				// In mid-air it falls without limit.
				boolean landed = hasGround && y < gy + sz;
				if (landed) y = gy + sz;
				float spin = landed ? 0 : tau * (0.10f + 0.22f * HakiFx.rnd(seed, i, 26));
				var axis = new net.minecraft.world.phys.Vec3(
						HakiFx.rnd(seed, i, 27) - 0.5f, HakiFx.rnd(seed, i, 28) + 0.2f, HakiFx.rnd(seed, i, 29) - 0.5f);
				float tint = 0.85f + 0.30f * HakiFx.rnd(seed, i, 30);
				GarpFx.box(bBl, m, new net.minecraft.world.phys.Vec3(x, y, z), sz, sz * 0.8f, sz * 0.9f,
						axis, spin, new float[]{STONE[0] * tint, STONE[1] * tint, STONE[2] * tint}, A * 0.97f);
				// glow fading over the first 11 ticks after release
				if (tau < 11.0f)
					glowChunks.add(new float[]{x, y, z, sz, (1.0f - tau / 11.0f)});
			}
		}

		var add = buf.m_6299_(MpvRenderTypes.BOLT_ADD);

		// -------------------- burst: the shock dome --------------------
		// dome size and stretch along the aim depend on the variant
		if (fxBurst) {
			float gE = ease(t / 9.0f);
			float fadeS = (float) Math.pow(1.0f - c01(t / (0.42f * life)), 1.8);
			// Dome radius and stretch along the aim are looked up by variant, and both arrays need
			// five entries.
			float domeR = R * new float[]{0.85f, 0.60f, 0.70f, 1.0f, 0.90f}[variant] * gE;
			float stretch = new float[]{1.35f, 1.0f, 1.90f, 1.0f, 1.0f}[variant];
			GarpFx.shell(add, m, cam, 0, 0, 0, domeR, 12, 26, d, stretch, A * fadeS * 0.50f, FILL, 3.2f, 0.020f);
			GarpFx.shell(add, m, cam, 0, 0, 0, domeR * 1.015f, 12, 26, d, stretch, A * fadeS * 0.65f, EDGE, 6.0f, 0);
			if (variant == 3 || variant == 4) // variants 3 and 4 add an inner shell
				GarpFx.shell(add, m, cam, 0, 0, 0, domeR * 0.62f, 10, 20, d, stretch, A * fadeS * 0.30f, RIM, 3.4f, 0);
			if (variant == 4) {
				// two delayed echo shells
				for (int k = 1; k <= 2; k++) {
					// The echo shells start 3 and 6 ticks late and have no aim stretch, because d
					// is passed as null.
					float gk = ease((t - k * 3.0f) / 10.0f);
					float fk = (float) Math.pow(1.0f - c01((t - k * 3.0f) / (0.45f * life)), 1.8);
					GarpFx.shell(add, m, cam, 0, 0, 0, R * (1.0f - 0.22f * k) * gk, 12, 26, null, 1.0f,
							A * fk * 0.50f, FILL, 2.4f, 0.04f);
					GarpFx.shell(add, m, cam, 0, 0, 0, R * (1.0f - 0.22f * k) * gk * 1.015f, 12, 26, null, 1.0f,
							A * fk * 0.40f, EDGE, 5.0f, 0);
				}
			}
		}

		// -------------------- ring: the punch ring + ground rings --------------------
		if (fxRing) {
			float pr = c01(t / 10.0f);
			float punchR = R * 0.95f * ease(t / 7.0f);
			float pk = (float) Math.pow(1.0f - pr, 1.5f);
			float hw = (0.09f + 0.012f * R) * boost;
			// the punch ring in the aim plane
			GarpFx.planeRing(add, m, net.minecraft.world.phys.Vec3.f_82478_, b[0], b[1], punchR, hw * 3.2f, 64, A * pk * 0.40f, FILL, true);
			GarpFx.planeRing(add, m, net.minecraft.world.phys.Vec3.f_82478_, b[0], b[1], punchR, hw, 64, A * pk * 0.95f, EDGE, true);
			if (hasGround) {
				// two ground rings, the second delayed, smaller and thinner
				var U = new net.minecraft.world.phys.Vec3(1, 0, 0);
				var W = new net.minecraft.world.phys.Vec3(0, 0, 1);
				var c = new net.minecraft.world.phys.Vec3(0, gy, 0);
				for (int k = 0; k < 2; k++) {
					// The second ground ring is skipped until its 3-tick delay has passed.
					float tk = t - k * 3.0f;
					if (tk < 0) continue;
					float rr = R * (1.25f - 0.2f * k) * ease(tk / (0.55f * life));
					float f = (float) Math.pow(1.0f - c01(tk / (0.7f * life)), 2.0);
					float hwg = (0.1f + 0.011f * R) * boost * (1.0f - 0.35f * k);
					GarpFx.planeRing(add, m, c, U, W, rr, hwg * 3.4f, 80, A * f * 0.3f, FILL, true);
					GarpFx.planeRing(add, m, c, U, W, rr, hwg * 1.2f, 80, A * f * 0.9f, EDGE, true);
					GarpFx.planeRing(add, m, c, U, W, rr * 0.95f, hwg * 0.5f, 80, A * f * 0.6f, HOT, true);
				}
			}
		}

		// hot glow along the cracks, cooling with heat
		for (int i = 0; i < cracks.size(); i++) {
			float w = wb * crackW.get(i);
			GarpFx.fixedRibbon(add, m, cracks.get(i), up, w * 3.0f, w * 1.0f, A * 0.45f * heat, FILL, true, true);
			GarpFx.fixedRibbon(add, m, cracks.get(i), up, w * 1.5f, w * 0.5f, A * 0.95f * heat, EDGE, true, true);
			GarpFx.fixedRibbon(add, m, cracks.get(i), up, w * 0.55f, w * 0.2f, A * heat, HOT, true, true);
		}

		// short radial streaks in the aim plane over the first 9 ticks
		if (fxRing && t < 9.0f) {
			// The streaks fade as a power of the time left, reaching zero at tick 9.
			float lk = (float) Math.pow(1.0f - t / 9.0f, 1.4f);
			int nL = 18;
			for (int i = 0; i < nL; i++) {
				double ang = i * (Math.PI * 2) / nL + (HakiFx.rnd(seed, i, 51) - 0.5f) * 0.25;
				float r1 = R * (0.55f + 0.7f * HakiFx.rnd(seed, i, 52)) * ease(t / 6.0f);
				float r0 = r1 * 0.45f;
				java.util.List<net.minecraft.world.phys.Vec3> pts = new java.util.ArrayList<>();
				for (int q = 0; q < 4; q++) {
					double rr = r0 + (r1 - r0) * q / 3.0;
					pts.add(b[0].m_82490_(Math.cos(ang) * rr).m_82549_(b[1].m_82490_(Math.sin(ang) * rr)));
				}
				HakiFx.ribbon(add, m, pts, cam, 0.02f * R * boost, 0.14f * boost, A * lk * 0.9f, EDGE, true);
			}
		}

		// -------------------- burst: a flare streak across the screen --------------------
		if (fxBurst) {
			float flare = (float) Math.pow(Math.max(0f, 1f - t / 7.0f), 2.0f);
			if (flare > 0.02f) {
				// The flare runs along the camera's right vector in both directions, so it always
				// lies across the screen.
				var camR = new net.minecraft.world.phys.Vec3(rt.x, rt.y, rt.z);
				for (int sgn = -1; sgn <= 1; sgn += 2) {
					java.util.List<net.minecraft.world.phys.Vec3> pts = new java.util.ArrayList<>();
					for (int q = 0; q < 6; q++) pts.add(camR.m_82490_(sgn * R * 1.5f * flare * q / 5.0f));
					HakiFx.ribbon(add, m, pts, cam, 0.30f * R * 0.12f * boost, 0.020f, A * flare * 0.90f, EDGE, true);
				}
			}
		}
		// -------------------- burst: per-variant extras --------------------
		if (fxBurst) {
			if (variant == 1) {
				// (1) rim rings on the dark disc and four rotating tendrils
				GarpFx.planeRing(add, m, net.minecraft.world.phys.Vec3.f_82478_, b[0], b[1], rh, 0.05f * R * boost * 0.5f + 0.06f, 64, A * 0.95f, EDGE, true);
				GarpFx.planeRing(add, m, net.minecraft.world.phys.Vec3.f_82478_, b[0], b[1], rh * 1.06f, 0.16f * rh + 0.10f, 64, A * 0.45f, FILL, true);
				for (int a = 0; a < 4; a++) {
					java.util.List<net.minecraft.world.phys.Vec3> pts = new java.util.ArrayList<>();
					for (int i = 0; i <= 26; i++) {
						float f = i / 26.0f;
						double rr = rh * (1.02 + 1.7 * Math.pow(1 - f, 1.3));
						double ang = -t * 0.30 + a * (Math.PI * 2) / 4.0 + f * 2.4;
						pts.add(b[0].m_82490_(Math.cos(ang) * rr).m_82549_(b[1].m_82490_(Math.sin(ang) * rr)));
					}
					HakiFx.ribbon(add, m, pts, cam, 0.02f * R * boost, 0.085f * R * boost, A * 0.4f, FILL, true);
					HakiFx.ribbon(add, m, pts, cam, 0.01f * R * boost, 0.035f * R * boost, A * 0.9f, EDGE, true);
				}
			}
			if (variant == 2 && hasGround) {
				// (2) a standing force plane growing along the aim
				float H = R * 0.55f * ease(t / 6.0f) * (1.0f - c01((t - 0.4f * life) / (0.4f * life)));
				float L = R * 2.1f * ease(t / 9.0f);
				// nrm is hd turned 90° about Y, so the plane stands upright along the aim.
				var nrm = new net.minecraft.world.phys.Vec3(-hd.f_82481_, 0, hd.f_82479_);
				java.util.List<net.minecraft.world.phys.Vec3> pts = new java.util.ArrayList<>();
				for (int q = 0; q <= 12; q++) pts.add(hd.m_82490_(L * q / 12.0).m_82549_(new net.minecraft.world.phys.Vec3(0, gy + 0.05, 0)));
				GarpFx.fixedRibbon(add, m, pts, nrm, 0.30f * H, 2.2f * H, A * 0.26f, FILL, true, true);
				GarpFx.fixedRibbon(add, m, pts, nrm, 0.15f * H, 0.9f * H, A * 0.38f, EDGE, true, true);
				GarpFx.fixedRibbon(add, m, pts, nrm, 0.04f * H, 0.12f * H, A * 0.80f, HOT, true, true);
			}
			if (variant == 3) {
				// (3) a rotating galaxy in the aim plane
				float rg = R * 1.25f * ease(t / 12.0f);
				// Full strength until 40% of life, then fades to zero at 95%.
				float kG = A * c01(1 - (t - 0.4f * life) / (0.55f * life));
				var arms = GarpFx.galaxyArms(net.minecraft.world.phys.Vec3.f_82478_, b[0], b[1], rg,
						t * 0.14f, 3, 1.5f, 48);
				for (var arm : arms) {
					HakiFx.ribbon(add, m, arm, cam, 0.02f * R * boost, 0.075f * R * boost, kG * 0.34f, FILL, true);
					HakiFx.ribbon(add, m, arm, cam, 0.01f * R * boost, 0.032f * R * boost, kG * 0.85f, EDGE, true);
				}
				GarpFx.planeRing(add, m, net.minecraft.world.phys.Vec3.f_82478_, b[0], b[1], rg, 0.020f * R * boost + 0.05f, 80, kG * 0.5f, RIM, true);
			}
			if (variant == 4) {
				// (4) a rising pillar of three wavy strands with rings climbing it
				float Hp = R * 2.2f * ease(t / 10.0f);
				float kP = A * c01(1 - (t - 0.3f * life) / (0.6f * life));
				for (int s = 0; s < 3; s++) {
					java.util.List<net.minecraft.world.phys.Vec3> pts = new java.util.ArrayList<>();
					float sx = (s - 1) * 0.35f * R * 0.12f;
					for (int q = 0; q <= 8; q++)
						pts.add(new net.minecraft.world.phys.Vec3(sx + 0.15f * (float) Math.sin(q * 1.3f + s + t * 0.2f),
								(hasGround ? gy : 0f) + Hp * q / 8.0f, 0));
					HakiFx.ribbon(add, m, pts, cam, R * 0.20f * boost, R * 0.05f * boost, kP * 0.30f, FILL, true);
					HakiFx.ribbon(add, m, pts, cam, R * 0.07f * boost, R * 0.02f * boost, kP * 0.85f, EDGE, true);
				}
				for (int k = 0; k < 4; k++) {
					float s = ((t * 0.05f + k / 4.0f) % 1.0f);
					GarpFx.planeRing(add, m, new net.minecraft.world.phys.Vec3(0, (hasGround ? gy : 0f) + Hp * s, 0),
							new net.minecraft.world.phys.Vec3(1, 0, 0), new net.minecraft.world.phys.Vec3(0, 0, 1),
							R * (0.30f + 0.25f * s), 0.05f * R * boost, 56, kP * (1 - s) * 0.8f, EDGE, true);
				}
			}
		}

		// -------------------- PUNCH FLASH --------------------
		// one bright instant at the impact point then it's gone
		var gl = buf.m_6299_(MpvRenderTypes.GLOW_ADD);
		float flash = (float) Math.pow(Math.max(0, 1 - t / 6.0f), 2.0f);
		// only with the burst part on
		if (fxBurst && flash > 0.02f)
			HakiFx.glow(gl, m, rt, upv, 0, 0, 0, R * 1.5f * (0.4f + 0.6f * flash), A * flash * 0.9f, RIM);
		if (fxBurst && flash > 0.02f)
			HakiFx.glow(gl, m, rt, upv, 0, 0, 0, R * 0.60f, A * flash, HOT);

		// afterglow: a soft FILL glow over the impact, gone by half the life
		if (fxBurst) {
			float after = c01(1.0f - t / (0.50f * life));
			HakiFx.glow(gl, m, rt, upv, 0, 0.2f, 0, R * 0.90f, A * after * 0.35f, FILL);
		}

		// glow around freshly thrown chunks
		for (var c : glowChunks)
			HakiFx.glow(gl, m, rt, upv, c[0], c[1], c[2], c[3] * 5.0f, A * c[4] * 0.70f, EDGE);
		// variant 1: sparks spiralling in toward the dark disc
		if (variant == 1 && fxBurst && rh > 0.2f) {
			for (int i = 0; i < 14; i++) {
				float s = ((t * 0.045f + HakiFx.rnd(seed, i, 31)) % 1.0f);
				double rr = rh * (3.2 - 2.15 * Math.pow(s, 1.4));
				double ang = i * 2.4 - t * 0.2 + s * 4.0;
				var p = b[0].m_82490_(Math.cos(ang) * rr).m_82549_(b[1].m_82490_(Math.sin(ang) * rr));
				HakiFx.glow(gl, m, rt, upv, (float) p.f_82479_, (float) p.f_82480_, (float) p.f_82481_,
						0.45f * boost, A * (1.0f - s) * 0.9f, HOT);
			}
		}
		if (variant == 3 && fxBurst) {
			float kG = A * c01(1 - (t - 0.4f * life) / (0.55f * life));
			// These arms are rebuilt with the same arguments as the variant 3 extras, so the stars
			// land on the drawn arms.
			var arms = GarpFx.galaxyArms(net.minecraft.world.phys.Vec3.f_82478_, b[0], b[1], R * 1.25f * ease(t / 12.0f),
					t * 0.14f, 3, 1.5f, 48);
			for (int i = 0; i < 30; i++) {
				var arm = arms.get(i % 3);
				float f = 0.10f + 0.9f * HakiFx.rnd(seed, i, 41);
				var p = arm.get(Math.min(arm.size() - 1, (int) (f * (arm.size() - 1))));
				float tw = 0.55f + 0.45f * (float) Math.sin(t * 0.30f * (1.0f + HakiFx.rnd(seed, i, 42)) + i * 1.7f);
				HakiFx.glow(gl, m, rt, upv, (float) p.f_82479_, (float) p.f_82480_, (float) p.f_82481_,
						(0.30f + 0.70f * HakiFx.rnd(seed, i, 43)) * boost * (R / 14.0f + 0.5f), kG * tw, HOT);
			}
			HakiFx.glow(gl, m, rt, upv, 0, 0, 0, R * 0.50f, kG * 0.5f, FILL);
			HakiFx.glow(gl, m, rt, upv, 0, 0, 0, R * 0.20f, kG * 0.9f, HOT);
		}
		if (variant == 4 && fxBurst) {
			float Hp = R * 2.2f * ease(t / 10.0f);
			float kP = A * c01(1 - (t - 0.3f * life) / (0.6f * life));
			HakiFx.glow(gl, m, rt, upv, 0, (hasGround ? gy : 0f) + 0.6f, 0, R * 1.30f, kP * 0.55f, FILL);
			HakiFx.glow(gl, m, rt, upv, 0, (hasGround ? gy : 0f) + Hp, 0, R * 0.60f, kP * 0.50f, RIM);
		}
	}
}

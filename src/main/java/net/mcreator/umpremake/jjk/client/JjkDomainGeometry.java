package net.mcreator.umpremake.jjk.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.mcreator.umpremake.jjk.client.visual.JjkSkyData;

import org.joml.Matrix4f;

/**
 * Procedural quad builders for domain rendering. Vertices are emitted
 * relative to the given matrix as position/color/texture, in QUADS mode.
 */
public final class JjkDomainGeometry {
	private JjkDomainGeometry() {
	}

	public static void v(VertexConsumer vc, Matrix4f m, float x, float y, float z,
						 float u, float vv, float r, float g, float b, float a) {
		vc.m_252986_(m, x, y, z).m_85950_(r, g, b, a).m_7421_(u, vv).m_5752_();
	}

	/** Smoothstep 3x^2-2x^3 clamped to [0,1]. */
	public static float smooth(float x) {
		// Clamping first keeps the output inside 0..1 for any input, e.g. smooth(0.5) = 0.5 and
		// smooth(2) = 1.
		x = Math.max(0, Math.min(1, x));
		return x * x * (3 - 2 * x);
	}

	/** UV sphere of radius rad centred on the origin. uRep/vRep tile the
	 *  texture; uOff/vOff scroll it. */
	public static void sphere(VertexConsumer vc, Matrix4f m, float rad, int stacks, int slices,
							  float uRep, float vRep, float uOff, float vOff,
							  float r, float g, float b, float a) {
		// slices+1 entries let the last column reuse index slices, which equals angle 2π, so the
		// seam closes exactly.
		float[] ct = new float[slices + 1], st = new float[slices + 1];
		for (int j = 0; j <= slices; j++) {
			double t = 2 * Math.PI * j / slices;
			ct[j] = (float) Math.cos(t);
			st[j] = (float) Math.sin(t);
		}
		for (int i = 0; i < stacks; i++) {
			float v0 = i / (float) stacks, v1 = (i + 1) / (float) stacks;
			// Polar angle runs from 0 (top, +y) to π (bottom), so v rises from top to bottom.
			double p0 = Math.PI * v0, p1 = Math.PI * v1;
			float s0 = (float) Math.sin(p0) * rad, c0 = (float) Math.cos(p0) * rad;
			float s1 = (float) Math.sin(p1) * rad, c1 = (float) Math.cos(p1) * rad;
			float tv0 = v0 * vRep + vOff, tv1 = v1 * vRep + vOff;
			for (int j = 0; j < slices; j++) {
				float u0 = j / (float) slices * uRep + uOff;
				float u1 = (j + 1) / (float) slices * uRep + uOff;
				v(vc, m, s0 * ct[j], c0, s0 * st[j], u0, tv0, r, g, b, a);
				v(vc, m, s0 * ct[j + 1], c0, s0 * st[j + 1], u1, tv0, r, g, b, a);
				v(vc, m, s1 * ct[j + 1], c1, s1 * st[j + 1], u1, tv1, r, g, b, a);
				v(vc, m, s1 * ct[j], c1, s1 * st[j], u0, tv1, r, g, b, a);
			}
		}
	}

	/** Quad centred on (cx,cy,cz), spanned by the right axis (rx,ry,rz) scaled
	 *  by hw and the up axis (ux,uy,uz) scaled by hh. */
	public static void sprite(VertexConsumer vc, Matrix4f m, float cx, float cy, float cz,
							  float rx, float ry, float rz, float ux, float uy, float uz,
							  float hw, float hh, float r, float g, float b, float a) {
		float ax = rx * hw, ay = ry * hw, az = rz * hw;
		float bx = ux * hh, by = uy * hh, bz = uz * hh;
		v(vc, m, cx - ax + bx, cy - ay + by, cz - az + bz, 0, 0, r, g, b, a);
		v(vc, m, cx + ax + bx, cy + ay + by, cz + az + bz, 1, 0, r, g, b, a);
		v(vc, m, cx + ax - bx, cy + ay - by, cz + az - bz, 1, 1, r, g, b, a);
		v(vc, m, cx - ax - bx, cy - ay - by, cz - az - bz, 0, 1, r, g, b, a);
	}

	/** Horizontal annulus at height y, UV: u = ring position * uRep + uOff,
	 *  v = 0 inner, 1 outer. */
	public static void ring(VertexConsumer vc, Matrix4f m, float y, float r0, float r1,
							int segs, float uRep, float uOff, float r, float g, float b, float a) {
		// A negative inner radius would mirror the inner edge through the centre, so it is clamped
		// to a full disc.
		if (r0 < 0) r0 = 0;
		for (int i = 0; i < segs; i++) {
			double a0 = 2 * Math.PI * i / segs, a1 = 2 * Math.PI * (i + 1) / segs;
			float c0 = (float) Math.cos(a0), s0 = (float) Math.sin(a0);
			float c1 = (float) Math.cos(a1), s1 = (float) Math.sin(a1);
			float u0 = i / (float) segs * uRep + uOff, u1 = (i + 1) / (float) segs * uRep + uOff;
			v(vc, m, r0 * c0, y, r0 * s0, u0, 0, r, g, b, a);
			v(vc, m, r1 * c0, y, r1 * s0, u0, 1, r, g, b, a);
			v(vc, m, r1 * c1, y, r1 * s1, u1, 1, r, g, b, a);
			v(vc, m, r0 * c1, y, r0 * s1, u1, 0, r, g, b, a);
		}
	}

	/** Horizontal flat ribbon on the plane y between (ax,az) and (bx,bz);
	 *  u runs 0..uRep along a->b, v 0..1 across width. */
	public static void line(VertexConsumer vc, Matrix4f m, float y, float ax, float az,
							float bx, float bz, float halfW, float uRep,
							float r, float g, float b, float a) {
		float dx = bx - ax, dz = bz - az;
		float len = (float) Math.sqrt(dx * dx + dz * dz);
		// Degenerate segments are skipped, since the perpendicular would divide by almost zero.
		if (len < 1e-4F) return;
		float px = -dz / len * halfW, pz = dx / len * halfW;
		v(vc, m, ax - px, y, az - pz, 0, 0, r, g, b, a);
		v(vc, m, bx - px, y, bz - pz, uRep, 0, r, g, b, a);
		v(vc, m, bx + px, y, bz + pz, uRep, 1, r, g, b, a);
		v(vc, m, ax + px, y, az + pz, 0, 1, r, g, b, a);
	}

	/**
	 * One ribbon strip along a tilted circular arc. The arc starts at
	 * {@code phase + speed * age} and spans {@code arc} radians; the texture
	 * scrolls at {@code scroll}. Alpha fades in and out at both ends and
	 * pulses along the length; {@code fadeIn} scales the whole ribbon.
	 */
	public static void ribbon(VertexConsumer vc, Matrix4f m, JjkSkyData.Ribbon rb,
							  float R, float age, float fadeIn) {
		final int SEG = 36;
		float th0 = rb.phase + rb.speed * age;
		float cx = (float) Math.cos(rb.tiltX), sx = (float) Math.sin(rb.tiltX);
		float cz = (float) Math.cos(rb.tiltZ), sz = (float) Math.sin(rb.tiltZ);
		float rho = rb.rho * R, hh = rb.h * R;
		float hw = rb.width * R * 0.5F;
		// width offset, constant along the ribbon
		float wx = -cx * sz * hw, wy = cx * cz * hw, wz = sx * hw;
		// These hold the previous cross-section; k = 0 only seeds them, so SEG+1 samples give SEG
		// quads.
		float pTx = 0, pTy = 0, pTz = 0, pBx = 0, pBy = 0, pBz = 0, pu = 0, pa = 0;
		for (int k = 0; k <= SEG; k++) {
			float s = k / (float) SEG;
			float th = th0 + rb.arc * s;
			float lx = (float) Math.cos(th) * rho;
			float ly = hh + (float) Math.sin(th * 2.0 + rb.phase) * R * 0.02F;
			float lz = (float) Math.sin(th) * rho;
			// position rotation (X tilt, then Z tilt)
			float y1 = ly * cx - lz * sx;
			float z1 = ly * sx + lz * cx;
			float px = lx * cz - y1 * sz;
			float py = lx * sz + y1 * cz;
			float pz = z1;
			// Alpha ramps over the first and last 15% of the length, e.g. s = 0.075 gives
			// smooth(0.5)² = 0.25.
			float fade = smooth(s / 0.15F) * smooth((1 - s) / 0.15F);
			float amp = 0.65F + 0.35F * (float) Math.sin(s * 9 - age * rb.scroll * 6 + rb.phase);
			float a = rb.alpha * fade * amp * fadeIn;
			float u = s * rb.uRep + age * rb.scroll;
			float tx = px + wx, ty = py + wy, tz = pz + wz;
			float bx = px - wx, by = py - wy, bz = pz - wz;
			if (k > 0) {
				v(vc, m, pTx, pTy, pTz, pu, 0, rb.r, rb.g, rb.b, pa);
				v(vc, m, tx, ty, tz, u, 0, rb.r, rb.g, rb.b, a);
				v(vc, m, bx, by, bz, u, 1, rb.r, rb.g, rb.b, a);
				v(vc, m, pBx, pBy, pBz, pu, 1, rb.r, rb.g, rb.b, pa);
			}
			pTx = tx; pTy = ty; pTz = tz; pBx = bx; pBy = by; pBz = bz; pu = u; pa = a;
		}
	}

	/** Six distance rings (with a wavefront pulse moving outward at
	 *  0.5 * age, wrapping at R) plus 24 radial spokes on the floor. */
	public static void floorGrid(VertexConsumer vc, Matrix4f m, float R, float y, float age, float fade) {
		// With R = 30 the pulse front returns to the centre every 60 ticks.
		float wave = (age * 0.5F) % R;
		for (int i = 1; i <= 6; i++) {
			float rho = R * i / 6;
			float hw = 0.05F + 0.03F * i;
			float d = wave - rho;
			// Gaussian with a width of about 3 blocks around the wavefront.
			float pulse = (float) Math.exp(-d * d / 18.0);
			float a = (0.14F + 0.7F * pulse) * fade * (1 - 0.55F * i / 6);
			ring(vc, m, y, rho - hw, rho + hw, 72, rho * 0.25F, 0, 0.4F, 0.7F, 1.0F, a);
		}
		for (int k = 0; k < 24; k++) {
			double ang = 2 * Math.PI * k / 24;
			float cx = (float) Math.cos(ang), cz = (float) Math.sin(ang);
			line(vc, m, y, cx * R * 0.05F, cz * R * 0.05F, cx * R, cz * R, 0.04F, R * 0.4F,
					0.4F, 0.7F, 1.0F, 0.12F * fade);
		}
	}

	/** Disc of rings x segments whose heights follow a slow product of
	 *  travelling sines, damped near the centre; UVs are planar
	 *  (one tile per uvPerBlock blocks). */
	public static void seaDisc(VertexConsumer vc, Matrix4f m, float y, float radius,
							   int rings, int segs, float uvPerBlock, float uOff, float vOff,
							   float time, float amp, float r, float g, float b, float a) {
		float[] cs = new float[segs + 1], sn = new float[segs + 1];
		for (int j = 0; j <= segs; j++) {
			double t = 2 * Math.PI * j / segs;
			cs[j] = (float) Math.cos(t);
			sn[j] = (float) Math.sin(t);
		}
		for (int i = 0; i < rings; i++) {
			float r0 = radius * i / rings, r1 = radius * (i + 1) / rings;
			for (int j = 0; j < segs; j++) {
				float x0 = r0 * cs[j], z0 = r0 * sn[j];
				float x1 = r0 * cs[j + 1], z1 = r0 * sn[j + 1];
				float x2 = r1 * cs[j + 1], z2 = r1 * sn[j + 1];
				float x3 = r1 * cs[j], z3 = r1 * sn[j];
				// Planar UVs come from world-space x/z, so the texture does not stretch toward the
				// rim.
				v(vc, m, x0, y + wave(x0, z0, time, amp, r0), z0, x0 / uvPerBlock + uOff, z0 / uvPerBlock + vOff, r, g, b, a);
				v(vc, m, x1, y + wave(x1, z1, time, amp, r0), z1, x1 / uvPerBlock + uOff, z1 / uvPerBlock + vOff, r, g, b, a);
				v(vc, m, x2, y + wave(x2, z2, time, amp, r1), z2, x2 / uvPerBlock + uOff, z2 / uvPerBlock + vOff, r, g, b, a);
				v(vc, m, x3, y + wave(x3, z3, time, amp, r1), z3, x3 / uvPerBlock + uOff, z3 / uvPerBlock + vOff, r, g, b, a);
			}
		}
	}

	private static float wave(float x, float z, float time, float amp, float ringR) {
		// Wave height ramps linearly to full over the first 4 blocks of radius, keeping the centre
		// flat with no spike at the shared vertex.
		float k = Math.min(1, ringR / 4.0F);
		return amp * k * (float) (Math.sin(x * 0.35 + time * 0.08) * Math.cos(z * 0.3 - time * 0.06));
	}
}

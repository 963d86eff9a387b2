package net.mcreator.umpremake.gear5.client;

/**
 * Shared smooth-mesh emitter for effect rendering.
 *
 * <p>Each vertex of a sphere/capsule carries its own analytic outward normal.
 * For the ellipsoid with a superellipsoid exponent {@code p}, the normal uses the
 * generalized power of each component of the surface direction X:
 *
 * <pre>
 *   N_i ∝ sign(X_i) * |X_i|^(p-1) / R_i
 * </pre>
 *
 * (p=2 reduces to the classic analytic normal N ∝ u/R for the sphere).
 * {@link #ST} / {@link #SL} set the subdivision.
 * {@link #SOFT} blends the normal toward the global {@code up} direction to soften the
 * faceting. These knobs are plain statics that callers set right before emitting.
 */
final class Gear5Mesh {

	/** Full-bright packed lightmap value. */
	static final int FULL = 15728880;

	private Gear5Mesh() {
	}

	// === Per-effect knobs (set before emitting) ==================================
	// ST/SL: latitude/longitude band counts of the ellipsoid, clamped to 46 at render.
	/** Ellipsoid latitude band count. */
	static int ST = 7;
	/** Ellipsoid longitude band count; also the capsule side count (at least 6). */
	static int SL = 12;
	// TINT_MUL / TINT_ADD: color = color * TINT_MUL + TINT_ADD, applied to full-format
	// vertices. neutral = MUL 1, ADD 0.
	static float TINT_MUL = 1f, TINT_ADD = 0f;
	/** Soft blend (0..1) mixing normal direction with global {@code UPX/UPY/UPZ}. */
	static float SOFT = 0f;
	static float UPX = 0f, UPY = 1f, UPZ = 0f;
	/** Global outward growth added to every radius. */
	static float GROW = 0f;
	/** Reverse quad winding. */
	static boolean REVERSE = false;

	// === Internal vertex buffers ==================================================
	private static final int MAXG = 2304;
	/**
	 * Scratch storage shared by every ellipsoid call; one call fills and emits before the next
	 * begins, so these are not reentrant across threads.
	 */
	private static final float[] PX = new float[MAXG];
	private static final float[] PY = new float[MAXG];
	private static final float[] PZ = new float[MAXG];
	private static final float[] NX = new float[MAXG];
	private static final float[] NY = new float[MAXG];
	private static final float[] NZ = new float[MAXG];

	/** Single low-level vertex emission. Handles color tint and full-bright lightmap. */
	static void vert(com.mojang.blaze3d.vertex.PoseStack.Pose pose, org.joml.Matrix4f m, com.mojang.blaze3d.vertex.VertexConsumer b,
	                        boolean useColor, float x, float y, float z, float nx, float ny, float nz,
	                        float cr, float cg, float cb, float ca) {
		// Vertices without color skip lightmap, overlay, UV and normal, so tint and SOFT apply
		// only on the full-format path.
		if (useColor) {
			// SOFTENING: mix vertex normal toward UP according to SOFT.
			if (SOFT > 0f) {
				nx = nx * (1f - SOFT) + UPX * SOFT;
				ny = ny * (1f - SOFT) + UPY * SOFT;
				nz = nz * (1f - SOFT) + UPZ * SOFT;
				float nn = net.minecraft.util.Mth.m_14116_(nx * nx + ny * ny + nz * nz);
				// A blended normal can cancel to zero when it points opposite UP with SOFT = 0.5;
				// it is then left unnormalized rather than divided by almost nothing.
				if (nn > 1e-6f) { nx /= nn; ny /= nn; nz /= nn; }
			}
			// UNIVERSAL TINT (MUL/ADD): applied here so EVERY vertex path (ellipsoid/capsule/
			// pathTube) is tinted.
			cr = cr * TINT_MUL + TINT_ADD;
			cg = cg * TINT_MUL + TINT_ADD;
			cb = cb * TINT_MUL + TINT_ADD;
			b.m_252986_(m, x, y, z).m_85950_(cr, cg, cb, ca).m_7421_(0.5f, 0.5f)
					.m_86008_(net.minecraft.client.renderer.texture.OverlayTexture.f_118083_)
					.m_85969_(FULL).m_252939_(pose.m_252943_(), nx, ny, nz).m_5752_();
		} else {
			b.m_252986_(m, x, y, z).m_85950_(cr, cg, cb, ca).m_5752_();
		}
	}

	/** Signed power |u|^e preserving sign (generalized superellipsoid gradient). {@code e == 1} ⇒ identity. */
	private static float sgnPow(float v, float e) {
		if (e == 1f) return v;
		return Math.copySign((float) Math.pow(Math.abs(v), e), v);
	}

	/**
	 * Ellipsoid centered at (ox, oy, oz) (semi-axes rx/ry/rz) with a CONTROLLED exponent
	 * {@code p} (2 = ellipsoid; larger = more square/boxy; <2 = pinch). Surface:
	 * {@code (|x/rx|^p + |y/ry|^p + |z/rz|^p)^(1/p) == 1}, normal ∝ sign(X_i)|X_i|^(p-1)/R_i.
	 * {@code sphere} = ellipsoid with equal axes and p = 2.
	 */
	static void ellipsoid(com.mojang.blaze3d.vertex.PoseStack ps, com.mojang.blaze3d.vertex.VertexConsumer b, boolean useColor,
	                             float ox, float oy, float oz, float rx, float ry, float rz,
	                             float p, float cr, float cg, float cb, float ca) {
		// Bands are clamped to 46 because the scratch buffers hold MAXG = 2304 = (46+1)*(46+1)+95
		// entries, and the grid needs (st+1)*(sl+1) slots; 47*47 = 2209 fits. ST or SL at zero
		// divides by zero in the angle steps below.
		final int st = Math.min(ST, 46), sl = Math.min(SL, 46);
		rx += GROW; ry += GROW; rz += GROW; // continuous outward expansion
		com.mojang.blaze3d.vertex.PoseStack.Pose pose = ps.m_85850_();
		org.joml.Matrix4f m = pose.m_252922_();
		// With p = 2, e = 1 and q = 1, so sgnPow returns its input and the mesh is the plain
		// ellipsoid with normal u/R. With p = 4, e = 0.5 and q = 3: a direction component of 0.25
		// maps to 0.5 on the surface, and that maps to 0.125 before the 1/R scale.
		final float e = 2f / p, q = p - 1f; // surface exponent, normal exponent
		// Each row stores sl+1 vertices; the last column repeats the first angle (ph = 2π) so
		// quads close the seam without wrapping indices.
		final int cols = sl + 1;
		for (int i = 0; i <= st; i++) {
			float th = (float) Math.PI * i / st;
			float sinT = net.minecraft.util.Mth.m_14031_(th), cosT = net.minecraft.util.Mth.m_14089_(th);
			for (int j = 0; j <= sl; j++) {
				float ph = (float) (2 * Math.PI) * j / sl;
				float ux = sinT * net.minecraft.util.Mth.m_14089_(ph), uy = cosT, uz = sinT * net.minecraft.util.Mth.m_14031_(ph); // unit sphere direction
				float X = sgnPow(ux, e), Y = sgnPow(uy, e), Z = sgnPow(uz, e); // superellipsoid direction
				int k = i * cols + j;
				PX[k] = ox + X * rx; PY[k] = oy + Y * ry; PZ[k] = oz + Z * rz;
				// normal ∝ sign(X_i)|X_i|^(p-1) / R_i
				float nx = sgnPow(X, q) / rx, ny = sgnPow(Y, q) / ry, nz = sgnPow(Z, q) / rz;
				float ln = net.minecraft.util.Mth.m_14116_(nx * nx + ny * ny + nz * nz);
				// At the poles and seams every component can be zero after the powers (for example
				// when q > 1 and X is tiny), so the unit-sphere direction stands in for the normal
				// instead of dividing by a near-zero length.
				if (ln < 1e-8f) { nx = ux; ny = uy; nz = uz; ln = 1f; }
				NX[k] = nx / ln; NY[k] = ny / ln; NZ[k] = nz / ln;
			}
		}
		for (int i = 0; i < st; i++) {
			for (int j = 0; j < sl; j++) {
				// Quad corners run row i to row i+1, so reversing swaps a1 and a3 to flip winding
				// while keeping a0 as the first corner.
				int a0 = i * cols + j, a1 = i * cols + j + 1, a2 = (i + 1) * cols + j + 1, a3 = (i + 1) * cols + j;
				if (REVERSE) emit(pose, m, b, useColor, a0, a3, a2, a1, cr, cg, cb, ca);
				else emit(pose, m, b, useColor, a0, a1, a2, a3, cr, cg, cb, ca);
			}
		}
	}

	/** Sphere centered at (ox, oy, oz) (radius r): ellipsoid with equal axes, p = 2. */
	static void sphere(com.mojang.blaze3d.vertex.PoseStack ps, com.mojang.blaze3d.vertex.VertexConsumer b, boolean useColor,
	                          float ox, float oy, float oz, float r, float cr, float cg, float cb, float ca) {
		ellipsoid(ps, b, useColor, ox, oy, oz, r, r, r, 2f, cr, cg, cb, ca);
	}

	/** Emits one quad from the ellipsoid scratch buffers. */
	private static void emit(com.mojang.blaze3d.vertex.PoseStack.Pose pose, org.joml.Matrix4f m, com.mojang.blaze3d.vertex.VertexConsumer b,
	                         boolean useColor, int i0, int i1, int i2, int i3, float cr, float cg, float cb, float ca) {
		vert(pose, m, b, useColor, PX[i0], PY[i0], PZ[i0], NX[i0], NY[i0], NZ[i0], cr, cg, cb, ca);
		vert(pose, m, b, useColor, PX[i1], PY[i1], PZ[i1], NX[i1], NY[i1], NZ[i1], cr, cg, cb, ca);
		vert(pose, m, b, useColor, PX[i2], PY[i2], PZ[i2], NX[i2], NY[i2], NZ[i2], cr, cg, cb, ca);
		vert(pose, m, b, useColor, PX[i3], PY[i3], PZ[i3], NX[i3], NY[i3], NZ[i3], cr, cg, cb, ca);
	}

	/**
	 * Capsule: cylinder between A and B with radius a→b plus optional spherical caps
	 * (drawn via {@link #sphere} if capA/capB). Vertex normals are tilted along the
	 * axis to follow the radius change.
	 */
	static void capsule(com.mojang.blaze3d.vertex.PoseStack ps, com.mojang.blaze3d.vertex.VertexConsumer b, boolean useColor,
	                           float ax, float ay, float az, float bx, float by, float bz,
	                           float ra, float rb, boolean capA, boolean capB,
	                           float cr, float cg, float cb, float ca) {
		float dx = bx - ax, dy = by - ay, dz = bz - az;
		float len = net.minecraft.util.Mth.m_14116_(dx * dx + dy * dy + dz * dz);
		// A zero-length axis has no direction to build the ring around, so a single sphere of the
		// larger radius is drawn instead.
		if (len < 1e-5f) { sphere(ps, b, useColor, ax, ay, az, Math.max(ra, rb), cr, cg, cb, ca); return; }
		dx /= len; dy /= len; dz /= len; // longitudinal axis unit
		// Perpendicular basis: cross with Y unless the axis is nearly vertical
		float ux, uy, uz;
		// Crossing with Y fails when the axis is near vertical, so X is used once |dy| reaches
		// 0.9; either way u is perpendicular to d.
		if (Math.abs(dy) < 0.9f) { ux = dz; uy = 0f; uz = -dx; } // cross(Y, d)
		else { ux = 0f; uy = -dz; uz = dy; } // cross(X, d)
		float ul = net.minecraft.util.Mth.m_14116_(ux * ux + uy * uy + uz * uz);
		ux /= ul; uy /= ul; uz /= ul;
		float vx = dy * uz - dz * uy, vy = dz * ux - dx * uz, vz = dx * uy - dy * ux; // cross(d, u)
		// At least six sides keep a coarse SL from producing a flat or triangular tube.
		final int n = Math.max(6, SL);
		// Lateral slope to tilt vertex normal when radius changes along the axis
		float slope = (ra - rb) / len;
		com.mojang.blaze3d.vertex.PoseStack.Pose pose = ps.m_85850_();
		org.joml.Matrix4f m = pose.m_252922_();
		for (int k = 0; k < n; k++) {
			float t0 = (float) (2 * Math.PI) * k / n, t1 = (float) (2 * Math.PI) * (k + 1) / n;
			float c0 = net.minecraft.util.Mth.m_14089_(t0), s0 = net.minecraft.util.Mth.m_14031_(t0);
			float c1 = net.minecraft.util.Mth.m_14089_(t1), s1 = net.minecraft.util.Mth.m_14031_(t1);
			// outward directions in the u/v plane
			float o0x = c0 * ux + s0 * vx, o0y = c0 * uy + s0 * vy, o0z = c0 * uz + s0 * vz;
			float o1x = c1 * ux + s1 * vx, o1y = c1 * uy + s1 * vy, o1z = c1 * uz + s1 * vz;
			// Normal = outward + dir*slope, renormalized
			float n0x = o0x + dx * slope, n0y = o0y + dy * slope, n0z = o0z + dz * slope;
			float n1x = o1x + dx * slope, n1y = o1y + dy * slope, n1z = o1z + dz * slope;
			float l0 = net.minecraft.util.Mth.m_14116_(n0x * n0x + n0y * n0y + n0z * n0z);
			float l1 = net.minecraft.util.Mth.m_14116_(n1x * n1x + n1y * n1y + n1z * n1z);
			n0x /= l0; n0y /= l0; n0z /= l0; n1x /= l1; n1y /= l1; n1z /= l1;
			// GROW widens the side wall here, and the caps pick it up through ellipsoid, so both
			// stay flush.
			float ta = ra + GROW, tb = rb + GROW; // continuous outward expansion
			if (!REVERSE) {
				vert(pose, m, b, useColor, ax + o0x * ta, ay + o0y * ta, az + o0z * ta, n0x, n0y, n0z, cr, cg, cb, ca);
				vert(pose, m, b, useColor, ax + o1x * ta, ay + o1y * ta, az + o1z * ta, n1x, n1y, n1z, cr, cg, cb, ca);
				vert(pose, m, b, useColor, bx + o1x * tb, by + o1y * tb, bz + o1z * tb, n1x, n1y, n1z, cr, cg, cb, ca);
				vert(pose, m, b, useColor, bx + o0x * tb, by + o0y * tb, bz + o0z * tb, n0x, n0y, n0z, cr, cg, cb, ca);
			} else {
				vert(pose, m, b, useColor, ax + o0x * ta, ay + o0y * ta, az + o0z * ta, n0x, n0y, n0z, cr, cg, cb, ca);
				vert(pose, m, b, useColor, bx + o0x * tb, by + o0y * tb, bz + o0z * tb, n0x, n0y, n0z, cr, cg, cb, ca);
				vert(pose, m, b, useColor, bx + o1x * tb, by + o1y * tb, bz + o1z * tb, n1x, n1y, n1z, cr, cg, cb, ca);
				vert(pose, m, b, useColor, ax + o1x * ta, ay + o1y * ta, az + o1z * ta, n1x, n1y, n1z, cr, cg, cb, ca);
			}
		}
		// Spherical end caps
		if (capA) sphere(ps, b, useColor, ax, ay, az, ra, cr, cg, cb, ca);
		if (capB) sphere(ps, b, useColor, bx, by, bz, rb, cr, cg, cb, ca);
	}

	/**
	 * Continuous tube sweeping the centerline path with per-vertex radius.
	 * Cross-section builds a smooth frame via a parallel-transport propagator
	 * to avoid frame flips along the path.
	 *
	 * @param p   centerline [n][3] in the CURRENT ps space
	 * @param rad [n] per-vertex radius
	 */
	static void pathTube(com.mojang.blaze3d.vertex.PoseStack ps, com.mojang.blaze3d.vertex.VertexConsumer b, boolean useColor,
	                             float[][] p, float[] rad, int N, float cr, float cg, float cb, float ca) {
		final int n = p.length;
		// Fewer than two points give no segment and fewer than three sides give no closed
		// cross-section, so nothing is drawn.
		if (n < 2 || N < 3) return;
		com.mojang.blaze3d.vertex.PoseStack.Pose pose = ps.m_85850_();
		org.joml.Matrix4f m = pose.m_252922_();
		// Ring for each path point: position + outward normal
		float[][] rX = new float[n][N], rY = new float[n][N], rZ = new float[n][N];
		float[][] nX = new float[n][N], nY = new float[n][N], nZ = new float[n][N];
		// Seed frame from the first tangent
		float ux = 0f, uy = 0f, uz = 0f;
		for (int i = 0; i < n; i++) {
			// Tangents use central differences inside the path and one-sided differences at the
			// two ends.
			int i0 = Math.max(0, i - 1), i1 = Math.min(n - 1, i + 1);
			float tx = p[i1][0] - p[i0][0], ty = p[i1][1] - p[i0][1], tz = p[i1][2] - p[i0][2];
			float tl = net.minecraft.util.Mth.m_14116_(tx * tx + ty * ty + tz * tz);
			// Coincident neighbor points leave no direction, so +Z is used to keep the frame
			// defined.
			if (tl < 1e-8f) { tx = 0f; ty = 0f; tz = 1f; } else { tx /= tl; ty /= tl; tz /= tl; }
			if (i == 0) {
				if (Math.abs(ty) < 0.9f) { ux = tz; uy = 0f; uz = -tx; } // cross(Y, t)
				else { ux = 0f; uy = -tz; uz = ty; } // cross(X, t)
			} else {
				// Parallel transport: project the previous u onto the plane ⊥ t
				float dot = ux * tx + uy * ty + uz * tz;
				// Removing only the tangent component of the previous u keeps successive rings
				// from twisting relative to each other.
				ux -= tx * dot; uy -= ty * dot; uz -= tz * dot;
			}
			float ul = net.minecraft.util.Mth.m_14116_(ux * ux + uy * uy + uz * uz);
			// When the path reverses, u can fall onto t and vanish after projection; the first
			// fallback uses cross(Y, t), and the second covers a vertical t where that also
			// vanishes.
			if (ul < 1e-6f) {
				// u collapsed onto t (sharp reverse): recompute robustly
				ux = tz; uy = 0f; uz = -tx; ul = net.minecraft.util.Mth.m_14116_(ux * ux + uz * uz);
				if (ul < 1e-6f) { ux = 1f; uy = 0f; uz = 0f; ul = 1f; }
			}
			ux /= ul; uy /= ul; uz /= ul;
			// v = cross(t, u) — guaranteed length-1 since t,u orthonormal
			float vx = ty * uz - tz * uy, vy = tz * ux - tx * uz, vz = tx * uy - ty * ux;
			for (int k = 0; k < N; k++) {
				float ang = (float) (2 * Math.PI) * k / N;
				float c = net.minecraft.util.Mth.m_14089_(ang), sn = net.minecraft.util.Mth.m_14031_(ang);
				float nx = c * ux + sn * vx, ny = c * uy + sn * vy, nz = c * uz + sn * vz;
				// The ring normal doubles as the offset direction, so the normals ignore radius
				// changes along the path.
				rX[i][k] = p[i][0] + nx * rad[i];
				rY[i][k] = p[i][1] + ny * rad[i];
				rZ[i][k] = p[i][2] + nz * rad[i];
				nX[i][k] = nx; nY[i][k] = ny; nZ[i][k] = nz;
			}
		}
		for (int i = 0; i < n - 1; i++) {
			for (int k = 0; k < N; k++) {
				// The modulo wraps the last side back to index 0, so each ring stores exactly N
				// distinct vertices.
				int k1 = (k + 1) % N;
				vert(pose, m, b, useColor, rX[i][k], rY[i][k], rZ[i][k], nX[i][k], nY[i][k], nZ[i][k], cr, cg, cb, ca);
				vert(pose, m, b, useColor, rX[i][k1], rY[i][k1], rZ[i][k1], nX[i][k1], nY[i][k1], nZ[i][k1], cr, cg, cb, ca);
				vert(pose, m, b, useColor, rX[i + 1][k1], rY[i + 1][k1], rZ[i + 1][k1], nX[i + 1][k1], nY[i + 1][k1], nZ[i + 1][k1], cr, cg, cb, ca);
				vert(pose, m, b, useColor, rX[i + 1][k], rY[i + 1][k], rZ[i + 1][k], nX[i + 1][k], nY[i + 1][k], nZ[i + 1][k], cr, cg, cb, ca);
			}
		}
	}
}

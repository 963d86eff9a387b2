package net.mcreator.minepiece.awakening.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.mcreator.minepiece.awakening.AwakeningFx;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Mesh builder for the awakening FX. All geometry is built on the CPU and
 * emitted as quads (position, color, uv) through the given vertex consumer.
 */
public final class FxMesh {
	private FxMesh() {
	}

	/** Vertex consumer plus pose matrix and camera position. */
	public static final class Pen {
		public final VertexConsumer vc;
		public final Matrix4f m;
		public final Vec3 cam;

		public Pen(VertexConsumer vc, Matrix4f m, Vec3 cam) {
			this.vc = vc;
			this.m = m;
			this.cam = cam;
		}
	}

	/** Packed RGB -> float[4]. */
	public static float[] col(int rgb, float a) {
		return new float[]{((rgb >> 16) & 255) / 255f, ((rgb >> 8) & 255) / 255f, (rgb & 255) / 255f, a};
	}

	/** Linear color mix, gradient a -> b at t in [0,1]. */
	public static float[] mix(float[] a, float[] b, double t) {
		// t is clamped, so callers may pass values just outside [0,1].
		float f = (float) Mth.m_14008_(t, 0, 1);
		return new float[]{Mth.m_14179_(f, a[0], b[0]), Mth.m_14179_(f, a[1], b[1]),
				Mth.m_14179_(f, a[2], b[2]), Mth.m_14179_(f, a[3], b[3])};
	}

	/** Rodrigues rotation of v around unit axis k by ang radians. */
	public static Vec3 rotate(Vec3 v, Vec3 axis, double ang) {
		Vec3 k = axis.m_82541_();
		double c = Math.cos(ang), s = Math.sin(ang);
		return v.m_82490_(c).m_82549_(k.m_82537_(v).m_82490_(s)).m_82549_(k.m_82490_(k.m_82526_(v) * (1 - c)));
	}

	/** smoothstep. */
	public static double smooth(double t) {
		t = Mth.m_14008_(t, 0, 1);
		return t * t * (3 - 2 * t);
	}

	private static void vtx(Pen p, double x, double y, double z, float[] c, float a, float u, float v) {
		p.vc.m_252986_(p.m, (float) x, (float) y, (float) z)
				.m_85950_(c[0], c[1], c[2], Mth.m_14036_(c[3] * a, 0, 1))
				.m_7421_(u, v).m_5752_();
	}
	private static void vtx(Pen p, Vec3 q, float[] c, float a, float u, float v) {
		vtx(p, q.f_82479_, q.f_82480_, q.f_82481_, c, a, u, v);
	}

	/**
	 * Fresnel rim alpha: positive fres makes surfaces facing the camera bright
	 * and the grazing rim faint; negative fres inverts this for edge-bright
	 * looks. fres==0 disables.
	 */
	private static float fresnel(Pen p, Vec3 pos, Vec3 normal, double fres) {
		if (fres == 0) return 1f;
		Vec3 view = p.cam.m_82546_(pos);
		double len = view.m_82553_();
		// Camera at the vertex gives no view direction; full alpha is returned instead of dividing
		// by zero.
		if (len < 1.0E-6) return 1f;
		// abs makes back faces behave like front faces, which matters because these quads are
		// drawn without culling.
		double nd = Math.abs(normal.m_82526_(view.m_82490_(1.0 / len)));
		// nd lies in [0,1], so the result does too; for example fres 2 at nd 0.5 gives 0.25, and
		// fres -2 gives (1-0.5)^2 = 0.25 as well.
		return (float) (fres > 0 ? Math.pow(nd, fres) : Math.pow(1 - nd, -fres));
	}

	// ---- primitives -------------------------------------------------------

	/**
	 * Lat-lon sphere: u spans uRep around the longitude, v spans half of uRep
	 * from pole to pole. Fresnel alpha uses the normal = direction from centre.
	 * wobAmp != 0 animates the radius with a sine wobble.
	 */
	public static void sphere(Pen p, Vec3 c, double R, int lat, int lon, float[] col, float alpha,
							  double fres, float u0, float v0, float uRep, double wobAmp, double wobFreq, float time) {
		// One extra row and column duplicate the seam and pole vertices so the uv can reach
		// u0+uRep and v0+uRep/2 without wrapping back to u0. lat and lon must be positive.
		Vec3[][] pos = new Vec3[lat + 1][lon + 1];
		float[][] al = new float[lat + 1][lon + 1];
		for (int i = 0; i <= lat; i++) {
			double th = Math.PI * i / lat;
			double sy = Math.cos(th), sr = Math.sin(th);
			for (int j = 0; j <= lon; j++) {
				double ph = 2 * Math.PI * j / lon;
				Vec3 d = new Vec3(sr * Math.cos(ph), sy, sr * Math.sin(ph));
				double rr = R;
				if (wobAmp != 0)
					rr *= 1 + wobAmp * (Math.sin(d.f_82479_ * wobFreq + time * 0.13) + Math.sin(d.f_82480_ * wobFreq * 1.1 - time * 0.1)
							+ Math.sin(d.f_82481_ * wobFreq * 0.9 + time * 0.07)) / 3;
				Vec3 q = c.m_82549_(d.m_82490_(rr));
				pos[i][j] = q;
				al[i][j] = fresnel(p, q, d, fres) * alpha;
			}
		}
		for (int i = 0; i < lat; i++)
			for (int j = 0; j < lon; j++) {
				float ua = u0 + uRep * j / lon, ub = u0 + uRep * (j + 1) / lon;
				float va = v0 + uRep * 0.5f * i / lat, vb = v0 + uRep * 0.5f * (i + 1) / lat;
				vtx(p, pos[i][j], col, al[i][j], ua, va);
				vtx(p, pos[i + 1][j], col, al[i + 1][j], ua, vb);
				vtx(p, pos[i + 1][j + 1], col, al[i + 1][j + 1], ub, vb);
				vtx(p, pos[i][j + 1], col, al[i][j + 1], ub, va);
			}
	}

	/**
	 * Frustum tube: radius r0 at base -> r1 at tip along axis (length len).
	 * u wraps the ring, v goes base->tip. sway adds an animated lateral
	 * offset that grows towards the tip.
	 */
	public static void tube(Pen p, Vec3 base, Vec3 axis, double len, double r0, double r1,
							int seg, int stacks, float[] cBase, float[] cTop, float alpha, double fres,
							float u0, float v0, float uRep, float vRep, double sway, float time) {
		Vec3[] b = AwakeningFx.basis(axis);
		Vec3 ax = axis.m_82541_();
		Vec3[][] pos = new Vec3[stacks + 1][seg + 1];
		float[][] al = new float[stacks + 1][seg + 1];
		for (int s = 0; s <= stacks; s++) {
			// stacks must be positive; f runs 0 at the base to 1 at the tip, and both radius and
			// sway scale with it.
			double f = (double) s / stacks;
			Vec3 center = base.m_82549_(ax.m_82490_(len * f));
			if (sway != 0) {
				double w = sway * f;
				center = center.m_82549_(b[0].m_82490_(Math.sin(time * 0.21 + s * 0.9) * w))
						.m_82549_(b[1].m_82490_(Math.cos(time * 0.17 + s * 1.1) * w));
			}
			// Plain lerp from r0 to r1, so r1 = 0 closes the tip to a point as cone relies on.
			double rad = Mth.m_14139_(f, r0, r1);
			for (int j = 0; j <= seg; j++) {
				double a = 2 * Math.PI * j / seg;
				Vec3 n = b[0].m_82490_(Math.cos(a)).m_82549_(b[1].m_82490_(Math.sin(a)));
				Vec3 q = center.m_82549_(n.m_82490_(rad));
				pos[s][j] = q;
				al[s][j] = fresnel(p, q, n, fres) * alpha;
			}
		}
		for (int s = 0; s < stacks; s++)
			for (int j = 0; j < seg; j++) {
				float[] ca = mix(cBase, cTop, (double) s / stacks), cb = mix(cBase, cTop, (double) (s + 1) / stacks);
				float ua = u0 + uRep * j / seg, ub = u0 + uRep * (j + 1) / seg;
				float va = v0 + vRep * s / stacks, vb = v0 + vRep * (s + 1) / stacks;
				vtx(p, pos[s][j], ca, al[s][j], ua, va);
				vtx(p, pos[s + 1][j], cb, al[s + 1][j], ua, vb);
				vtx(p, pos[s + 1][j + 1], cb, al[s + 1][j + 1], ub, vb);
				vtx(p, pos[s][j + 1], ca, al[s][j + 1], ub, va);
			}
	}

	/** Cone: radius r0 at base, narrowing to a point at len along axis. */
	public static void cone(Pen p, Vec3 base, Vec3 axis, double len, double r0, int seg,
							float[] cBase, float[] cTip, float alpha) {
		// One stack, no fresnel, no sway, uv spanning 0..1 in both directions.
		tube(p, base, axis, len, r0, 0, seg, 1, cBase, cTip, alpha, 0, 0, 0, 1, 1, 0, 0);
	}

	/**
	 * Torus ring shell: normal = ring normal, R major radius, r tube radius.
	 * u around the ring, v around the tube.
	 */
	public static void torus(Pen p, Vec3 c, Vec3 normal, double R, double r, int segR, int segr,
							 float[] col, float alpha, float u0, float uRep) {
		Vec3[] b = AwakeningFx.basis(normal);
		Vec3 n = normal.m_82541_();
		Vec3[][] pos = new Vec3[segR + 1][segr + 1];
		for (int i = 0; i <= segR; i++) {
			double a = 2 * Math.PI * i / segR;
			Vec3 radial = b[0].m_82490_(Math.cos(a)).m_82549_(b[1].m_82490_(Math.sin(a)));
			for (int j = 0; j <= segr; j++) {
				double t = 2 * Math.PI * j / segr;
				pos[i][j] = c.m_82549_(radial.m_82490_(R + r * Math.cos(t))).m_82549_(n.m_82490_(r * Math.sin(t)));
			}
		}
		for (int i = 0; i < segR; i++)
			for (int j = 0; j < segr; j++) {
				float ua = u0 + uRep * i / segR, ub = u0 + uRep * (i + 1) / segR;
				// v always spans 0..1 around the tube, independent of u0 and uRep.
				float va = (float) j / segr, vb = (float) (j + 1) / segr;
				vtx(p, pos[i][j], col, alpha, ua, va);
				vtx(p, pos[i + 1][j], col, alpha, ub, va);
				vtx(p, pos[i + 1][j + 1], col, alpha, ub, vb);
				vtx(p, pos[i][j + 1], col, alpha, ua, vb);
			}
	}

	/**
	 * Textured quad centred at c, perpendicular to normal and rotated by rot
	 * radians around it. half = size/2.
	 */
	public static void texQuad(Pen p, Vec3 c, Vec3 normal, double half, double rot,
							   float[] col, float alpha) {
		Vec3[] b = AwakeningFx.basis(normal);
		Vec3 u = b[0].m_82490_(Math.cos(rot)).m_82549_(b[1].m_82490_(Math.sin(rot))).m_82490_(half);
		// u and v stay perpendicular because both come from the same rotation of the orthogonal
		// basis pair.
		Vec3 v = b[1].m_82490_(Math.cos(rot)).m_82546_(b[0].m_82490_(Math.sin(rot))).m_82490_(half);
		vtx(p, c.m_82546_(u).m_82546_(v), col, alpha, 0, 0);
		vtx(p, c.m_82549_(u).m_82546_(v), col, alpha, 1, 0);
		vtx(p, c.m_82549_(u).m_82549_(v), col, alpha, 1, 1);
		vtx(p, c.m_82546_(u).m_82549_(v), col, alpha, 0, 1);
	}

	/**
	 * Generic quad (3 or 4 verts); a triangle repeats its third vertex.
	 */
	public static void poly(Pen p, Vec3[] v, float[] col, float alpha) {
		// Arrays of 3 emit a degenerate quad whose last two corners coincide; fewer than 3 entries
		// would fail on v[2].
		Vec3 d = v.length > 3 ? v[3] : v[2];
		vtx(p, v[0], col, alpha, 0, 0);
		vtx(p, v[1], col, alpha, 1, 0);
		vtx(p, v[2], col, alpha, 1, 1);
		vtx(p, d, col, alpha, 0, 1);
	}

	/**
	 * Ribbon along an ordered point path, facing the camera (or lying
	 * horizontal when flat). The centre line carries the given alpha and fades
	 * to 0 at both edges. u runs across the ribbon (0 edge, .5 centre, 1 edge),
	 * v scrolls along the path by vScroll + accumulated length * vPerBlock.
	 * Width goes linearly from w0 to w1 along the path.
	 */
	public static void ribbon(Pen p, List<Vec3> pts, double w0, double w1,
							  float[] c0, float[] c1, float alpha, boolean flat, float vScroll, float vPerBlock) {
		int n = pts.size();
		if (n < 2) return;
		Vec3[] L = new Vec3[n], R = new Vec3[n];
		float[] vv = new float[n];
		double acc = 0;
		for (int i = 0; i < n; i++) {
			Vec3 prev = pts.get(Math.max(0, i - 1));
			Vec3 next = pts.get(Math.min(n - 1, i + 1));
			Vec3 cur = pts.get(i);
			Vec3 dir = next.m_82546_(prev);
			// Coincident neighbours would give a zero tangent; falling back to straight up keeps
			// the cross product below defined.
			if (dir.m_82556_() < 1.0E-10) dir = new Vec3(0, 1, 0);
			Vec3 side = flat ? dir.m_82537_(new Vec3(0, 1, 0)) : dir.m_82537_(p.cam.m_82546_(cur));
			double sl = side.m_82553_();
			// The side vector vanishes when the tangent is parallel to the view line or, for flat
			// ribbons, vertical; the fixed x axis avoids dividing by near zero.
			side = sl < 1.0E-9 ? new Vec3(1, 0, 0) : side.m_82490_(1.0 / sl);
			// n is at least 2 here, so the n == 1 branch is never taken.
			double f = n == 1 ? 0 : (double) i / (n - 1);
			double hw = Mth.m_14139_(f, w0, w1) * 0.5;
			L[i] = cur.m_82546_(side.m_82490_(hw));
			R[i] = cur.m_82549_(side.m_82490_(hw));
			// v advances by world distance between consecutive points, so texture density stays
			// constant however unevenly the points are spaced.
			if (i > 0) acc += cur.m_82554_(pts.get(i - 1));
			vv[i] = vScroll + (float) (acc * vPerBlock);
		}
		for (int i = 0; i < n - 1; i++) {
			// Each segment is two quads meeting at the centre line: the centre carries full alpha
			// and the outer edge alpha 0, so the ribbon fades sideways.
			float[] ca = mix(c0, c1, (double) i / (n - 1)), cb = mix(c0, c1, (double) (i + 1) / (n - 1));
			// left wing
			vtx(p, L[i], ca, 0, 0, vv[i]);
			vtx(p, pts.get(i), ca, alpha, 0.5f, vv[i]);
			vtx(p, pts.get(i + 1), cb, alpha, 0.5f, vv[i + 1]);
			vtx(p, L[i + 1], cb, 0, 0, vv[i + 1]);
			// right wing
			vtx(p, pts.get(i), ca, alpha, 0.5f, vv[i]);
			vtx(p, R[i], ca, 0, 1, vv[i]);
			vtx(p, R[i + 1], cb, 0, 1, vv[i + 1]);
			vtx(p, pts.get(i + 1), cb, alpha, 0.5f, vv[i + 1]);
		}
	}

	/** Single-segment ribbon: a thick line between two points. */
	public static void line(Pen p, Vec3 a, Vec3 b, double width, float[] col, float alpha) {
		ribbon(p, List.of(a, b), width, width, col, col, alpha, false, 0, 0);
	}

	/** Closed polygon outline made of lines. */
	public static void polyEdges(Pen p, Vec3[] v, double width, float[] col, float alpha) {
		// The modulo joins the last vertex back to the first, closing the outline.
		for (int i = 0; i < v.length; i++)
			line(p, v[i], v[(i + 1) % v.length], width, col, alpha);
	}

	// ---- ground decals ----------------------------------------------------

	/**
	 * Cache of surface heights per block column and height band; cleared once
	 * it grows beyond 40000 entries.
	 */
	private static final Map<Long, Double> HEIGHTS = new HashMap<>();
	private static double groundY(Level l, double x, double refY, double z) {
		// Packs floor(x) into bits 0-25 and floor(z) into bits 26-51, each as 26-bit two's
		// complement, and floor(refY)/8 into the top 12 bits, so reference heights within the same
		// 8-block band share one entry. Example: refY 70 and 65 both give band 8; refY 72 gives
		// band 9.
		long key = ((long) Mth.m_14107_(x) & 0x3FFFFFFL) | (((long) Mth.m_14107_(z) & 0x3FFFFFFL) << 26) | (((long) Mth.m_14107_(refY) >> 3 & 0xFFFL) << 52);
		Double h = HEIGHTS.get(key);
		if (h == null) {
			// Clearing the whole map keeps memory bounded at the cost of re-querying every column;
			// entries are never evicted one by one, so a stale height stays until the next clear.
			if (HEIGHTS.size() > 40000) HEIGHTS.clear();
			h = AwakeningFx.surfaceY(l, x, refY, z);
			HEIGHTS.put(key, h);
		}
		return h;
	}

	/**
	 * Terrain-hugging decal: a square grid around c whose vertices follow the
	 * surface height. uv maps the square (rotated by rot) to [0,1]; lift
	 * raises it off the blocks against z-fighting.
	 */
	public static void groundDecal(Pen p, Level l, Vec3 c, double radius, double rot,
								   float[] col, float alpha, double lift) {
		// Grid cells scale with radius, clamped to 6..26 per side; a radius of 10 gives 14 cells,
		// 15 x 15 height samples.
		int n = (int) Mth.m_14008_(radius * 1.4, 6, 26);
		double cs = Math.cos(rot), sn = Math.sin(rot);
		double[][] h = new double[n + 1][n + 1];
		for (int i = 0; i <= n; i++)
			for (int j = 0; j <= n; j++)
				h[i][j] = groundY(l, c.f_82479_ + (j * 2.0 / n - 1) * radius, c.f_82480_, c.f_82481_ + (i * 2.0 / n - 1) * radius) + lift;
		for (int i = 0; i < n; i++)
			for (int j = 0; j < n; j++) {
				int[][] k = {{i, j}, {i + 1, j}, {i + 1, j + 1}, {i, j + 1}};
				for (int[] q : k) {
					double gx = q[1] * 2.0 / n - 1, gz = q[0] * 2.0 / n - 1;
					// Rotation is applied only to uv, not positions, so the grid stays
					// axis-aligned over the terrain while the texture turns.
					double ru = gx * cs - gz * sn, rv = gx * sn + gz * cs;
					vtx(p, c.f_82479_ + gx * radius, h[q[0]][q[1]], c.f_82481_ + gz * radius,
							col, alpha, (float) (ru * 0.5 + 0.5), (float) (rv * 0.5 + 0.5));
				}
			}
	}

	/** Cached surface y at a point. */
	public static double ground(Level l, Vec3 at) {
		return groundY(l, at.f_82479_, at.f_82480_, at.f_82481_);
	}
}

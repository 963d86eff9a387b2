package net.mcreator.umpremake.gear5.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;

/**
 * Shared primitive emitters for the Gear 5 effects: boxes, cards, tufts, bands,
 * walls and ribbons, all written as plain VertexConsumer quads.
 */
final class Gear5Prim {
	private Gear5Prim() {}

	/** Global alpha multiplier applied to every emitted vertex. */
	static float alpha = 1.0F;

	/** Picks the render type for a texture; animating selects a different type than static. */
	static RenderType rt(ResourceLocation tex, boolean animating) {
		// Both branches take only the texture; which type is chosen depends solely on the
		// animating flag.
		return animating ? RenderType.m_110473_(tex) : RenderType.m_110458_(tex);
	}

	/** Smoothstep of p across [a, b], clamped to 0..1. */
	static float stage(float p, float a, float b) {
		// The divisor is b - a, so a == b gives NaN or infinity before clamping. Example: p=0.5,
		// a=0, b=1 gives x=0.5 and a result of 0.5.
		float x = Mth.m_14036_((p - a) / (b - a), 0f, 1f);
		return x * x * (3f - 2f * x);
	}

	// ================================================================== box / rbox

	/** Axis-aligned box from (x0,y0,z0) to (x1,y1,z1), each face with its own shade. */
	static void box(PoseStack ps, VertexConsumer vc, float x0, float y0, float z0,
					float x1, float y1, float z1, float r, float g, float b, float a, int light) {
		PoseStack.Pose pose = ps.m_85850_();
		Matrix4f m = pose.m_252922_();
		// Six faces in order +Z, -Z, +X, -X, bottom, top; the differing shade factors fake
		// directional lighting, with the top darkest at 0.82.
		q(pose, m, vc, x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1, r, g, b, a, 0.95f, light);
		q(pose, m, vc, x1, y0, z0, x0, y0, z0, x0, y1, z0, x1, y1, z0, r, g, b, a, 0.97f, light);
		q(pose, m, vc, x1, y0, z1, x1, y0, z0, x1, y1, z0, x1, y1, z1, r, g, b, a, 0.90f, light);
		q(pose, m, vc, x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0, r, g, b, a, 0.90f, light);
		q(pose, m, vc, x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1, r, g, b, a, 1.00f, light);
		q(pose, m, vc, x0, y1, z1, x1, y1, z1, x1, y1, z0, x0, y1, z0, r, g, b, a, 0.82f, light);
	}

	/** Box at center (cx,cy,cz) with half-extents, rotated by yaw, pitch and roll. */
	static void rbox(PoseStack ps, VertexConsumer vc, float cx, float cy, float cz,
					 float hx, float hy, float hz, float yaw, float pitch, float roll,
					 float r, float g, float b, float a, int light) {
		// Push and pop must stay paired so the rotation does not leak into later draws on the same
		// PoseStack.
		ps.m_85836_();
		ps.m_252880_(cx, cy, cz);
		// Rotations apply in yaw (Y), pitch (X), roll (Z) order; swapping them changes the result.
		// Zero angles are skipped.
		if (yaw != 0f) ps.m_252781_(Axis.f_252436_.m_252977_(yaw));
		if (pitch != 0f) ps.m_252781_(Axis.f_252529_.m_252977_(pitch));
		if (roll != 0f) ps.m_252781_(Axis.f_252403_.m_252977_(roll));
		box(ps, vc, -hx, -hy, -hz, hx, hy, hz, r, g, b, a, light);
		ps.m_85849_();
	}

	// ================================================================== hair cards

	/** One textured quad from base (bx,by,bz) along up (ux,uy,uz), spread by the right vector. */
	static void card(PoseStack ps, VertexConsumer vc,
					 float bx, float by, float bz, float ux, float uy, float uz,
					 float rx, float ry, float rz, float u0, float v0, float u1, float v1, float shade, int light) {
		PoseStack.Pose pose = ps.m_85850_();
		Matrix4f m = pose.m_252922_();
		// Vertices run base-left, base-right, tip-right, tip-left, so v1 sits at the base and v0
		// at the tip.
		v(pose, m, vc, bx - rx, by - ry, bz - rz, u0, v1, shade, shade, shade, 1f, light);
		v(pose, m, vc, bx + rx, by + ry, bz + rz, u1, v1, shade, shade, shade, 1f, light);
		v(pose, m, vc, bx + rx + ux, by + ry + uy, bz + rz + uz, u1, v0, shade, shade, shade, 1f, light);
		v(pose, m, vc, bx - rx + ux, by - ry + uy, bz - rz + uz, u0, v0, shade, shade, shade, 1f, light);
	}

	/**
	 * One hair strand from (px,py,pz) along (dx,dy,dz) (normalized here),
	 * length h, width w; roll twists the two crossed cards about the strand; variant
	 * picks a texture quadrant.
	 */
	static void tuft(PoseStack ps, VertexConsumer vc,
					 float px, float py, float pz, float dx, float dy, float dz,
					 float h, float w, float roll, int variant, float shade, int light) {
		// A zero-length direction divides by zero here and yields NaN positions; callers must pass
		// a non-zero vector.
		float dl = Mth.m_14116_(dx * dx + dy * dy + dz * dz);
		dx /= dl; dy /= dl; dz /= dl;
		float rfx = 0f, rfy = 1f, rfz = 0f; // reference axis; switches to X when the strand is near vertical
		// Crossing with +Y degenerates when the strand is nearly vertical, so +X is the reference
		// there instead.
		if (Math.abs(dy) > 0.9f) { rfx = 1f; rfy = 0f; }
		float[] r1 = cross(dx, dy, dz, rfx, rfy, rfz); norm(r1);
		float[] r1b = cross(dx, dy, dz, r1[0], r1[1], r1[2]);
		float c = Mth.m_14089_(roll), s = Mth.m_14031_(roll); // rotate the pair by roll
		float[] r = { r1[0] * c + r1b[0] * s, r1[1] * c + r1b[1] * s, r1[2] * c + r1b[2] * s };
		float[] r2 = cross(dx, dy, dz, r[0], r[1], r[2]); norm(r2);
		// The two low bits of variant pick a quadrant of a 2x2 atlas: 0 top-left, 1 top-right, 2
		// bottom-left, 3 bottom-right. Higher bits are ignored.
		float u0 = (variant & 1) * 0.5f, v0 = ((variant >> 1) & 1) * 0.5f;
		float u1 = u0 + 0.5f, v1 = v0 + 0.5f;
		float hw = w * 0.5f;
		card(ps, vc, px, py, pz, dx * h, dy * h, dz * h, r[0] * hw, r[1] * hw, r[2] * hw, u0, v0, u1, v1, shade, light);
		// The second card mirrors u (u1 to u0) so the texture faces the same way when seen from
		// the crossed side.
		card(ps, vc, px, py, pz, dx * h, dy * h, dz * h, r2[0] * hw, r2[1] * hw, r2[2] * hw, u1, v0, u0, v1, shade, light);
	}

	/**
	 * Ball made of three vertical cards through the center, at yaw, yaw+60deg and
	 * yaw+120deg.
	 */
	static void ball(PoseStack ps, VertexConsumer vc,
					 float cx, float cy, float cz, float size, float yaw, int variant, int light) {
		float u0 = (variant & 1) * 0.5f, v0 = ((variant >> 1) & 1) * 0.5f;
		float len = size; // card height = full size through the center
		for (int k = 0; k < 3; k++) {
			// Steps of pi/3 (60 degrees) give three cards that evenly cover 180 degrees, which
			// looks round from any side because each card is two-sided.
			float a = yaw + k * 3.1415927f / 3f;
			float rx = Mth.m_14089_(a) * size * 0.5f, rz = Mth.m_14031_(a) * size * 0.5f;
			// The card starts at the top (cy + size/2) and extends down by len, so it is centered
			// on cy.
			card(ps, vc, cx, cy + size * 0.5f, cz, 0f, -len, 0f, rx, 0f, rz, u0, v0, u0 + 0.5f, v0 + 0.5f, 1f, light);
		}
	}

	// ================================================================== hair bands

	/**
	 * Band along a point path: at each node the side direction is derived from the
	 * path tangent and +Z, then turned by each angle (degrees) so every angle gives
	 * its own sheet. Width w[i] applies per node.
	 */
	static void band(PoseStack ps, VertexConsumer vc,
					 float[][] p, float[] w, float[] anglesDeg, int light) {
		int n = p.length;
		PoseStack.Pose pose = ps.m_85850_();
		Matrix4f m = pose.m_252922_();
		for (float ad : anglesDeg) {
			float ar = (float) Math.toRadians(ad);
			float ca = Mth.m_14089_(ar), sa = Mth.m_14031_(ar);
			float[][] lo = new float[n][3];
			float[][] hi = new float[n][3];
			for (int i = 0; i < n; i++) {
				// The tangent uses the neighbours on both sides, clamped at the ends, so end nodes
				// use a one-sided difference.
				int a = Math.max(i - 1, 0), c = Math.min(i + 1, n - 1);
				float[] t = { p[c][0] - p[a][0], p[c][1] - p[a][1], p[c][2] - p[a][2] };
				norm(t);
				float[] win = cross(0f, 0f, 1f, t[0], t[1], t[2]); // falls back to X when the tangent is along Z
				// If the tangent lies along Z the cross product is near zero, so +X is substituted
				// to avoid a zero side vector.
				if (win[0]*win[0] + win[1]*win[1] + win[2]*win[2] < 1e-4f) win = new float[] { 1f, 0f, 0f };
				norm(win);
				float[] zz = cross(t[0], t[1], t[2], win[0], win[1], win[2]); norm(zz);
				float h = w[i] * 0.5f;
				for (int k = 0; k < 3; k++) {
					// Turns the side vector within the plane normal to the tangent: angle 0 lies
					// along win, 90 along zz.
					float wk = ca * win[k] + sa * zz[k];
					lo[i][k] = p[i][k] - wk * h;
					hi[i][k] = p[i][k] + wk * h;
				}
			}
			// Band vertices use white color and full alpha, so only the texture and the global
			// alpha tint them.
			for (int i = 0; i < n - 1; i++) {
				// Fewer than two nodes draws nothing. u runs 0..1 along the band; v is 1 on the
				// low edge and 0 on the high edge.
				float s0 = i / (float) (n - 1), s1 = (i + 1) / (float) (n - 1);
				v(pose, m, vc, lo[i][0], lo[i][1], lo[i][2], s0, 1f, 1f, 1f, 1f, 1f, light);
				v(pose, m, vc, hi[i][0], hi[i][1], hi[i][2], s0, 0f, 1f, 1f, 1f, 1f, light);
				v(pose, m, vc, hi[i + 1][0], hi[i + 1][1], hi[i + 1][2], s1, 0f, 1f, 1f, 1f, 1f, light);
				v(pose, m, vc, lo[i + 1][0], lo[i + 1][1], lo[i + 1][2], s1, 1f, 1f, 1f, 1f, 1f, light);
			}
		}
	}

	// ================================================================== cloth ruffle quads

	/** One vertical quad between (ax,az) and (bx,bz), spanning y0..y1. */
	static void wall(PoseStack ps, VertexConsumer vc, float ax, float az, float bx, float bz,
					 float y0, float y1, float shade, int light) {
		PoseStack.Pose pose = ps.m_85850_();
		Matrix4f m = pose.m_252922_();
		v(pose, m, vc, ax, y1, az, 0f, 1f, shade, shade, shade, 1f, light);
		v(pose, m, vc, bx, y1, bz, 1f, 1f, shade, shade, shade, 1f, light);
		v(pose, m, vc, bx, y0, bz, 1f, 0f, shade, shade, shade, 1f, light);
		v(pose, m, vc, ax, y0, az, 0f, 0f, shade, shade, shade, 1f, light);
	}

	/** Four walls ringing a rectangle centered at (cx,cz) with half-extents hx, hz. */
	static void ruffleRing(PoseStack ps, VertexConsumer vc,
						   float cx, float cz, float hx, float hz,
						   float y0, float y1, int light) {
		wall(ps, vc, cx - hx, cz - hz, cx + hx, cz - hz, y0, y1, 1.00f, light); // -Z
		wall(ps, vc, cx + hx, cz + hz, cx - hx, cz + hz, y0, y1, 0.95f, light); // +Z
		wall(ps, vc, cx + hx, cz - hz, cx + hx, cz + hz, y0, y1, 0.97f, light); // +X
		wall(ps, vc, cx - hx, cz + hz, cx - hx, cz - hz, y0, y1, 0.97f, light); // -X
	}

	// ================================================================== shared math + ribbons

	/**
	 * Trailing ribbon: the path starts at (ax,ay,az) along (dx,dy,dz) and swirls outward,
	 * its curl growing with s^1.4 and a time-based sway, plus a backward lean along Z
	 * scaled by speed. Each node extrudes a flat band; crossed adds a second band at
	 * right angles.
	 */
	static void ribbon(PoseStack ps, VertexConsumer vc,
					   float ax, float ay, float az, float dx, float dy, float dz,
					   float length, float t, float phase, float sway, float curl, float speed,
					   float[] widths, boolean crossed, float r, float g, float b, int light) {
		int n = widths.length;
		float[][] p = new float[n][3];
		// Same zero-length caveat as tuft: a zero direction produces NaN.
		float dl = Mth.m_14116_(dx * dx + dy * dy + dz * dz);
		dx /= dl; dy /= dl; dz /= dl;
		float ux = 0f, uy = 1f, uz = 0f;
		if (Math.abs(dy) > 0.9f) { ux = 1f; uy = 0f; }
		float[] A = cross(dx, dy, dz, ux, uy, uz); norm(A);
		float[] B = cross(dx, dy, dz, A[0], A[1], A[2]);
		for (int i = 0; i < n; i++) {
			// widths must hold at least two entries; with one, n - 1 is zero and s becomes NaN.
			float s = (float) i / (float) (n - 1);
			float ang = s * 5.2f + t * 1.8f + phase;
			// s^1.4 keeps the curl small near the root and lets it widen toward the tip. Example:
			// s=0.5 gives 0.38 of curl.
			float cr = curl * (float) Math.pow(s, 1.4);
			float sw = Mth.m_14031_(t * 1.7f + s * 4f + phase) * sway * s;
			p[i][0] = ax + dx * length * s + A[0] * (Mth.m_14089_(ang) * cr + sw) + B[0] * Mth.m_14031_(ang) * cr;
			p[i][1] = ay + dy * length * s + A[1] * (Mth.m_14089_(ang) * cr + sw) + B[1] * Mth.m_14031_(ang) * cr;
			// The lean is in model Z, whatever the ribbon direction. At the tip (s=1) with speed
			// 0.5 it adds 0.35 of the length.
			p[i][2] = az + dz * length * s + A[2] * (Mth.m_14089_(ang) * cr + sw) + B[2] * Mth.m_14031_(ang) * cr
					+ s * s * length * 0.35f * (0.5f + speed); // lean along Z, growing toward the tip
		}
		strip(ps, vc, p, widths, false, r, g, b, light);
		if (crossed) {
			// The crossed band reuses the same nodes, so both sheets share one spine.
			strip(ps, vc, p, widths, true, r, g, b, light);
		}
	}

	/** One tapered band along a node array; second turns it a quarter around the path. */
	private static void strip(PoseStack ps, VertexConsumer vc, float[][] p, float[] w,
							  boolean second, float r, float g, float b, int light) {
		int n = p.length;
		PoseStack.Pose pose = ps.m_85850_();
		Matrix4f m = pose.m_252922_();
		float[][] lo = new float[n][3]; // low/high edge points
		float[][] hi = new float[n][3];
		for (int i = 0; i < n; i++) {
			int a = Math.max(i - 1, 0), c = Math.min(i + 1, n - 1);
			float[] t = { p[c][0] - p[a][0], p[c][1] - p[a][1], p[c][2] - p[a][2] };
			norm(t);
			float ux = 0f, uy = 1f, uz = 0f;
			if (Math.abs(t[1]) > 0.9f) { ux = 1f; uy = 0f; }
			float[] W = cross(t[0], t[1], t[2], ux, uy, uz); // camera-free band side
			norm(W);
			if (second) {
				// Crossing the tangent with W gives a side vector at 90 degrees, so the second
				// strip stands perpendicular to the first.
				W = cross(t[0], t[1], t[2], W[0], W[1], W[2]);
				norm(W);
			}
			float h = w[i] * 0.5f;
			for (int k = 0; k < 3; k++) {
				lo[i][k] = p[i][k] - W[k] * h;
				hi[i][k] = p[i][k] + W[k] * h;
			}
		}
		for (int i = 0; i < n - 1; i++) {
			float s0 = i / (float) (n - 1), s1 = (i + 1) / (float) (n - 1);
			v(pose, m, vc, lo[i][0], lo[i][1], lo[i][2], s0, 1f, r, g, b, 1f, light);
			v(pose, m, vc, hi[i][0], hi[i][1], hi[i][2], s0, 0f, r, g, b, 1f, light);
			v(pose, m, vc, hi[i + 1][0], hi[i + 1][1], hi[i + 1][2], s1, 0f, r, g, b, 1f, light);
			v(pose, m, vc, lo[i + 1][0], lo[i + 1][1], lo[i + 1][2], s1, 1f, r, g, b, 1f, light);
		}
	}

	static float[] cross(float ax, float ay, float az, float bx, float by, float bz) {
		return new float[] { ay * bz - az * by, az * bx - ax * bz, ax * by - ay * bx };
	}

	static void norm(float[] v) {
		float l = Mth.m_14116_(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
		// Vectors shorter than 1e-6 are left as they are, not normalized, to avoid dividing by
		// near zero.
		if (l > 1e-6f) {
			v[0] /= l;
			v[1] /= l;
			v[2] /= l;
		}
	}

	/** Flat-shaded quad with its own shade factor applied to the color. */
	private static void q(PoseStack.Pose pose, Matrix4f m, VertexConsumer vc,
						  float ax, float ay, float az, float bx, float by, float bz,
						  float cx, float cy, float cz, float dx, float dy, float dz,
						  float r, float g, float b, float a, float shade, int light) {
		float rr = r * shade, gg = g * shade, bb = b * shade;
		v(pose, m, vc, ax, ay, az, 0f, 1f, rr, gg, bb, a, light);
		v(pose, m, vc, bx, by, bz, 1f, 1f, rr, gg, bb, a, light);
		v(pose, m, vc, cx, cy, cz, 1f, 0f, rr, gg, bb, a, light);
		v(pose, m, vc, dx, dy, dz, 0f, 0f, rr, gg, bb, a, light);
	}

	/**
	 * The single vertex writer used by every emitter in this class:
	 * position, color, uv, overlay, lightmap, normal, end.
	 */
	private static void v(PoseStack.Pose pose, Matrix4f m, VertexConsumer vc,
						  float x, float y, float z, float u, float vv, float r, float g, float b, float a, int light) {
		// Every vertex gets the same fixed normal (0,-1,0), so lighting does not vary with face
		// direction. alpha scales every emitted vertex, so callers must reset it after changing
		// it.
		vc.m_252986_(m, x, y, z)
				.m_85950_(r, g, b, a * alpha)
				.m_7421_(u, vv)
				.m_86008_(OverlayTexture.f_118083_)
				.m_85969_(light)
				.m_252939_(pose.m_252943_(), 0f, -1f, 0f)
				.m_5752_();
	}
}

/*
 * Draws procedural gold-liquid shapes (blobs, filaments, ring bands, drips, pools, splashes and
 * glow sprites) by writing quads whose per-vertex colors come from shade(), a
 * Lambert-plus-highlight ramp over a fixed palette and light. Higher shapes are built from lower
 * ones: pool calls drip, drip and splash call blob, and every vertex is written by vtx. Callers
 * own the PoseStack and buffer source; blob, drip, splash and glow push and pop around their own
 * transforms, while conduit, orientedRing and pool draw in the caller's current pose. Time and
 * phase arguments drive all animation, and Spring is a separate stateful helper for easing values
 * step by step.
 */
package net.mcreator.umpremake.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Shared procedural rendering primitives for the gold liquid visuals.
 *
 * Surfaces are built from quads over a plain white texture; the look comes from a
 * gold palette shaded per vertex against one fixed light direction.
 */
public final class GoruGoldVisuals {
	/**
	 * Holds only static helpers and the nested Spring, so no instance is ever made.
	 */
	private GoruGoldVisuals() {
	}

	/**
	 * Translucent render type over a plain white texture, so vertex colors alone
	 * decide the appearance.
	 */
	public static final RenderType GOLD = RenderType.m_234338_(
			new ResourceLocation("umpremake", "textures/common/white.png"));
	/**
	 * Packed light passed to every vertex so world lighting never darkens the liquid; the color
	 * comes only from shade().
	 */
	private static final int FULL_BRIGHT = 15728880;

	/** Damped spring that eases a value toward a target instead of snapping. */
	public static final class Spring {
		/**
		 * Current value; v is the velocity added to it on each step.
		 */
		private float x;
		private float v;

		/**
		 * Jumps straight to the value and clears velocity so no earlier motion carries over.
		 */
		public void set(float value) {
			this.x = value;
			this.v = 0;
		}

		public float value() {
			return this.x;
		}

		/**
		 * Semi-implicit Euler with a fixed 0.05 factor: velocity updates first, then position
		 * moves by the new velocity. From x=0, v=0, target 1, stiffness 10, damping 2: v=0.5,
		 * x=0.5; next v=0.5+(5-1)*0.05=0.7, x=1.2, so low damping overshoots.
		 */
		public void step(float target, float stiffness, float damping) {
			this.v += (-stiffness * (this.x - target) - damping * this.v) * 0.05f;
			this.x += this.v;
		}

		/**
		 * Kicks velocity only, so the value moves on the following steps without a change of
		 * target.
		 */
		public void impulse(float amount) {
			this.v += amount;
		}
	}

	/*
	 * Shading ramp interpolated by Lambert + one Blinn highlight:
	 * deep shadow → dim gold → base → hot → near-white specular, with a faint
	 * rim term pulled back toward the base gold.
	 */
	private static final float[] SHADOW = {0.30F, 0.13F, 0.02F};
	/**
	 * Ramp stops in rising brightness; shade() blends them in this order, each mix starting from
	 * the previous result.
	 */
	private static final float[] DEEP = {0.68F, 0.33F, 0.05F};
	private static final float[] BODY = {1F, 0.66F, 0.13F};
	private static final float[] HOT = {1F, 0.89F, 0.55F};
	private static final float[] SPEC = {1F, 0.98F, 0.92F};

	// Fixed light direction shared by every shaded surface (roughly unit length).
	private static final float LX = -0.42F, LY = 0.78F, LZ = 0.46F;

	/**
	 * Every shape except glow writes through this consumer, so they share one translucent batch.
	 */
	public static VertexConsumer buffer(MultiBufferSource buffers) {
		return buffers.m_6299_(GOLD);
	}

	/**
	 * n is the surface normal and v the view direction, both expected near unit length. Example
	 * with n=v=(0,0,1) and no boost: nl=0.46, lit=0.579, the DEEP mix is at 0.984, BODY at 0.389,
	 * HOT at 0; the half vector gives nh≈0.855 and 0.855^48≈0.0005, so no visible highlight, and
	 * rim is 0.
	 */
	private static float[] shade(float nx, float ny, float nz, float vx, float vy, float vz, float boost) {
		float nl = Math.max(0F, nx * LX + ny * LY + nz * LZ);
		float hx = LX + vx, hy = LY + vy, hz = LZ + vz;
		float hl = (float) Math.sqrt(hx * hx + hy * hy + hz * hz);
		// When the view points opposite the light the half vector vanishes; using length 1 avoids
		// dividing by zero.
		if (hl < 1.0E-4F)
			hl = 1F;
		float nh = Math.max(0F, (nx * hx + ny * hy + nz * hz) / hl);
		// The high exponent keeps the highlight narrow.
		float spec = (float) Math.pow(nh, 48.0);
		float ndv = Math.max(0F, nx * vx + ny * vy + nz * vz);
		// Rim is 0 facing the viewer and 1 edge-on, where it pulls up to 22% back toward BODY.
		float rim = (float) Math.pow(1.0 - ndv, 3.0);
		// lit spans 0.22 to 1, so faces turned fully from the light still get the ambient floor.
		float lit = 0.22F + nl * 0.78F;
		float[] c = mix(SHADOW, DEEP, Math.min(1F, lit * 1.7F));
		c = mix(c, BODY, Math.min(1F, Math.max(0F, (lit - 0.35F) * 1.7F)));
		c = mix(c, HOT, Math.min(1F, Math.max(0F, (lit - 0.72F) * 3.2F)));
		c = mix(c, SPEC, spec * 0.85F);
		c = mix(c, BODY, rim * 0.22F);
		// Boost scales all channels and clamps each at 1, so the already bright red channel
		// saturates first.
		float k = 1.0F + boost;
		return new float[] {Math.min(1F, c[0] * k), Math.min(1F, c[1] * k), Math.min(1F, c[2] * k)};
	}

	/**
	 * Linear blend with t unclamped; callers keep t in [0,1]. Always returns a new array.
	 */
	private static float[] mix(float[] a, float[] b, float t) {
		return new float[] {a[0] + (b[0] - a[0]) * t, a[1] + (b[1] - a[1]) * t, a[2] + (b[2] - a[2]) * t};
	}

	/** Quad with per-vertex colors and one shared alpha; skipped when nearly transparent. */
	public static void quad(VertexConsumer c, Matrix4f m, float x0, float y0, float z0, float[] c0, float x1, float y1,
			float z1, float[] c1, float x2, float y2, float z2, float[] c2, float x3, float y3, float z3, float[] c3,
			float alpha) {
		// At or below about one 8-bit alpha step nothing would show, so no vertices are written.
		if (alpha <= 0.004F)
			return;
		// Corners go in a fixed loop order with UVs at the texture corners; callers pass points so
		// consecutive corners share edges.
		vtx(c, m, x0, y0, z0, c0, alpha, 0, 0);
		vtx(c, m, x1, y1, z1, c1, alpha, 1, 0);
		vtx(c, m, x2, y2, z2, c2, alpha, 1, 1);
		vtx(c, m, x3, y3, z3, c3, alpha, 0, 1);
	}

	private static void vtx(VertexConsumer c, Matrix4f m, float x, float y, float z, float[] col, float a, float u,
			float v) {
		// Writes the position through m, then color, UV, the no-overlay value, FULL_BRIGHT and a
		// fixed up normal, then ends the vertex.
		c.m_252986_(m, x, y, z).m_85950_(col[0], col[1], col[2], a).m_7421_(u, v)
				.m_86008_(OverlayTexture.f_118083_).m_85969_(FULL_BRIGHT).m_5601_(0, 1, 0).m_5752_();
	}

	/**
	 * A deformable liquid sphere at (x,y,z): a lat/long grid displaced by
	 * low-frequency noise, shaded per vertex. `squash` scales the Y axis;
	 * `glint` animates the surface and slightly brightens it.
	 */
	public static void blob(PoseStack stack, MultiBufferSource buffers, EntityRenderDispatcher disp, float x, float y,
			float z, float radius, float squash, float glint, float alpha) {
		// Returns before the push so the stack stays balanced.
		if (radius <= 0.01F || alpha <= 0.004F)
			return;
		stack.m_85836_();
		stack.m_252880_(x, y, z);
		// Squash scales only Y; normals below come from the unscaled points, so shading ignores
		// the squash.
		if (squash != 1.0F)
			stack.m_85841_(1.0F, squash, 1.0F);
		Matrix4f m = stack.m_85850_().m_252922_();
		VertexConsumer c = buffer(buffers);
		// 12 segments by 6 rings gives 72 quads per blob.
		int segs = 12, rings = 6;
		float r = radius;
		for (int ring = 0; ring < rings; ring++) {
			float v0 = ring / (float) rings, v1 = (ring + 1) / (float) rings;
			// Polar angle runs from -π/2 at the bottom pole to π/2 at the top.
			double p0 = -Math.PI / 2 + v0 * Math.PI, p1 = -Math.PI / 2 + v1 * Math.PI;
			for (int i = 0; i < segs; i++) {
				// Glint turns the whole grid by 0.08 radians per unit, making the noise pattern
				// drift.
				double a0 = Math.PI * 2 * i / segs + glint * 0.08, a1 = Math.PI * 2 * (i + 1) / segs + glint * 0.08;
				float[] q0 = spherePoint(r, p0, a0, glint), q1 = spherePoint(r, p0, a1, glint);
				float[] q2 = spherePoint(r, p1, a1, glint), q3 = spherePoint(r, p1, a0, glint);
				// Dividing by r gives a normal that is near unit because the bulge stays within
				// about ±14%; view is fixed at +Z in local space.
				float[] n0 = shade(q0[0] / r, q0[1] / r, q0[2] / r, 0, 0, 1, glint * 0.08f);
				float[] n1 = shade(q1[0] / r, q1[1] / r, q1[2] / r, 0, 0, 1, glint * 0.08f);
				float[] n2 = shade(q2[0] / r, q2[1] / r, q2[2] / r, 0, 0, 1, glint * 0.08f);
				float[] n3 = shade(q3[0] / r, q3[1] / r, q3[2] / r, 0, 0, 1, glint * 0.08f);
				quad(c, m, q0[0], q0[1], q0[2], n0, q1[0], q1[1], q1[2], n1, q2[0], q2[1], q2[2], n2, q3[0], q3[1], q3[2],
						n3, alpha);
			}
		}
		stack.m_85849_();
	}

	private static float[] spherePoint(float radius, double polar, double azimuth, float phase) {
		// Noise-driven surface deformation gives a liquid silhouette instead of a
		// rotationally perfect sphere.
		float cp = (float) Math.cos(polar), sp = (float) Math.sin(polar);
		float ca = (float) Math.cos(azimuth), sa = (float) Math.sin(azimuth);
		float n = liquidNoise((float) (cp * ca * 2.2 + phase * 0.17), (float) (sp * 2.2 + sa * 1.7), phase * 0.035F);
		// Noise in [-1.5,1.5] gives ±0.1125, the three-lobe sine adds ±0.025, so bulge stays in
		// [0.8625,1.1375].
		float bulge = 1.0F + n * 0.075F + 0.025F * (float) Math.sin(azimuth * 3.0 + phase * 0.7);
		return new float[] {radius * bulge * cp * ca, radius * bulge * sp, radius * bulge * cp * sa};
	}

	/**
	 * Three octaves at amplitudes 1, 0.5 and 0.25; each term lies in [-1.5,1.5], and dividing by
	 * their sum 1.75 keeps the result in that range.
	 */
	private static float liquidNoise(float x, float y, float z) {
		float total = 0F, amp = 1F, norm = 0F;
		for (int i = 0; i < 3; i++) {
			total += amp * (float) (Math.sin(x) * Math.cos(y) + Math.sin(y + z) * 0.5);
			norm += amp;
			// Roughly doubles the frequency each octave, with offsets so octaves don't line up.
			x = x * 2.03F + 1.7F;
			y = y * 1.97F - 0.9F;
			z = z * 2.01F + 0.4F;
			amp *= 0.5F;
		}
		return total / norm;
	}

	/**
	 * Writes three vertices, the first at the texture center.
	 */
	private static void tri(VertexConsumer c, Matrix4f m, float x0, float y0, float z0, float[] c0, float x1, float y1,
			float z1, float[] c1, float x2, float y2, float z2, float[] c2, float alpha) {
		if (alpha <= 0.004F)
			return;
		vtx(c, m, x0, y0, z0, c0, alpha, 0.5F, 0.5F);
		vtx(c, m, x1, y1, z1, c1, alpha, 0, 1);
		vtx(c, m, x2, y2, z2, c2, alpha, 1, 1);
	}

	/**
	 * A curved liquid filament from `from` to `to` in the stack's coordinates.
	 * Noise wobbles the axis perpendicular to travel, the radius tapers and waves
	 * along it, and the cross-section is a 7-gon.
	 */
	public static void conduit(PoseStack stack, MultiBufferSource buffers, EntityRenderDispatcher disp, Vec3 from,
			Vec3 to, float radius, float time, float alpha) {
		Vec3 axis = to.m_82546_(from);
		float len = (float) axis.m_82553_();
		if (len < 0.05F || alpha <= 0.004F)
			return;
		Vec3 d = axis.m_82490_(1F / len);
		// The helper vector must not be near-parallel to d, or the cross product would shrink
		// toward zero; above 0.9 in Y it switches to X.
		Vec3 side = cross(d, Math.abs(d.f_82480_) > 0.9F ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0)).m_82541_();
		Vec3 up = cross(side, d).m_82541_();
		// 16 steps along the axis by 7 sides gives 112 quads.
		int steps = 16, segs = 7;
		VertexConsumer c = buffer(buffers);
		Matrix4f m = stack.m_85850_().m_252922_();
		for (int i = 0; i < steps; i++) {
			float u0 = i / (float) steps, u1 = (i + 1) / (float) steps;
			// Smoothstep packs steps near both ends: u=0.25 maps to 0.156, u=0.5 to 0.5.
			float e0 = u0 * u0 * (3 - 2 * u0), e1 = u1 * u1 * (3 - 2 * u1); // smoothstep easing
			// The noise depends only on u and time, so step i's far end and step i+1's near end
			// match and the tube has no gaps.
			float curl0 = liquidNoise(u0 * 3.1F, time * 0.18F, 0.7F) * radius * 0.9F;
			float curl1 = liquidNoise(u1 * 3.1F, time * 0.18F, 0.7F) * radius * 0.9F;
			Vec3 p0 = from.m_82549_(axis.m_82490_(e0)).m_82549_(up.m_82490_(curl0));
			Vec3 p1 = from.m_82549_(axis.m_82490_(e1)).m_82549_(up.m_82490_(curl1));
			float w0 = 1F + 0.14F * liquidNoise(u0 * 4.2F, time * 0.13F, 2.0F);
			float w1 = 1F + 0.14F * liquidNoise(u1 * 4.2F, time * 0.13F, 2.0F);
			// Radius falls linearly to 55% at the far end, times a wobble within ±21%.
			float k0 = (1F - 0.45F * u0) * w0, k1 = (1F - 0.45F * u1) * w1; // taper + bead
			for (int k = 0; k < segs; k++) {
				double a0 = Math.PI * 2 * k / segs, a1 = Math.PI * 2 * (k + 1) / segs;
				float c0 = (float) Math.cos(a0), s0 = (float) Math.sin(a0);
				float c1 = (float) Math.cos(a1), s1 = (float) Math.sin(a1);
				Vec3 o0 = side.m_82490_(c0 * radius * k0).m_82549_(up.m_82490_(s0 * radius * k0));
				Vec3 o1 = side.m_82490_(c1 * radius * k0).m_82549_(up.m_82490_(s1 * radius * k0));
				Vec3 o2 = side.m_82490_(c1 * radius * k1).m_82549_(up.m_82490_(s1 * radius * k1));
				Vec3 o3 = side.m_82490_(c0 * radius * k1).m_82549_(up.m_82490_(s0 * radius * k1));
				// Colors follow the ring angle in the shading frame, not the world orientation;
				// the 0.7 factors give a length near 0.99.
				float[] nA = shade(c0 * 0.7F, s0 * 0.7F, 0.7F, 0, 0, 1, 0.05F);
				float[] nB = shade(c1 * 0.7F, s1 * 0.7F, 0.7F, 0, 0, 1, 0.05F);
				quad(c, m, (float) (p0.f_82479_ + o0.f_82479_), (float) (p0.f_82480_ + o0.f_82480_),
						(float) (p0.f_82481_ + o0.f_82481_), nA, (float) (p0.f_82479_ + o1.f_82479_),
						(float) (p0.f_82480_ + o1.f_82480_), (float) (p0.f_82481_ + o1.f_82481_), nB,
						(float) (p1.f_82479_ + o2.f_82479_), (float) (p1.f_82480_ + o2.f_82480_),
						(float) (p1.f_82481_ + o2.f_82481_), nB, (float) (p1.f_82479_ + o3.f_82479_),
						(float) (p1.f_82480_ + o3.f_82480_), (float) (p1.f_82481_ + o3.f_82481_), nA, alpha);
			}
		}
	}

	/**
	 * Flat ring band around `center`, lying in the plane perpendicular to `axis`,
	 * with the inner edge at 78% of the radius.
	 */
	public static void orientedRing(PoseStack stack, MultiBufferSource buffers, Vec3 center, Vec3 axis, float radius,
			float alpha) {
		if (radius <= 0.02F || alpha <= 0.004F)
			return;
		// A zero axis falls back to -Z so normalizing never divides by zero.
		Vec3 d = axis.m_82556_() < 1.0E-6 ? new Vec3(0, 0, -1) : axis.m_82541_();
		Vec3 side = cross(d, Math.abs(d.f_82480_) > 0.9 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0)).m_82541_();
		Vec3 up = cross(side, d).m_82541_();
		VertexConsumer c = buffer(buffers);
		Matrix4f m = stack.m_85850_().m_252922_();
		int points = 18;
		// 18 segments of 20° each.
		for (int i = 0; i < points; i++) {
			double a0 = Math.PI * 2 * i / points, a1 = Math.PI * 2 * (i + 1) / points;
			Vec3 p0 = center.m_82549_(side.m_82490_(Math.cos(a0) * radius))
					.m_82549_(up.m_82490_(Math.sin(a0) * radius));
			Vec3 p1 = center.m_82549_(side.m_82490_(Math.cos(a1) * radius))
					.m_82549_(up.m_82490_(Math.sin(a1) * radius));
			Vec3 q1 = center.m_82549_(side.m_82490_(Math.cos(a1) * radius * 0.78))
					.m_82549_(up.m_82490_(Math.sin(a1) * radius * 0.78));
			Vec3 q0 = center.m_82549_(side.m_82490_(Math.cos(a0) * radius * 0.78))
					.m_82549_(up.m_82490_(Math.sin(a0) * radius * 0.78));
			// Both colors depend only on the frame, so every segment shares them: the outer edge
			// shades with side, the inner edge with up and more boost.
			float[] edge = shade((float) side.f_82479_, (float) side.f_82480_, (float) side.f_82481_, 0, 0, 1, 0.2F);
			float[] hot = shade((float) up.f_82479_, (float) up.f_82480_, (float) up.f_82481_, 0, 0, 1, 0.35F);
			quad(c, m, (float) p0.f_82479_, (float) p0.f_82480_, (float) p0.f_82481_, edge, (float) p1.f_82479_,
					(float) p1.f_82480_, (float) p1.f_82481_, edge, (float) q1.f_82479_, (float) q1.f_82480_,
					(float) q1.f_82481_, hot, (float) q0.f_82479_, (float) q0.f_82480_, (float) q0.f_82481_, hot, alpha);
		}
	}

	/**
	 * One liquid drip. `phase` in [0,1]: 0-0.62 the blob elongates while sliding
	 * along -Z, 0.62-1.0 it detaches and falls, shrinking as it goes. `size` is
	 * the drop radius.
	 */
	public static void drip(PoseStack stack, MultiBufferSource buffers, EntityRenderDispatcher disp, float x, float y,
			float z, float size, float phase, float alpha) {
		if (size <= 0.01F || alpha <= 0.004F)
			return;
		// Phase below 0.62 is the sliding stage; otherwise the drop has detached.
		if (phase < 0.62F) {
			// g is progress within the stage; at phase 0.31, g=0.5, stretch 2.3, width 0.79×size,
			// shifted 0.7×size along -Z.
			float g = phase / 0.62F;
			float stretch = 1F + g * 2.6F; // elongate as it commits to falling
			float w = size * (1F - g * 0.42F);
			stack.m_85836_();
			stack.m_252880_(x, y, z - g * size * 1.4F);
			blob(stack, buffers, disp, 0, 0, 0, w, stretch, 0.2F, alpha);
			stack.m_85849_();
		} else {
			// At phase 0.62, g=0: offset -1.4×size, radius 0.58×size and squash 3.6 all equal the
			// sliding stage's end, so the handover is seamless.
			float g = (phase - 0.62F) / 0.38F;
			float fall = g * g * 7.5F; // accelerating
			float stretch = 1F + g * 1.5F;
			stack.m_85836_();
			stack.m_252880_(x, y, z - size * 1.4F);
			// Falls along local -Y; at phase 1 the drop is 7.5 below, squash 1.44, radius
			// 0.51×size and alpha 65%.
			blob(stack, buffers, disp, 0, -fall, 0, size * 0.58F * (1F - g * 0.12F), 3.6F / stretch, 0.35F,
					alpha * (1F - g * 0.35F));
			stack.m_85849_();
		}
	}

	/**
	 * Liquid pool: a shallow disc with a wobbling raised rim and a brighter center,
	 * plus `drips` drips spaced around the rim. `time` animates wobble and drip phases.
	 */
	public static void pool(PoseStack stack, MultiBufferSource buffers, EntityRenderDispatcher disp, float cx,
			float groundY, float cz, float radius, float thickness, float time, int drips, float alpha) {
		if (radius <= 0.02F || alpha <= 0.004F)
			return;
		VertexConsumer c = buffer(buffers);
		Matrix4f m = stack.m_85850_().m_252922_();
		// Loop runs to segs inclusive so the last point closes onto the first; the first point
		// only seeds prevRim.
		int segs = 26;
		float[] hub = shade(0, 0.3F, 0.95F, 0, 0, 1, 0.15F);
		float[] prevRim = null;
		for (int i = 0; i <= segs; i++) {
			double ang = Math.PI * 2 * i / (double) segs;
			float ca = (float) Math.cos(ang), sa = (float) Math.sin(ang);
			// Radius varies by up to ±16% around the rim.
			float lump = 1F + 0.10F * (float) Math.sin(ang * 3 + time * 0.8) + 0.06F * (float) Math.sin(ang * 5 - time * 1.1);
			float rx = cx + radius * lump * ca, rz = cz + radius * lump * sa;
			// Rim height stays between 5% and 65% of thickness.
			float rimY = groundY + thickness * (0.35F + 0.30F * (float) Math.sin(ang * 4 + time));
			float[] rim = shade(ca * 0.6F, 0.25F, 0.76F, 0, 0, 1, 0.05F);
			// Inner edge sits at 45% of the rim distance; prevRim keeps rim x, y, z plus this
			// point's x and z.
			float hx = cx + (rx - cx) * 0.45F, hz = cz + (rz - cz) * 0.45F, hy = groundY + thickness * 0.85F;
			if (prevRim != null)
				quad(c, m, prevRim[0], prevRim[1], prevRim[2], rim, rx, rimY, rz, rim, hx, hy, hz, hub, prevRim[3],
						groundY + thickness * 0.8F, prevRim[4], hub, alpha);
			prevRim = new float[] {rx, rimY, rz, hx, hz};
		}
		for (int i = 0; i < drips; i++) {
			// Drips are evenly spaced and the whole set turns slowly with time.
			double ang = Math.PI * 2 * i / Math.max(1, drips) + time * 0.25;
			// Staggered phases keep drips from falling together; at time 1, drip 2 has phase
			// 0.722, in its falling stage.
			float ph = ((time * 0.34F) + i * 0.191F) % 1F;
			float dx = cx + (float) Math.cos(ang) * radius * 1.02F, dz = cz + (float) Math.sin(ang) * radius * 1.02F;
			// Each drip sits just outside the rim at 102% radius, with 16% of the pool radius as
			// its size.
			drip(stack, buffers, disp, dx, groundY + thickness * 0.3F, dz, radius * 0.16F, ph, alpha);
		}
	}

	/**
	 * Impact splash: a ring fin rising around the impact point and a few droplets
	 * flung up and outward.
	 */
	public static void splash(PoseStack stack, MultiBufferSource buffers, EntityRenderDispatcher disp, float cx,
			float cy, float cz, float radius, float power, float time, float alpha) {
		if (radius <= 0.02F || alpha <= 0.004F)
			return;
		VertexConsumer c = buffer(buffers);
		Matrix4f m = stack.m_85850_().m_252922_();
		// crest ring at the impact plane
		int segs = 24;
		float[] prev = null;
		float[] inner = shade(0, 0.2F, 0.98F, 0, 0, 1, 0.2F);
		float[] outer = shade(0.4F, 0.1F, 0.9F, 0, 0, 1, 0.1F);
		for (int i = 0; i <= segs; i++) {
			double ang = Math.PI * 2 * i / (double) segs;
			float ca = (float) Math.cos(ang), sa = (float) Math.sin(ang);
			float x = cx + ca * radius, z = cz + sa * radius;
			// Joins the outer ring at cy to an inner ring at 55% radius raised by 0.16×radius,
			// forming the fin.
			if (prev != null)
				quad(c, m, prev[0], cy, prev[1], outer, x, cy, z, outer, cx + ca * radius * 0.55F,
						cy + radius * 0.16F, cz + sa * radius * 0.55F, inner,
						prev[0] + (cx - prev[0]) * 0.45F, cy + radius * 0.16F, prev[1] + (cz - prev[1]) * 0.45F, inner,
						alpha);
			prev = new float[] {x, z};
		}
		// Seven droplets, lives staggered by 0.37; each flies out from 25% to 120% of the radius
		// on a sine arc peaking at 0.75×radius×power, shrinking to 45% and fading to zero.
		int n = 7;
		for (int i = 0; i < n; i++) {
			double ang = Math.PI * 2 * i / n;
			float life = (time * 0.9F + i * 0.37F) % 1F;
			float rr = radius * (0.25F + life * 0.95F);
			float yy = cy + (float) Math.sin(life * Math.PI) * radius * power * 0.75F;
			float sz = radius * 0.20F * (1F - life * 0.55F);
			stack.m_85836_();
			stack.m_252880_(cx + (float) Math.cos(ang) * rr, yy, cz + (float) Math.sin(ang) * rr);
			blob(stack, buffers, disp, 0, 0, 0, sz, 1F - life * 0.35F, 0.3F, alpha * (1F - life));
			stack.m_85849_();
		}
	}

	/** Camera-facing glow sprite in the hot gold color. */
	public static void glow(PoseStack stack, MultiBufferSource buffers, EntityRenderDispatcher disp, float x, float y,
			float z, float size, float alpha) {
		if (size <= 0.02F || alpha <= 0.004F)
			return;
		stack.m_85836_();
		stack.m_252880_(x, y, z);
		// Rotates by the dispatcher's camera orientation so the quad faces the viewer.
		stack.m_252781_(disp.m_253208_());
		Matrix4f m = stack.m_85850_().m_252922_();
		// Uses its own glow texture rather than GOLD, so the texture shapes the sprite.
		VertexConsumer c = buffers.m_6299_(RenderType.m_234338_(new ResourceLocation("umpremake", "textures/common/glow.png")));
		float h = size * 0.5f;
		float[] warm = HOT;
		// HOT is passed without copying; vtx only reads it. Alpha is scaled to 55%.
		quad(c, m, -h, -h, 0, warm, h, -h, 0, warm, h, h, 0, warm, -h, h, 0, warm, alpha * 0.55F);
		stack.m_85849_();
	}

	/**
	 * Right-handed cross product.
	 */
	public static Vec3 cross(Vec3 a, Vec3 b) {
		return new Vec3(a.f_82480_ * b.f_82481_ - a.f_82481_ * b.f_82480_,
				a.f_82481_ * b.f_82479_ - a.f_82479_ * b.f_82481_, a.f_82479_ * b.f_82480_ - a.f_82480_ * b.f_82479_);
	}

	/**
	 * Deterministic value in [0,1) per integer, taken from the fractional part of a scaled sine.
	 */
	public static float hash(int i) {
		double s = Math.sin(i * 127.1) * 43758.5453;
		return (float) (s - Math.floor(s));
	}

	/** Orient the stack so local -Z points along `dir`. */
	public static void faceAlong(PoseStack stack, Vec3 dir) {
		// A near-zero direction falls back to -Z, which leaves the stack unrotated.
		Vec3 d = dir.m_82556_() < 1.0E-6F ? new Vec3(0, 0, -1) : dir.m_82541_();
		stack.m_252781_(new Quaternionf().rotationTo(new Vector3f(0, 0, -1),
				new Vector3f((float) d.f_82479_, (float) d.f_82480_, (float) d.f_82481_)));
	}
}

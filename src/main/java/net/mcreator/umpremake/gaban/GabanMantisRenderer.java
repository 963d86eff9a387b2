/*
 * Draws a mantis-shaped creature from procedural geometry. Each frame, build turns the entity's
 * interpolated yaw, scale, spawn rise and current strike swing into a list of Part records, each a
 * round tube or a flat ribbon traced through points relative to the entity origin. The render
 * method feeds that same list through emit twice: once with the carapace texture and world light,
 * once slightly enlarged with the glow texture at FULL light. Tubes are handed to
 * SnakemanTube.drawTiled, while ribbons are written vertex by vertex through ribbon, quad and vtx.
 * The entity's phase value selects spawn (0), finisher (3) and vanish (4) behavior.
 */
package net.mcreator.umpremake.gaban;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.mcreator.umpremake.snakeman.SnakemanTube;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

// Gaban's mantis, built from tubes and ribbons: thorax, tail, neck and head, antennae,
// two insect legs per side and two arms ending in curved scythe blades. The arms swing
// on strikes (the leading arm fully), and the finisher adds two broad ribbons behind the body.
@OnlyIn(Dist.CLIENT)
public class GabanMantisRenderer extends EntityRenderer<GabanMantisEntity> {
	private static final ResourceLocation CARAPACE = new ResourceLocation("umpremake", "textures/entity/gaban/mantis_carapace.png");
	private static final ResourceLocation GLOW = new ResourceLocation("umpremake", "textures/entity/gaban/mantis_glow.png");
	private static final int FULL = 0xF000F0;
	/**
	 * Distance covered by one texture repeat along a part, since emit and ribbon divide arc length
	 * by it; a tail 2.4 long wraps the texture twice.
	 */
	private static final float TILE = 1.2F;
	private static final float SWING = 1.7F;
	private static final float SWING_FINISH = 10F;
	private static final float RISE = 6F;

	public GabanMantisRenderer(EntityRendererProvider.Context ctx) {
		super(ctx);
	}

	@Override
	public ResourceLocation m_5478_(GabanMantisEntity e) {
		return CARAPACE;
	}

	// Never culled; the parts reach well outside the entity's bounding box.
	@Override
	public boolean m_5523_(GabanMantisEntity e, Frustum cam, double cx, double cy, double cz) {
		return true;
	}

	/**
	 * One drawable piece: pts is the centre line, halfW holds one width per point and must be at
	 * least as long as pts, and normal is the ribbon face direction, left null for tubes.
	 */
	private record Part(List<Vec3> pts, float[] halfW, boolean ribbon, Vec3 normal) {
	}

	@Override
	public void m_7392_(GabanMantisEntity e, float yaw, float pt, PoseStack pose, MultiBufferSource buf, int light) {
		float yawL = Mth.m_14189_(pt, e.f_19859_, e.m_146908_());
		new Vec3(Mth.m_14139_(pt, e.f_19854_, e.m_20185_()),
				Mth.m_14139_(pt, e.f_19855_, e.m_20186_()), Mth.m_14139_(pt, e.f_19856_, e.m_20189_()));

		float age = e.phaseAge(pt);
		// Spawn: grow and rise from below; vanish: shrink slightly and fade out.
		float rise = e.phase() == 0
				? Mth.m_14036_(age / RISE, 0F, 1F) : 1F;
		float fade = e.phase() == 4
				? Mth.m_14036_(age / 10F, 0F, 1F) : 0F;
		if (rise <= 0F && e.phase() == 0)
			return;
		// Halfway through the rise (rise 0.5, fade 0) the body is drawn at 0.775 of e.scale(),
		// sunk by 0.675 and with alpha 0.775; at rise 1 these become e.scale(), 0 and 1.
		float scale = e.scale() * (0.55F + 0.45F * rise) * (1F - 0.1F * fade);
		float yOff = (1F - rise) * -1.35F;
		float alpha = (0.55F + 0.45F * rise) * (1F - fade);
		if (alpha <= 0.02F)
			return;

		double rad = Math.toRadians(yawL);
		// At yaw 0, fwd is (0,0,1) and right is (-1,0,0); P builds every point from these two, so
		// all parts turn with the body.
		Vec3 fwd = new Vec3(-Math.sin(rad), 0, Math.cos(rad));
		Vec3 right = new Vec3(-Math.cos(rad), 0, -Math.sin(rad));
		float t = e.f_19797_ + pt;

		boolean finisher = e.phase() == 3;
		float swing = swing(e.strikeAge(pt),
				finisher ? SWING_FINISH : SWING);
		// Odd strike numbers let the s = -1 arm lead and even ones the s = 1 arm, so consecutive
		// strikes alternate arms.
		boolean leftLeads = (e.strikeSeq() & 1) == 1;
		List<Part> parts = build(e, right, fwd, scale, yOff, t, swing, leftLeads, finisher);

		// Carapace pass plus glow pass; haki or the finisher darkens the carapace and turns the glow red.
		boolean mad = e.haki() || finisher;
		float cr = mad ? 0.16F : 1F, cg = mad ? 0.13F : 1F, cb = mad ? 0.18F : 1F;
		float gr = mad ? 1F : 0.55F, gg = mad ? 0.16F : 1F, gb = mad ? 0.22F : 0.68F;

		VertexConsumer rings = buf.m_6299_(RenderType.m_110473_(CARAPACE));
		for (Part p : parts)
			emit(rings, pose, p, TILE, 1F, light, cr, cg, cb, alpha);
		float glowAlpha = alpha * (0.78F + 0.22F * Mth.m_14031_(t * 0.25F)) * 0.85F;
		VertexConsumer glow = buf.m_6299_(RenderType.m_110488_(GLOW));
		// Grow 1.07 widens the glow shell slightly so the two passes do not lie on the same
		// surface.
		for (Part p : parts)
			emit(glow, pose, p, TILE, 1.07F, FULL, gr, gg, gb, glowAlpha);
	}

	private static void emit(VertexConsumer vc, PoseStack pose, Part p, float repeat,
			float grow, int light, float r, float g, float b, float a) {
		int n = p.pts.size();
		if (n < 2)
			return;
		if (p.ribbon) {
			ribbon(vc, pose, p.pts, p.halfW, p.normal, repeat, grow, light, r, g, b, a);
			return;
		}
		// Tube radii are the half widths times 8 and the grow factor; ribbons use the half widths
		// without the 8.
		float[] rr = new float[n];
		for (int i = 0; i < n; i++)
			rr[i] = p.halfW[i] * 8F * grow;
		// dist[i] is the arc length up to point i over repeat, with dist[0] left at 0; points 0.6
		// apart with repeat 1.2 give 0, 0.5, 1.0.
		float[] dist = new float[n];
		float acc = 0F;
		for (int i = 1; i < n; i++) {
			acc += (float) p.pts.get(i).m_82554_(p.pts.get(i - 1));
			dist[i] = acc / repeat;
		}
		SnakemanTube.drawTiled(pose, vc, p.pts, rr, dist, 1F, light, r, g, b, a, 4, true);
	}

	private List<Part> build(GabanMantisEntity e, Vec3 right, Vec3 fwd,
			float scale, float yOff, float t, float swing, boolean leftLeads, boolean finisher) {
		List<Part> out = new ArrayList<>();

		// Thorax.
		out.add(tube(new Vec3[] {
				P(right, fwd, scale, yOff, 0, 1.30, -0.45), P(right, fwd, scale, yOff, 0, 1.44, -0.18),
				P(right, fwd, scale, yOff, 0, 1.56, 0.08), P(right, fwd, scale, yOff, 0, 1.62, 0.3) },
				new float[] { 0.34F, 0.37F, 0.35F, 0.29F }));

		// Tail tapering back to the rump, with a slight breathing pulse.
		float breath = 1F + 0.02F * Mth.m_14031_(t * 0.15F);
		// The tail starts at the thorax's first point and the neck at its last, so these tubes
		// meet without gaps.
		out.add(tube(new Vec3[] {
				P(right, fwd, scale, yOff, 0, 1.30, -0.45), P(right, fwd, scale, yOff, 0, 1.24, -0.95),
				P(right, fwd, scale, yOff, 0, 1.12, -1.45), P(right, fwd, scale, yOff, 0, 0.97, -1.90),
				P(right, fwd, scale, yOff, 0, 0.84, -2.22) },
				new float[] { 0.31F, 0.29F * breath, 0.24F, 0.16F, 0.09F }));

		// Neck, head, and a small lobe on each side of the head.
		out.add(tube(new Vec3[] {
				P(right, fwd, scale, yOff, 0, 1.62, 0.3), P(right, fwd, scale, yOff, 0, 1.74, 0.44),
				P(right, fwd, scale, yOff, 0, 1.82, 0.56) },
				new float[] { 0.17F, 0.14F, 0.13F }));
		out.add(tube(new Vec3[] {
				P(right, fwd, scale, yOff, 0, 1.83, 0.56), P(right, fwd, scale, yOff, 0, 1.86, 0.74),
				P(right, fwd, scale, yOff, 0, 1.86, 0.90) },
				new float[] { 0.25F, 0.24F, 0.17F }));
		for (int s = -1; s <= 1; s += 2)
			out.add(tube(new Vec3[] {
					P(right, fwd, scale, yOff, s * 0.20, 1.90, 0.72), P(right, fwd, scale, yOff, s * 0.30, 1.92, 0.84) },
					new float[] { 0.15F, 0.10F }));

		// Antennae: curving up, out and back, swaying slightly.
		for (int s = -1; s <= 1; s += 2) {
			List<Vec3> stalk = new ArrayList<>();
			float[] rs = new float[9];
			for (int i = 0; i < 9; i++) {
				// Over nine samples the sideways offset grows from 0.08 to 0.63, the height from
				// 2.0 to 2.8, the forward offset falls from 0.80 to -0.05 before sway, and the
				// radius tapers from 0.045 to 0.018.
				float f = i / 8f;
				double r = s * (0.08 + 0.55 * f * f);
				double u = 2.0 + 0.9 * f - 0.1 * f * f;
				double w = 0.80 - 0.85 * f + 0.06 * Math.sin(t * 0.12 + f * 4 + s);
				stalk.add(P(right, fwd, scale, yOff, r, u, w));
				rs[i] = 0.045F * (1F - 0.6F * f);
			}
			out.add(new Part(stalk, rs, false, null));
		}

		// Two insect legs per side (hip, knee, foot), the knee swaying slightly.
		double[][] legs = { { 0.22, 1.42, 0.06, 0.74, 1.66, 0.40, 0.98, 0.02, 0.82 },
				{ 0.22, 1.34, -0.40, 0.80, 1.52, -0.78, 1.02, 0.02, -1.18 } };
		for (double[] l : legs) {
			for (int s = -1; s <= 1; s += 2) {
				// The phase offsets keep front and rear legs, and the two sides, out of step; the
				// knee height moves by at most 0.03 before scaling.
				double sway = 0.03 * Math.sin(t * 0.10 + (l[2] > 0 ? 0.0 : 1.6) + (s > 0 ? 0.0 : 3.1));
				out.add(tube(new Vec3[] {
						P(right, fwd, scale, yOff, s * l[0], l[1], l[2]),
						P(right, fwd, scale, yOff, s * l[3], l[4] + sway, l[5]),
						P(right, fwd, scale, yOff, s * l[6], l[7], l[8]) },
						new float[] { 0.11F, 0.085F, 0.055F }));
			}
		}

		// Arms: upper arm from the shoulder to the elbow, then a curved scythe blade.
		// k blends each joint from the raised pose to the extended pose.
		for (int s = -1; s <= 1; s += 2) {
			boolean lead = (s < 0) == leftLeads;
			float k = lead ? swing : swing * 0.35F; // non-leading arm follows only partly
			if (finisher)
				k = swing; // both arms swing fully on the finish

			Vec3 sh = P(right, fwd, scale, yOff, s * 0.24, 1.55, 0.22);
			// Because swing dips to -0.22 and overshoots to 1.15, k is not limited to 0..1: mix
			// then pulls the joints behind the raised pose or throws them past the extended one.
			Vec3 elbow = mix(P(right, fwd, scale, yOff, s * 0.52, 2.05, 0.72),  // raised
					P(right, fwd, scale, yOff, s * 0.42, 1.74, 1.06), k);        // extended
			Vec3 rootBlade = mix(P(right, fwd, scale, yOff, s * 0.64, 1.80, 0.38),
					P(right, fwd, scale, yOff, s * 0.32, 1.52, 1.80), k);
			Vec3 tip = mix(P(right, fwd, scale, yOff, s * 0.30, 1.34, 0.04),
					P(right, fwd, scale, yOff, s * 0.16, 0.78, 2.52), k);

			out.add(tube(new Vec3[] { sh, mix(sh, elbow, 0.45F), elbow },
					new float[] { 0.17F, 0.15F, 0.13F }));

			// The scythe: a quadratic curve from the elbow through a control point to the
			// tip, tapering towards the tip with a jagged edge, drawn as a two-sided ribbon.
			int n = 14;
			List<Vec3> blade = new ArrayList<>(n);
			float[] bw = new float[n];
			for (int i = 0; i < n; i++) {
				float f = i / (float) (n - 1);
				blade.add(quad(elbow, rootBlade, tip, f));
				float guard = (float) Math.pow(1F - f, 0.75);
				float serai = 0.78F + 0.30F * Math.abs(Mth.m_14031_(i * 1.9F)); // jagged edge
				// guard falls from 1 to 0 along the blade and serai jags the edge point by point;
				// the added 0.008 keeps the tip from collapsing, so at f = 1 the half width is
				// exactly 0.008.
				bw[i] = 0.115F * guard * serai + 0.008F;
			}
			Vec3 bn = elbow.m_82546_(tip).m_82537_(right.m_82490_(s)); // blade face normal
			// A near-zero result, for example when elbow and tip coincide, falls back to straight
			// up instead of being normalized.
			bn = bn.m_82556_() < 1e-6 ? new Vec3(0, 1, 0) : bn.m_82541_();
			out.add(new Part(blade, bw, true, bn));
		}

		// Finisher: two broad ribbons fanning out and down behind the body.
		if (finisher) {
			for (int s = -1; s <= 1; s += 2) {
				int n = 10;
				List<Vec3> claw = new ArrayList<>(n);
				float[] cw = new float[n];
				for (int i = 0; i < n; i++) {
					float f = i / (float) (n - 1);
					double spread = 0.25 + 0.55 * f;
					claw.add(P(right, fwd, scale, yOff, s * spread, 1.62 - 0.42 * f, -0.50 - 1.55 * f));
					// The width follows a sine arch: about 0.19 at the root, peaking near 0.38
					// where 0.15 + 0.85f reaches 0.5 (f about 0.41), and 0.04 at the end.
					cw[i] = 0.34F * (float) Math.sin(Math.PI * Math.min(1.0, 0.15 + f * 0.85)) + 0.04F;
				}
				out.add(new Part(claw, cw, true, new Vec3(0, 1, 0)));
			}
		}
		return out;
	}

	// Swing curve: wind back, rake forward, then ease back to rest.
	private static float swing(float age, float len) {
		// Ages outside one swing, negative ones included, return 0, which leaves the arms in the
		// raised pose.
		if (age < 0F || age >= len)
			return 0F;
		float f = age / len;
		if (f < 0.30F)
			return -0.22F * (f / 0.30F);
		if (f < 0.55F) {
			// A smoothstep carries the value from -0.22 up to 1.15; with len 1.7 and age 0.85, f
			// is 0.5, k is 0.8 and the result is about 1.01.
			float k = (f - 0.30F) / 0.25F;
			return -0.22F + 1.37F * (k * k * (3F - 2F * k));
		}
		// The last 45% eases from 1.15 back to 0, so the curve is continuous at both breakpoints
		// and ends at rest.
		float k = (f - 0.55F) / 0.45F;
		return 1.15F * (1F - (k * k * (3F - 2F * k)));
	}

	/**
	 * Body-space offsets: r along right, u up, f along fwd, all times sc, with yOff added to the
	 * height unscaled; with sc 1 and yOff 0, (0, 1.30, -0.45) lies 1.30 up and 0.45 behind the
	 * origin.
	 */
	private static Vec3 P(Vec3 right, Vec3 fwd, float sc, float yOff, double r, double u, double f) {
		return right.m_82490_(r * sc).m_82520_(0, u * sc + yOff, 0).m_82549_(fwd.m_82490_(f * sc));
	}

	private static Vec3 mix(Vec3 a, Vec3 b, float k) {
		return a.m_82549_(b.m_82546_(a).m_82490_(k));
	}

	/**
	 * Quadratic Bezier: p0 at f = 0, p2 at f = 1, and 0.25 p0 + 0.5 p1 + 0.25 p2 at f = 0.5, so p1
	 * bends the curve without being reached.
	 */
	private static Vec3 quad(Vec3 p0, Vec3 p1, Vec3 p2, float f) {
		float u = 1F - f;
		return p0.m_82490_(u * u).m_82549_(p1.m_82490_(2 * u * f)).m_82549_(p2.m_82490_(f * f));
	}

	private static Part tube(Vec3[] pts, float[] hw) {
		return new Part(List.of(pts), hw, false, null);
	}

	// Flat two-sided ribbon along the points, its face turned towards normalHint.
	private static void ribbon(VertexConsumer vc, PoseStack pose, List<Vec3> pts, float[] halfW,
			Vec3 normalHint, float repeat, float grow, int light, float r, float g, float b, float a) {
		int n = pts.size();
		if (n < 2)
			return;
		PoseStack.Pose last = pose.m_85850_();
		Vec3 nh = normalHint.m_82541_();
		Vec3[] aBuf = new Vec3[n], bBuf = new Vec3[n];
		float[] vBuf = new float[n];
		float acc = 0F;
		for (int i = 0; i < n; i++) {
			// The tangent comes from the neighbouring points, one-sided at the ends; repeated
			// points give a zero tangent, which falls back to +z.
			Vec3 pre = pts.get(Math.max(0, i - 1)), post = pts.get(Math.min(n - 1, i + 1));
			Vec3 tan = post.m_82546_(pre);
			tan = tan.m_82556_() < 1e-8 ? new Vec3(0, 0, 1) : tan.m_82541_();
			Vec3 side = tan.m_82537_(nh);
			side = side.m_82556_() < 1e-8 ? new Vec3(1, 0, 0) : side.m_82541_();
			double w = halfW[i] * grow;
			aBuf[i] = pts.get(i).m_82549_(side.m_82490_(w));
			bBuf[i] = pts.get(i).m_82546_(side.m_82490_(w));
			if (i > 0)
				acc += (float) pts.get(i).m_82554_(pts.get(i - 1));
			vBuf[i] = acc / repeat;
		}
		for (int i = 0; i < n - 1; i++) {
			quad(vc, last, aBuf[i], bBuf[i], bBuf[i + 1], aBuf[i + 1], 0, 1, 1, 0, vBuf[i], vBuf[i + 1], nh, light, r, g, b, a);
			// The back face repeats each quad with reversed vertex order, mirrored u and the
			// opposite normal, so the ribbon shows from both sides.
			quad(vc, last, bBuf[i], aBuf[i], aBuf[i + 1], bBuf[i + 1], 1, 0, 0, 1, vBuf[i], vBuf[i + 1], nh.m_82490_(-1), light, r, g, b, a);
		}
	}

	/**
	 * All four vertices share one normal; the first two take v0 and the last two v1, so v advances
	 * along the ribbon while u spans its width.
	 */
	private static void quad(VertexConsumer vc, PoseStack.Pose last, Vec3 p0, Vec3 p1, Vec3 p2, Vec3 p3,
			float u0, float u1, float u2, float u3, float v0, float v1, Vec3 nrm,
			int light, float r, float g, float b, float a) {
		vtx(vc, last, p0, u0, v0, nrm, light, r, g, b, a);
		vtx(vc, last, p1, u1, v0, nrm, light, r, g, b, a);
		vtx(vc, last, p2, u2, v1, nrm, light, r, g, b, a);
		vtx(vc, last, p3, u3, v1, nrm, light, r, g, b, a);
	}

	private static void vtx(VertexConsumer vc, PoseStack.Pose last, Vec3 p, float u, float v,
			Vec3 nrm, int light, float r, float g, float b, float a) {
		vc.m_252986_(last.m_252922_(), (float) p.f_82479_, (float) p.f_82480_, (float) p.f_82481_)
				.m_85950_(r, g, b, a).m_7421_(u, v)
				.m_86008_(OverlayTexture.f_118083_).m_85969_(light)
				.m_252939_(last.m_252943_(), (float) nrm.f_82479_, (float) nrm.f_82480_, (float) nrm.f_82481_)
				.m_5752_();
	}
}

package net.mcreator.umpremake.snakeman;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.mcreator.umpremake.client.haki.HakiOverlayState;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import virtuoel.pehkui.api.ScaleTypes;

/** Draws the arm as a tube with the owner's player skin, bent along the path built by
 * SnakemanPath. On top of the skin and sleeve it can draw a white shell, the armament coat
 * (normal or Gear 4) with pulsing veins, a Conqueror overlay, and the King Cobra coils and
 * fist rings. */
@OnlyIn(Dist.CLIENT)
public class SnakemanArmRenderer extends EntityRenderer<SnakemanArmEntity> {
	private static final ResourceLocation WHITE = new ResourceLocation("textures/misc/white.png");
	// Armament coat and its glowing veins.
	private static final ResourceLocation ARMAMENT =
		new ResourceLocation("umpremake", "textures/entity/snakeman/armament.png");
	private static final ResourceLocation ARMAMENT_GLOW =
		new ResourceLocation("umpremake", "textures/entity/snakeman/armament_glow.png");
	// Gear 4 variant of the coat and its veins.
	private static final ResourceLocation ARMAMENT_GEAR4 =
		new ResourceLocation("umpremake", "textures/entity/snakeman/armament_gear4.png");
	private static final ResourceLocation ARMAMENT_GEAR4_GLOW =
		new ResourceLocation("umpremake", "textures/entity/snakeman/armament_gear4_glow.png");

	public SnakemanArmRenderer(EntityRendererProvider.Context ctx) {
		super(ctx);
	}

	@Override
	public ResourceLocation m_5478_(SnakemanArmEntity e) {
		// The texture reported for the entity is the owner's skin, or the default skin when the
		// owner isn't a client player.
		return skin(e.getOwner());
	}

	private static ResourceLocation skin(LivingEntity owner) {
		if (owner instanceof AbstractClientPlayer p) return p.m_108560_();
		return DefaultPlayerSkin.m_118626_();
	}

	private static boolean slim(LivingEntity owner) {
		// Slim (Alex-style) models have 3-pixel arms, so the UV mapping of the tube differs.
		return owner instanceof AbstractClientPlayer p && "slim".equals(p.m_108564_());
	}

	@Override
	public boolean m_5523_(SnakemanArmEntity e, Frustum f, double x, double y, double z) {
		// Always rendered regardless of the frustum: the arm can stretch far from the entity's own
		// bounding box.
		return true;
	}

	@Override
	public void m_7392_(SnakemanArmEntity e, float yaw, float pt, PoseStack ps, MultiBufferSource buf, int light) {
		LivingEntity owner = e.getOwner();
		// Nothing is drawn until the owner is known on the client.
		if (owner == null) return;
		SnakemanArmEntity.Mode mode = e.mode();
		boolean right = e.isRight();

		SnakemanPath.Arm arm = SnakemanPath.build(e, owner, pt);
		if (arm == null) return;

		// Render in entity-local space so motion is smooth between ticks without stretch.
		Vec3 origin = new Vec3(Mth.m_14139_(pt, e.f_19854_, e.m_20185_()),
			Mth.m_14139_(pt, e.f_19855_, e.m_20186_()), Mth.m_14139_(pt, e.f_19856_, e.m_20189_()));
		// Path points are in world space; subtracting the interpolated entity position gives
		// positions relative to the pose stack origin.
		List<Vec3> pts = new ArrayList<>(arm.pts.size());
		for (Vec3 p : arm.pts) pts.add(p.m_82546_(origin));

		float fist = e.fistScale(pt);
		float[] thick = SnakemanTube.thickness(arm.s, arm.length, fist);
		float[] vt = SnakemanTube.texV(arm.s, arm.length, fist);

		boolean sl = slim(owner);
		ResourceLocation skin = skin(owner);
		// Owner's Pehkui base scale; values below 1 or NaN fall back to 1.
		// Body, sleeve and every overlay derive from this single T.
		float gs = 1f;
		// Any failure reading the Pehkui scale leaves the scale at 1.
		try { gs = ScaleTypes.BASE.getScaleData(owner).getScale(); } catch (Throwable ex) { }
		// gs != gs is true only for NaN. Shrunk owners keep a full-size arm; e.g. gs 2 and sizeMul
		// 1 give T = 1.
		if (gs < 1f || gs != gs) gs = 1f;
		float T = 0.5f * gs * e.sizeMul();
		boolean cobra = mode == SnakemanArmEntity.Mode.KING_COBRA;

		// Base skin layer.
		VertexConsumer vc = buf.m_6299_(RenderType.m_110458_(skin));
		SnakemanTube.draw(ps, vc, pts, thick, vt, SnakemanTube.Uv.base(right, sl), T, light, 1f, 1f, 1f, 1f, true, 4f);
		// Sleeve (outer skin layer), slightly larger than the base so it sits over it.
		VertexConsumer vs = buf.m_6299_(RenderType.m_110473_(skin));
		// Each layer's radius is a multiple of T: base 1.0, sleeve 1.12, coat 1.28, veins 1.3,
		// Conqueror 1.34, so each sits outside the one below.
		SnakemanTube.draw(ps, vs, pts, thick, vt, SnakemanTube.Uv.sleeve(right, sl), T * 1.12f, light, 1f, 1f, 1f, 1f, true, 4f);

		HakiOverlayState st = null;
		if (owner instanceof AbstractClientPlayer ap) {
			// If resolving the haki state throws, st stays null and the arm is treated as coated.
			try { st = HakiOverlayState.resolve(ap); } catch (Throwable ignored) { }
		}
		boolean white = e.isWhite();
		// The Gear 4 coat never applies to a white arm.
		boolean gear4 = !white && e.isG4Coat();
		// Coated when Gear 4 is on, when the haki state is unknown, or when any haki overlay is active.
		boolean coated = gear4 || st == null || st != HakiOverlayState.NONE;
		if (coated) {
			if (white) {
				// White arm: a pale shell over the whole arm.
				VertexConsumer vh = buf.m_6299_(RenderType.m_110473_(WHITE));
				SnakemanTube.draw(ps, vh, pts, thick, vt, null, T * 1.28f, light, 0.96f, 0.98f, 1f, 1f, true, 4f);
			} else {
				// How far the coat has spread along the arm (0..1): while charging it ramps over 22
				// ticks of phase age, King Cobra is always full, otherwise it ramps over 6 ticks.
				float c;
				if (e.phase() == 0) c = Mth.m_14036_(e.phaseAge(pt) / 22f, 0f, 1f);
				else if (cobra) c = 1f;
				else c = Mth.m_14036_((e.f_19797_ + pt) / 6f, 0f, 1f);
				float band = 1.4f; // width of the soft edge at the coat's front
				// Adding band lets the front pass fully beyond the tip at c = 1, so the last point
				// reaches full coverage.
				float front = c * ((float) arm.length + band);
				int n = pts.size();
				int last = -1;
				float[] k = new float[n];
				// Smoothstep coverage per point; last is the furthest point the coat reaches.
				for (int i = 0; i < n; i++) {
					// e.g. band 1.4 with a point 0.7 behind the front gives x = 0.5, and the
					// smoothstep gives coverage 0.5.
					float x = Mth.m_14036_((front - (float) arm.s[i]) / band, 0f, 1f);
					k[i] = x * x * (3f - 2f * x);
					if (k[i] > 0.001f) last = i;
				}
				// At least two points are needed to form a tube segment.
				if (last >= 1) {
					int m = last + 1;
					List<Vec3> cp = pts.subList(0, m);
					float[] ct = new float[m];
					float[] cv = new float[m];
					for (int i = 0; i < m; i++) {
						// The coat thickens as it fills in behind the front.
						ct[i] = thick[i] * (0.78f + 0.22f * k[i]);
						// Texture V runs along arc length, repeating every 0.7 units for the tiled
						// coat.
						cv[i] = (float) arm.s[i] / 0.7f;
					}
					ResourceLocation coatTex = gear4 ? ARMAMENT_GEAR4 : ARMAMENT;
					VertexConsumer vh = buf.m_6299_(RenderType.m_110458_(coatTex));
					// The final flag is true only when the coat reaches the last point, i.e. the
					// tip.
					SnakemanTube.drawTiled(ps, vh, cp, ct, cv, T * 1.28f, light, 1f, 1f, 1f, 1f, 4f, m == n);
					// Full-bright veins over the coat, pulsing faintly.
					float veinAlpha = gear4 ? Math.max(0.5f, 0.55f) : 0.55f;
					if (veinAlpha > 0f) {
						VertexConsumer vg = buf.m_6299_(RenderType.m_110488_(gear4 ? ARMAMENT_GEAR4_GLOW : ARMAMENT_GLOW));
						float pulse = 0.8f + 0.2f * Mth.m_14031_((e.f_19797_ + pt) * 0.4f);
						// 15728880 is the packed full-bright light value, so the veins ignore
						// world lighting.
						SnakemanTube.drawTiled(ps, vg, cp, ct, cv, T * 1.3f, 15728880, 1f, 1f, 1f, veinAlpha * pulse, 4f, m == n);
					}
				}
			}
		}

		// The Conqueror shell only shows over a dark coat, never on a white arm.
		if (coated && !white) {
			// Conqueror's haki: from the arm entity's flag, or else from the owner's overlay state.
			boolean conqueror = e.isConq();
			if (!conqueror && owner instanceof AbstractClientPlayer ap2) {
				try { conqueror = HakiOverlayState.conquerorActive(ap2); } catch (Throwable ignored) { }
			}
			if (conqueror) {
				// Red full-bright shell over the whole arm.
				VertexConsumer vr = buf.m_6299_(RenderType.m_110488_(WHITE));
				SnakemanTube.draw(ps, vr, pts, thick, vt, null, T * 1.34f, 15728880, 1f, 0.12f, 0.2f, 0.65f, true, 4f);
			}
		}

		// King Cobra: coils along the arm and rings around the fist while the rainbow effect is on.
		if (cobra && e.rainbowOn()) {
			steam(e, pts, thick, ps, buf, pt, e.phaseAge(pt));
			aura(e, pts, ps, buf, pt, e.phaseAge(pt));
		}
	}

	/**
	 * King Cobra coils: three colored helices spiralling along the arm; pink/blue/purple
	 * while charging, gold once launched.
	 */
	private void steam(SnakemanArmEntity e, List<Vec3> pts, float[] thick,
			PoseStack ps, MultiBufferSource buf, float pt, float age) {
		boolean launched = e.phase() != 0 && age > 3f;
		float[][] col = launched
			? new float[][]{{1f, .82f, .25f}, {1f, .9f, .5f}, {1f, .55f, .2f}}
			: new float[][]{{1f, .45f, .75f}, {.35f, .65f, 1f}, {.7f, .4f, 1f}};
		double time = (e.f_19797_ + pt) * 0.7;
		VertexConsumer vc = buf.m_6299_(RenderType.m_110488_(WHITE));
		int n = pts.size();
		// Three helices offset by a third of a turn each.
		for (int s = 0; s < 3; s++) {
			List<Vec3> sp = new ArrayList<>(n);
			for (int i = 0; i < n; i++) {
				// Tangents use neighbouring points clamped at the ends, giving one-sided
				// differences at the first and last point.
				Vec3 a0 = pts.get(Math.max(0, i - 1)), a1 = pts.get(Math.min(n - 1, i + 1));
				Vec3 t = a1.m_82546_(a0);
				// Coincident neighbours give no direction; the helix point falls back onto the arm
				// center.
				if (t.m_82556_() < 1.0e-8) { sp.add(pts.get(i)); continue; }
				t = t.m_82541_();
				// Build a frame (u, v) perpendicular to the tangent.
				Vec3 u = t.m_82537_(new Vec3(0, 1, 0));
				// When the tangent is nearly vertical, crossing with up gives almost zero, so the
				// X axis is used instead.
				if (u.m_82556_() < 1e-6) u = t.m_82537_(new Vec3(1, 0, 0));
				u = u.m_82541_();
				Vec3 v = t.m_82537_(u).m_82541_();
				double ph = i * .45 - time + s * Math.PI * 2.0 / 3.0;
				// Radius never drops below its base size even where the arm is thinner than 1.
				double rad = (.27 + .07 * Math.sin(i * .3 + time)) * Math.max(1f, thick[i]);
				sp.add(pts.get(i).m_82549_(u.m_82490_(Math.cos(ph) * rad)).m_82549_(v.m_82490_(Math.sin(ph) * rad)));
			}
			float[] th = new float[n], vt = new float[n];
			java.util.Arrays.fill(th, 1f);
			// All-ones thickness with zero V makes the helix a uniform untextured strand of width
			// 0.4.
			SnakemanTube.draw(ps, vc, sp, th, vt, null, .4f, 15728880, col[s][0], col[s][1], col[s][2], .85f, false, 4f);
		}
	}
	/** Three tilted, spinning colored rings around the fist. */
	private void aura(SnakemanArmEntity e, List<Vec3> pts, PoseStack ps, MultiBufferSource buf, float pt, float age) {
		// No fist position without path points.
		if (pts.isEmpty()) return;
		Vec3 fist = pts.get(pts.size() - 1);
		float half = .0625f * e.fistScale(pt);
		// The rings never shrink below 0.34 in radius; e.g. fistScale 8 gives half 0.5 and radius
		// 0.7.
		float rad = Math.max(.34f, half * 1.4f);
		boolean launched = e.phase() != 0 && age > 3f;
		float[][] col = launched
			? new float[][]{{1f, .82f, .25f}, {1f, .45f, .75f}, {.4f, .75f, 1f}}
			: new float[][]{{1f, .45f, .75f}, {.35f, .65f, 1f}, {.7f, .4f, 1f}};
		VertexConsumer vc = buf.m_6299_(RenderType.m_110488_(WHITE));
		double time = (e.f_19797_ + pt) * .55;
		int n = 26;
		for (int s = 0; s < 3; s++) {
			List<Vec3> ring = new ArrayList<>(n + 1);
			float[] th = new float[n + 1], vt = new float[n + 1];
			java.util.Arrays.fill(th, 1f);
			double tilt = .45 + s * .6, spin = time * (1 + s * .4) + s * 2.1;
			// n + 1 points with i running to n close the ring, since the last point repeats the
			// first angle.
			for (int i = 0; i <= n; i++) {
				double a = i * Math.PI * 2 / n + spin;
				ring.add(fist.m_82520_(Math.cos(a) * rad, Math.sin(a) * rad * Math.cos(tilt), Math.sin(a) * rad * Math.sin(tilt)));
			}
			SnakemanTube.draw(ps, vc, ring, th, vt, null, .12f, 15728880, col[s][0], col[s][1], col[s][2], .8f, false, 4f);
		}
	}
}

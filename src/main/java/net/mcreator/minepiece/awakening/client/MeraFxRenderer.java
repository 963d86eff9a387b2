/*
 * Draws the Mera awakening effect each frame. paint chooses which layers to draw from the tick
 * value t. Every layer takes pens by render type from the shared Painter and rebuilds its geometry
 * from t on each call. The class keeps no state of its own besides constant vectors and colours.
 * Everything else is read from the entity: the aim point, the sun position and radius functions,
 * the owner and the flare list.
 */
package net.mcreator.minepiece.awakening.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.mcreator.minepiece.awakening.AwakeningFx;
import net.mcreator.minepiece.awakening.MeraAwakeningVfxEntity;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Composes the Mera awakening effect from shared FxMesh primitives: ground runes, a charge flash,
 * the descending sun and its comet tail, the awakening bloom, a fire crown on the owner,
 * the impact at the aim point and the flare bolts.
 */
public class MeraFxRenderer extends AwakeningVfxRenderer<MeraAwakeningVfxEntity> {

	/**
	 * Vertical axis for beams, rings and columns; comet also falls back to it when a tangent is
	 * zero.
	 */
	private static final Vec3 UP = new Vec3(0, 1, 0);
	/**
	 * Shared colours are built once here rather than on every frame; all use full alpha.
	 */
	private static final float[] CORE = FxMesh.col(0xFFF4D0, 1f);
	private static final float[] ORANGE = FxMesh.col(0xFF8A1E, 1f);
	private static final float[] YELLOW = FxMesh.col(0xFFD84A, 1f);
	private static final float[] RED = FxMesh.col(0xE02A08, 1f);
	private static final float[] DEEP = FxMesh.col(0xA01400, 1f);

	public MeraFxRenderer(EntityRendererProvider.Context ctx) {super(ctx);}

	@Override
	protected void paint(MeraAwakeningVfxEntity e, float t, float pt, PoseStack pose, Painter p, Vec3 cam) {
		// The level is fetched once and handed to the two layers that place ground decals.
		Level level = e.m_9236_();
		runes(e, level, t, p);
		// The windows overlap on purpose. At t=40 chargeFx, sun and awaken all draw. At t=105 sun
		// (to 106), comet (to 107) and impact run together, so each handover has no empty frame.
		if (t >= 34 && t < 41)
			chargeFx(e, t, p);
		if (t >= 40 && t < 106)
			sun(e, t, p);
		if (t >= 85 && t < 107)
			comet(e, t, p);
		if (t >= 40 && t < 58)
			awaken(e, t, p);
		Entity o = e.getOwner();
		// A null owner skips only the crown; every other layer still draws.
		if (o != null && t >= 40 && t < 150)
			crown(o, t, pt, p);
		// impact has no upper tick bound here; its parts end through their own dt checks and the
		// scorch fade inside impact.
		if (t >= 105)
			impact(e, level, t, p);
		// flares runs every frame and filters each flare by its own age.
		flares(e, t, p);
	}

	// ---- the ground runes (at the feet and at the aim point) plus the beam over the aim point ----

	private void runes(MeraAwakeningVfxEntity e, Level level, float t, Painter p) {
		Vec3 pos = e.m_20182_();
		// The fade-out argument (t - 48)/18 reaches 1 exactly at t=66, so this bound matches the
		// end of the fade. appear's argument reaches 1 at t=40.
		if (t < 66) {
			double appear = FxMesh.smooth(t / 40.0);
			double r = 2.5 + 5.0 * appear;
			float in = (float) FxMesh.smooth(t / 8.0);
			float out = (float) (1 - FxMesh.smooth((t - 40 - 8) / 18.0));
			float a = in * out;
			// Near-invisible alpha skips the three decals entirely.
			if (a > 0.01f) {
				FxMesh.Pen pen = p.add(FxRenderTypes.RUNE_FIRE);
				// The three rings sit at r, 0.62r and 1.35r. The middle one's rotation term has
				// the opposite sign.
				FxMesh.groundDecal(pen, level, pos, r, t * 0.045, FxMesh.col(0xFF6A18, 1f), a, 0.06);
				FxMesh.groundDecal(pen, level, pos, r * 0.62, -t * 0.07, FxMesh.col(0xFFD060, 1f), a * 0.9f, 0.08);
				FxMesh.groundDecal(pen, level, pos, r * 1.35, t * 0.02, FxMesh.col(0xE02A08, 1f), a * 0.45f, 0.05);
			}
		}
		Vec3 aim = e.aim();
		// Uses the same 1.0e-3 aim test as impact, so the aim runes and beam are skipped whenever
		// the impact is.
		if (t >= 35 && t < 105 && aim.m_82556_() > 1.0e-3) {
			float in = (float) FxMesh.smooth((t - 35) / 10.0);
			float pulse = 0.75f + 0.25f * Mth.m_14031_(t * 0.5f);
			// The inner rune spins faster as the sun dives toward the target.
			float urgency = t >= 85 ? 1f + (t - 85) / 20f : 1f;
			FxMesh.Pen pen = p.add(FxRenderTypes.RUNE_FIRE);
			FxMesh.groundDecal(pen, level, aim, 7.5, t * 0.04, FxMesh.col(0xFF3A10, 1f), in * pulse, 0.07);
			// At t=95 urgency is 1.5, so the inner rune turns at -0.12 per tick instead of -0.08.
			FxMesh.groundDecal(pen, level, aim, 4.2, -t * 0.08 * urgency, FxMesh.col(0xFFC040, 1f), in * pulse, 0.09);
			// The beam uses an addNoDepth pen, unlike the decals' add pen.
			FxMesh.Pen beam = p.addNoDepth(FxRenderTypes.WHITE);
			FxMesh.tube(beam, aim, UP, 38, 0.3, 0.05, 10, 1, FxMesh.col(0xFF8A1E, 0.55f), FxMesh.col(0xFF3A10, 0f),
					in, 0, 0, 0, 1, 1, 0, 0);
		}
	}

	// ---- t34-41: the charge flash around the caster ----

	private void chargeFx(MeraAwakeningVfxEntity e, float t, Painter p) {
		Vec3 pos = e.m_20182_().m_82520_(0, 1.2, 0);
		// k runs from 0 at t=34 to 1 at t=40, so radius 1+5(1-k) shrinks from 6 to 1 while alpha
		// rises from 0.25 to 0.75. At t=40.9, k≈1.15, giving radius ≈0.25.
		double k = (t - 34) / 6.0;
		FxMesh.Pen pen = p.add(FxRenderTypes.WHITE);
		FxMesh.sphere(pen, pos, 1 + 5.0 * (1 - k), 16, 24, FxMesh.col(0xFF7A20, 1f), (float) (0.25 + 0.5 * k),
				-2, 0, 0, 1, 0, 0, 0);
	}

	// ---- the descending SUN: glowing body cascade + corona + rotating flame spikes + cape flames ----

	private void sun(MeraAwakeningVfxEntity e, float t, Painter p) {
		Vec3 c = e.sunPos(t);
		double r = e.sunRadius(t);
		// A collapsed sun draws nothing. This test uses the radius before breath scaling.
		if (r <= 0.01)
			return;
		// The argument (106 - t)/1.5 is 1 at t=104.5 and 0 at t=106, the end of the sun window.
		float fadeOut = (float) Mth.m_14008_((106 - t) / 1.5, 0, 1);
		float breath = 1f + 0.03f * Mth.m_14031_(t * 0.35f);
		r *= breath;

		FxMesh.Pen plasma = p.add(FxRenderTypes.PLASMA);
		// Three plasma shells at r, 1.035r and 0.9r, each with its own drift terms, so the layers
		// slide against each other.
		FxMesh.sphere(plasma, c, r, 28, 44, ORANGE, 0.95f * fadeOut, 0, t * 0.006f, t * 0.004f, 3, 0.045, 5, t);
		FxMesh.sphere(plasma, c, r * 1.035, 24, 36, FxMesh.col(0xFF3A0A, 1f), 0.75f * fadeOut, -1.4, -t * 0.009f, t * 0.003f, 4, 0.06, 4, -t * 1.3f);
		FxMesh.sphere(plasma, c, r * 0.9, 18, 28, YELLOW, 0.8f * fadeOut, 0, t * 0.012f, -t * 0.005f, 2, 0.03, 6, t * 0.7f);

		FxMesh.Pen glow = p.add(FxRenderTypes.WHITE);
		// Glow shells run from a dense core outward with alphas 1, 0.5, 0.3, 0.17 and 0.08.
		FxMesh.sphere(glow, c, r * 0.72, 20, 28, CORE, fadeOut, 0, 0, 0, 1, 0, 0, 0);
		FxMesh.sphere(glow, c, r * 1.3, 18, 28, FxMesh.col(0xFF7A1A, 1f), 0.5f * fadeOut, 2.2, 0, 0, 1, 0, 0, 0);
		FxMesh.sphere(glow, c, r * 1.85, 16, 24, FxMesh.col(0xFF7A1A, 1f), 0.3f * fadeOut, 2.0, 0, 0, 1, 0, 0, 0);
		FxMesh.sphere(glow, c, r * 2.7, 14, 20, FxMesh.col(0xE03A0A, 1f), 0.17f * fadeOut, 1.8, 0, 0, 1, 0, 0, 0);
		FxMesh.sphere(glow, c, r * 4.2, 12, 18, FxMesh.col(0xE03A0A, 1f), 0.08f * fadeOut, 1.6, 0, 0, 1, 0, 0, 0);

		// rotating corona flames — spikes springing off the surface, swirling about the sun
		double golden = Math.PI * (3 - Math.sqrt(5));
		// Fibonacci-sphere spread. fy steps from 0.9375 down to -0.9375 in 0.125 steps, and fr
		// makes dir unit length. Each spike turns by the golden angle plus t*0.03, giving an even,
		// spinning spread.
		for (int i = 0; i < 16; i++) {
			// i + 0.5 is a double, so this is not integer division.
			double fy = 1 - (i + 0.5) * 2 / 16;
			double fr = Math.sqrt(1 - fy * fy);
			double a = golden * i + t * 0.03;
			Vec3 dir = new Vec3(Math.cos(a) * fr, fy, Math.sin(a) * fr);
			// Spike length swings between 0.55r and 1.0r.
			double len = r * (0.55 + 0.45 * Math.abs(Math.sin(t * 0.17 + i * 1.9)));
			// Spikes start at 0.92r, so their bases sit just under the surface.
			FxMesh.cone(glow, c.m_82549_(dir.m_82490_(r * 0.92)), dir, len, r * 0.13, 6, FxMesh.col(0xFFC050, 0.55f), FxMesh.col(0xFF4010, 0f), fadeOut);
		}

		// streaming cape flames — ribbon strands arcing off the body
		for (int i = 0; i < 6; i++) {
			double a0 = t * 0.05 + i * 1.047;
			Vec3 axis = new Vec3(Math.cos(a0 * 0.7 + i), Math.sin(i * 2.3 + t * 0.012) * 0.8, Math.sin(a0 * 0.7 + i)).m_82541_();
			Vec3 drift0 = axis.m_82537_(new Vec3(0.2, 1, 0.3)).m_82541_();
			double sweep = 0.55 + 0.25 * Math.sin(t * 0.09 + i);
			double reach = 0.45 + 0.4 * Math.abs(Math.sin(t * 0.07 + i * 1.3));
			List<Vec3> path = new ArrayList<>();
			for (int k = 0; k <= 14; k++) {
				double u = k / 14.0;
				Vec3 ax = FxMesh.rotate(axis, drift0, u * sweep);
				// Each strand has 15 points. The factor 1 + reach*sin(pi*u) is 1 at u=0 and u=1
				// and peaks mid-strand, so the ribbon leaves and rejoins the surface. reach lies
				// between 0.45 and 0.85.
				path.add(c.m_82549_(ax.m_82490_(r * (1 + reach * Math.sin(Math.PI * u)))));
			}
			FxMesh.ribbon(glow, path, r * 0.2, r * 0.2, FxMesh.col(0xFFB030, 1f), FxMesh.col(0xFF5010, 1f), 0.9f * fadeOut, false, 0, 0);
		}
	}

	// ---- t85+: the comet — a flame ribbon tracing the sun's recent path ----

	private void comet(MeraAwakeningVfxEntity e, float t, Painter p) {
		double r = e.sunRadius(t);
		List<Vec3> path = new ArrayList<>();
		// 21 samples step back 0.8 ticks each, and Math.max stops them at t=85. At t=90, samples
		// from i=7 on (90 - 5.6 = 84.4) all repeat sunPos(85).
		for (int i = 0; i <= 20; i++)
			path.add(e.sunPos(Math.max(85, t - i * 0.8)));
		// The fade argument is 1 at t=105 and 0 at t=107, the end of the comet window.
		float fade = (float) Mth.m_14008_((107 - t) / 2.0, 0, 1);
		FxMesh.Pen glow = p.add(FxRenderTypes.WHITE);
		FxMesh.ribbon(glow, path, r * 2.1, r * 0.25, FxMesh.col(0xFFC050, 0.9f), FxMesh.col(0xC01800, 0f), fade, false, 0, 0);
		FxMesh.ribbon(glow, path, r * 1.2, r * 0.1, FxMesh.col(0xFFF0C0, 0.9f), FxMesh.col(0xFF6010, 0f), fade, false, 0, 0);

		// fire-magic ribbons encircling the streak: three helices orbiting the tail
		for (int s = 0; s < 3; s++) {
			List<Vec3> helix = new ArrayList<>();
			// The helix gets one point fewer than path, because each point needs the next one for
			// its tangent.
			for (int i = 0; i < path.size() - 1; i++) {
				Vec3 tan = path.get(i).m_82546_(path.get(i + 1));
				// Repeated points from the t=85 clamp give a zero tangent; UP keeps basis fed a
				// non-zero vector.
				if (tan.m_82556_() < 1.0e-8)
					tan = UP;
				Vec3[] bz = AwakeningFx.basis(tan);
				// The 2.094 offset spaces the three strands a third of a turn apart. The -i*0.55
				// term twists them along the tail, and orb widens from 0.8r to 1.75r at i=19.
				double a = t * 0.5 - i * 0.55 + s * (2.094);
				double orb = r * (0.8 + i * 0.05);
				helix.add(path.get(i).m_82549_(bz[0].m_82490_(Math.cos(a) * orb)).m_82549_(bz[1].m_82490_(Math.sin(a) * orb)));
			}
			FxMesh.ribbon(glow, helix, r * 0.55, r * 0.08, FxMesh.col(0xFF9A30, 0.9f), FxMesh.col(0xD02000, 0f), fade, false, 0, 0);
		}
	}

	// ---- t40-58: AWAKENING BLOOM — radial blast + shockwave ring + transformation ring ----

	private void awaken(MeraAwakeningVfxEntity e, float t, Painter p) {
		double dt = t - 40;
		// k falls from 1 at t=40 to 0 at t=58, matching the awaken window.
		float k = (float) (1 - dt / 18.0);
		Vec3 c = e.m_20182_().m_82520_(0, 1.2, 0);
		FxMesh.Pen glow = p.add(FxRenderTypes.WHITE);
		FxMesh.sphere(glow, c, 0.8 + dt * 1.1, 22, 32, FxMesh.col(0xFF7A20, 1f), 0.9f * k, -2, 0, 0, 1, 0, 0, 0);
		FxMesh.sphere(glow, c, 0.6 + dt * 2.0, 22, 32, FxMesh.col(0xFFC060, 1f), 0.5f * k, -3, 0, 0, 1, 0, 0, 0);
		// The core flash shrinks to radius 0 by dt=7 (t=47); Math.max keeps it from going negative
		// after that.
		FxMesh.sphere(glow, c, 2.6 * Math.max(0, 1 - dt / 7.0), 14, 20, CORE, 1f, 1.2, 0, 0, 1, 0, 0, 0);
		// heat shockwave racing across the ground
		Vec3 g = new Vec3(e.m_20185_(), AwakeningFx.surfaceY(e.m_9236_(), e.m_20185_(), e.m_20186_(), e.m_20189_()) + 0.2, e.m_20189_());
		// g lifts the surface height by 0.2. The rings expand at 1.5 and 1.0 blocks per tick, so
		// at dt=10 their radii are 15 and 10.
		FxMesh.torus(glow, g, UP, dt * 1.5, 0.3 + 0.1 * dt, 40, 6, FxMesh.col(0xFFD060, 1f), k, 0, 1);
		FxMesh.torus(glow, g, UP, dt * 1.0, 0.2, 40, 6, FxMesh.col(0xFFFFFF, 1f), k * 0.8f, 0, 1);
	}

	// ---- t40-150: FIRE CROWN on the owner's head — ember spikes + gold brow ----

	private void crown(Entity o, float t, float pt, Painter p) {
		// The head point is taken with the partial tick pt, then raised by o.m_20206_() plus 0.32.
		Vec3 head = o.m_20318_(pt).m_82520_(0, o.m_20206_() + 0.32, 0);
		// The fade-in argument reaches 1 at t=46. The fade-out argument (t - 140)/10 runs from 0
		// at t=140 to 1 at t=150, the crown window end.
		float a = (float) FxMesh.smooth((t - 40) / 6.0) * (float) (1 - FxMesh.smooth((t - 150 + 10) / 10.0));
		FxMesh.Pen glow = p.add(FxRenderTypes.WHITE);
		int n = 10;
		for (int i = 0; i < n; i++) {
			double ang = t * 0.07 + i * Math.PI * 2 / n;
			Vec3 dir = new Vec3(Math.cos(ang), 0, Math.sin(ang));
			// Even spikes get an extra 0.35, so tall and short alternate: odd ones span 0.25–0.95
			// and even ones 0.6–1.3.
			double len = 0.6 + 0.35 * Math.sin(t * 0.45 + i * 2.1) + ((i % 2 == 0) ? 0.35 : 0);
			// Adding 0.35 of the horizontal direction to up before normalizing leans each spike
			// about 19 degrees outward.
			Vec3 up = dir.m_82490_(0.35).m_82520_(0, 1, 0).m_82541_();
			FxMesh.cone(glow, head.m_82549_(dir.m_82490_(0.5)), up, len, 0.13, 6, FxMesh.col(0xFFD050, 0.9f), FxMesh.col(0xE02A08, 0f), a);
		}
		FxMesh.torus(glow, head.m_82520_(0, 0.05, 0), UP, 0.52, 0.035, 28, 4, FxMesh.col(0xFFE090, 1f), a * 0.9f, 0, 1);
		FxMesh.sphere(glow, head.m_82520_(0, 0.5, 0), 1.1, 10, 16, FxMesh.col(0xFF8A1E, 1f), 0.18f * a, 2, 0, 0, 1, 0, 0, 0);
	}

	// ---- t105+: THE FALL — inferno column + mushroom plume + molten crater + fire shockwave ----

	private void impact(MeraAwakeningVfxEntity e, Level level, float t, Painter p) {
		double dt = t - 105;
		Vec3 c = e.aim();
		// A failed aim test skips the whole impact, scorch included.
		if (c.m_82556_() < 1.0e-3)
			return;
		Vec3 g = c.m_82520_(0, 0.25, 0);
		// Alpha ramps to 0.8 over 6 ticks. The factor (180 - t)/30 is 1 at t=150 and 0 at t=180.
		float a = (float) Math.min(1, dt / 6.0) * 0.8f * (float) Mth.m_14008_((180 - t) / 30.0, 0, 1);
		FxMesh.Pen scorch = p.alpha(FxRenderTypes.SCORCH);
		FxMesh.groundDecal(scorch, level, c, 13, 0.6, FxMesh.col(0x0A0402, 1f), a, 0.03);

		// r falls from 1 to 0 over 52 ticks. Height starts at 6 and caps at 34 from dt=8.75. Alpha
		// min(1, 1.6r) stays 1 until dt=19.5.
		if (dt < 52) {
			double r = 1 - dt / 52.0;
			double h = Math.min(34, dt * 3.2 + 6);
			// the inferno column — twisting fire pillar
			FxMesh.Pen flame = p.add(FxRenderTypes.FLAME);
			FxMesh.tube(flame, c, UP, h, 2.9 * r + 0.5, 1.0 * r + 0.2, 22, 14, FxMesh.col(0xFF6A10, 0.95f),
					FxMesh.col(0xFF2A04, 0.35f), (float) Math.min(1, r * 1.6), 0, 0, (float) (-t * 0.05), 3, (float) (h * 0.1), 0.5, t);
			FxMesh.tube(flame, c, UP, h * 0.9, 1.5 * r + 0.3, 0.5, 16, 12, FxMesh.col(0xFFE090, 1f),
					FxMesh.col(0xFF9A20, 0.5f), (float) Math.min(1, r * 1.6), 0, 0, (float) (-t * 0.09), 2, (float) (h * 0.1), 0.3, t * 1.4f);
		}

		// the planted mushroom plume (turbulent plasma blobs + core)
		if (dt >= 3 && dt < 52) {
			double m = (dt - 3) / 49.0;
			// The fade argument reaches 1 at dt=52, the plume window end. The head rises from 10.8
			// at dt=3 by 0.6 per tick, while r grows by 0.2 per tick.
			float pa = (float) (1 - FxMesh.smooth((dt - 30) / 22.0));
			Vec3 head = c.m_82520_(0, 9 + dt * 0.6, 0);
			double r = 3.2 + dt * 0.2;
			FxMesh.Pen plasma = p.add(FxRenderTypes.PLASMA);
			FxMesh.sphere(plasma, head, r, 24, 36, FxMesh.col(0xFF5A10, 1f), 0.9f * pa, 0, t * 0.005f, -t * 0.012f, 3, 0.09, 3, t);
			FxMesh.torus(plasma, head.m_82520_(0, -r * 0.25, 0), UP, r * 1.35, 1.0 + r * 0.12, 36, 10, FxMesh.col(0xD02A06, 1f), 0.75f * pa, t * 0.01f, 3);
			FxMesh.Pen glow = p.add(FxRenderTypes.WHITE);
			FxMesh.sphere(glow, head, r * 1.5, 14, 22, FxMesh.col(0xFF7A20, 1f), 0.2f * pa, 2, 0, 0, 1, 0, 0, 0);
		}

		// One glow pen is shared by all remaining bloom and ring parts.
		FxMesh.Pen glow = p.add(FxRenderTypes.WHITE);
		// impact bloom + inverting fireball
		if (dt < 10)
			FxMesh.sphere(glow, c.m_82520_(0, 1.5, 0), 3 + dt * 1.6, 20, 30, FxMesh.col(0xFFF4D8, 1f), (float) (1 - dt / 10.0), 1.4, 0, 0, 1, 0, 0, 0);
		if (dt < 18)
			FxMesh.sphere(glow, c, dt * 1.75, 26, 40, FxMesh.col(0xFF8A2A, 1f), (float) (0.85 * (1 - dt / 18.0)), -2.2, 0, 0, 1, 0, 0, 0);
		// The second fireball starts at dt=3; its alpha reaches 0 at dt=22, since (22-3)/19 = 1.
		if (dt > 3 && dt < 22)
			FxMesh.sphere(glow, c, (dt - 3) * 1.95, 26, 40, FxMesh.col(0xFFD060, 1f), (float) (0.6 * (1 - (dt - 3) / 19.0)), -2.6, 0, 0, 1, 0, 0, 0);
		// molten crater ground + expanding fire shockwave rings
		if (dt < 16)
			FxMesh.torus(glow, g, UP, dt * 1.9, 0.55, 48, 6, FxMesh.col(0xFFE090, 1f), (float) (1 - dt / 16.0), 0, 1);
		if (dt > 4 && dt < 26) {
			// Equals (dt - 3)*1.5: radius 1.5 at dt=4 and 33 at dt=25. The ripple tube uses r for
			// both radii, forming a 2.6-high wall on the ring.
			double r = (t - 105 - 3) * 1.5;
			// ka falls from 1 at dt=4 to 0 at dt=26.
			float ka = (float) (1 - (dt - 4) / 22.0);
			FxMesh.torus(glow, g, UP, r, 0.7, 56, 6, FxMesh.col(0xFF5A18, 1f), ka, 0, 1);
			FxMesh.Pen ripple = p.add(FxRenderTypes.RIPPLE);
			FxMesh.tube(ripple, c, UP, 2.6, r, r, 56, 1, FxMesh.col(0xFF8A2A, 0.9f), FxMesh.col(0xFF4010, 0f), ka, 0, 0, (float) (-t * 0.03), 12, 1, 0, 0);
		}
	}

	private void flares(MeraAwakeningVfxEntity e, float t, Painter p) {
		if (e.flares.isEmpty())
			return;
		// Iterating a copy keeps the loop off the live list, so changes made to e.flares during
		// the loop do not affect this pass.
		for (MeraAwakeningVfxEntity.Flare f : new ArrayList<>(e.flares)) {
			float age = t - f.birth;
			// Skips flares not yet born and those older than 10 ticks.
			if (age < 0 || age > 10)
				continue;
			float s = 1 - age / 10f;
			// The seed step (long)(age*0.5) changes every 2 ticks, so a bolt keeps the same jagged
			// shape across frames within each 2-tick step, then re-rolls.
			RandomSource r = RandomSource.m_216335_(f.seed + (long) (age * 0.5f));
			List<Vec3> path = AwakeningFx.jaggedPath(f.from, f.to, 0.9, 4, r);
			FxMesh.Pen glow = p.add(FxRenderTypes.WHITE);
			FxMesh.ribbon(glow, path, 1.1, 0.5, FxMesh.col(0xFF7A18, 1f), FxMesh.col(0xFFC040, 1f), 0.9f * s, false, 0, 0);
			FxMesh.ribbon(glow, path, 0.38, 0.22, FxMesh.col(0xFFFFE0, 1f), FxMesh.col(0xFFF0A0, 1f), s, false, 0, 0);
			// ember spark at the tip
			FxMesh.sphere(glow, f.to, 1.6 * s + 0.2, 12, 16, FxMesh.col(0xFFC050, 1f), 0.8f * s, 1.6, 0, 0, 1, 0, 0, 0);
		}
	}
}

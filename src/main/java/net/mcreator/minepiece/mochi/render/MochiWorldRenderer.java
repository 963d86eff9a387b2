package net.mcreator.minepiece.mochi.render;

import java.util.ArrayList;
import java.util.List;

import net.mcreator.minepiece.mochi.MochiHands;
import net.mcreator.minepiece.mochi.MochiWorldVfxEntity;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Renders the Mochi world effect at area scale.
 *
 * <p>Timeline (ticks of {@code t}):
 * <ul>
 *   <li>0..30   Charge — ground puddle, rising dough bumps, growing glow rings.</li>
 *   <li>30..56  Awakening burst — glow dome, central beam, dough plumes thrown outward.</li>
 *   <li>30..91  Spread — dough ridge rolling out to 22 blocks along the terrain.</li>
 *   <li>73+     Domain — rim blobs, field hummocks and center dome, fading out towards tick 908.</li>
 * </ul>
 *
 * <p>Hands are drawn throughout from the entity's hand views using the {@link MochiHands} clock.</p>
 */
@OnlyIn(Dist.CLIENT)
public class MochiWorldRenderer extends MochiVfxRenderer<MochiWorldVfxEntity> {

	public MochiWorldRenderer(EntityRendererProvider.Context ctx) {
		super(ctx);
	}

	@Override
	protected void draw(MochiWorldVfxEntity e, double t, float pt, Vec3 o, MochiMesh dough, MochiMesh glow) {
		Level l = e.m_9236_();
		Entity owner = e.viewOwner;
		// A missing or dead owner gives null, and the domain must accept a null position.
		Vec3 ownerPos = owner != null && owner.m_6084_() ? owner.m_20318_(pt) : null;
		double gy = groundY(l, o.f_82479_, o.f_82480_, o.f_82481_);
		// 30-tick fade out ending at tick 908.
		double life = MochiMesh.clamp01((908.0 - t) / 30.0);

		// --- charge: dough bumps rise from the ground with pulsing glow rings ---
		if (t < 30) charge(l, dough, glow, t, o, gy);

		// --- awakening burst: glow dome, central beam and plumes ---
		if (t >= 30 && t < 56) awakenBurst(dough, glow, t, o, gy);

		// --- spreading dough wall: follows the terrain, rolls out to the rim ---
		if (t >= 30 && t < 91) spreadRidge(l, dough, glow, t, o);

		// --- the domain: rim blobs, hummocks, center dome ---
		double rimNow = 22.0 * (t < 85 ? MochiMesh.easeOut((t - 30.0) / 55.0) : 1.0);
		double domainIn = MochiMesh.clamp01((t - 73.0) / 16.0) * life;
		// The 0.01 cutoff skips the domain's ring sampling and meshes while it would be invisible.
		if (domainIn > 0.01) domain(l, dough, glow, t, o, rimNow, domainIn, ownerPos);

		// --- dough hands ---
		hands(l, e, dough, glow, t, pt);
	}

	/** 0..30: charge — a growing ground puddle, bumps circling outward, brightening rings. */
	private void charge(Level l, MochiMesh dough, MochiMesh glow, double t, Vec3 o, double gy) {
		double p = t / 30.0;
		dough.puddle(o.f_82479_, gy + 0.02, o.f_82481_, 1.2 + 3.6 * p, 0.20 + 0.40 * p + 0.05 * Math.sin(t * 0.6), t, 1);
		for (int i = 0; i < 8; i++) {
			double ang = t * 0.05 + i * Math.PI * 2 / 8;
			// rises from the surface at this bump's position
			double rad = (1.6 + 3.4 * p) * (0.8 + 0.2 * MochiMesh.rnd(i + 11));
			double v = Math.max(0, Math.sin(t * 0.17 + i * 1.9)) * (0.4 + 0.6 * p);
			// The sine is clamped at zero, so each bump spends part of its cycle hidden; near-zero
			// heights are skipped.
			if (v < 0.05) continue;
			double x = o.f_82479_ + Math.cos(ang) * rad, z = o.f_82481_ + Math.sin(ang) * rad;
			double y = groundY(l, x, o.f_82480_, z);
			double sz = 0.5 + 0.3 * MochiMesh.rnd(i + 3);
			dough.blob(x, y - sz * 0.2, z, sz, sz * 1.5 * v, sz, t, 0.15, i, 8, 10);
		}
		// accenting the growth
		double ringR = 1.0 + 4.0 * p;
		light(glow, (float) (0.25 + 0.3 * p));
		glow.annulus(o.f_82479_, gy, o.f_82481_, ringR - 0.12, ringR + 0.12, 48, null, 0.14);
		glow.annulus(o.f_82479_, gy, o.f_82481_, ringR * 0.55 - 0.08, ringR * 0.55 + 0.08, 36, null, 0.16);
	}

	/** 30..56: awakening — expanding glow dome and beam fade out while dough plumes fly outward. */
	private void awakenBurst(MochiMesh dough, MochiMesh glow, double t, Vec3 o, double gy) {
		double u = MochiMesh.clamp01((t - 30) / 26.0);
		double fadeOut = Math.pow(1 - u, 1.6);
		light(glow, (float) (0.38 * fadeOut));
		glow.dome(new Vec3(o.f_82479_, gy, o.f_82481_), 2.0 + 17.0 * MochiMesh.easeOut(u), Math.PI / 2, t, 0.02, 0, 0);
		// origin beam core
		List<Vec3> beam = new ArrayList<>();
		for (int i = 0; i <= 8; i++) beam.add(new Vec3(o.f_82479_, gy + i * 4.0, o.f_82481_));
		light(glow, (float) (0.55 * fadeOut));
		glow.tube(beam, f -> 1.6 * (1 - u * 0.7) * (1 - f * 0.35), 10, t, 0.06);
		// dough plumes thrown outward on a ballistic arc, shrinking as they go
		double a = t - 30;
		for (int i = 0; i < 12; i++) {
			double ang = i * Math.PI * 2 / 12 + MochiMesh.rnd(i) * 0.4;
			double v = 0.25 + 0.4 * MochiMesh.rnd(i + 5);
			double vy = 0.7 + 0.5 * MochiMesh.rnd(i + 9);
			double sz = (0.35 + 0.3 * MochiMesh.rnd(i + 2)) * (1 - MochiMesh.clamp01(a / 24.0)) + 0.04;
			// A throw with up velocity vy and gravity 0.07 per tick squared; at a = 10 with vy =
			// 0.7 this is gy + 3.3.
			double y = gy + 0.3 + vy * a - 0.07 * a * a;
			// Plumes that have fallen back to the ground are dropped rather than drawn
			// underground.
			if (y < gy + 0.1) continue;
			dough.blob(o.f_82479_ + Math.cos(ang) * (1.2 + v * a), y, o.f_82481_ + Math.sin(ang) * (1.2 + v * a),
					sz, sz * 1.1, sz, t, 0.2, i, 7, 9);
		}
		// Restores the default dough tint so later phases start from the same colour.
		white(dough);
	}

	/**
	 * 30..91: the spreading dough wall — a ridge rolling out to 22 blocks, sampled along the terrain,
	 * with a trailing inner ring.
	 */
	private void spreadRidge(Level l, MochiMesh dough, MochiMesh glow, double t, Vec3 o) {
		// easeOut to the rim so the spread slows and holds there
		double span = 55.0;
		double u = MochiMesh.clamp01((t - 30) / span);
		double r1 = 22.0 * MochiMesh.easeOut(u);
		// Skips the first ticks, when the ring would be too small to read.
		if (r1 < 0.8) return;
		// stays solid until a short 6-tick taper before tick 91
		double fadeEnd = MochiMesh.clamp01((91.0 - t) / 6.0);
		double[] ys = ringYs(l, o.f_82479_, o.f_82480_, o.f_82481_, r1, 64);
		double[] ridge = new double[64];
		// A sine wobble over the 64 samples gives the ridge an uneven top that moves with time.
		for (int i = 0; i < 64; i++) ridge[i] = ys[i] + 0.30 + 0.18 * Math.sin(i * 0.9 + t * 0.4);
		// Sets the fading alpha on the dough before the ridge is drawn; white() afterwards
		// restores the full 0.96 opacity.
		dough.alpha((float) (0.96 * fadeEnd)); // same 0.96 opacity as the blobs
		dough.ringTube(o.f_82479_, o.f_82480_, o.f_82481_, r1, 0.62 * (0.4 + 0.6 * (1 - u * 0.6)), 64,
				8, ridge, t, 0.16);
		// trailing dough ring behind the roll
		if (r1 > 5.0) {
			double[] ys2 = ringYs(l, o.f_82479_, o.f_82480_, o.f_82481_, r1 * 0.83, 56);
			for (int i = 0; i < 56; i++) ys2[i] += 0.18 + 0.12 * Math.sin(i * 1.3 - t * 0.5);
			dough.ringTube(o.f_82479_, o.f_82480_, o.f_82481_, r1 * 0.83, 0.38, 56, 6, ys2, t + 7, 0.2);
		}
		white(dough);
		light(glow, (float) (0.4 * fadeEnd));
		glow.annulus(o.f_82479_, o.f_82480_, o.f_82481_, r1 - 0.5, r1 + 1.3, 64, ys, 0.12);
	}

	/**
	 * 73+: the domain — dough blobs along the rim, hummocks across the field and the center dome,
	 * all scaled by {@code in}.
	 */
	private void domain(Level l, MochiMesh dough, MochiMesh glow, double t, Vec3 o,
						double rimNow, double in, Vec3 ownerPos) {
		double R = 22.0;
		// blobs along the rim, each with a small glow cap
		double[] rim = ringYs(l, o.f_82479_, o.f_82480_, o.f_82481_, R * 0.98, 48);
		for (int i = 0; i < 24; i++) {
			double a = i * Math.PI * 2 / 24;
			double rad = R * 0.98;
			// All rim blobs share one radius, so once the spread has not reached it none of them
			// are drawn.
			if (rad > rimNow + 1.0) break;
			double h = (1.3 + 0.55 * Math.sin(t * 0.09 + i * 1.3)) * in;
			double x = o.f_82479_ + Math.cos(a) * rad, z = o.f_82481_ + Math.sin(a) * rad;
			// rim has 48 samples and blobs sit at every second angle, so index i * 2 matches angle
			// i / 24.
			dough.blob(x, rim[i * 2] + h * 0.5 - 0.1, z, 0.6, h, 0.6, t, 0.12, i, 8, 10);
			light(glow, (float) (0.32 * in));
			glow.blob(x, rim[i * 2] + h * 0.95, z, 0.28, 0.28, 0.28, t, 0.1, i, 6, 8);
		}
		white(dough);
		// pulsing glow band along the rim
		light(glow, (float) (0.22 * in * (0.7 + 0.3 * Math.sin(t * 0.15))));
		// The 96-segment band needs 96 heights, so the 48 rim samples are doubled by
		// interpolation.
		glow.annulus(o.f_82479_, o.f_82480_, o.f_82481_, R * 0.98 - 0.18, R * 0.98 + 0.18, 96, rim48to96(rim), 0.10);
		// dough hummocks rising and sinking across the field
		for (int i = 0; i < 16; i++) {
			// The square root of a uniform value spreads hummocks evenly over the disc area
			// instead of crowding the centre.
			double dist = R * 0.88 * Math.sqrt(MochiMesh.rnd(i * 3 + 1));
			if (dist > rimNow) continue;
			double ang = Math.PI * 2 * MochiMesh.rnd(i * 3 + 2);
			// Each hummock has its own phase offset so they rise and sink out of step.
			double cyc = (t * 0.045 + MochiMesh.rnd(i) * 6.2832) % 6.2832;
			double v = Math.max(0, Math.sin(cyc));
			if (v < 0.03) continue;
			double rad = 0.8 + 1.2 * MochiMesh.rnd(i + 50);
			double x = o.f_82479_ + Math.cos(ang) * dist, z = o.f_82481_ + Math.sin(ang) * dist;
			double y = groundY(l, x, o.f_82480_, z);
			dough.blob(x, y - rad * 0.1, z, rad, rad * 0.95 * v * in, rad, t, 0.1, i, 8, 10);
		}
		// center dome: a wide ground puddle with a raised second puddle on top
		double gy0 = groundY(l, o.f_82479_, o.f_82480_, o.f_82481_);
		dough.puddle(o.f_82479_, gy0 + 0.02, o.f_82481_, 2.6 * in, (0.80 + 0.12 * Math.sin(t * 0.06)) * in, t, 31);
		dough.puddle(o.f_82479_, gy0 + 0.5 * in, o.f_82481_, 1.5 * in, (0.70 + 0.10 * Math.sin(t * 0.06 + 1)) * in, t + 5, 32);
		// glow ring around the dome's base
		light(glow, (float) (0.22 * in * (0.7 + 0.3 * Math.sin(t * 0.10))));
		glow.annulus(o.f_82479_, gy0, o.f_82481_, 2.9 * in, 3.15 * in, 48, null, 0.12);
	}

	/** Expand 48 ring samples to 96, inserting the midpoint between neighbours. */
	private static double[] rim48to96(double[] r48) {
		double[] out = new double[96];
		for (int i = 0; i < 48; i++) {
			out[i * 2] = r48[i];
			// The modulo wraps the last sample back to the first, closing the ring.
			out[i * 2 + 1] = (r48[i] + r48[(i + 1) % 48]) * 0.5;
		}
		return out;
	}

	/** Dough hands: ground mound, reaching arm, dark coat, fist and impact flash. */
	private void hands(Level l, MochiWorldVfxEntity e, MochiMesh dough, MochiMesh glow, double t, float pt) {
		for (MochiWorldVfxEntity.HandView hv : e.handView()) {
			double h = t - hv.start;
			if (h <= 0) continue;
			int life = MochiHands.life(hv.travel);
			// The extra tick lets the last frame of the hand's life still draw.
			if (h > life + 1) continue; // hand finished
			Vec3 tgt;
			if (hv.lock != null) {
				tgt = hv.lock; // fixed target position
			} else {
				Entity te = l.m_6815_(hv.targetId);
				// Remembers the last known target position, so the hand keeps heading there when
				// the target entity is no longer found.
				if (te != null) hv.lastTgt = te.m_20318_(pt).m_82520_(0, te.m_20206_() * 0.5, 0);
				tgt = hv.lastTgt;
			}
			Vec3 o = hv.origin;
			double dist = o.m_82554_(tgt);
			double base = MochiHands.base(dist);
			double p = MochiHands.reach(h, hv.travel, base);
			double gy = groundY(l, o.f_82479_, o.f_82480_, o.f_82481_);
			double seed = hv.seed * 40;
			int impact = MochiHands.impactTick(hv.travel);

			// ground mound at the origin: grows in over 4 ticks, shrinks away over the last 6
			double moundK = MochiMesh.clamp01(h / 4.0) * MochiMesh.clamp01((life - h) / 6.0);
			dough.puddle(o.f_82479_, gy, o.f_82481_, 0.6 + 1.1 * moundK, 0.55 * moundK, t, seed + 3);
			light(glow, (float) (0.3 * moundK));
			glow.annulus(o.f_82479_, gy, o.f_82481_, 1.0 + 0.5 * moundK, 1.25 + 0.5 * moundK, 28, null, 0.12);
			// The mound is drawn even before the arm appears; a reach near zero stops here.
			if (p < 0.012) continue;

			// the arm: sample the hand's path from the origin up to the current reach
			int n = 26;
			List<Vec3> path = new ArrayList<>(n + 1);
			for (int k = 0; k <= n; k++)
				path.add(MochiHands.point(o, tgt, hv.mode, hv.seed, p * k / n)
						.m_82520_(0, k == 0 ? -0.15 : 0, 0)); // base sunk a touch into the surface
			Vec3 tip = path.get(n);
			Vec3 dir = tip.m_82546_(path.get(n - 2));
			// A zero-length direction falls back to straight up so normalising never divides by
			// zero.
			dir = dir.m_82556_() < 1e-8 ? new Vec3(0, 1, 0) : dir.m_82541_();
			// longer arms get thinner, down to 55% of the base width
			double thin = 1.0 - 0.45 * MochiMesh.clamp01(p * dist / 24.0);

			// white dough arm, thicker at the base
			dough.tint(1f, 1f, 1f, 0.96f);
			dough.tube(path, f -> (0.30 + 0.34 * Math.pow(1 - f, 2) + 0.10 * Math.sin(f * Math.PI)) * thin, 10, t, 0.05);
			// dark coat spreading down the arm from the tip over the first ticks
			double coat = MochiMesh.clamp01((h - 1) / 6.0);
			// The coat starts at 85% along the arm and moves toward the base as coat rises; the
			// clamp below keeps at least three points.
			int from = (int) Math.floor(n * (0.85 - 0.8 * coat));
			// Copied out of the sublist so the tube gets its own list rather than a view of path.
			List<Vec3> sub = new ArrayList<>(path.subList(Math.max(0, Math.min(from, n - 2)), n + 1));
			if (coat > 0.02 && sub.size() > 2) {
				dough.tint(0.06f, 0.05f, 0.09f, 0.985f);
				dough.tube(sub, f -> (0.42 - 0.04 * f) * thin + 0.04, 10, t, 0.015);
				double pulse = 0.14 + 0.07 * Math.sin(t * 0.55 + seed);
				double stretching = (h > 8 && h < impact) ? 0.14 : 0; // brighter while stretching
				glow.tint(0.62f, 0.38f, 1f, (float) (pulse + stretching));
				glow.tube(sub, f -> (0.5 - 0.04 * f) * thin + 0.07, 8, t, 0.02);
			}

			// fist: loosely curled while reaching, clenching fully around the impact tick
			double curl;
			if (h < impact - 1)
				curl = 0.12 + 0.18 * MochiMesh.clamp01((h - 8) / Math.max(1, hv.travel));
			else
				curl = 0.30 + 0.70 * MochiMesh.clamp01((h - (impact - 1)) / 2.0); // full clench = the hit
			double s = 1.55 * Math.min(1.0, 0.55 + 0.45 * MochiMesh.clamp01(h / 6.0)); // grows in over 6 ticks
			Vec3 fc = tip.m_82549_(dir.m_82490_(0.5 * s));
			dough.tint(0.06f, 0.05f, 0.09f, 0.985f);
			dough.fist(fc, dir, s, curl, t, seed);
			// glowing ring around the wrist
			glow.tint(0.65f, 0.4f, 1f, (float) (0.35 + 0.1 * Math.sin(t * 0.7 + seed)));
			glow.torus(tip.m_82546_(dir.m_82490_(0.10 * s)), dir, 0.36 * s, 0.07 * s, t, 0.02, seed);

			// faint violet trail over the last samples of the arm while it stretches
			if (h > 8 && h < impact + 1 && sub.size() > 3) {
				int a0 = Math.max(0, sub.size() - 9);
				glow.tint(0.70f, 0.50f, 1f, 0.20f);
				glow.tube(new ArrayList<>(sub.subList(a0, sub.size())), f -> 0.62 * thin * (0.4 + 0.6 * f), 6, t, 0.03);
			}

			// impact: a glow burst in front of the fist for 5 ticks
			if (h >= impact && h < impact + 5) {
				double u = (h - impact) / 5.0;
				glow.tint(0.70f, 0.45f, 1f, (float) (0.55 * (1 - u)));
				Vec3 k = fc.m_82549_(dir.m_82490_(0.5 * s));
				double rr = 0.9 + 1.3 * MochiMesh.easeOut(u);
				glow.blob(k.f_82479_, k.f_82480_, k.f_82481_, rr, rr, rr, t, 0.04, 2, 7, 10);
			}
		}
		// Resets the dough tint after the hands' dark coat colour.
		white(dough);
	}
}

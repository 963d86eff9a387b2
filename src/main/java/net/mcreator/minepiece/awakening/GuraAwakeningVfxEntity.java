package net.mcreator.minepiece.awakening;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.mcreator.minepiece.awakening.client.AwParticles;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/// GURA AWAKENING VFX ENTITY
///
/// Drives Gura's awakening cast: the server applies damage, sounds and screen effects, the client
/// builds the crystal pane, fissure and wave geometry once and caches it on this instance.
public class GuraAwakeningVfxEntity extends AwakeningVfxEntity {

	// =========================================================================================
	// phase ticks
	// =========================================================================================
	/// Punch release — FOV kick, flash, the crystal pane is built.
	public static final int T_PUNCH = 45;
	/// The thrust front carries forward for this many ticks.
	public static final int SHOCK_TICKS = 14;
	/// Shock front speed {bl/t}.
	public static final double SHOCK_SPEED = 2.6;
	/// Two follow-up density waves.
	public static final int T_AFTER1 = 65, T_AFTER2 = 85;
	/// End of the cast phase.
	public static final int CAST_END = 120;
	public static final int LIFETIME = 150;

	/// Pane distance ahead of the eye at release {bl}.
	public static final double CRACK_DIST = 7.0;
	/// Ticks from release until the pane shatters.
	public static final int WEB_TICKS = 8;

	/// Pane fill radius {bl}.
	public static final double PANE_R = 10.5;
	/// Ground fissure length {bl} and density wave expansion speed {bl/t}.
	public static final double FISSURE_LEN = 38.0, WAVE_SPEED = 2.2;
	public static final int WAVE_TICKS = 11;

	// crystal palette
	private static final int ICE = 0xBFEFFF, WHITE = 0xFFFFFF, CYAN = 0x5ED8FF;
	private static final int DEEP = 0x1E6FB8, PINK = 0xFF9ADA;

	// =========================================================================================
	// server-side hit memory (never synced)
	// =========================================================================================
	private final Set<UUID> shockHit = new HashSet<>(), shatterHit = new HashSet<>(),
			fissureHit = new HashSet<>(), waveHit = new HashSet<>();

	/// Spokes of the crystal pane.
	public static final int ARMS = 18;

	// =========================================================================================
	// shared geometry used by server and client
	// =========================================================================================
	/// Eye Gura throws from.
	public Vec3 eye() { return m_20182_().m_82520_(0, 1.62, 0); }

	/// Cast direction, falling back to +Z when there is no aim.
	public Vec3 dir() {
		Vec3 a = aim();
		// Near-zero aim cannot be normalized, so a fixed +Z direction keeps the pane and cone
		// defined.
		if (a.m_82556_() < 1.0E-4) return new Vec3(0, 0, 1);
		return a.m_82541_();
	}

	/// Pane centre (at release).
	public Vec3 paneCenter() { return eye().m_82549_(dir().m_82490_(CRACK_DIST)); }

	/// The visible fist held during the charge, slightly below the eye.
	public Vec3 fist() { return eye().m_82549_(dir().m_82490_(1.4)).m_82520_(0, -0.5, 0); }

	/// Shock front-head reach ahead of the eye at server step dt {bl}.
	public double shockReach(int dt) { return (dt + 1) * SHOCK_SPEED + 3.0; }

	// =========================================================================================
	// cached client geometry
	// =========================================================================================
	/// Ring radii from the crack centre {bl} — k=0 is the centre point, then growing rings.
	public static final double[] RINGS = {0.0, 1.9, 4.4, 7.3, 10.5};
	/// One shard per pane cell: its corners relative to its centre + flight velocity.
	public static final class Shard {
		public final Vec3 center;
		public final Vec3[] local;     // corners, center-relative
		public final Vec3 vel;         // flight velocity {bl/t}
		public final Vec3 axis;        // spin axis
		public final double spin;      // {rad/t}
		public final double delay;     // punch-relative launch delay (edge shards later)
		Shard(Vec3 c, Vec3[] l, Vec3 v, Vec3 a, double s, double d) {
			center = c; local = l; vel = v; axis = a; spin = s; delay = d;
		}
	}
	public final List<Shard> shards = new ArrayList<>();
	/// Pane mesh: radial lattice spokes (each spoke = list over RINGS) + ring polylines.
	public final List<List<Vec3>> radials = new ArrayList<>();
	public final List<List<Vec3>> ringLines = new ArrayList<>();
	public List<List<Vec3>> fissure = new ArrayList<>();
	/// Expanding density waves: origin ground + birth tick + crack paths.
	public static final class Wave {
		public final Vec3 center; public final int birth; public final List<List<Vec3>> cracks;
		Wave(Vec3 c, int b, List<List<Vec3>> k) { center = c; birth = b; cracks = k; }
	}
	public final List<Wave> waves = new ArrayList<>();
	public boolean paneBuilt;

	public GuraAwakeningVfxEntity(EntityType<? extends GuraAwakeningVfxEntity> type, Level level) {
		super(type, level);
	}

	@Override protected int lifetime() { return LIFETIME; }
	@Override protected int castEnd() { return CAST_END; }

	// =========================================================================================
	// SERVER — gameplay, sounds, shake, FOV
	// =========================================================================================
	@Override
	protected void serverTick(ServerLevel sl, @Nullable LivingEntity owner, int t) {
		if (owner == null) return;
		Vec3 spot = m_20182_();
		float base = AwakeningCombat.baseDamage(owner);

		if (t == 1)
			AwakeningCombat.sound(sl, spot, SoundEvents.f_215771_, 3f, 0.4f);

		if (t < T_PUNCH) {
			if (t % 5 == 0) shake(spot, 0.2f + 0.9f * t / T_PUNCH, 8, 35f);
			if (t % 6 == 3)
				for (LivingEntity e : AwakeningCombat.enemiesInRadius(sl, owner, spot, 8.0))
					e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 14, 1, false, false));
			if (t == 15 || t == 30)
				AwakeningCombat.sound(sl, eye(), SoundEvents.f_276532_, 4f, 0.5f + t * 0.02f);
		}

		if (t == T_PUNCH) {
			AwakeningCombat.sound(sl, eye(), SoundEvents.f_215771_, 10f, 0.5f);
			AwakeningCombat.sound(sl, eye(), SoundEvents.f_11983_, 10f, 0.4f);
			AwakeningCombat.sound(sl, eye(), SoundEvents.f_11913_, 8f, 0.6f);
			shake(spot, 4.2f, 30, 70f);
			flash(spot, 0.9f, 0.97f, 1f, 0.55f, 10, 40f);
			fovKick(spot, -10f, 8, 50f);
			shockHit.clear();
		}

		// -- front shock: the expanding cone ahead of the thrust ------------------------------
		if (t >= T_PUNCH && t < T_PUNCH + SHOCK_TICKS) {
			Vec3 d = dir(), o = eye();
			// Same formula as the client ring, so the hit cone and the visible front line up: at
			// dt 0 the reach is 1 × 2.6 + 3 = 5.6 bl.
			double reach = shockReach(t - T_PUNCH);
			// The box is inflated by the widest cone radius at full reach; the exact cone test
			// below trims it.
			AABB box = new AABB(o, o.m_82549_(d.m_82490_(reach))).m_82400_(2.5 + 0.22 * reach);
			for (LivingEntity e : sl.m_6443_(LivingEntity.class, box,
					x -> AwakeningCombat.isValidTarget(sl, owner, x))) {
				// Each target is hit by the front once per punch, even though the cone is tested
				// for 14 ticks.
				if (shockHit.contains(e.m_20148_())) continue;
				Vec3 rel = e.m_20191_().m_82399_().m_82546_(o);
				double along = rel.m_82526_(d);
				if (along < 0 || along > reach) continue;
				double perp = rel.m_82546_(d.m_82490_(along)).m_82553_();
				// Cone radius widens by 0.22 bl per block ahead: 2.5 bl at the eye, about 4.7 bl
				// at 10 bl.
				if (perp > 2.5 + 0.22 * along) continue;
				shockHit.add(e.m_20148_());
				AwakeningCombat.hurt(sl, owner, e, base * 8f);
				AwakeningCombat.push(e, d.m_82490_(2.2).m_82520_(0, 0.55, 0));
				AwakeningCombat.stun(e, 30);
			}
		}
		if (t == T_PUNCH + 8) {
			Vec3 c = paneCenter();
			AwakeningCombat.sound(sl, c, SoundEvents.f_11983_, 10f, 0.35f);
			AwakeningCombat.sound(sl, c, SoundEvents.f_144242_, 10f, 0.4f);
			shake(c, 3f, 22, 60f);
			// pane shatter: one burst per enemy around the pane
			for (LivingEntity e : AwakeningCombat.enemiesInRadius(sl, owner, c, PANE_R + 1.0)) {
				// Set.add returns false for a target already in the set, which skips repeat
				// shatter bursts on the same target.
				if (!shatterHit.add(e.m_20148_())) continue;
				AwakeningCombat.hurt(sl, owner, e, base * 3f);
				AwakeningCombat.push(e, dir().m_82490_(1.0).m_82520_(0, 0.25, 0));
			}
		}

		// -- ground fissure: a line creeping along the ground in the cast direction -----------
		if (t >= T_PUNCH + 1 && t < T_PUNCH + 18) {
			// Flattened aim; looking straight up or down leaves no horizontal direction, so no
			// fissure damage is dealt then.
			Vec3 d = new Vec3(dir().f_82479_, 0, dir().f_82481_);
			if (d.m_82556_() >= 1.0E-4) {
				d = d.m_82541_();
				Vec3 o = m_20182_();
				// At t = T_PUNCH + 7 the fissure has crept 7/14 × 38 = 19 bl.
				double progress = Math.min(1.0, (t - T_PUNCH) / 14.0) * FISSURE_LEN;
				AABB box = new AABB(o, o.m_82549_(d.m_82490_(progress))).m_82377_(3, 4, 3);
				for (LivingEntity e : sl.m_6443_(LivingEntity.class, box,
						x -> AwakeningCombat.isValidTarget(sl, owner, x))) {
					Vec3 rel = new Vec3(e.m_20185_() - o.f_82479_, 0, e.m_20189_() - o.f_82481_);
					double along = rel.m_82526_(d);
					if (along < 0 || along > progress) continue;
					// Side distance allowed widens slowly with length: 2.4 bl at the origin, about
					// 3.9 bl at the 38 bl tip.
					if (rel.m_82546_(d.m_82490_(along)).m_82553_() > 2.4 + along * 0.04) continue;
					if (fissureHit.add(e.m_20148_())) {
						AwakeningCombat.hurt(sl, owner, e, base * 2.5f);
						AwakeningCombat.push(e, new Vec3(0, 1, 0));
						AwakeningCombat.stun(e, 20);
					}
				}
			}
		}

		// -- density waves: the two follow-up rings --------------------------------------------
		if (t == T_PUNCH + 20 || t == T_PUNCH + 40) {
			waveHit.clear();
			AwakeningCombat.sound(sl, spot, SoundEvents.f_11913_, 8f, 0.5f);
			AwakeningCombat.sound(sl, spot, SoundEvents.f_11983_, 8f, 0.6f);
			shake(spot, 3.2f, 24, 60f);
		}
		for (int k = 0; k < 2; ++k) {
			int birth = T_PUNCH + 20 + k * 20;
			if (t >= birth && t < birth + WAVE_TICKS) {
				int dt = t - birth;
				Vec3 o = m_20182_();
				// Outer edge of the band; the inner edge trails 1.6 steps behind so a target is
				// not skipped between ticks.
				double r = (dt + 1) * WAVE_SPEED;
				for (LivingEntity e : AwakeningCombat.enemiesInBand(sl, owner, o,
						Math.max(0, r - WAVE_SPEED * 1.6), r, 2.5)) {
					if (waveHit.add(e.m_20148_())) {
						// Damage falls off with radius but never below 35%: at r = 11 bl the
						// factor is about 0.61.
						double fall = Math.max(0.35, 1.0 - r / 28.0);
						AwakeningCombat.hurt(sl, owner, e, (float) (base * 3.5 * fall));
						AwakeningCombat.push(e, e.m_20182_().m_82546_(o).m_82541_().m_82490_(0.5).m_82520_(0, 0.9, 0));
						AwakeningCombat.stun(e, 15);
					}
				}
			}
		}
	}

	// =========================================================================================
	// CLIENT — purely visual phases (cached geometry + live particles)
	// =========================================================================================
	@Override
	protected void clientStep(Level l, @Nullable Entity owner, int t, RandomSource r) {
		Vec3 o = m_20182_();
		Vec3 ground = new Vec3(o.f_82479_, AwakeningFx.surfaceY(l, o.f_82479_, o.f_82480_, o.f_82481_) + 0.1, o.f_82481_);
		Vec3 d = dir(), eye = eye();

		if (t < T_PUNCH) charge(l, o, ground, eye, d, t, r);
		if (t == T_PUNCH) buildPane(l, ground, d, r);
		if (t >= T_PUNCH && t < T_PUNCH + 30) punch(l, ground, eye, d, t - T_PUNCH, r);
		if (t == T_AFTER1 || t == T_AFTER2) {
			// Fixed seeds give each of the two waves its own crack pattern, the same on every
			// client.
			waves.add(new Wave(ground, t, AwakeningFx.groundCrackPaths(l, ground, 12, 20.0, t == T_AFTER1 ? 777L : 999L)));
			AwParticles.star(l, ground.m_82520_(0, 1, 0), 10f, 10, WHITE);
		}
		// Waves are dropped 35 ticks after birth, so the list never holds more than the two waves.
		waves.removeIf(w -> t - w.birth > 35);
		if (t >= T_AFTER1 && t < T_AFTER1 + WAVE_TICKS) wave(l, ground, t - T_AFTER1, r);
		if (t >= T_AFTER2 && t < T_AFTER2 + WAVE_TICKS) wave(l, ground, t - T_AFTER2, r);

		// lingering settle: slowly sinking crystal motes + a gravity disc
		if (t >= CAST_END - 30 && t < CAST_END + 10) {
			for (int i = 0; i < 4; ++i) {
				double a = r.m_188500_() * Math.PI * 2;
				// The square root spreads motes evenly over the disc area instead of crowding the
				// centre.
				double rr = 12.0 * Math.sqrt(r.m_188500_());
				AwParticles.glow(l, ground.m_82520_(Math.cos(a) * rr, 3 + r.m_188500_() * 5, Math.sin(a) * rr),
						new Vec3(0, -0.04, 0), 0.35f, 40, ICE, CYAN, 0.55f);
			}
			if (t % 3 == 0) AwakeningFx.disc(l, AwakeningFx.GRAVITY, ground, 0, 10.0, 2, 0.02);
		}
	}

	/// Charge (0..T_PUNCH): sparks converge into the fist while the ground frost and debris grow.
	private void charge(Level l, Vec3 o, Vec3 ground, Vec3 eye, Vec3 d, int t, RandomSource r) {
		double p = t / (double) T_PUNCH;
		Vec3 fist = fist();
		// converging sparks pulled INTO the fist
		for (int i = 0; i < 3; ++i) {
			Vec3 dir = AwakeningFx.randomDir(r);
			Vec3 pos = fist.m_82549_(dir.m_82490_(2.2 * (1 - p) + 0.7));
			AwParticles.spark(l, pos, dir.m_82490_(-0.22), 0.16f, 8, WHITE, CYAN, 0);
		}
		// pulsing rings around the fist along the cast line
		if (t % 9 == 0) {
			AwParticles.ring(l, fist, d, 4f, 0.4f, 10, ICE, 0.7f);
			AwParticles.ring(l, fist, d, 2.8f, 0.3f, 10, WHITE, 0.6f);
		}
		// ice stars and shards drifting around the eye
		if (t % 2 == 0) {
			Vec3 c = eye.m_82549_(AwakeningFx.randomDir(r).m_82490_(2.5 + r.m_188500_() * 2));
			AwParticles.star(l, c, 0.7f + r.m_188501_() * 0.8f, 5, ICE);
			AwParticles.shard(l, c, AwakeningFx.randomDir(r).m_82490_(0.03), 0.22f, 14, WHITE, CYAN, 0.02f);
		}
		// frost embers rising from a widening ground patch
		for (int i = 0; i < 2; ++i)
			AwParticles.ember(l, ground.m_82520_((r.m_188500_() - 0.5) * 2 * (3 + 3 * p), 0.1,
					(r.m_188500_() - 0.5) * 2 * (3 + 3 * p)), new Vec3(0, 0.08 + 0.15 * p, 0), 0.18f, 16, ICE, DEEP, -0.1f);
		// ground debris growing with the charge
		AwakeningFx.debris(l, ground, 5 + 3 * p, 2 + (int) (6 * p), 0.15 + 0.2 * p);
		if (t % 4 == 0)
			AwParticles.ring(l, ground, new Vec3(0, 1, 0), 0.5f, (float) (2 + 5 * p), 10, CYAN, 0.35f);
	}

	/// Crystal pane at release: builds the cracked pane mesh, its shards and the ground fissure once,
	/// from a random seeded by the pane position.
	private void buildPane(Level l, Vec3 ground, Vec3 d, RandomSource r) {
		shards.clear(); radials.clear(); ringLines.clear();
		Vec3 c = paneCenter();
		Vec3[] b = AwakeningFx.basis(d);
		// The seed depends only on the pane centre's X and Z, so every client that builds the pane
		// at the same spot gets the same cracks and shards; the per-tick random r is never used
		// here for that reason.
		RandomSource sr = RandomSource.m_216335_(1234L + (long) (c.f_82479_ * 31 + c.f_82481_ * 17));
		Vec3[][] v = new Vec3[RINGS.length][ARMS + 1];
		// Per-arm angular jitter shared by every ring, so each spoke stays a continuous line while
		// the arms don't form a perfectly regular rosette.
		double[] armAng = new double[ARMS + 1];
		for (int i = 0; i < ARMS; ++i)
			armAng[i] = (i + (sr.m_188500_() - 0.5) * 0.55) * Math.PI * 2 / ARMS;
		// The closing arm repeats arm 0 one full turn later, so ring polylines close on themselves
		// and the last quad of each ring joins back to the first spoke.
		armAng[ARMS] = armAng[0] + Math.PI * 2;
		for (int k = 0; k < RINGS.length; ++k)
			for (int i = 0; i <= ARMS; ++i) {
				// Column ARMS is the duplicate of column 0, so the hash uses ii to give it the
				// same jitter and the ring closes without a seam.
				int ii = i % ARMS;
				// The centre point (radius 0) and the rim keep their exact radius; only the middle
				// rings are scaled by a factor in 0.89..1.11.
				double rho = RINGS[k] * (k == 0 || k == RINGS.length - 1 ? 1.0
						: 1.0 + (hash(ii, k) - 0.5) * 0.22);  // ragged middle rings
				double a = armAng[i];
				// The rim is frayed, not a circle: outer arms pull in by up to 18%, so the boundary
				// jags in and out like torn paper.
				double ro = k == RINGS.length - 1 ? rho * (0.82 + 0.18 * hash(ii, 9)) : rho;
				v[k][i] = c.m_82549_(b[0].m_82490_(Math.cos(a) * ro)).m_82549_(b[1].m_82490_(Math.sin(a) * ro));
			}
		// radial spokes over all rings; concentric polylines for the grid
		for (int i = 0; i < ARMS; ++i) {
			List<Vec3> line = new ArrayList<>();
			for (int k = 0; k < RINGS.length; ++k) line.add(v[k][i]);
			radials.add(line);
		}
		for (int k = 1; k < RINGS.length; ++k) {
			List<Vec3> line = new ArrayList<>();
			for (int i = 0; i <= ARMS; ++i) line.add(v[k][i]);
			ringLines.add(line);
		}
		// shards: hub triangles around the centre, quads between the rings
		for (int k = 0; k < RINGS.length - 1; ++k)
			for (int i = 0; i < ARMS; ++i) {
				// Ring 0 has radius 0, so every v[0][i] is the same point and the innermost cells
				// are triangles; outer cells use four corners, wound around the cell.
				Vec3[] verts = k == 0 ? new Vec3[]{v[0][i], v[1][i], v[1][i + 1]}
						: new Vec3[]{v[k][i], v[k + 1][i], v[k + 1][i + 1], v[k][i + 1]};
				Vec3 cen = Vec3.f_82478_;
				for (Vec3 q : verts) cen = cen.m_82549_(q);
				cen = cen.m_82490_(1.0 / verts.length);
				Vec3[] loc = new Vec3[verts.length];
				for (int q = 0; q < verts.length; ++q) loc[q] = verts[q].m_82546_(cen);
				Vec3 radial = cen.m_82546_(c);
				double rr = radial.m_82553_();
				// A cell centred on the pane centre has no radial direction; the zero vector
				// avoids dividing by zero.
				Vec3 rd = rr < 1.0E-4 ? Vec3.f_82478_ : radial.m_82490_(1.0 / rr);
				// Shards fly mostly forward, with a radial spread that grows with distance from the
				// centre plus a little random scatter.
				Vec3 vel = d.m_82490_(0.45 + 1.0 * sr.m_188500_())
						.m_82549_(rd.m_82490_(0.12 + 0.03 * rr)).m_82549_(AwakeningFx.randomDir(sr).m_82490_(0.10));
				// Launch delay grows by 0.07 ticks per block from the centre, so a rim shard at
				// 10.5 bl leaves about 0.7 ticks after the hub.
				shards.add(new Shard(cen, loc, vel, AwakeningFx.randomDir(sr), 0.12 + 0.35 * sr.m_188500_(), rr * 0.07));
			}
		fissure = AwakeningFx.fissurePaths(l, new Vec3(m_20182_().f_82479_, ground.f_82480_, m_20182_().f_82481_),
				new Vec3(d.f_82479_, 0, d.f_82481_).m_82556_() < 1.0E-4 ? new Vec3(0, 0, 1) : new Vec3(d.f_82479_, 0, d.f_82481_),
				FISSURE_LEN, 5555L);
		paneBuilt = true;
	}

	/// Stable per-cell jitter in 0..1 (fixed for the whole shape).
	private static double hash(int i, int k) {
		// Pure function of (i, k), so the same arm and ring always get the same jitter on every
		// client and every rebuild.
		long h = (long) i * 73856093L ^ (long) k * 19349663L;
		h = (h ^ (h >>> 13)) * 1274126177L;
		// Keeping 16 bits and dividing by 65535 maps the result into 0..1 inclusive.
		return ((h ^ (h >>> 16)) & 0xFFFFL) / 65535.0;
	}

	/// Punch phase, dt ticks after T_PUNCH.
	private void punch(Level l, Vec3 ground, Vec3 eye, Vec3 d, int dt, RandomSource r) {
		Vec3 p = paneCenter();

		if (dt == 0) {
			// CRYSTAL IMPACT — the pane materialising at the aim point
			AwParticles.star(l, p, 16f, 12, WHITE);
			AwParticles.star(l, p, 8f, 18, ICE);
			AwParticles.ring(l, p, d, 1f, 20f, 12, WHITE, 0.9f);
			for (int i = 0; i < 80; ++i)
				AwParticles.spark(l, p, AwakeningFx.randomDir(r).m_82490_(0.5 + r.m_188500_()), 0.22f,
						14 + r.m_188503_(8), WHITE, CYAN, 0.02f);
		}
		if (dt == 8) {
			// DETONATION — the pane shatters into a spray of white facets and light
			Vec3[] b = AwakeningFx.basis(d);
			AwParticles.star(l, p, 18f, 10, WHITE);
			// tumbling shards expanding from the pane
			for (int i = 0; i < 90; ++i) {
				double a = r.m_188500_() * Math.PI * 2;
				double rr = PANE_R * Math.sqrt(r.m_188500_());
				Vec3 radial = b[0].m_82490_(Math.cos(a)).m_82549_(b[1].m_82490_(Math.sin(a)));
				AwParticles.shard(l, p.m_82549_(radial.m_82490_(rr)),
						d.m_82490_(0.5 + r.m_188500_() * 1.4).m_82549_(radial.m_82490_(0.3)),
						0.35f + 0.3f * r.m_188501_(), 40 + r.m_188503_(25), WHITE, CYAN, 0.04f);
			}
			// star-flash + rays of light (sparks radiating from the pane)
			for (int i = 0; i < 120; ++i) {
				double a = r.m_188500_() * Math.PI * 2;
				double rr = PANE_R * Math.sqrt(r.m_188500_());
				Vec3 radial = b[0].m_82490_(Math.cos(a)).m_82549_(b[1].m_82490_(Math.sin(a)));
				AwParticles.spark(l, p.m_82549_(radial.m_82490_(rr)),
						d.m_82490_(0.6 + r.m_188500_() * 1.4).m_82549_(radial.m_82490_(0.35)),
						0.2f, 18 + r.m_188503_(10), WHITE, CYAN, 0.02f);
			}
			for (int k = 0; k < 4; ++k)
				AwParticles.ring(l, p, d, 1f + k, 8f + k * 4f, 14 + k * 2, k % 2 == 0 ? ICE : CYAN, 0.85f);
		}
		// shock front ring travelling along the cast line
		if (dt < SHOCK_TICKS) {
			double reach = shockReach(dt);
			Vec3 fc = eye.m_82549_(d.m_82490_(reach));
			double rad = 2.5 + 0.22 * reach;
			AwParticles.ring(l, fc, d, (float) rad * 0.9f, (float) rad * 1.15f, 5, ICE, 0.8f);
			for (int i = 0; i < 14; ++i)
				AwParticles.spark(l, fc.m_82549_(AwakeningFx.randomDir(r).m_82490_(rad * 0.7)),
						d.m_82490_(1.1).m_82549_(AwakeningFx.randomDir(r).m_82490_(0.2)), 0.2f, 10, WHITE, CYAN, 0);
			// debris thrown up at the advancing fissure front
			Vec3 dh = new Vec3(d.f_82479_, 0, d.f_82481_);
			if (dh.m_82556_() > 1.0E-4) {
				Vec3 gh = new Vec3(m_20182_().f_82479_, ground.f_82480_, m_20182_().f_82481_);
				Vec3 dn = dh.m_82541_();
				// The client fissure front reaches full length at SHOCK_TICKS (14), matching the
				// server's 14-tick creep.
				Vec3 front = gh.m_82549_(dn.m_82490_(Math.min(1.0, (dt + 1) / (double) SHOCK_TICKS) * FISSURE_LEN));
				AwakeningFx.debris(l, front, 3, 14, 0.6);
				for (int i = 0; i < 5; ++i)
					AwParticles.spark(l, front.m_82520_((r.m_188500_() - 0.5) * 2, 0.1, (r.m_188500_() - 0.5) * 2),
							new Vec3(0, 0.4 + 0.5 * r.m_188500_(), 0), 0.22f, 16, WHITE, CYAN, 0.05f);
			}
		}
	}

	/// Density wave: a bloom at birth, then a low wall racing out across the ground.
	private void wave(Level l, Vec3 ground, int dt, RandomSource r) {
		double rad = (dt + 1) * WAVE_SPEED;
		if (dt == 0) {
			for (int i = 0; i < 50; ++i)
				AwParticles.spark(l, ground.m_82520_(0, 0.5, 0), AwakeningFx.randomDir(r).m_82490_(0.5 + r.m_188500_()).m_82520_(0, 0.4, 0),
						0.22f, 16, WHITE, CYAN, 0.05f);
		}
		AwParticles.ring(l, ground.m_82520_(0, 0.2, 0), new Vec3(0, 1, 0), (float) rad, (float) rad + 2.2f, 5, ICE, 0.8f);
		for (int i = 0; i < 14; ++i) {
			double a = r.m_188500_() * Math.PI * 2;
			AwParticles.spark(l, ground.m_82520_(Math.cos(a) * rad, 0.2, Math.sin(a) * rad),
					new Vec3(Math.cos(a) * 0.12, 0.5 + 0.5 * r.m_188500_(), Math.sin(a) * 0.12),
					0.22f, 14, WHITE, CYAN, 0.08f);
		}
		AwakeningFx.debris(l, ground, rad, 22, 0.7);
	}
}

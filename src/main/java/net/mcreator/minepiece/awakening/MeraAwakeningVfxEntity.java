package net.mcreator.minepiece.awakening;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.mcreator.minepiece.awakening.client.AwParticles;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.phys.Vec3;

/**
 * Mera Awakening. A long charge around the caster, then a sun of fire that
 * hovers above her, grows, and is hurled onto the aim point, followed by a
 * burning impact with outward shockwave rings.
 *
 * Flare event: {@code a} is the start point and {@code b} the end point of one
 * {@link Flare} tongue of flame.
 */
public class MeraAwakeningVfxEntity extends AwakeningVfxEntity {

	// ── Cast timetable (ticks) ─────────────────────────────────────────
	public static final int T_CHARGE_END = 40;
	public static final int T_LAUNCH = 85;
	public static final int T_IMPACT = 105;
	public static final int CAST_END = 150;
	public static final int LIFETIME = 180;

	// ── Sun shape ──────────────────────────────────────────────────────
	public static final double SUN_HEIGHT = 9.0;
	public static final double SUN_MAX_R = 4.5;
	// ── Impact ─────────────────────────────────────────────────────────
	public static final double IMPACT_R = 16.0;

	private static final int FX_FLARE = 1;

	// Particle colours.
	private static final int ORANGE = 0xFF8A1E;
	private static final int YELLOW = 0xFFD84A;
	private static final int RED = 0xE02A08;
	private static final int WHITE_HOT = 0xFFF2C0;
	private static final int DARK_RED = 0x6A0E00;

	// Hit de-dup for the sweep and the rings (server-only).
	private final Set<UUID> sunHit = new HashSet<>();
	private final Set<UUID> ringHit = new HashSet<>();
	/** The sun's position last tick — the start of the sweep segment. */
	private Vec3 prevSun;

	/** One spawned tongue of flame, for the renderer. */
	public static final class Flare {
		public final Vec3 from;
		public final Vec3 to;
		public final int birth;
		public final long seed;

		Flare(Vec3 from, Vec3 to, int birth, long seed) {
			this.from = from;
			this.to = to;
			this.birth = birth;
			this.seed = seed;
		}
	}

	public final List<Flare> flares = new ArrayList<>();

	public MeraAwakeningVfxEntity(EntityType<? extends MeraAwakeningVfxEntity> type, Level level) {
		super(type, level);
	}

	@Override
	protected int lifetime() {
		return LIFETIME;
	}

	@Override
	protected int castEnd() {
		return CAST_END;
	}

	/* ───────────────── Shared shape (server + client) ───────────────── */

	/** The attack sun's radius at tick t: none before the charge ends, then
	 * growing with an ease-out until the launch and staying at full size. */
	public double sunRadius(double t) {
		if (t < T_CHARGE_END) {
			return 0.0;
		}
		// Progress through the growth window, clamped to 0..1: over the 45 ticks from the charge
		// end to the launch, grow is 0 at t=40 and 1 at t=85, and stays 1 afterwards.
		double grow = Mth.m_14008_((t - T_CHARGE_END) / (T_LAUNCH - T_CHARGE_END), 0.0, 1.0);
		// Ease-out cubic from 0.6 to 4.5 (SUN_MAX_R): at grow=0.5 the radius is 0.6 + 3.9 * 0.875
		// ≈ 4.01, so most of the growth happens early.
		return 0.6 + 3.9 * (1.0 - Math.pow(1.0 - grow, 3.0));
	}

	/** The attack sun's position at tick t: hovers over the caster until the
	 * launch, then arcs up and down onto the aim point. */
	public Vec3 sunPos(double t) {
		// The hover bob is ±0.35 blocks; it keeps running during the flight because the curve
		// starts from this hover point.
		Vec3 hover = m_20182_().m_82520_(0.0, SUN_HEIGHT + 0.35 * Math.sin(t * 0.12), 0.0);
		if (t < T_LAUNCH) {
			return hover;
		}
		Vec3 target = aim();
		// Flight progress clamped to 0..1 over the 20 ticks from launch to impact, so from
		// T_IMPACT on the sun sits exactly on the aim point.
		double k = Mth.m_14008_((t - T_LAUNCH) / (T_IMPACT - T_LAUNCH), 0.0, 1.0);
		// Squaring the progress makes the sun start slowly and accelerate into the target; at
		// k=0.5 the curve parameter is only 0.25.
		double ease = k * k;
		// Quadratic bezier: up and over the midpoint, then down onto the target.
		Vec3 apex = hover.m_82549_(target.m_82546_(hover).m_82490_(0.5)).m_82520_(0.0, 7.0, 0.0);
		// At ease=0 this is the hover point and at ease=1 the target, so the path joins the hover
		// position without a jump at T_LAUNCH.
		return hover.m_82490_((1 - ease) * (1 - ease)).m_82549_(apex.m_82490_(2 * (1 - ease) * ease))
				.m_82549_(target.m_82490_(ease * ease));
	}

	/* ───────────────── Server: signature beats ───────────────── */

	@Override
	protected void serverTick(ServerLevel level, @Nullable LivingEntity owner, int t) {
		// All damage here is credited to the owner; without an owner no hits and no sounds are
		// produced at all.
		if (owner == null) {
			return;
		}
		Vec3 pos = m_20182_();
		float base = AwakeningCombat.baseDamage(owner);
		RandomSource rnd = level.f_46441_;

		// Opening cue.
		if (t == 1) {
			AwakeningCombat.sound(level, pos, SoundEvents.f_11701_, 4.0F, 0.5F);
			AwakeningCombat.sound(level, pos, SoundEvents.f_11936_, 4.0F, 0.6F);
		}
		// ── Charge: growing screen shake ─────────────────────────────
		if (t < T_CHARGE_END) {
			if (t % 5 == 0) {
				// Shake strength rises linearly with the charge: 0.25 at t=0 to about 0.93 at
				// t=35.
				shake(pos, 0.25F + 0.7F * t / T_CHARGE_END, 8, 40.0F);
			}
			// Pulses that burn nearby enemies and pull them toward the caster.
			if (t % 10 == 5) {
				AwakeningCombat.sound(level, pos, SoundEvents.f_11874_, 2.0F, 0.5F + t * 0.01F);
				for (LivingEntity e : AwakeningCombat.enemiesInRadius(level, owner, pos, 9.0)) {
					AwakeningCombat.hurt(level, owner, e, base * 0.4F);
					e.m_20254_(3); // a body in range starts to burn
					// The push vector points from the enemy to the caster, so it draws enemies
					// inward rather than knocking them back.
					AwakeningCombat.push(e, pos.m_82546_(e.m_20182_()).m_82541_().m_82490_(0.3));
				}
			}
		}
		// ── Ignition climax ──────────────────────────────────────────
		if (t == T_CHARGE_END) {
			AwakeningCombat.sound(level, pos, SoundEvents.f_11913_, 6.0F, 0.6F);
			AwakeningCombat.sound(level, pos, SoundEvents.f_11874_, 6.0F, 0.5F);
			AwakeningCombat.sound(level, pos, SoundEvents.f_11705_, 6.0F, 0.4F);
			shake(pos, 2.4F, 26, 60.0F);
			flash(pos, 1.00F, 0.55F, 0.15F, 0.5F, 14, 40.0F);
			fovKick(pos, 9.0F, 12, 50.0F);
			// Ignition knocks back and scorches enemies around the caster.
			for (LivingEntity e : AwakeningCombat.enemiesInRadius(level, owner, pos, 12.0)) {
				Vec3 away = e.m_20182_().m_82546_(pos).m_82541_();
				AwakeningCombat.hurt(level, owner, e, base * 1.5F);
				AwakeningCombat.push(e, away.m_82490_(1.6).m_82520_(0.0, 0.6, 0.0));
				e.m_20254_(4);
			}
		}
		// ── Hovering sun: burns enemies near it ──────────────────────
		if (t > T_CHARGE_END && t < T_LAUNCH) {
			Vec3 hold = sunPos(t);
			if (t % 8 == 0) {
				for (LivingEntity e : AwakeningCombat.enemiesInRadius(level, owner, hold, 11.0)) {
					AwakeningCombat.hurt(level, owner, e, base * 0.5F);
					e.m_20254_(2);
				}
			}
			// Flares strike the nearest enemy.
			if (t >= 48 && t <= 77 && t % 9 == 0) {
				// The target is searched from the caster's position, while the flare itself starts
				// at the sun.
				LivingEntity target = AwakeningCombat.nearestEnemy(level, owner, pos, 26.0);
				if (target != null) {
					Vec3 aim = target.m_20191_().m_82399_();
					fx(FX_FLARE, hold, aim);
					AwakeningCombat.sound(level, hold, SoundEvents.f_11705_, 3.0F, 1.3F);
					AwakeningCombat.hurt(level, owner, target, base * 0.9F);
					target.m_20254_(4);
					AwakeningCombat.push(target, aim.m_82546_(hold).m_82541_().m_82490_(0.35));
				}
			}
		}
		// ── Launch: the sun sweeps onto the aim point ────────────────
		if (t >= T_LAUNCH && t < T_IMPACT) {
			Vec3 sun = sunPos(t);
			if (t == T_LAUNCH) {
				AwakeningCombat.sound(level, sun, SoundEvents.f_11705_, 8.0F, 0.4F);
				shake(pos, 1.2F, 22, 60.0F);
				// Seeds the sweep start so the first launch tick tests only the sun's current
				// point instead of a segment from a stale position.
				prevSun = sun;
			}
			// Fallback for the case that prevSun was never seeded; the sweep then covers a single
			// point.
			Vec3 prev = prevSun == null ? sun : prevSun;
			for (LivingEntity e : AwakeningCombat.enemiesAlongSweep(level, owner, prev, sun, 5.0)) {
				// Each enemy takes the sweep hit at most once per cast, even when it stays inside
				// the sweep across several ticks.
				if (!sunHit.add(e.m_20148_())) {
					continue;
				}
				AwakeningCombat.hurt(level, owner, e, base * 2.5F);
				Vec3 away = e.m_20182_().m_82546_(sun).m_82541_();
				AwakeningCombat.push(e, away.m_82490_(0.8).m_82520_(0.0, 0.4, 0.0));
				e.m_20254_(6);
			}
			// Must run after the sweep so the next tick's segment begins where this one ended,
			// covering the whole path without gaps.
			prevSun = sun;
		}
		// ── Impact: the crater ───────────────────────────────────────
		if (t == T_IMPACT) {
			Vec3 ground = aim();
			AwakeningCombat.sound(level, ground, SoundEvents.f_11913_, 10.0F, 0.5F);
			AwakeningCombat.sound(level, ground, SoundEvents.f_12031_, 8.0F, 0.4F);
			AwakeningCombat.sound(level, ground, SoundEvents.f_11892_, 10.0F, 0.5F);
			shake(ground, 5.0F, 44, 100.0F);
			flash(ground, 1.00F, 0.95F, 0.80F, 0.95F, 22, 70.0F);
			fovKick(ground, 14.0F, 14, 80.0F);
			for (LivingEntity e : AwakeningCombat.enemiesInRadius(level, owner, ground, IMPACT_R)) {
				double d = e.m_20182_().m_82554_(ground);
				// Damage falloff from 1.0 at the centre to 0.4 at the edge: at d=8 (half of
				// IMPACT_R) f is 0.7, giving 4.9 × base.
				double f = 1.0 - 0.6 * (d / IMPACT_R);
				AwakeningCombat.hurt(level, owner, e, (float) (base * 7.0F * f));
				Vec3 away = e.m_20182_().m_82546_(ground).m_82541_();
				// Knockback also falls off with distance: horizontal 2.2 at the centre and 1.12 at
				// the rim, always with the same 0.9 lift.
				AwakeningCombat.push(e, away.m_82490_(1.8 * f + 0.4).m_82520_(0.0, 0.9, 0.0));
				e.m_20254_(10);
				AwakeningCombat.stun(e, 20);
			}
			// Fire on the ground when the config allows it.
			if (AwakeningConfig.MERA_IGNITES_BLOCKS) {
				igniteGround(level, ground, 12.0, 40, rnd);
			}
		}
		// ── Shockwave rings: outward bands of damage ─────────────────
		if (t >= T_IMPACT + 4 && t < T_IMPACT + 24) {
			Vec3 ground = aim();
			// The ring's outer edge grows 1.5 blocks per tick: 1.5 at T_IMPACT+4 up to 30 at
			// T_IMPACT+23.
			double r = (t - T_IMPACT - 3) * 1.5;
			// Each band is 1.8 blocks wide; the inner bound is clamped at 0 for the first ring,
			// whose outer edge (1.5) is smaller than the width.
			for (LivingEntity e : AwakeningCombat.enemiesInBand(level, owner, ground, Math.max(0.0, r - 1.8), r,
					4.0)) {
				// An enemy is hit by the rings once per cast, however many bands pass over it.
				if (!ringHit.add(e.m_20148_())) {
					continue;
				}
				AwakeningCombat.hurt(level, owner, e, base * 2.2F);
				Vec3 away = e.m_20182_().m_82546_(ground).m_82541_();
				AwakeningCombat.push(e, away.m_82490_(1.0).m_82520_(0.0, 0.55, 0.0));
				e.m_20254_(5);
			}
		}
		// ── Aftermath: the burning crater, slow tick ─────────────────
		if (t > T_IMPACT && t < CAST_END + 15 && t % 10 == 0) {
			Vec3 ground = aim();
			for (LivingEntity e : AwakeningCombat.enemiesInRadius(level, owner, ground, 10.0)) {
				AwakeningCombat.hurt(level, owner, e, base * 0.8F);
				e.m_20254_(4);
			}
		}
	}

	/**
	 * Seeds fire at random spots around the center: in each column, the first
	 * air block (from two above to two below) that rests on a solid block.
	 * Does nothing while the fire tick game rule is off.
	 */
	private static void igniteGround(ServerLevel level, Vec3 center, double radius, int attempts,
			RandomSource rnd) {
		// Honours the fire tick game rule before placing any fire.
		if (!level.m_46469_().m_46207_(GameRules.f_46132_)) {
			return;
		}
		for (int i = 0; i < attempts; i++) {
			double angle = rnd.m_188500_() * Math.PI * 2;
			// The square root spreads the points evenly over the disc area rather than bunching
			// them near the centre.
			double dist = radius * Math.sqrt(rnd.m_188500_());
			BlockPos col = BlockPos.m_274561_(center.f_82479_ + Math.cos(angle) * dist, center.f_82480_,
					center.f_82481_ + Math.sin(angle) * dist);
			// Scans from two blocks above the centre height down to two below; columns with no
			// match in that range get no fire.
			for (int dy = 2; dy >= -2; dy--) {
				BlockPos p = col.m_6630_(dy);
				if (level.m_8055_(p).m_60795_()
						&& level.m_8055_(p.m_7495_()).m_60804_(level, p.m_7495_())) {
					// The fire state comes from BaseFireBlock so it matches the spot; flag 3
					// updates neighbours and sends the change to clients.
					level.m_7731_(p, BaseFireBlock.m_49245_(level, p), 3);
					break;
				}
			}
		}
	}

	/* ───────────────── Client FX events ───────────────── */

	@Override
	protected void onFxEvent(Level level, FxEvent event) {
		if (event.kind() == FX_FLARE) {
			// The birth tick lets clientStep drop the flare after 10 ticks; the seed keeps the
			// flare's random shape stable across frames.
			flares.add(new Flare(event.a(), event.b(), f_19797_, level.f_46441_.m_188505_()));
			// Sparks leaving the sun and a strike burst at the target.
			Vec3 dir = event.b().m_82546_(event.a());
			for (int i = 0; i < 14; i++) {
				AwParticles.spark(level, event.a(), dir.m_82541_().m_82490_(0.5).m_82549_(
						AwakeningFx.randomDir(level.f_46441_).m_82490_(0.35)), 0.22F, 14, YELLOW, RED, 0.02F);
			}
			for (int i = 0; i < 16; i++) {
				AwParticles.spark(level, event.b(), AwakeningFx.randomDir(level.f_46441_).m_82490_(0.5), 0.20F, 16,
						WHITE_HOT, ORANGE, 0.04F);
			}
			AwParticles.star(level, event.b(), 2.2F, 8, YELLOW);
		}
	}

	/* ───────────────── Client cues ───────────────── */

	@Override
	protected void clientStep(Level level, @Nullable Entity owner, int t, RandomSource rnd) {
		// Flares older than 10 ticks are removed every client step, so the list never grows past
		// the few live ones.
		flares.removeIf(f -> t - f.birth > 10);
		Vec3 pos = m_20182_();
		Vec3 ground = new Vec3(pos.f_82479_, AwakeningFx.surfaceY(level, pos.f_82479_, pos.f_82480_, pos.f_82481_) + 0.1,
				pos.f_82481_);

		// A held flame around the caster for the whole cast.
		if (owner != null && t < CAST_END) {
			bodyAura(level, owner, rnd, t);
		}

		// ── The charge ───────────────────────────────────────────────
		if (t < T_CHARGE_END) {
			charge(level, pos, ground, t, rnd);
		}
		// ── One-shot POP: the awakening detonation ───────────────────
		if (t == T_CHARGE_END) {
			awakenBurst(level, pos, ground, rnd);
		}
		// ── UPDATE: the reticle on the ground at the aim point ───────
		if (t >= T_CHARGE_END - 5 && t < T_IMPACT) {
			reticle(level, t, rnd);
		}
		// ── UPDATE proc: THE SUN — hover, inflate, launch ────────────
		if (t >= T_CHARGE_END && t < T_IMPACT) {
			sun(level, t, rnd);
		}
		// ── THE LAUNCH: the comet ────────────────────────────────────
		if (t >= T_LAUNCH && t < T_IMPACT) {
			comet(level, t, rnd);
		}
		// ── THE IMPACT: the supernova + crater ───────────────────────
		if (t >= T_IMPACT && t < CAST_END + 25) {
			// Impact effects are driven by ticks since impact, from 0 up to 69 (CAST_END + 25 −
			// T_IMPACT).
			impact(level, aim(), t - T_IMPACT, rnd);
		}
	}

	/* ── Awaken POP: ignition at the chest, eruption at the circle ───── */
	private void awakenBurst(Level level, Vec3 pos, Vec3 ground, RandomSource rnd) {
		Vec3 eye = pos.m_82520_(0.0, 1.2, 0.0);
		AwParticles.star(level, eye, 9.0F, 14, WHITE_HOT);
		AwParticles.star(level, eye, 5.0F, 18, YELLOW);
		for (int i = 0; i < 140; i++) {
			AwParticles.spark(level, eye, AwakeningFx.randomDir(rnd).m_82490_(0.5 + 1.3 * rnd.m_188500_()), 0.28F,
					22 + rnd.m_188503_(12), i % 3 == 0 ? WHITE_HOT : YELLOW, RED, 0.03F);
		}
		for (int i = 0; i < 40; i++) {
			AwParticles.glow(level, eye, AwakeningFx.randomDir(rnd).m_82490_(0.2 + 0.6 * rnd.m_188500_()), 1.6F, 18,
					ORANGE, DARK_RED, 0.7F);
		}
		for (int k = 0; k < 4; k++) {
			AwParticles.ring(level, ground, new Vec3(0, 1, 0), 0.5F, 10.0F + k * 3.5F, 14 + k * 3,
					k % 2 == 0 ? YELLOW : ORANGE, 0.9F);
		}
		AwParticles.ring(level, eye, new Vec3(0.3, 1, 0.1), 0.5F, 9.0F, 16, WHITE_HOT, 0.7F);
		for (int i = 0; i < 40; i++) {
			AwParticles.ember(level, ground.m_82520_((rnd.m_188500_() - 0.5) * 8.0, 0.2,
					(rnd.m_188500_() - 0.5) * 8.0), new Vec3((rnd.m_188500_() - 0.5) * 0.5,
							0.4 + 0.5 * rnd.m_188500_(), (rnd.m_188500_() - 0.5) * 0.5), 0.3F, 30, ORANGE, DARK_RED,
					0.5F);
		}
		AwakeningFx.debris(level, ground, 8.0, 30, 0.6);
	}

	/* ── The fire burning around her body for the whole cast ─────────── */
	private void bodyAura(Level level, Entity owner, RandomSource rnd, int t) {
		// Embers rising along the body.
		for (int i = 0; i < 3; i++) {
			Vec3 p = owner.m_20182_().m_82520_((rnd.m_188500_() - 0.5) * 1.1,
					rnd.m_188500_() * owner.m_20206_(), (rnd.m_188500_() - 0.5) * 1.1);
			AwParticles.ember(level, p, new Vec3((rnd.m_188500_() - 0.5) * 0.03,
					0.06 + 0.07 * rnd.m_188500_(), (rnd.m_188500_() - 0.5) * 0.03), 0.18F
					+ 0.10F * rnd.m_188501_(), 18, i == 0 ? YELLOW : ORANGE, DARK_RED, -0.2F);
		}
		AwakeningFx.emit(level, AwakeningFx.FLAME, owner.m_20182_().m_82520_(rnd.m_188500_() - 0.5,
				rnd.m_188500_() * owner.m_20206_(), rnd.m_188500_() - 0.5), new Vec3(0, 0.08, 0));
	}

	/* ── THE CHARGE: spell circle, spiralling sparks, smoke ──────────── */
	private void charge(Level level, Vec3 pos, Vec3 ground, int t, RandomSource rnd) {
		// Charge progress from 0 to just under 1; the double cast avoids integer division, which
		// would always give 0.
		double f = t / (double) T_CHARGE_END;
		// Growing summoning circle under her feet + rising embers inside it.
		double circleR = 2.5 + 4.0 * f;
		if (t % 4 == 0) {
			AwParticles.ring(level, ground, new Vec3(0, 1, 0), 0.6F, (float) circleR + 2.0F, 16, ORANGE, 0.55F);
		}
		// Her chest sparks spiral INWARD toward the gathering point.
		Vec3 chest = pos.m_82520_(0.0, 1.2, 0.0);
		for (int arm = 0; arm < 3; arm++) {
			double a = t * 0.35 + arm * Math.PI * 2 / 3;
			// The spiral radius shrinks from 6.3 at t=0 to about 0.94 at t=39, so sparks close in
			// on the chest.
			double r = 5.5 * (1.0 - f) + 0.8;
			Vec3 sp = chest.m_82520_(Math.cos(a) * r, (arm - 1) * 0.6 + f, Math.sin(a) * r);
			AwParticles.spark(level, sp, chest.m_82546_(sp).m_82490_(0.11), 0.20F, 9, YELLOW, RED, 0.0F);
		}
		// Orange tongues licking up from the circle.
		for (int i = 0; i < 2; i++) {
			AwParticles.ember(level, ground.m_82520_((rnd.m_188500_() - 0.5) * circleR * 1.6, 0.0,
					(rnd.m_188500_() - 0.5) * circleR * 1.6), new Vec3(0, 0.12 + 0.10 * rnd.m_188500_(), 0), 0.22F,
					22, ORANGE, DARK_RED, -0.25F);
		}
		if (t % 4 == 0) {
			AwakeningFx.disc(level, AwakeningFx.BIG_SMOKE, ground, 1.0, circleR, 2, 0.05);
		}
	}

	/* ── THE RETICLE: embers and a ring marking the aim point ────────── */
	private void reticle(Level level, int t, RandomSource rnd) {
		Vec3 target = aim();
		// No usable aim point.
		if (target.m_82556_() < 0.001) {
			return;
		}
		if (t % 3 == 0) {
			AwParticles.ember(level, target.m_82520_((rnd.m_188500_() - 0.5) * 12.0, 0.1,
					(rnd.m_188500_() - 0.5) * 12.0), new Vec3(0, 0.15, 0), 0.2F, 16, YELLOW, RED, -0.3F);
		}
		if (t % 10 == 0) {
			AwParticles.ring(level, target.m_82520_(0.0, 0.15, 0.0), new Vec3(0, 1, 0), 8.0F, 1.0F, 18, RED, 0.5F);
		}
	}

	/* ── THE SUN: a star of fire at its current position ─────────────── */
	private void sun(Level level, int t, RandomSource rnd) {
		Vec3 p = sunPos(t);
		double r = sunRadius(t);
		// Sparks thrown off the surface.
		for (int i = 0; i < 3; i++) {
			Vec3 dir = AwakeningFx.randomDir(rnd);
			AwParticles.spark(level, p.m_82549_(dir.m_82490_(r)), dir.m_82490_(0.12 + 0.20 * rnd.m_188500_())
					.m_82520_(0, -0.06, 0), 0.22F, 20, YELLOW, RED, 0.06F);
		}
		// The corona: embers raining off the sphere toward the ground.
		if (t % 2 == 0) {
			AwParticles.ember(level, p.m_82549_(AwakeningFx.randomDir(rnd).m_82490_(r * 0.9)), new Vec3(
					(rnd.m_188500_() - 0.5) * 0.1, -0.35, (rnd.m_188500_() - 0.5) * 0.1), 0.26F, 30, ORANGE,
					DARK_RED, 0.1F);
		}
		// Smoke rising off the sphere's top in slow puffs.
		if (t % 3 == 0) {
			AwParticles.smoke(level, p.m_82520_(0, r * 0.9, 0), new Vec3(0, 0.1, 0), 1.6F, 3.4F, 26, 0x2A1208, 0.4F);
		}
		// The core.
		AwakeningFx.hero(level, AwakeningFx.LIGHT_RED, p, Vec3.f_82478_);
	}

	/* ── THE LAUNCH: the comet ───────────────────────────────────────── */
	private void comet(Level level, int t, RandomSource rnd) {
		Vec3 p = sunPos(t);
		double r = sunRadius(t);
		// Embers scattered around the sun.
		for (int i = 0; i < 6; i++) {
			Vec3 tail = p.m_82549_(AwakeningFx.randomDir(rnd).m_82490_(r * (0.6 + 0.5 * rnd.m_188500_())));
			AwParticles.ember(level, tail, AwakeningFx.randomDir(rnd).m_82490_(0.06), 0.35F, 26, ORANGE, DARK_RED,
					0.02F);
		}
		// Hot smoke around the comet.
		AwParticles.smoke(level, p, Vec3.f_82478_, 2.5F, 5.5F, 30, 0x3A1A0A, 0.45F);
		if (t % 2 == 0) {
			AwParticles.glow(level, p, Vec3.f_82478_, (float) r * 2.2F, 8, YELLOW, RED, 0.35F);
		}
	}

	/* ── THE IMPACT: the supernova — pops, then the rising column ─────── */
	private void impact(Level level, Vec3 ground, int dt, RandomSource rnd) {
		Vec3 raised = ground.m_82520_(0.0, 0.2, 0.0);
		// Fires once, on the impact tick itself.
		if (dt == 0) {
			// ONE-SHOT POP: the full detonation.
			AwParticles.star(level, ground.m_82520_(0, 2, 0), 22.0F, 16, WHITE_HOT);
			AwParticles.star(level, ground.m_82520_(0, 2, 0), 12.0F, 22, YELLOW);
			for (int i = 0; i < 260; i++) {
				AwParticles.spark(level, ground.m_82520_(0, 1, 0), AwakeningFx.randomDir(rnd).m_82490_(
						0.6 + 2.0 * rnd.m_188500_()).m_82520_(0, 0.3, 0), 0.32F, 24 + rnd.m_188503_(18), i % 4 == 0
								? WHITE_HOT : ORANGE, RED, 0.05F);
			}
			for (int i = 0; i < 100; i++) {
				AwParticles.ember(level, ground.m_82520_(0, 1, 0), AwakeningFx.randomDir(rnd).m_82490_(
						0.4 + 1.0 * rnd.m_188500_()).m_82520_(0, 0.5, 0), 0.4F, 40 + rnd.m_188503_(20), YELLOW,
						DARK_RED, 0.12F);
			}
			for (int i = 0; i < 40; i++) {
				AwParticles.smoke(level, ground.m_82520_((rnd.m_188500_() - 0.5) * 5.0, 1.0 + rnd.m_188500_() * 3.0,
						(rnd.m_188500_() - 0.5) * 5.0), AwakeningFx.randomDir(rnd).m_82490_(0.35), 3.0F, 9.0F, 50,
						0x2A1208, 0.55F);
			}
			AwakeningFx.burst(level, AwakeningFx.MAGMA, ground.m_82520_(0, 1, 0), 50, 1.2);
		}
		// SHOCKWAVE RINGS: staggered outward rings of light.
		if (dt % 3 == 0 && dt < 18) {
			AwParticles.ring(level, raised, new Vec3(0, 1, 0), 1.0F, 26.0F, 18, dt % 2 == 0 ? YELLOW : ORANGE, 0.8F);
		}
		// THE COLUMN: rising sparks around the base.
		if (dt < 40) {
			for (int i = 0; i < 6; i++) {
				double a = rnd.m_188500_() * Math.PI * 2;
				double r = 2.2 * rnd.m_188500_();
				AwParticles.spark(level, ground.m_82520_(Math.cos(a) * r, rnd.m_188500_() * 6.0, Math.sin(a) * r),
						new Vec3(0, 0.5 + 0.6 * rnd.m_188500_(), 0), 0.25F, 22, YELLOW, RED, -0.1F);
			}
		}
		// MUSHROOM CLOUD — rings of smoke climbing several blocks.
		if (dt >= 3 && dt < 30 && dt % 3 == 0) {
			// Each smoke ring sits higher and wider than the last: at dt=3 it is 9.65 blocks up
			// with radius 5.16, at dt=27 it is 22.85 up with radius 10.44.
			ringSmoke(level, ground.m_82520_(0, 8.0 + dt * 0.55, 0), 4.5 + dt * 0.22, rnd);
		}
		if (dt < 28) {
			AwakeningFx.debris(level, ground, 3.0 + dt * 0.5, 8, 0.6);
		}
		// EMBER RAIN: embers falling over the whole zone.
		if (dt >= 10 && dt < 70) {
			for (int i = 0; i < 10; i++) {
				double a = rnd.m_188500_() * Math.PI * 2;
				// The square root spreads the rain evenly over a 14-block disc.
				double r = 14.0 * Math.sqrt(rnd.m_188500_());
				AwParticles.ember(level, new Vec3(ground.f_82479_ + Math.cos(a) * r, ground.f_82480_ + 12.0
						+ rnd.m_188500_() * 4.0, ground.f_82481_ + Math.sin(a) * r), new Vec3(0, -0.3, 0), 0.22F, 40,
						ORANGE, DARK_RED, 0.05F);
			}
		}
		// THE BURNING CRATER: flames across the crater floor.
		if (dt >= 20 && dt < 70) {
			AwakeningFx.disc(level, AwakeningFx.FLAME_SMALL, raised, 0.0, 10.0, 12, 0.08);
			AwakeningFx.disc(level, AwakeningFx.FLAME_RED, raised, 0.0, 10.0, 5, 0.12);
		}
	}

	/** A horizontal ring of smoke. */
	private static void ringSmoke(Level level, Vec3 center, double radius, RandomSource rnd) {
		for (int i = 0; i < 18; i++) {
			// Eighteen evenly spaced angles with a small random jitter of up to 0.2 rad, so the
			// ring reads as uneven smoke.
			double a = i * Math.PI * 2 / 18 + rnd.m_188500_() * 0.2;
			AwParticles.smoke(level, center.m_82520_(Math.cos(a) * radius, 0, Math.sin(a) * radius),
					new Vec3(Math.cos(a) * 0.10, 0.05, Math.sin(a) * 0.10), 2.0F, 5.0F, 28, 0x301408, 0.5F);
		}
	}
}

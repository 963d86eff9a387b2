package net.mcreator.umpremake.util;

import net.mcreator.minepiece.init.MinepieceModParticleTypes;
import net.mcreator.umpremake.entity.ImuFxEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustColorTransitionOptions;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Visual effect helpers. Thin convenience over the persistent
 * {@link ImuFxEntity} shapes (shockwaves, pillars, circles, flares, slashes, etc.)
 * plus reusable particle shapes.
 *
 * Static helpers that only spawn particles, sounds and effect entities. Shock/
 * pillar/circle/flare delegate to {@link ImuFxEntity#spawn}; {@code put}/{@code vel}
 * expose particle spawns for custom loops. Always {@code ServerLevel}.
 *
 * Colour family lives in {@link Tint}: SHADOW (red), CRIMSON (orange-red), VIOLET
 * (purple) — pick the family, then call a tint-aware shape to light it.
 */
public final class ImuVfx {
	private ImuVfx() {
	}

	/** Colour family — effect entity kinds + dust/glow tint in one argument. */
	public enum Tint {
		SHADOW(new Vector3f(0.95f, 0.10f, 0.20f), ImuFxEntity.Kind.SHOCKWAVE_SHADOW,
				ImuFxEntity.Kind.PILLAR_SHADOW),
		CRIMSON(new Vector3f(1.0f, 0.30f, 0.10f), ImuFxEntity.Kind.SHOCKWAVE_CRIMSON,
				ImuFxEntity.Kind.PILLAR_CRIMSON),
		VIOLET(new Vector3f(0.62f, 0.12f, 0.85f), ImuFxEntity.Kind.SHOCKWAVE_VIOLET,
				ImuFxEntity.Kind.PILLAR_VIOLET);

		public final Vector3f rgb;
		public final ImuFxEntity.Kind shock, pillar, circle, flare;

		Tint(Vector3f rgb, ImuFxEntity.Kind shock, ImuFxEntity.Kind pillar) {
			this.rgb = rgb;
			this.shock = shock;
			this.pillar = pillar;
			// circle and flare kinds are looked up by the constant's name
			this.circle = ImuFxEntity.Kind.valueOf("CIRCLE_" + name());
			this.flare = ImuFxEntity.Kind.valueOf("FLARE_" + name());
		}

		public ParticleOptions dust(float size) {
			// Fades from the tint toward a near-black violet.
			return new DustColorTransitionOptions(rgb, new Vector3f(0.03f, 0f, 0.06f), size);
		}

		public ParticleOptions glow(float size) {
			return new DustParticleOptions(rgb, size);
		}
	}

	/** Near-black ink dust. */
	private static final DustParticleOptions INK = new DustParticleOptions(new Vector3f(0.02f, 0f, 0.05f), 2.2f);
	/** Hot white inner dust. */
	private static final DustParticleOptions WHITE = new DustParticleOptions(new Vector3f(1.0f, 0.93f, 0.95f), 1.4f);

	/** Signature dark particle. */
	public static ParticleOptions dark() {
		return MinepieceModParticleTypes.PARTICLE_DARK.get();
	}

	public static ParticleOptions ink() {
		return INK;
	}

	// --------- persistent shapes (delegate to ImuFxEntity) ---------

	public static void shock(ServerLevel sl, Vec3 p, float radius, Tint tint) {
		// Raised 0.05 so the ground-plane shape sits just above the surface.
		ImuFxEntity.spawn(sl, tint.shock, p.f_82479_, p.f_82480_ + 0.05, p.f_82481_, 0f, radius);
	}

	public static void pillar(ServerLevel sl, Vec3 p, float s, Tint tint) {
		ImuFxEntity.spawn(sl, tint.pillar, p.f_82479_, p.f_82480_, p.f_82481_, 0f, s);
	}

	public static void circle(ServerLevel sl, Vec3 p, float radius, Tint tint) {
		ImuFxEntity.spawn(sl, tint.circle, p.f_82479_, p.f_82480_ + 0.04, p.f_82481_, 0f, radius);
	}

	public static void flare(ServerLevel sl, Vec3 p, float size, Tint tint) {
		ImuFxEntity.spawn(sl, tint.flare, p.f_82479_, p.f_82480_, p.f_82481_, 0f, size);
	}

	/** Crescent blade slash. */
	public static void crescent(ServerLevel sl, Vec3 p, float yaw, float s, boolean crimson) {
		ImuFxEntity.spawn(sl, crimson ? ImuFxEntity.Kind.CRESCENT_CRIMSON : ImuFxEntity.Kind.CRESCENT_SHADOW,
				p.f_82479_, p.f_82480_, p.f_82481_, yaw, s);
	}

	/** Abyss effect just above the ground. */
	public static void abyss(ServerLevel sl, Vec3 p, float radius) {
		ImuFxEntity.spawn(sl, ImuFxEntity.Kind.ABYSS, p.f_82479_, p.f_82480_ + 0.04, p.f_82481_, 0f, radius);
	}

	/** Violet singularity. */
	public static void singularity(ServerLevel sl, Vec3 p, float s) {
		ImuFxEntity.spawn(sl, ImuFxEntity.Kind.SINGULARITY_VIOLET, p.f_82479_, p.f_82480_, p.f_82481_, 0f, s);
	}

	/** X-form blade slash facing {@code yaw}. */
	public static void xSlash(ServerLevel sl, Vec3 p, float yaw, float s, boolean crimson) {
		ImuFxEntity.spawn(sl, crimson ? ImuFxEntity.Kind.SLASH_X_CRIMSON : ImuFxEntity.Kind.SLASH_X_SHADOW,
				p.f_82479_, p.f_82480_, p.f_82481_, yaw, s);
	}

	/** Crimson ground crack along {@code yaw}. */
	public static void fissure(ServerLevel sl, Vec3 p, float yaw, float s) {
		ImuFxEntity.spawn(sl, ImuFxEntity.Kind.FISSURE_CRIMSON, p.f_82479_, p.f_82480_ + 0.03, p.f_82481_, yaw, s);
	}

	// --------- count-mode spawns & vector shapes ---------

	/** Generic particle spawn at {@code p} with count, spread and speed. */
	public static void put(ServerLevel sl, ParticleOptions o, Vec3 p, int n, double dx, double dy, double dz,
			double speed) {
		sl.m_8767_(o, p.f_82479_, p.f_82480_, p.f_82481_, n, dx, dy, dz, speed);
	}

	/** Uniform-velocity spawn: the particle moves along {@code v} scaled by {@code speed}. */
	public static void vel(ServerLevel sl, ParticleOptions o, Vec3 p, Vec3 v, double speed) {
		// A count of 0 turns the offset arguments into a motion vector, so one particle is sent
		// along v at the given speed instead of being scattered.
		sl.m_8767_(o, p.f_82479_, p.f_82480_, p.f_82481_, 0, v.f_82479_, v.f_82480_, v.f_82481_, speed);
	}

	/** Dotted line between two points (one particle per {@code step}). */
	public static void line(ServerLevel sl, ParticleOptions o, Vec3 a, Vec3 b, double step) {
		Vec3 d = b.m_82546_(a);
		double len = d.m_82553_();
		// Guards the division below; coincident points draw nothing.
		if (len < 1.0E-4)
			return;
		Vec3 u = d.m_82490_(1.0 / len);
		// A step of zero or less never advances t and loops forever. Both endpoints are drawn when
		// len is a multiple of step.
		for (double t = 0; t <= len; t += step)
			sl.m_8767_(o, a.f_82479_ + u.f_82479_ * t, a.f_82480_ + u.f_82480_ * t, a.f_82481_ + u.f_82481_ * t, 1, 0,
					0, 0, 0);
	}

	/** Jagged lightning bolt from {@code a} to {@code b}, lit in the tint family. */
	public static void bolt(ServerLevel sl, Vec3 a, Vec3 b, double jag, Tint tint) {
		Vec3 d = b.m_82546_(a);
		double len = d.m_82553_();
		// One segment per about 0.9 blocks, with at least 3; for example, a 9-block bolt uses 10
		// segments.
		int n = Math.max(3, (int) (len / 0.9));
		Vec3 prev = a;
		for (int i = 1; i <= n; i++) {
			double t = (double) i / n;
			Vec3 pt = a.m_82549_(d.m_82490_(t));
			// Only interior points are jittered, so the bolt always ends exactly at b.
			if (i < n)
				pt = pt.m_82520_((sl.f_46441_.m_188500_() - 0.5) * jag, (sl.f_46441_.m_188500_() - 0.5) * jag,
						(sl.f_46441_.m_188500_() - 0.5) * jag);
			line(sl, tint.glow(1.1f), prev, pt, 0.5);
			sl.m_8767_(MinepieceModParticleTypes.PARTICLE_THUNDER_BLACK.get(), pt.f_82479_, pt.f_82480_, pt.f_82481_,
					1, 0.05, 0.05, 0.05, 0.02);
			prev = pt;
		}
		sl.m_8767_(WHITE, b.f_82479_, b.f_82480_, b.f_82481_, 3, 0.1, 0.1, 0.1, 0);
	}

	/** Double helix climbing {@code height} around {@code base}. */
	public static void helix(ServerLevel sl, Vec3 base, double height, double radius, double turns, int points,
			double phase, ParticleOptions o) {
		for (int i = 0; i < points; i++) {
			double t = (double) i / points;
			double a = phase + t * turns * Math.PI * 2;
			sl.m_8767_(o, base.f_82479_ + Math.cos(a) * radius, base.f_82480_ + t * height,
					base.f_82481_ + Math.sin(a) * radius, 1, 0, 0, 0, 0);
			double a2 = a + Math.PI; // counter-strand
			sl.m_8767_(o, base.f_82479_ + Math.cos(a2) * radius, base.f_82480_ + t * height,
					base.f_82481_ + Math.sin(a2) * radius, 1, 0, 0, 0, 0);
		}
	}

	/** Particles imploding toward a centre point. */
	public static void converge(ServerLevel sl, ParticleOptions o, Vec3 c, double r, int n, double speed) {
		for (int i = 0; i < n; i++) {
			// u is uniform in [-1, 1] and a in [0, 2π), so (s·cos a, u, s·sin a) is a uniformly
			// distributed unit vector on the sphere.
			double u = sl.f_46441_.m_188500_() * 2 - 1, a = sl.f_46441_.m_188500_() * Math.PI * 2;
			double s = Math.sqrt(1 - u * u);
			Vec3 dir = new Vec3(s * Math.cos(a), u, s * Math.sin(a));
			Vec3 p = c.m_82549_(dir.m_82490_(r));
			// A count of 0 makes the dx/dy/dz arguments a velocity direction scaled by speed.
			// Negating dir sends each particle from the sphere surface toward c.
			sl.m_8767_(o, p.f_82479_, p.f_82480_, p.f_82481_, 0, -dir.f_82479_, -dir.f_82480_, -dir.f_82481_, speed);
		}
	}

	/** Radial burst in random directions, each particle with its own speed. */
	public static void burst(ServerLevel sl, ParticleOptions o, Vec3 c, int n, double speed) {
		for (int i = 0; i < n; i++) {
			double u = sl.f_46441_.m_188500_() * 2 - 1, a = sl.f_46441_.m_188500_() * Math.PI * 2;
			double s = Math.sqrt(1 - u * u);
			// randomised magnitude: 0.4x to 1.2x of speed
			double vmag = speed * (0.4 + sl.f_46441_.m_188500_() * 0.8);
			// Count 0 again treats the offsets as a unit direction, with vmag as the speed
			// multiplier.
			sl.m_8767_(o, c.f_82479_, c.f_82480_, c.f_82481_, 0, s * Math.cos(a), u, s * Math.sin(a), vmag);
		}
	}

	/** Horizontal expanding ring with optional lift. */
	public static void ringOut(ServerLevel sl, ParticleOptions o, Vec3 c, double r, int n, double speed, double lift) {
		for (int i = 0; i < n; i++) {
			double a = i * (2 * Math.PI / n), cx = Math.cos(a), cz = Math.sin(a);
			sl.m_8767_(o, c.f_82479_ + cx * r, c.f_82480_, c.f_82481_ + cz * r, 0, cx, lift, cz, speed);
		}
	}

	/**
	 * Growing ground ring: tint dust + dark particles + smoke over {@code ticks},
	 * radiating to {@code maxR}. A centred ground-impact ring.
	 */
	public static void expandingRing(ServerLevel sl, Vec3 c, double maxR, int ticks, Tint tint) {
		ImuFxScheduler.every(sl, 0, ticks, step -> {
			// Radius reaches maxR on the last step: with ticks = 14, step 0 draws maxR/14 and step
			// 13 draws maxR. ticks of zero or less divides by zero or schedules nothing, depending
			// on the scheduler.
			double r = maxR * (step + 1) / ticks;
			// Point count grows with radius and is capped at 72; for example, r = 4 gives 10 + 20
			// = 30 points and r = 13 gives 75, capped to 72.
			int n = (int) Math.min(72, 10 + r * 5);
			for (int i = 0; i < n; i++) {
				// The step * 0.3 offset rotates each ring so successive rings don't put their
				// points on the same angles.
				double a = i * (2 * Math.PI / n) + step * 0.3;
				double x = c.f_82479_ + Math.cos(a) * r, z = c.f_82481_ + Math.sin(a) * r;
				sl.m_8767_(tint.dust(1.6f), x, c.f_82480_ + 0.15, z, 1, 0.1, 0.05, 0.1, 0);
				if (i % 3 == 0)
					sl.m_8767_(dark(), x, c.f_82480_ + 0.3, z, 1, 0.15, 0.25, 0.15, 0.05);
				// With n capped at 72, i % 120 == 0 holds only for i == 0, so each step emits one
				// smoke particle, at the ring's first point.
				if (i % 120 == 0)
					sl.m_8767_(MinepieceModParticleTypes.PARTICLE_BIG_SMOKE.get(), x, c.f_82480_ + 0.4, z, 0,
							Math.cos(a) * 0.1, 0.12, Math.sin(a) * 0.1, 1);
			}
		});
	}

	/** Block-dust debris kicked up from the ground around a point. */
	public static void debris(ServerLevel sl, Vec3 c, double radius, int n) {
		// Samples the block half a unit under c, so c is expected at ground level.
		BlockState state = sl.m_8055_(BlockPos.m_274561_(c.f_82479_, c.f_82480_ - 0.5, c.f_82481_));
		if (state.m_60795_())
			state = Blocks.f_152550_.m_49966_();
		BlockParticleOption bd = new BlockParticleOption(ParticleTypes.f_123794_, state);
		for (int i = 0; i < n; i++) {
			double a = sl.f_46441_.m_188500_() * Math.PI * 2, r = sl.f_46441_.m_188500_() * radius,
					sp = 0.25 + sl.f_46441_.m_188500_() * 0.5;
			sl.m_8767_(bd, c.f_82479_ + Math.cos(a) * r, c.f_82480_ + 0.2, c.f_82481_ + Math.sin(a) * r, 0,
					Math.cos(a) * 0.5, 0.9 + sl.f_46441_.m_188500_() * 0.8, Math.sin(a) * 0.5, sp);
		}
	}

	/** A motion trail particle-set: tint core + ink + dark. */
	public static void trail(ServerLevel sl, Vec3 p, Tint tint, float size) {
		sl.m_8767_(tint.dust(size), p.f_82479_, p.f_82480_, p.f_82481_, 2, 0.12, 0.12, 0.12, 0);
		sl.m_8767_(INK, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.10, 0.10, 0.10, 0);
		sl.m_8767_(dark(), p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.08, 0.08, 0.08, 0.01);
	}

	/**
	 * Afterimage around a living body — glow column from feet to head with an ink
	 * core.
	 */
	public static void afterimage(ServerLevel sl, LivingEntity e, Tint tint) {
		double h = e.m_20206_(), w = e.m_20205_() * 0.35;
		for (int i = 0; i < 9; i++) {
			// Nine slices from feet (i = 0) to head top (i = 8, y + height).
			double y = e.m_20186_() + h * (i / 8.0);
			// The bottom slice is narrower (0.7w), slices 1 through 4 are full width and the upper
			// slices are 0.8w, shaping the column toward a body silhouette.
			double ww = i == 0 ? w * 0.7 : (i < 5 ? w : w * 0.8);
			sl.m_8767_(tint.glow(1.3f), e.m_20185_(), y, e.m_20189_(), 2, ww, 0.04, ww, 0);
		}
		sl.m_8767_(INK, e.m_20185_(), e.m_20186_() + h * 0.55, e.m_20189_(), 3, w, h * 0.35, w, 0);
	}

	/** Horizontal arc around {@code forward}, raised by {@code lift} at its middle. */
	public static void arc(ServerLevel sl, ParticleOptions o, Vec3 c, Vec3 forward, double r, double fromDeg,
			double toDeg, int n, double lift) {
		// Flattens forward to the horizontal plane. A vertical or zero forward normalises to zero
		// and collapses the arc onto c.
		Vec3 f = new Vec3(forward.f_82479_, 0, forward.f_82481_).m_82541_();
		for (int i = 0; i <= n; i++) {
			// Uses i <= n, so both end angles get a point, n + 1 in total. n = 0 divides by zero
			// and yields NaN positions.
			double a = Math.toRadians(fromDeg + (toDeg - fromDeg) * i / n);
			double cx = f.f_82479_ * Math.cos(a) - f.f_82481_ * Math.sin(a),
					cz = f.f_82479_ * Math.sin(a) + f.f_82481_ * Math.cos(a);
			// The lift profile is a triangle: 0 at both ends and the full lift at i = n/2.
			sl.m_8767_(o, c.f_82479_ + cx * r, c.f_82480_ + lift * (1 - Math.abs(i - n / 2.0) / (n / 2.0)),
					c.f_82481_ + cz * r, 1, 0.05, 0.05, 0.05, 0);
		}
	}

	/** Orbiting motes around an entity. */
	public static void orbitMotes(ServerLevel sl, LivingEntity e, Tint tint, int tick, double radius, int n) {
		double ang = tick * 0.35;
		for (int i = 0; i < n; i++) {
			double a = ang + i * (2 * Math.PI / n);
			// Each mote climbs through a repeating 0..1 fraction, so it wraps back to the feet.
			// The i * 0.37 offset staggers motes so they don't rise in step.
			double y = e.m_20186_() + 0.2 + ((tick * 0.05 + i * 0.37) % 1.0) * (e.m_20206_() + 0.4);
			sl.m_8767_(tint.glow(1.0f), e.m_20185_() + Math.cos(a) * radius, y, e.m_20189_() + Math.sin(a) * radius,
					1, 0, 0, 0, 0);
		}
	}

	/**
	 * Character aura: a dark core hugging the body, tint-coloured mid dust, extra
	 * dark particles every ninth tick, and — when {@code enraged} — magma and
	 * crimson glow motes. Runs every third tick.
	 */
	public static void aura(ServerLevel sl, LivingEntity e, Tint tint, int tickCount, boolean enraged) {
		// The tick counter gates output: only every third tick emits, and the extra dark layer
		// every ninth.
		if (tickCount % 3 != 0)
			return;
		double w = e.m_20205_() * 0.7;
		// dark body core hugging the figure
		sl.m_8767_(dark(), e.m_20185_(), e.m_20186_() + 0.1, e.m_20189_(), 2, w, 0.05, w, 0.01);
		// tint-coloured mid dust riding the volume
		sl.m_8767_(tint.dust(1.2f), e.m_20185_(), e.m_20186_() + 0.4, e.m_20189_(), 1, w, e.m_20206_() * 0.5, w, 0);
		// extra dark particles higher up the body
		if (tickCount % 9 == 0)
			sl.m_8767_(MinepieceModParticleTypes.PARTICLE_DARK.get(), e.m_20185_(), e.m_20186_() + 1.0, e.m_20189_(),
					2, w, 0.6, w, 0.03);
		if (enraged) { // hotter, fiercer
			sl.m_8767_(MinepieceModParticleTypes.PARTICLE_MAGMA.get(), e.m_20185_(), e.m_20186_() + 0.2,
					e.m_20189_(), 1, w, 0.1, w, 0.04);
			// The enraged glow is always crimson, whatever tint is passed.
			sl.m_8767_(Tint.CRIMSON.glow(1.2f), e.m_20185_(), e.m_20186_() + e.m_20206_() * 0.9, e.m_20189_(), 1,
					w * 0.6, 0.3, w * 0.6, 0);
		}
	}

	/**
	 * Single-shot big impact. A layered effect stack: flare, ground shockwave,
	 * tinted circle, shadow aftershock, optional rising {@link Tint#pillar pillar},
	 * an expanding ground ring, {@link #debris debris}, two particle bursts, a
	 * shockwave particle and a heavy {@link #boom boom}.
	 *
	 * @param beam draw the rising pillar.
	 */
	public static void megaImpact(ServerLevel sl, LivingEntity caster, Vec3 p, float radius, Tint tint, boolean beam) {
		// 1) flare above the spot
		flare(sl, p.m_82520_(0, 1.0, 0), Math.max(3f, radius * 0.45f), tint);
		// 2) main ground shockwave
		shock(sl, p, radius, tint);
		// 3) tinted circle
		circle(sl, p, Math.max(4f, radius * 0.7f), tint);
		// 4) shadow aftershock — smaller radius, raised slightly so it stacks tight
		shock(sl, p.m_82520_(0, 0.12, 0), radius * 0.55f, Tint.SHADOW);
		// 5) optional rising pillar
		if (beam)
			pillar(sl, p, Math.max(1.2f, radius * 0.22f), tint);
		// 6) expanding ground ring
		expandingRing(sl, p, radius, 14, tint);
		// 7) debris — count scales with radius
		debris(sl, p, radius * 0.6, ImuCombat.pc(caster, (int) (30 + radius * 4)));
		// 8) dual sprayed bursts — tint core + dark
		burst(sl, tint.dust(1.8f), p.m_82520_(0, 0.6, 0), ImuCombat.pc(caster, 60), 0.9);
		// Particle counts go through ImuCombat.pc with the caster.
		burst(sl, MinepieceModParticleTypes.PARTICLE_DARK.get(), p.m_82520_(0, 0.6, 0), ImuCombat.pc(caster, 40), 0.7);
		// 9) shockwave particle above the impact
		sl.m_8767_(MinepieceModParticleTypes.PARTICLE_SHOCKWAVE.get(), p.f_82479_, p.f_82480_ + 1.0, p.f_82481_, 1, 0,
				0, 0, 0);
		// 10) heavy ground detonation
		boom(sl, p, 1.0f);
	}

	/**
	 * Heavy layered detonation sound: {@link ImuSfx#impact} plus four stacked
	 * low-pitched sounds. {@code power} scales their volume.
	 */
	public static void boom(ServerLevel sl, Vec3 p, float power) {
		// The power argument does not scale this layer; only the four sounds below do.
		ImuSfx.impact(sl, p, 0.5f);
		sl.m_6263_(null, p.f_82479_, p.f_82480_, p.f_82481_, SoundEvents.f_215771_, SoundSource.PLAYERS,
				1.6f * power, 0.7f);
		sl.m_6263_(null, p.f_82479_, p.f_82480_, p.f_82481_, SoundEvents.f_12090_, SoundSource.PLAYERS, 1.4f * power,
				0.55f);
		sl.m_6263_(null, p.f_82479_, p.f_82480_, p.f_82481_, SoundEvents.f_11668_, SoundSource.PLAYERS, 0.8f * power,
				0.5f);
		sl.m_6263_(null, p.f_82479_, p.f_82480_, p.f_82481_, SoundEvents.f_11894_, SoundSource.PLAYERS, 0.5f * power,
				0.6f);
	}

	/** Spell-channel start: circle + rising helix + dust burst. */
	public static void castStart(ServerLevel sl, LivingEntity e, Tint tint) {
		Vec3 p = e.m_20182_();
		circle(sl, p, 3.4f, tint);
		// The phase is random per cast (6.28 ≈ 2π), so repeated casts don't draw the same helix.
		helix(sl, p, e.m_20206_() + 1.2, 1.1, 2.0, 22, sl.f_46441_.m_188500_() * 6.28, tint.glow(1.1f));
		burst(sl, tint.dust(1.2f), p.m_82520_(0, e.m_20206_() * 0.5, 0), ImuCombat.pc(e, 24), 0.35);
	}
}

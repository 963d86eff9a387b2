/*
 * Builds the particle effects for the Awakening skills in layers: supplier constants name the
 * mod's particle types, emit helpers send one particle to the level, and shape helpers (burst,
 * shell, ring, helix, column, disc, implode) loop emit over computed positions and velocities.
 * jaggedPath builds lightning-like point lists, emitAlong walks such a list at a fixed spacing
 * inside a length window, and the bolt, crack and fissure helpers combine the two, optionally
 * snapping points to terrain through surfaceY. The seeded helpers rebuild the same geometry from
 * the same seed, so calling them again with a wider from01..to01 window on later calls makes a
 * crack appear to grow. groundCrackPaths and fissurePaths return their paths instead of drawing
 * them, for use with pointAt and partial.
 */
package net.mcreator.minepiece.awakening;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.mcreator.minepiece.init.MinepieceModParticleTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Shared geometry + emission primitives used by the Awakening skill effects.
 */
public final class AwakeningFx {
	/**
	 * Only static helpers live here, so the constructor is private and no instance is ever made.
	 */
	private AwakeningFx() {
	}

	// ---------------------------------------------------------------------
	// Particle handles (resolved lazily on each emit)
	// ---------------------------------------------------------------------
	/** Dynamic / warm */
	public static final java.util.function.Supplier<ParticleOptions> FLAME = () -> MinepieceModParticleTypes.PARTICLE_FLAME.get();
	/**
	 * Each constant is a lambda whose lookup runs only when an emit helper calls get(), so reading
	 * the field does not itself read the registered particle type.
	 */
	public static final java.util.function.Supplier<ParticleOptions> FLAME_SMALL = () -> MinepieceModParticleTypes.PARTICLE_FLAME_SMALL.get();
	public static final java.util.function.Supplier<ParticleOptions> FLAME_RED = () -> MinepieceModParticleTypes.PARTICLE_FLAME_RED.get();
	public static final java.util.function.Supplier<ParticleOptions> FLAME_YELLOW = () -> MinepieceModParticleTypes.PARTICLE_FLAME_YELLOW.get();
	public static final java.util.function.Supplier<ParticleOptions> FLAME_BLUE = () -> MinepieceModParticleTypes.PARTICLE_FLAME_BLUE.get();
	public static final java.util.function.Supplier<ParticleOptions> FIRE_SPARK = () -> MinepieceModParticleTypes.PARTICLE_FIRE_SPARK.get();
	public static final java.util.function.Supplier<ParticleOptions> MAGMA = () -> MinepieceModParticleTypes.PARTICLE_MAGMA.get();
	public static final java.util.function.Supplier<ParticleOptions> BIG_SMOKE = () -> MinepieceModParticleTypes.PARTICLE_BIG_SMOKE.get();
	/** Bursts / punches */
	public static final java.util.function.Supplier<ParticleOptions> FLASH_RED = () -> MinepieceModParticleTypes.PARTICLE_FLASH_RED.get();
	public static final java.util.function.Supplier<ParticleOptions> FLASH_RED_SMALL = () -> MinepieceModParticleTypes.PARTICLE_FLASH_RED_SMALL.get();
	public static final java.util.function.Supplier<ParticleOptions> LIGHT_RED = () -> MinepieceModParticleTypes.PARTICLE_LIGHT_LARGE_RED.get();
	public static final java.util.function.Supplier<ParticleOptions> SHOCKWAVE = () -> MinepieceModParticleTypes.PARTICLE_SHOCKWAVE.get();
	/** Lightning / cold / dark */
	public static final java.util.function.Supplier<ParticleOptions> THUNDER_BLUE = () -> MinepieceModParticleTypes.PARTICLE_THUNDER_BLUE.get();
	public static final java.util.function.Supplier<ParticleOptions> THUNDER_LIGHT = () -> MinepieceModParticleTypes.PARTICLE_THUNDER_LIGHT_BLUE.get();
	public static final java.util.function.Supplier<ParticleOptions> THUNDER_DARK = () -> MinepieceModParticleTypes.PARTICLE_THUNDER_DARK_BLUE.get();
	public static final java.util.function.Supplier<ParticleOptions> THUNDER_BLACK = () -> MinepieceModParticleTypes.PARTICLE_THUNDER_BLACK.get();
	/** Bright halos / debris */
	public static final java.util.function.Supplier<ParticleOptions> LIGHT_LARGE = () -> MinepieceModParticleTypes.PARTICLE_LIGHT_LARGE.get();
	public static final java.util.function.Supplier<ParticleOptions> LIGHT_SMALL = () -> MinepieceModParticleTypes.PARTICLE_LIGHT_SMALL.get();
	public static final java.util.function.Supplier<ParticleOptions> SHOCK_HIT = () -> MinepieceModParticleTypes.PARTICLE_SHOCK_HIT.get();
	public static final java.util.function.Supplier<ParticleOptions> GLASS = () -> MinepieceModParticleTypes.PARTICLE_BROKEN_GLASS.get();
	public static final java.util.function.Supplier<ParticleOptions> GLASS_SMALL = () -> MinepieceModParticleTypes.PARTICLE_BROKEN_GLASS_SMALL.get();
	public static final java.util.function.Supplier<ParticleOptions> GRAVITY = () -> MinepieceModParticleTypes.PARTICLE_GRAVITY.get();

	// ---------------------------------------------------------------------
	// Direct emission
	// ---------------------------------------------------------------------
	public static void emit(Level level, java.util.function.Supplier<ParticleOptions> type, double x, double y, double z,
			double vx, double vy, double vz) {
		// The supplier is resolved on every call, so each particle triggers its own lookup.
		level.m_7106_(type.get(), x, y, z, vx, vy, vz);
	}

	public static void emit(Level level, java.util.function.Supplier<ParticleOptions> type, Vec3 p, Vec3 vel) {
		// Same call as the coordinate overload, with the position and velocity unpacked from the
		// two vectors.
		level.m_7106_(type.get(), p.f_82479_, p.f_82480_, p.f_82481_, vel.f_82479_, vel.f_82480_, vel.f_82481_);
	}

	public static void hero(Level level, java.util.function.Supplier<ParticleOptions> type, Vec3 p, Vec3 vel) {
		// Takes the same arguments as emit but sends them through level.m_7107_ instead of
		// m_7106_.
		level.m_7107_(type.get(), p.f_82479_, p.f_82480_, p.f_82481_, vel.f_82479_, vel.f_82480_, vel.f_82481_);
	}

	// ---------------------------------------------------------------------
	// Geometry helpers
	// ---------------------------------------------------------------------
	/** Uniformly random unit vector (rejection-free spherical sampling). */
	public static Vec3 randomDir(RandomSource rng) {
		// Picking the height uniformly in -1..1 and the angle uniformly gives a uniform spread
		// over the sphere; for z = 0.6 the horizontal radius r is 0.8.
		double z = rng.m_188500_() * 2.0 - 1.0;
		double a = rng.m_188500_() * Math.PI * 2.0;
		double r = Math.sqrt(1.0 - z * z);
		return new Vec3(r * Math.cos(a), z, r * Math.sin(a));
	}

	/** Orthonormal basis {u, v} perpendicular to {@code n}. */
	public static Vec3[] basis(Vec3 n) {
		Vec3 nn = n.m_82541_();
		// If the normal is almost vertical, crossing it with the Y axis would give a near-zero
		// vector, so the X axis is used as the helper instead.
		Vec3 helper = Math.abs(nn.f_82480_) < 0.99 ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0);
		Vec3 u = nn.m_82537_(helper).m_82541_();
		// Crossing the normal with u gives the second axis, which is perpendicular to both.
		Vec3 v = nn.m_82537_(u).m_82541_();
		return new Vec3[] { u, v };
	}

	/** Omnidirectional outward burst. */
	public static void burst(Level level, java.util.function.Supplier<ParticleOptions> type, Vec3 center, int count, double maxSpeed) {
		RandomSource rng = level.f_46441_;
		for (int i = 0; i < count; i++) {
			Vec3 d = randomDir(rng);
			// Each particle's speed is 35% to 100% of maxSpeed; for maxSpeed 0.5 that is 0.175 to
			// 0.5.
			emit(level, type, center, d.m_82490_(maxSpeed * (0.35 + 0.65 * rng.m_188500_())));
		}
	}

	/**
	 * Fibonacci-spiral shell: even coverage at any point-count. Velocities point
	 * radially outward.
	 */
	public static void sphereShell(Level level, java.util.function.Supplier<ParticleOptions> type, Vec3 center, double radius,
			int count, double yaw, double speed) {
		// This is the golden angle, about 2.4 radians, which spreads successive points around the
		// axis without lining them up.
		final double golden = Math.PI * (3.0 - Math.sqrt(5.0));
		for (int i = 0; i < count; i++) {
			// Heights are taken at cell centres so neither pole is hit exactly; for count 4 they
			// are 0.75, 0.25, -0.25 and -0.75. A count of zero or less emits nothing.
			double y = 1.0 - (i + 0.5) * 2.0 / count;
			double rr = Math.sqrt(1.0 - y * y);
			double t = golden * i + yaw;
			Vec3 d = new Vec3(Math.cos(t) * rr, y, Math.sin(t) * rr);
			emit(level, type, center.m_82549_(d.m_82490_(radius)), d.m_82490_(speed));
		}
	}

	/** Horizontal ring expanding in XZ; {@code vy} optional upward drift. */
	public static void ring(Level level, java.util.function.Supplier<ParticleOptions> type, Vec3 center, double radius,
			int count, double yaw, double spread, double vy) {
		for (int i = 0; i < count; i++) {
			// Angles are evenly spaced from yaw; for count 4 and yaw 0 they are 0, 90, 180 and 270
			// degrees. The horizontal velocity points away from the centre and is scaled by
			// spread.
			double a = yaw + i * Math.PI * 2.0 / count;
			double cx = Math.cos(a), cz = Math.sin(a);
			emit(level, type, center.f_82479_ + cx * radius, center.f_82480_, center.f_82481_ + cz * radius,
					cx * spread, vy, cz * spread);
		}
	}

	/** Ring in an arbitrary plane given by {@code normal}. */
	public static void ringOriented(Level level, java.util.function.Supplier<ParticleOptions> type, Vec3 center, Vec3 normal,
			double radius, int count, double yaw, double spread) {
		Vec3[] b = basis(normal);
		for (int i = 0; i < count; i++) {
			double a = yaw + i * Math.PI * 2.0 / count;
			Vec3 d = b[0].m_82490_(Math.cos(a)).m_82549_(b[1].m_82490_(Math.sin(a)));
			emit(level, type, center.m_82549_(d.m_82490_(radius)), d.m_82490_(spread));
		}
	}

	/** Spiral column rising from {@code base}. */
	public static void helix(Level level, java.util.function.Supplier<ParticleOptions> type, Vec3 base, double radius,
			double height, double turns, int count, double yaw, double riseSpeed) {
		for (int i = 0; i < count; i++) {
			// u runs from 0 up to (count-1)/count, so the last particle sits just below the top;
			// for count 4 and height 2 the heights are 0, 0.5, 1.0 and 1.5.
			double u = (double) i / count;
			double a = yaw + u * turns * Math.PI * 2.0;
			emit(level, type, base.f_82479_ + Math.cos(a) * radius, base.f_82480_ + u * height,
					base.f_82481_ + Math.sin(a) * radius, 0, riseSpeed, 0);
		}
	}

	/** Vertical column rise. */
	public static void column(Level level, java.util.function.Supplier<ParticleOptions> type, Vec3 base, double radius,
			double height, int count, double riseSpeed) {
		RandomSource rng = level.f_46441_;
		for (int i = 0; i < count; i++) {
			double a = rng.m_188500_() * Math.PI * 2.0;
			double rr = radius * Math.sqrt(rng.m_188500_()); // area-uniform
			emit(level, type, base.f_82479_ + Math.cos(a) * rr, base.f_82480_ + rng.m_188500_() * height,
					base.f_82481_ + Math.sin(a) * rr, 0, riseSpeed * (0.6 + 0.8 * rng.m_188500_()), 0);
		}
	}

	/** Horizontal disc (annulus rMin..rMax) with upward drift. */
	public static void disc(Level level, java.util.function.Supplier<ParticleOptions> type, Vec3 center, double rMin,
			double rMax, int count, double outSpeed) {
		RandomSource rng = level.f_46441_;
		for (int i = 0; i < count; i++) {
			double a = rng.m_188500_() * Math.PI * 2.0;
			double r = Mth.m_14139_(Math.sqrt(rng.m_188500_()), rMin, rMax);
			// The velocity is purely vertical, 0.5 to 1.5 times outSpeed, whatever the particle's
			// radius.
			emit(level, type, center.f_82479_ + Math.cos(a) * r, center.f_82480_, center.f_82481_ + Math.sin(a) * r,
					0, outSpeed * (0.5 + rng.m_188500_()), 0);
		}
	}

	/** Implosion: random sphere sampled, velocity toward center. */
	public static void implode(Level level, java.util.function.Supplier<ParticleOptions> type, Vec3 center, double radius,
			int count, double speed) {
		RandomSource rng = level.f_46441_;
		for (int i = 0; i < count; i++) {
			Vec3 d = randomDir(rng);
			// Start points lie 0.8 to 1.2 radii out and each velocity is the negated direction, so
			// every particle heads toward the centre.
			Vec3 p = center.m_82549_(d.m_82490_(radius * (0.8 + 0.4 * rng.m_188500_())));
			emit(level, type, p, d.m_82490_(-speed));
		}
	}

	// ---------------------------------------------------------------------
	// Linear paths: every beam helper here takes an explicit step length.
	// ---------------------------------------------------------------------
	/**
	 * Particles evenly distributed along a->b, spacing {@code step} blocks, with a
	 * small per-particle jitter.
	 */
	public static void line(Level level, java.util.function.Supplier<ParticleOptions> type, Vec3 a, Vec3 b, double step,
			double jitter) {
		Vec3 d = b.m_82546_(a);
		double len = d.m_82553_();
		// A degenerate segment has no direction, so nothing is drawn.
		if (len < 0.0001)
			return;
		// The point count rounds down and always includes both ends, so the actual spacing can
		// exceed step: length 5 with step 2 gives n = 2 and points at 0, 2.5 and 5. Jitter moves
		// the position here, and the velocity stays zero.
		int n = Math.max(1, (int) (len / step));
		RandomSource rng = level.f_46441_;
		for (int i = 0; i <= n; i++) {
			Vec3 p = a.m_82549_(d.m_82490_((double) i / n));
			emit(level, type, p.f_82479_ + (rng.m_188500_() - 0.5) * jitter, p.f_82480_ + (rng.m_188500_() - 0.5) * jitter,
					p.f_82481_ + (rng.m_188500_() - 0.5) * jitter, 0, 0, 0);
		}
	}

	/**
	 * Midpoint-displacement lightning polyline: recursively offset each segment's
	 * midpoint perpendicular to the segment by up to {@code jitter}, shrinking the
	 * amplitude by 0.55 per subdivision.
	 */
	public static List<Vec3> jaggedPath(Vec3 a, Vec3 b, double jitter, int subdivisions, RandomSource rng) {
		List<Vec3> pts = new ArrayList<>();
		pts.add(a);
		pts.add(b);
		double amp = jitter;
		// Each pass turns k points into 2k-1, so 3 subdivisions grow the two endpoints into 9
		// points; the amplitude goes jitter, 0.55 jitter, 0.3025 jitter.
		for (int s = 0; s < subdivisions; s++) {
			List<Vec3> next = new ArrayList<>(pts.size() * 2);
			for (int i = 0; i < pts.size() - 1; i++) {
				Vec3 p0 = pts.get(i);
				Vec3 p1 = pts.get(i + 1);
				Vec3 axis = p1.m_82546_(p0).m_82541_();
				Vec3 r = randomDir(rng);
				// Removing the part of the random direction that lies along the segment keeps the
				// midpoint offset sideways; the result has length at most 1, so the offset stays
				// within amp.
				r = r.m_82546_(axis.m_82490_(r.m_82526_(axis))); // perpendicular component
				next.add(p0);
				next.add(p0.m_82549_(p1).m_82490_(0.5).m_82549_(r.m_82490_(amp * (rng.m_188500_() * 2.0 - 1.0))));
			}
			// The inner loop adds only the start of each segment, so the final endpoint is
			// appended once here.
			next.add(pts.get(pts.size() - 1));
			pts = next;
			amp *= 0.55;
		}
		return pts;
	}

	/**
	 * Walk a polyline emitting a particle every {@code step} blocks between the
	 * fractions {@code from01..to01} of its length.
	 */
	public static void emitAlong(Level level, java.util.function.Supplier<ParticleOptions> type, List<Vec3> path, double step,
			double from01, double to01, double jitter) {
		if (path.size() < 2 || to01 <= from01)
			return;
		double total = 0.0;
		// cum[i] holds the path length up to point i, with cum[0] = 0; for segment lengths 2 and 3
		// it is [0, 2, 5].
		double[] cum = new double[path.size()];
		for (int i = 1; i < path.size(); i++) {
			total += path.get(i).m_82554_(path.get(i - 1));
			cum[i] = total;
		}
		if (total <= 1.0e-6)
			return;
		RandomSource rng = level.f_46441_;
		int seg = 1;
		// The window is measured in distance along the whole polyline, and seg only moves forward
		// because d only grows. In the example above, d = 3 falls in segment 2 at fraction (3 - 2)
		// / 3. Here jitter goes into the velocity, not the position.
		for (double d = from01 * total; d <= to01 * total; d += step) {
			while (seg < path.size() - 1 && cum[seg] < d)
				seg++;
			Vec3 p0 = path.get(seg - 1);
			Vec3 p1 = path.get(seg);
			double segLen = cum[seg] - cum[seg - 1];
			double f = segLen <= 1.0e-6 ? 0.0 : (d - cum[seg - 1]) / segLen;
			Vec3 p = p0.m_82549_(p1.m_82546_(p0).m_82490_(Mth.m_14008_(f, 0.0, 1.0)));
			emit(level, type, p.f_82479_, p.f_82480_, p.f_82481_, (rng.m_188500_() - 0.5) * jitter,
					(rng.m_188500_() - 0.5) * jitter, (rng.m_188500_() - 0.5) * jitter);
		}
	}

	/**
	 * One-call lightning bolt: jagged main path emitted densely with {@code core}
	 * and sparser with {@code glow}, plus optional short branch forks.
	 */
	public static void bolt(Level level, java.util.function.Supplier<ParticleOptions> core,
			java.util.function.Supplier<ParticleOptions> glow, Vec3 a, Vec3 b, double jitter, int subdiv,
			boolean branches) {
		RandomSource rng = level.f_46441_;
		List<Vec3> path = jaggedPath(a, b, jitter, subdiv, rng);
		// The core uses half the spacing of the glow, so it gets about twice as many particles
		// along the same path.
		emitAlong(level, core, path, 0.35, 0.0, 1.0, 0.02);
		emitAlong(level, glow, path, 0.7, 0.0, 1.0, 0.15);
		if (!branches)
			return;
		Vec3 fwd = b.m_82546_(a).m_82541_();
		double len = a.m_82554_(b);
		// Fork points are every third vertex starting at index 2 and kept clear of both ends, each
		// taken with a 50% chance; a 9-point path offers indices 2 and 5.
		for (int i = 2; i < path.size() - 2; i += 3) {
			if (rng.m_188501_() > 0.5f)
				continue;
			Vec3 from = path.get(i);
			// Adding 0.6 of the bolt direction before normalising tilts each branch forward, and
			// its length is 6% to 18% of the bolt's length.
			Vec3 branchDir = randomDir(rng).m_82549_(fwd.m_82490_(0.6)).m_82541_();
			Vec3 to = from.m_82549_(branchDir.m_82490_(len * 0.12 * (0.5 + rng.m_188500_())));
			List<Vec3> bp = jaggedPath(from, to, jitter * 0.5, 2, rng);
			emitAlong(level, glow, bp, 0.4, 0.0, 1.0, 0.05);
		}
	}

	/**
	 * Cracks radiating from {@code center} in the plane given by {@code normal},
	 * each arm with two side branches; deterministic from {@code seed}. Branches
	 * start drawing once the main window passes their fork point.
	 */
	public static void radialCracks(Level level, java.util.function.Supplier<ParticleOptions> big,
			java.util.function.Supplier<ParticleOptions> small, Vec3 center, Vec3 normal, int arms, double length,
			double from01, double to01, long seed) {
		// A private seeded generator makes every angle, length and jag identical from call to
		// call. Adding or removing an rng draw anywhere here changes every shape drawn after it.
		RandomSource rng = RandomSource.m_216335_(seed);
		Vec3[] b = basis(normal);
		Vec3 nn = normal.m_82541_();
		for (int i = 0; i < arms; i++) {
			double a = (i + rng.m_188500_() * 0.6) * Math.PI * 2.0 / arms;
			Vec3 dir = b[0].m_82490_(Math.cos(a)).m_82549_(b[1].m_82490_(Math.sin(a)));
			double len = length * (0.55 + 0.45 * rng.m_188500_());
			List<Vec3> path = jaggedPath(center, center.m_82549_(dir.m_82490_(len)), len * 0.12, 3, rng);
			emitAlong(level, big, path, 0.45, from01, to01, 0.01);
			Vec3 perp = nn.m_82537_(dir);
			for (int k = 0; k < 2; k++) {
				// Forks sit near 35% and 65% of the point count, clamped off the endpoints; for 9
				// points that is indices 3 and 5, or f = 0.375 and 0.625.
				int bi = Math.max(1, Math.min(path.size() - 2, (int) (path.size() * (0.35 + 0.3 * k))));
				double f = (double) bi / (path.size() - 1);
				// Each branch turns 0.45 to 0.95 radians to either side of the arm, inside the
				// plane defined by the normal.
				double branchAngle = (rng.m_188499_() ? 1 : -1) * (0.45 + rng.m_188500_() * 0.5);
				Vec3 bd = dir.m_82490_(Math.cos(branchAngle)).m_82549_(perp.m_82490_(Math.sin(branchAngle)));
				Vec3 bs = path.get(bi);
				List<Vec3> bp = jaggedPath(bs, bs.m_82549_(bd.m_82490_(len * (0.3 + 0.25 * rng.m_188500_()))),
						len * 0.06, 2, rng);
				// The main window is remapped onto the branch, so a branch starts only when to01
				// passes its fork: with to01 = 0.5 and f = 0.375, the branch draws up to 0.125 /
				// 0.625 = 0.2 of its length.
				double f0 = Mth.m_14008_((from01 - f) / (1.0 - f), 0.0, 1.0);
				double f1 = Mth.m_14008_((to01 - f) / (1.0 - f), 0.0, 1.0);
				emitAlong(level, small, bp, 0.3, f0, f1, 0.01);
			}
		}
	}

	// ---------------------------------------------------------------------
	// Surface-relative geometry
	// ---------------------------------------------------------------------
	/**
	 * Top of the first block with a collision shape, scanning 12 blocks down from
	 * refY + 4; {@code refY} if none is found.
	 */
	public static double surfaceY(Level level, double x, double refY, double z) {
		// The scan starts four blocks above refY and checks 12 blocks downward; for refY 64.3 that
		// is blocks 68 down to 57.
		BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos(Mth.m_14107_(x), Mth.m_14107_(refY) + 4, Mth.m_14107_(z));
		for (int i = 0; i < 12; i++) {
			BlockState st = level.m_8055_(p);
			if (!st.m_60812_(level, p).m_83281_())
				return p.m_123342_() + 1.0;
			p.m_122184_(0, -1, 0);
		}
		return refY;
	}

	private static List<Vec3> snap(Level level, List<Vec3> path) {
		List<Vec3> out = new ArrayList<>(path.size());
		for (Vec3 p : path)
			out.add(new Vec3(p.f_82479_, surfaceY(level, p.f_82479_, p.f_82480_, p.f_82481_) + 0.08, p.f_82481_));
		return out;
	}

	/**
	 * Radial ground cracks from {@code center}: {@code arms} jagged lines to random
	 * rim points, emitted between {@code from01..to01} of each crack.
	 */
	public static void groundCracks(Level level, java.util.function.Supplier<ParticleOptions> type, Vec3 center,
			int arms, double length, double from01, double to01, long seed) {
		RandomSource rng = RandomSource.m_216335_(seed);
		for (int i = 0; i < arms; i++) {
			// Arms are evenly spaced with each angle pushed forward by up to 0.7 of the spacing,
			// and each length is 60% to 100% of length.
			double a = (i + rng.m_188500_() * 0.7) * Math.PI * 2.0 / arms;
			Vec3 end = new Vec3(Math.cos(a), 0, Math.sin(a));
			double len = length * (0.6 + 0.4 * rng.m_188500_());
			List<Vec3> path = jaggedPath(center, center.m_82549_(end.m_82490_(len)), len * 0.10, 3, rng);
			// Only the vertices follow the terrain; emitAlong draws straight lines between the
			// snapped vertices.
			emitAlong(level, type, snap(level, path), 0.5, from01, to01, 0.02);
		}
	}

	/**
	 * Straight fissure along a horizontal direction with jitter and short side
	 * branches.
	 */
	public static void fissure(Level level, java.util.function.Supplier<ParticleOptions> type, Vec3 start, Vec3 dirHoriz,
			double length, double from01, double to01, long seed) {
		RandomSource rng = RandomSource.m_216335_(seed);
		Vec3 d = new Vec3(dirHoriz.f_82479_, 0, dirHoriz.f_82481_).m_82541_();
		// The main fault gets four subdivisions (17 points) with a small 5% jag, which keeps it
		// close to straight.
		List<Vec3> path = jaggedPath(start, start.m_82549_(d.m_82490_(length)), length * 0.05, 4, rng);
		emitAlong(level, type, snap(level, path), 0.4, from01, to01, 0.03);
		// short perpendicular branches
		Vec3 perp = new Vec3(-d.f_82481_, 0, d.f_82479_);
		for (int k = 1; k <= 6; k++) {
			// Branch roots sit at 1/7 through 6/7 of the fault. Each branch points sideways plus
			// 0.5 to 1.0 forward, is 3 to 7 blocks long whatever the fissure's length, and has its
			// window remapped as in radialCracks.
			double f = k / 7.0;
			Vec3 bs = start.m_82549_(d.m_82490_(length * f));
			double side = rng.m_188499_() ? 1.0 : -1.0;
			Vec3 bd = perp.m_82490_(side).m_82549_(d.m_82490_(0.5 + rng.m_188500_() * 0.5)).m_82541_();
			List<Vec3> bp = jaggedPath(bs, bs.m_82549_(bd.m_82490_(3.0 + rng.m_188500_() * 4.0)), 0.5, 2, rng);
			double f0 = Mth.m_14008_((from01 - f) / (1.0 - f), 0.0, 1.0);
			double f1 = Mth.m_14008_((to01 - f) / (1.0 - f), 0.0, 1.0);
			emitAlong(level, type, snap(level, bp), 0.4, f0, f1, 0.03);
		}
	}

	/** Electric arc hugging the ground from a point along a horizontal direction. */
	public static void groundBolt(Level level, java.util.function.Supplier<ParticleOptions> core,
			java.util.function.Supplier<ParticleOptions> glow, Vec3 a, Vec3 dirHoriz, double length, double jitter) {
		Vec3 end = new Vec3(dirHoriz.f_82479_, 0, dirHoriz.f_82481_).m_82541_();
		Vec3 from = a;
		Vec3 to = from.m_82549_(end.m_82490_(length));
		// This uses the level's shared random source rather than a seed, so each call draws a
		// different arc.
		List<Vec3> path = snap(level, jaggedPath(from, to, jitter, 3, level.f_46441_));
		emitAlong(level, core, path, 0.3, 0.0, 1.0, 0.02);
		emitAlong(level, glow, path, 0.7, 0.0, 1.0, 0.12);
	}

	/** Scatter of real block-crumb particles around a point. */
	public static void debris(Level level, Vec3 center, double radius, int count, double upSpeed) {
		RandomSource rng = level.f_46441_;
		for (int i = 0; i < count; i++) {
			double a = rng.m_188500_() * Math.PI * 2.0;
			double r = radius * Math.sqrt(rng.m_188500_());
			double x = center.f_82479_ + Math.cos(a) * r, z = center.f_82481_ + Math.sin(a) * r;
			double y = surfaceY(level, x, center.f_82480_, z);
			// The block sampled is the one just below the surface point, so the crumbs take its
			// look; if m_60795_ reports true for it, the default state of Blocks.f_50493_ is used
			// instead.
			BlockState st = level.m_8055_(BlockPos.m_274561_(x, y - 0.5, z));
			if (st.m_60795_())
				st = Blocks.f_50493_.m_49966_();
			level.m_7106_(new BlockParticleOption(ParticleTypes.f_123794_, st), x, y + 0.1, z,
					(rng.m_188500_() - 0.5) * 0.4, upSpeed * (0.5 + rng.m_188500_()), (rng.m_188500_() - 0.5) * 0.4);
		}
	}

	// ---------------------------------------------------------------------
	// Construction paths: deterministic from (endpoints, seed); each polyline
	// starts at its origin point and grows outward.
	// ---------------------------------------------------------------------
	/** Snap each point of a path to the ground surface, raised by {@code lift}. */
	public static List<Vec3> snapPath(Level level, List<Vec3> path, double lift) {
		List<Vec3> out = new ArrayList<>(path.size());
		for (Vec3 p : path)
			out.add(new Vec3(p.f_82479_, surfaceY(level, p.f_82479_, p.f_82480_, p.f_82481_) + lift, p.f_82481_));
		return out;
	}

	/**
	 * The ground-crack set around a point: {@code arms} jagged paths radiating
	 * outward, each sometimes forking once.
	 */
	public static List<List<Vec3>> groundCrackPaths(Level level, Vec3 center, int arms, double length, long seed) {
		RandomSource rng = RandomSource.m_216335_(seed);
		List<List<Vec3>> out = new ArrayList<>();
		// This draws from the rng in the same order as groundCracks up to the fork roll, so the
		// first arm matches it for a given seed. The extra draws used by forks shift the stream
		// for the later arms.
		for (int i = 0; i < arms; i++) {
			double a = (i + rng.m_188500_() * 0.7) * Math.PI * 2.0 / arms;
			Vec3 end = new Vec3(Math.cos(a), 0, Math.sin(a));
			double len = length * (0.6 + 0.4 * rng.m_188500_());
			List<Vec3> path = jaggedPath(center, center.m_82549_(end.m_82490_(len)), len * 0.10, 3, rng);
			out.add(snapPath(level, path, 0.08));
			// Each arm forks with a 60% chance. The fork root is 30% to 70% of the way along the
			// unsnapped points, and the fork heads 0.6 forward and 0.8 sideways, 30% of the arm's
			// length.
			if (rng.m_188501_() < 0.6f) {
				int bi = Math.max(1, Math.min(path.size() - 2, (int) (path.size() * (0.3 + 0.4 * rng.m_188500_()))));
				Vec3 bs = path.get(bi);
				Vec3 perp = new Vec3(-end.f_82481_, 0, end.f_82479_).m_82490_(rng.m_188499_() ? 1.0 : -1.0);
				Vec3 bd = end.m_82490_(0.6).m_82549_(perp.m_82490_(0.8)).m_82541_();
				out.add(snapPath(level, jaggedPath(bs, bs.m_82549_(bd.m_82490_(len * 0.30)), len * 0.05, 2, rng), 0.08));
			}
		}
		// The list holds each arm followed directly by its fork if it has one, so it contains
		// between arms and 2 × arms paths.
		return out;
	}

	/** Straight carved fault along a horizontal direction, branching outward-ish. */
	public static List<List<Vec3>> fissurePaths(Level level, Vec3 start, Vec3 dirHoriz, double length, long seed) {
		RandomSource rng = RandomSource.m_216335_(seed);
		Vec3 d = new Vec3(dirHoriz.f_82479_, 0, dirHoriz.f_82481_).m_82541_();
		List<List<Vec3>> out = new ArrayList<>();
		// This draws from the rng in the same order as fissure, so the same seed gives the same
		// main fault and the same six branches. The result is the main path followed by those six
		// branches.
		List<Vec3> main = jaggedPath(start, start.m_82549_(d.m_82490_(length)), length * 0.05, 4, rng);
		out.add(snapPath(level, main, 0.08));
		Vec3 perp = new Vec3(-d.f_82481_, 0, d.f_82479_);
		for (int k = 1; k <= 6; k++) {
			double f = k / 7.0;
			Vec3 bs = start.m_82549_(d.m_82490_(length * f));
			double side = rng.m_188499_() ? 1.0 : -1.0;
			Vec3 bd = perp.m_82490_(side).m_82549_(d.m_82490_(0.5 + rng.m_188500_() * 0.5)).m_82541_();
			out.add(snapPath(level, jaggedPath(bs, bs.m_82549_(bd.m_82490_(3.0 + rng.m_188500_() * 4.0)), 0.5, 2, rng), 0.08));
		}
		return out;
	}

	// ---------------------------------------------------------------------
	// Polyline helpers
	// ---------------------------------------------------------------------
	/** Point at arc-length fraction {@code f} (0..1) along a polyline. */
	public static Vec3 pointAt(List<Vec3> path, double f) {
		if (path.size() < 2)
			return path.isEmpty() ? Vec3.f_82478_ : path.get(0);
		double total = 0;
		for (int i = 1; i < path.size(); i++)
			total += path.get(i).m_82554_(path.get(i - 1));
		double target = Mth.m_14008_(f, 0, 1) * total, acc = 0;
		for (int i = 1; i < path.size(); i++) {
			double segLen = path.get(i).m_82554_(path.get(i - 1));
			// This walks the segments until the running length reaches the target, then
			// interpolates within that segment. For (0,0,0)→(2,0,0)→(2,0,2) and f = 0.75 the
			// target is 3, which gives (2,0,1).
			if (acc + segLen >= target)
				return path.get(i - 1).m_165921_(path.get(i), segLen <= 1.0e-9 ? 0 : (target - acc) / segLen);
			acc += segLen;
		}
		// This is reached only if rounding leaves the target just past the summed length.
		return path.get(path.size() - 1);
	}

	/** The part of a polyline up to arc-length fraction {@code f}. */
	public static List<Vec3> partial(List<Vec3> path, double f) {
		// Near-complete fractions return the input list itself rather than a new list, so changes
		// to the result affect the caller's path.
		if (f >= 0.999)
			return path;
		List<Vec3> out = new ArrayList<>();
		if (path.size() < 2 || f <= 0)
			return out;
		double total = 0;
		for (int i = 1; i < path.size(); i++)
			total += path.get(i).m_82554_(path.get(i - 1));
		double target = f * total, acc = 0;
		out.add(path.get(0));
		for (int i = 1; i < path.size(); i++) {
			double segLen = path.get(i).m_82554_(path.get(i - 1));
			// Whole vertices are copied until the target segment, then one interpolated end point
			// is added. The example path above with f = 0.75 gives [(0,0,0), (2,0,0), (2,0,1)].
			if (acc + segLen >= target) {
				out.add(path.get(i - 1).m_165921_(path.get(i), segLen <= 1.0e-9 ? 0 : (target - acc) / segLen));
				break;
			}
			acc += segLen;
			out.add(path.get(i));
		}
		return out;
	}
}

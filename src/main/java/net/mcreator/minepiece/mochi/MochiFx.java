/*
 * Particle helpers shared by the mochi abilities: each one computes positions and passes them to
 * AwakeningFx, using the Supplier-based particle kinds declared below. ease maps progress onto a
 * decelerating curve. tendril and strand build shapes point by point along a column or a sagging
 * line. splash combines bursts, a ring and a hero particle whose sizes scale with one strength
 * value. terrainRing places each ring point at ground height.
 */
package net.mcreator.minepiece.mochi;

import java.util.function.Supplier;

import net.mcreator.minepiece.awakening.AwakeningFx;
import net.mcreator.minepiece.init.MinepieceModParticleTypes;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * モチ系能力で共通に使うパーティクル演出。
 */
public final class MochiFx {
	private MochiFx() {}

	/** 3次のイーズアウト。 */
	public static double ease(double u) {
		// Input is clamped to 0..1 before the cubic, so u=0.5 gives 1 - 0.125 = 0.875 and values
		// past 1 stay at 1.
		return 1.0 - Math.pow(1.0 - Mth.m_14008_(u, 0.0, 1.0), 3);
	}

	public static void blob(Level level, Vec3 c, double r, int count, double u) {
		// The point count is a third of count, with a floor of 4; count 14 gives 4 points.
		AwakeningFx.sphereShell(level, GLINT, c, r, Math.max(4, count / 3), u, 0);
	}

	/** 地面から伸びる生地の触手。{@code progress}に応じて先端が伸びる。 */
	public static void tendril(Level level, Vec3 base, double height, double progress, double phase) {
		// About three samples per block of height, with at least 2; height 5 gives 15 segments and
		// 16 samples.
		int n = Math.max(2, (int) (height * 3.0));
		double top = height * Mth.m_14008_(progress, 0.0, 1.0);
		double wx = 0.0;
		double wz = 0.0;
		for (int i = 0; i <= n; i++) {
			double f = i / (double) n;
			double y = f * height;
			// Stops at the first sample above the grown tip; progress 0.5 with height 4 puts the
			// tip at 2.
			if (y > top) {
				break;
			}
			// The sway scales with f so the root stays at base; wx and wz keep the last sample's
			// offset, which places the tip blob.
			wx = Math.sin(f * 6.0 + phase) * 0.35 * f;
			wz = Math.cos(f * 5.0 + phase * 1.3) * 0.35 * f;
			double rad = 0.9 * (1.0 - f * 0.6);
			for (int k = 0; k < 3; k++) {
				// Three strands 120 degrees apart that twist with height and phase.
				double a = k * 2.094 + f * 4.0 + phase;
				AwakeningFx.emit(level, DOUGH, base.f_82479_ + wx + Math.cos(a) * rad * 0.5, base.f_82480_ + y,
						base.f_82481_ + wz + Math.sin(a) * rad * 0.5, 0.0, 0.02, 0.0);
			}
		}
		// 先端の塊
		if (progress > 0.2) {
			blob(level, base.m_82520_(wx, top, wz), 0.8, 14, phase);
		}
	}

	/** 2点間に垂れ下がる生地の糸。{@code sag}が垂れ量、{@code step}が粒の間隔。 */
	public static void strand(Level level, Vec3 a0, Vec3 b0, double sag, double step) {
		Vec3 axis = b0.m_82546_(a0);
		// Sample count is length over step, with at least 2: a 6-block span at step 0.5 gives 12.
		int steps = Math.max(2, (int) (a0.m_82554_(b0) / step));
		RandomSource rng = level.f_46441_;
		for (int i = 0; i <= steps; i++) {
			double s = i / (double) steps;
			// 4s(1-s) is 0 at both ends and 1 at s=0.5, so the midpoint drops by exactly sag.
			Vec3 p = a0.m_82549_(axis.m_82490_(s)).m_82520_(0, -sag * 4.0 * s * (1 - s), 0);
			AwakeningFx.emit(level, DOUGH, p.f_82479_ + (rng.m_188500_() - 0.5) * 0.1,
					p.f_82480_, p.f_82481_ + (rng.m_188500_() - 0.5) * 0.1, 0, 0, 0);
		}
	}

	/** 着弾時の飛び散り。 */
	public static void splash(Level level, Vec3 c, double strength, RandomSource rng) {
		// Counts use integer division: strength 2 gives 28 dough, 14 puff and 9 glint particles.
		int n = (int) (strength * 14);
		AwakeningFx.burst(level, DOUGH, c.m_82520_(0, 0.5, 0), n, 0.35 + strength * 0.08);
		AwakeningFx.burst(level, PUFF, c.m_82520_(0, 0.5, 0), n / 2, 0.30);
		AwakeningFx.burst(level, GLINT, c.m_82520_(0, 0.8, 0), n / 3, 0.4);
		AwakeningFx.ring(level, WAVE, c.m_82520_(0, 0.15, 0), 0.8, 50,
				rng.m_188500_() * 6.0, 0.25 + strength * 0.05, 0.02);
		AwakeningFx.hero(level, STAR, c.m_82520_(0, 0.8, 0), Vec3.f_82478_);
	}

	/**
	 * Each lambda builds its option only when get is called; DOUGH uses the mochi block's default
	 * state so the particles match the block.
	 */
	public static final Supplier<ParticleOptions> DOUGH =
			() -> new BlockParticleOption(ParticleTypes.f_123794_, MochiBlocks.MOCHI.m_49966_());
	public static final Supplier<ParticleOptions> PUFF = () -> ParticleTypes.f_123759_;
	public static final Supplier<ParticleOptions> CLOUD =
			() -> ParticleTypes.f_123796_;
	public static final Supplier<ParticleOptions> GLINT =
			() -> ParticleTypes.f_123810_;
	public static final Supplier<ParticleOptions> FLOUR =
			() -> ParticleTypes.f_123790_;
	public static final Supplier<ParticleOptions> STAR = AwakeningFx.LIGHT_LARGE;
	public static final Supplier<ParticleOptions> SPARK = AwakeningFx.LIGHT_SMALL;
	public static final Supplier<ParticleOptions> WAVE = AwakeningFx.SHOCKWAVE;
	public static final Supplier<ParticleOptions> RICE =
			() -> MinepieceModParticleTypes.PARTICLE_SAND.get();
	public static final Supplier<ParticleOptions> PETAL =
			() -> MinepieceModParticleTypes.PARTICLE_FLOWER_PINK.get();

	/** 地表の高さに沿った円環状にパーティクルを並べる。 */
	public static void terrainRing(Level level, Supplier<ParticleOptions> kind,
			Vec3 c, double r, int count, double phase, double up) {
		for (int i = 0; i < count; i++) {
			// Points are evenly spaced and rotated by phase, and each one sits 0.1 above the
			// surface at its own x and z.
			double a = phase + i * Math.PI * 2 / count;
			double x = c.f_82479_ + Math.cos(a) * r;
			double z = c.f_82481_ + Math.sin(a) * r;
			AwakeningFx.emit(level, kind, x, AwakeningFx.surfaceY(level, x, c.f_82480_, z) + 0.1, z, 0, up, 0);
		}
	}
}

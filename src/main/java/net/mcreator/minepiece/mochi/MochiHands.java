/*
 * Computes timing and path for a stretching mochi hand. travelTicks turns distance into a travel
 * time, and life and impactTick add the fixed phase lengths to it. reach maps elapsed ticks to an
 * extension fraction in the order emerge, travel, hold, retract. point samples a cubic Bézier from
 * origin to target with a mode-chosen approach and a wobble that vanishes at the ends, and tangent
 * differences two nearby samples of it.
 */
package net.mcreator.minepiece.mochi;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * モチの手の伸縮タイミングと軌道の計算。
 */
public final class MochiHands {
	private MochiHands() {}

	public static final int EMERGE = 8;
	public static final int HOLD = 2;
	public static final int RETRACT = 9;
	public static final int LOCK_BEFORE = 3;

	/** 距離に応じた移動tick数(5〜15)。 */
	public static int travelTicks(double totalDist) {
		// Dist 20 gives ceil(9.09) = 10 ticks; anything under 11 blocks gives 5, and over 33 gives
		// 15.
		return Mth.m_14045_((int) Math.ceil(totalDist / 2.2), 5, 15);
	}

	public static int life(int travelTicks) {
		// Travel 10 gives a 29-tick life with impact at tick 18.
		return EMERGE + travelTicks + HOLD + RETRACT;
	}

	public static int impactTick(int travelTicks) {
		return EMERGE + travelTicks;
	}

	public static double base(double dist) {
		// Dist 10 gives 0.23; distances under about 5.1 cap at 0.45, and those over 46 floor at
		// 0.05.
		return Mth.m_14008_(2.3 / Math.max(dist, 1.0), 0.05, 0.45);
	}

	/** 経過tick {@code h} における伸び率(0..1)。出現 → 移動 → 保持 → 引き戻し。 */
	public static double reach(double h, int travel, double base) {
		if (h <= 0.0) {
			return 0.0;
		}
		if (h < EMERGE) {  // 出現
			return base * easeOutBack(h / EMERGE);
		}
		double e = h - EMERGE;
		if (e < travel) {  // 移動
			double u = e / travel;
			// Exponent 1.45 starts slowly and reaches exactly 1 when u hits 1.
			return base + (1.0 - base) * Math.pow(u, 1.45);
		}
		if (e < travel + HOLD) {  // hold
			return 1.0;
		}
		double r = e - travel - HOLD;
		if (r < RETRACT) {  // 引き戻し
			double u = r / RETRACT;
			// Smoothstep from 1 back down to base over RETRACT ticks.
			return base + (1.0 - base) * (1.0 - u * u * (3.0 - 2.0 * u));
		}
		return 0.0;
	}

	/** 起点から目標への軌道上の点。{@code mode}で目標への進入方向が変わる。 */
	public static Vec3 point(Vec3 o, Vec3 t, int mode, double seed, double u) {
		Vec3 d = t.m_82546_(o);
		double dist = d.m_82553_();
		Vec3 flat = new Vec3(d.f_82479_, 0, d.f_82481_);
		// A target straight above or below falls back to +x so that side stays defined.
		flat = (flat.m_82556_() < 1.0E-4) ? new Vec3(1, 0, 0) : flat.m_82541_();
		Vec3 side = new Vec3(-flat.f_82481_, 0, flat.f_82479_);
		double sgn = seed >= 0.5 ? 1.0 : -1.0;

		// The first control point rises 0.45 × dist (clamped 3..16) and shifts sideways by 30% of
		// dist, on the side picked by seed.
		Vec3 sky = o.m_82549_(new Vec3(0, 1, 0).m_82490_(Mth.m_14008_(dist * 0.45, 3.0, 16.0)))
				.m_82549_(side.m_82490_(sgn * dist * 0.30))
				.m_82549_(flat.m_82490_(dist * 0.15));
		Vec3 land;
		switch (mode) {
			case 0: {  // 上から
				land = new Vec3(0, 0.9, 0).m_82546_(flat.m_82490_(0.35));
				break;
			}
			case 1:  // 横から
				land = side.m_82490_(sgn).m_82549_(new Vec3(0, 0.25, 0));
				break;
			case 2:  // 反対側の横から
				land = side.m_82490_(-sgn).m_82549_(new Vec3(0, 0.25, 0));
				break;
			default:  // 奥から
				land = flat.m_82549_(new Vec3(0, 0.2, 0));
				break;
		}
		// The second control point lies off the target in the land direction, 0.40 × dist away,
		// clamped 3..12.
		Vec3 land2 = t.m_82549_(land.m_82541_().m_82490_(Mth.m_14008_(dist * 0.40, 3.0, 12.0)));

		// 3次ベジェ曲線
		double s = 1 - u;
		Vec3 p = o.m_82490_(s * s * s)
				.m_82549_(sky.m_82490_(3 * s * s * u))
				.m_82549_(land2.m_82490_(3 * s * u * u))
				.m_82549_(t.m_82490_(u * u * u));
		// 揺れ(両端では0)
		double wob = Math.sin(u * Math.PI * 3 + seed * 6.0) * 0.35
				* Math.sin(u * Math.PI)
				* Math.min(1.0, dist / 15.0);
		return p.m_82549_(side.m_82490_(wob)).m_82520_(0, wob * 0.4, 0);
	}

	/** 軌道の接線方向。 */
	public static Vec3 tangent(Vec3 o, Vec3 t, int mode, double seed, double u) {
		// Central difference over ±0.025, clamped to 0..1; a zero difference returns straight up.
		double e = Math.max(0.0, u - 0.025);
		double f = Math.min(1.0, u + 0.025);
		Vec3 d = point(o, t, mode, seed, f).m_82546_(point(o, t, mode, seed, e));
		return d.m_82556_() < 1.0E-8 ? new Vec3(0, 1, 0) : d.m_82541_();
	}

	private static double easeOutBack(double x) {
		x = Mth.m_14008_(x, 0.0, 1.0);
		double c1 = 1.70158;
		double c3 = c1 + 1.0;
		// With c1 = 1.70158 this returns 0 at x=0 and 1 at x=1, overshooting about 10% in between.
		return 1.0 + c3 * Math.pow(x - 1.0, 3) + c1 * Math.pow(x - 1.0, 2);
	}
}

package net.mcreator.umpremake.util;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Shared HAKI VFX vocabulary — pure particle/geometry helpers built on {@link SkillFx}, so every
 * skill renders with the same lightning aesthetic.
 *
 * <p>Callers drive timing. Helpers send explicit {@code sendParticles} calls on the server level.
 */
public final class HakiVfx {
    private HakiVfx() {}

    /** The black-thunder particle used across HAKI effects. */
    public static ParticleOptions thunder() {
        return SkillFx.mp("particle_thunder_black", ParticleTypes.f_175830_);
    }

    /** Surface-Y for terrain effects: the ground Y, or {@code refY} if the ground is more than 8 blocks away. */
    public static double surface(ServerLevel sl, double x, double refY, double z) {
        final double gy = SkillFx.groundY(sl, x, refY, z);
        // Keeps effects near the caller's height when the ground probe lands on a distant ledge or
        // cave floor.
        return Math.abs(gy - refY) > 8.0D ? refY : gy;
    }

    /**
     * Fibonacci-sphere point for index {@code i} of {@code n} — even spherical coverage.
     * {@code upperOnly} clamps to the dome (y ∈ [0,1]).
     */
    public static Vec3 fib(int i, int n, boolean upperOnly) {
        // With n = 4 and the full sphere, y runs 0.75, 0.25, -0.25, -0.75, so the poles are never
        // sampled exactly; n must be positive.
        final double y = upperOnly ? (double) (i + 0.5) / n : 1.0D - (2.0D * (double) (i + 0.5) / n);
        final double r = Math.sqrt(Math.max(0.0D, 1.0D - y * y));
        // The golden-angle step in radians spreads successive points around the axis without
        // lining up.
        final double phi = (double) i * 2.399963229728653D; // golden angle
        return new Vec3(Math.cos(phi) * r, y, Math.sin(phi) * r);
    }

    /** Radial burst of {@code n} particles on a fibonacci sphere at {@code c}. */
    public static void burst(ServerLevel sl, Vec3 c, ParticleOptions p, int n, double speed, boolean upperOnly) {
        for (int i = 0; i < n; i++) {
            final Vec3 d = fib(i, n, upperOnly);
            // A count of 0 makes sendParticles treat the offsets as a direction and speed as its
            // scale, giving one particle moving along d.
            sl.m_8767_(p, c.f_82479_, c.f_82480_, c.f_82481_, 0, d.f_82479_, d.f_82480_, d.f_82481_, speed);
        }
    }

    /** Flat expanding ring at y=c.y with {@code points} particles, outward {@code speed}. */
    public static void sonicRing(ServerLevel sl, Vec3 c, int points, double speed, ParticleOptions p) {
        for (int i = 0; i < points; i++) {
            final double a = ((double) i / points) * Math.PI * 2.0D;
            // Count 0 again: each particle flies outward along the angle with a slight upward
            // drift of 0.03.
            sl.m_8767_(p, c.f_82479_, c.f_82480_, c.f_82481_, 0, Math.cos(a), 0.03D, Math.sin(a), speed);
        }
    }

    /**
     * Hollow dome of radius {@code r} centred at {@code c}: {@code lon} longitude strands plus
     * {@code lat} parallels, alternating between the two particles {@code a} and {@code b}.
     */
    public static void domeShell(ServerLevel sl, Vec3 c, double r, int lon, int lat,
            ParticleOptions a, ParticleOptions b) {
        for (int m = 0; m < lon; m++) { // longitude strands over the crown
            final double th = ((double) m / lon) * Math.PI * 2.0D;
            // Eight samples from the crown (ph = 0) down to the equator (ph = π/2).
            for (int k = 0; k <= 7; k++) {
                final double ph = (double) k / 7.0D * Math.PI / 2.0D;
                sl.m_8767_(m % 2 == 0 ? a : b,
                        c.f_82479_ + r * Math.sin(ph) * Math.cos(th),
                        c.f_82480_ + r * Math.cos(ph),
                        c.f_82481_ + r * Math.sin(ph) * Math.sin(th), 1, 0.03D, 0.03D, 0.03D, 0.0D);
            }
        }
        for (int l = 1; l <= lat; l++) { // shrinking parallels
            // Dividing by lat + 1 keeps the parallels strictly between crown and equator, which
            // the strands already cover.
            final double ph = ((double) l / (lat + 1)) * (Math.PI / 2.0D);
            final double rr = r * Math.sin(ph);
            // Worked example: a radius of 8 gives 20 points; small rings are held at 12 so they
            // never look sparse.
            final int pts = Math.max(12, (int) (rr * 2.5D));
            for (int i = 0; i < pts; i++) {
                final double th = ((double) i / pts) * Math.PI * 2.0D;
                sl.m_8767_(l % 2 == 0 ? a : b,
                        c.f_82479_ + rr * Math.cos(th), c.f_82480_ + r * Math.cos(ph), c.f_82481_ + rr * Math.sin(th), 1, 0.03D, 0.03D, 0.03D, 0.0D);
            }
        }
    }

    /**
     * Recursive forked lightning: a thin needle of {@code p} from {@code from} along {@code dir},
     * with a child bolt peeling off at ~22% per step with skewed aim, {@code depth} levels deep.
     */
    public static void lightningTree(ServerLevel sl, Vec3 from, Vec3 dir, double length, int depth, ParticleOptions p) {
        final RandomSource r = sl.f_46441_;
        Vec3 pos = from;
        Vec3 d = dir.m_82541_();
        // The final step may overshoot the requested length by up to 1.8 blocks.
        for (double travelled = 0.0D; travelled < length;) {
            final double step = 1.0D + r.m_188500_() * 0.8D;
            // Each step jitters the direction by up to ±0.35 per axis and renormalises it, so the
            // needle wanders.
            d = d.m_82520_((r.m_188500_() - 0.5D) * 0.7D, (r.m_188500_() - 0.5D) * 0.7D, (r.m_188500_() - 0.5D) * 0.7D).m_82541_();
            final Vec3 next = pos.m_82549_(d.m_82490_(step));
            SkillFx.line(sl, p, pos, next, 2);
            if (depth > 0 && r.m_188500_() < 0.22D) { // fork off with half the remaining length
                final Vec3 bd = d.m_82520_((r.m_188500_() - 0.5D) * 1.6D, (r.m_188500_() - 0.5D) * 1.6D, (r.m_188500_() - 0.5D) * 1.6D).m_82541_();
                // Depth drops by one and the length halves per fork, so recursion ends and the
                // total drawing stays bounded.
                lightningTree(sl, next, bd, (length - travelled) * 0.5D, depth - 1, p);
            }
            pos = next;
            travelled += step;
        }
    }

    /**
     * Thunder-crack lattice crawling outward from {@code c}: jagged fissures over the terrain
     * with occasional sparks + grit leaping off them.
     */
    public static void groundCracks(ServerLevel sl, Vec3 c, double radius, int arms) {
        final RandomSource r = sl.f_46441_;
        for (int a = 0; a < arms; a++) {
            double ang = ((double) a / arms) * Math.PI * 2.0D + (r.m_188500_() - 0.5D) * 0.4D;
            double x = c.f_82479_, z = c.f_82481_;
            // Each arm reaches 60–100% of the radius, so the arm ends are uneven.
            final double reach = radius * (0.6D + 0.4D * r.m_188500_());
            for (double dist = 1.0D; dist < reach; dist += 1.3D) {
                ang += (r.m_188500_() - 0.5D) * 0.55D; // jagged fracture
                x += Math.cos(ang) * 1.3D;
                z += Math.sin(ang) * 1.3D;
                final double y = surface(sl, x, c.f_82480_, z);
                sl.m_8767_(SkillFx.DUST_BLACK, x, y + 0.1D, z, 2, 0.15D, 0.02D, 0.15D, 0.0D);
                // Sparks and grit appear only when the integer part of dist is even, roughly every
                // other segment.
                if ((int) dist % 2 == 0) {
                    sl.m_8767_(ParticleTypes.f_175830_, x, y + 0.2D, z, 2, 0.2D, 0.1D, 0.2D, 0.1D); // sparks
                    final BlockState bs = sl.m_8055_(BlockPos.m_274561_(x, y - 1.0D, z));
                    // Grit is skipped over air, because a block particle needs a real block state.
                    if (!bs.m_60795_()) {
                        sl.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, bs),
                                x, y + 0.3D, z, 6, 0.3D, 0.1D, 0.3D, 0.15D); // grit
                    }
                }
            }
        }
    }

    /**
     * Orbiting discharge column: a vertical helix of two strands around {@code base};
     * {@code tick} drives the spin so callers animate it.
     */
    public static void pillar(ServerLevel sl, Vec3 base, double height, double radius, int tick,
            ParticleOptions a, ParticleOptions b) {
        int i = 0;
        for (double h = 0.0D; h <= height; h += 1.4D, i++) {
            final double ang = h * 0.8D + tick * 0.55D;
            // The radius breathes between 10% and 100% of radius as the height and tick change.
            final double rr = radius * (0.55D + 0.45D * Math.sin(h * 0.35D + tick * 0.3D));
            for (int s = 0; s < 2; s++) { // two opposing strands
                final double an = ang + s * Math.PI;
                sl.m_8767_(s == 0 ? a : b,
                        base.f_82479_ + Math.cos(an) * rr, base.f_82480_ + h, base.f_82481_ + Math.sin(an) * rr, 1, 0.03D, 0.03D, 0.03D, 0.0D);
            }
            // A central spark cloud appears on every third level to keep the particle count down.
            if (i % 3 == 0) {
                sl.m_8767_(ParticleTypes.f_175830_, base.f_82479_, base.f_82480_ + h, base.f_82481_, 2, radius * 0.5D, 0.2D, radius * 0.5D, 0.05D);
            }
        }
    }

    /**
     * Lightning afterimage: a frozen pose — a needle body axis, head ring, legs and sketched
     * arms. {@code yawRad} is the mover's facing; {@code feet} the standing position.
     */
    public static void afterimage(ServerLevel sl, Vec3 feet, double yawRad, ParticleOptions p) {
        final Vec3 f = new Vec3(-Math.sin(yawRad), 0.0D, Math.cos(yawRad));  // facing
        // Right is facing rotated a quarter turn about Y, matching the yaw convention where facing
        // is (-sin, 0, cos).
        final Vec3 rt = new Vec3(-Math.cos(yawRad), 0.0D, -Math.sin(yawRad)); // right
        final Vec3 head = feet.m_82520_(0.0D, 1.72D, 0.0D);
        for (int i = 0; i < 8; i++) { // head ring
            final double a = ((double) i / 8) * Math.PI * 2.0D;
            final Vec3 v = head.m_82549_(rt.m_82490_(Math.cos(a) * 0.17D)).m_82520_(0.0D, Math.sin(a) * 0.17D, 0.0D);
            sl.m_8767_(p, v.f_82479_, v.f_82480_, v.f_82481_, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }
        final Vec3 hip = feet.m_82520_(0.0D, 0.9D, 0.0D);
        final Vec3 shoulder = feet.m_82520_(0.0D, 1.5D, 0.0D);
        SkillFx.line(sl, p, hip, shoulder, 5); // body axis
        SkillFx.line(sl, p, hip, feet.m_82549_(rt.m_82490_(0.2D)).m_82549_(f.m_82490_(0.35D)), 4); // legs mid-stride
        SkillFx.line(sl, p, hip, feet.m_82549_(rt.m_82490_(-0.2D)).m_82549_(f.m_82490_(-0.3D)), 4);
        final Vec3 handR = shoulder.m_82549_(rt.m_82490_(0.35D)).m_82549_(f.m_82490_(0.55D)).m_82520_(0.0D, -0.1D, 0.0D);
        SkillFx.line(sl, p, shoulder, handR, 4); // striking arm
        SkillFx.line(sl, p, shoulder, shoulder.m_82549_(rt.m_82490_(-0.4D)).m_82549_(f.m_82490_(0.2D)).m_82520_(0.0D, -0.35D, 0.0D), 4);
        SkillFx.line(sl, p, handR, handR.m_82549_(f.m_82490_(1.9D)).m_82520_(0.0D, 0.35D, 0.0D), 9); // haki streak
    }

    /**
     * Floor destruction puff: {@code count} block-particle bursts of the block under {@code at}
     * (stone if that is air), plus a little smoke.
     */
    public static void debris(ServerLevel sl, Vec3 at, int count, double spread, double speed) {
        BlockState bs = sl.m_8055_(BlockPos.m_274561_(at.f_82479_, at.f_82480_ - 1.0D, at.f_82481_));
        if (bs.m_60795_()) {
            // Substitutes stone for air so the puff never tries to render air as block particles.
            bs = Blocks.f_50069_.m_49966_();
        }
        sl.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, bs), at.f_82479_, at.f_82480_ + 0.4D, at.f_82481_,
                count, spread, 0.3D, spread, speed);
        // At least two smoke particles, otherwise about a quarter of the debris count.
        sl.m_8767_(ParticleTypes.f_123755_, at.f_82479_, at.f_82480_ + 0.5D, at.f_82481_, Math.max(2, count / 4), spread, 0.2D, spread, 0.05D);
    }

    /**
     * Levitating rocks: {@code n} particles of the ground's own blocks drifting up off the terrain
     * at random points 2..2+{@code radius} from {@code centre}, rising with speed scaled by {@code lift}.
     */
    public static void levitatingRocks(ServerLevel sl, Vec3 centre, double radius, int n, double lift) {
        final RandomSource r = sl.f_46441_;
        for (int i = 0; i < n; i++) {
            final double a = r.m_188500_() * Math.PI * 2.0D;
            final double d = 2.0D + r.m_188500_() * radius;
            final double x = centre.f_82479_ + Math.cos(a) * d;
            final double z = centre.f_82481_ + Math.sin(a) * d;
            final double y = surface(sl, x, centre.f_82480_, z);
            final BlockState bs = sl.m_8055_(BlockPos.m_274561_(x, y - 1.0D, z));
            if (!bs.m_60795_()) {
                // Count 0 with an offset of (0, 1, 0) launches the particle straight up at lift ×
                // 0.5–1.5.
                sl.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, bs), x, y + 0.3D, z, 0, 0.0D, 1.0D, 0.0D, lift * (0.5D + r.m_188500_()));
            }
        }
    }

    /**
     * Sweep-arc ribbon: a crescent in the plane spanned by {@code fwd} and {@code right}.
     * {@code fromDeg}/{@code toDeg} are degrees from {@code fwd} towards {@code right}
     * ({@code a} for the outer and inner rings, {@code b} for the middle one).
     */
    public static void sweepArc(ServerLevel sl, Vec3 centre, Vec3 fwd, Vec3 right, double radius,
            double fromDeg, double toDeg, int points, ParticleOptions a, ParticleOptions b) {
        for (int i = 0; i <= points; i++) {
            // Includes both ends, so there are points + 1 samples; points must be nonzero.
            final double deg = fromDeg + (toDeg - fromDeg) * i / points;
            final double rad = Math.toRadians(deg);
            for (int ring = 0; ring < 3; ring++) { // slight depth: three nested rings
                // The rings sit at 100%, 93% and 86% of the radius.
                final double rr = radius * (1.0D - ring * 0.07D);
                final Vec3 v = centre.m_82549_(fwd.m_82490_(Math.cos(rad) * rr)).m_82549_(right.m_82490_(Math.sin(rad) * rr));
                sl.m_8767_(ring == 1 ? b : a, v.f_82479_, v.f_82480_, v.f_82481_, 1, 0.02D, 0.02D, 0.02D, 0.0D);
            }
        }
    }
}

package net.mcreator.umpremake.snakeman;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Arm geometry: corner polyline, filleted and resampled by arc length.
 */
public final class SnakemanPath {
    private SnakemanPath() {}

    /** Resampled arm points with their cumulative arc length. */
    public static final class Arm {
        public final List<Vec3> pts;
        public final double[] s; // skumulowana dlugosc od pts[0] do pts[i]
        public final double length;

        Arm(List<Vec3> pts, double[] s, double length) {
            this.pts = pts;
            this.s = s;
            this.length = length;
        }
    }

    /**
     * Shoulder position of the owner, interpolated by partial tick.
     */
    public static Vec3 shoulder(LivingEntity o, boolean right, float pt) {
        double x = Mth.m_14139_(pt, o.f_19854_, o.m_20185_());
        double y = Mth.m_14139_(pt, o.f_19855_, o.m_20186_());
        double z = Mth.m_14139_(pt, o.f_19856_, o.m_20189_());
        // Uses the interpolated body yaw, not head yaw, so the shoulder follows the torso.
        double r = Math.toRadians(Mth.m_14189_(pt, o.f_20884_, o.f_20883_));
        double side = right ? 1 : -1;
        // Shoulder height scales with entity height relative to 1.8; a crouching 1.8-tall owner
        // gives 1.15.
        double h = (o.m_6047_() ? 1.15 : 1.38) * (o.m_20206_() / 1.8);
        // Offsets 0.37 blocks sideways; side flips the offset for the left arm.
        return new Vec3(x - Math.cos(r) * 0.37 * side, y + h, z - Math.sin(r) * 0.37 * side);
    }

    /** Interpolated body position of the owner. */
    private static Vec3 center(LivingEntity o, float pt) {
        return new Vec3(
                Mth.m_14139_(pt, o.f_19854_, o.m_20185_()),
                Mth.m_14139_(pt, o.f_19855_, o.m_20186_()),
                Mth.m_14139_(pt, o.f_19856_, o.m_20189_()));
    }

    /**
     * Point on the King Cobra coil around the owner. s∈[0,1] is the position along the coil
     * from the shoulder, k∈[0,1] the coil strength.
     */
    public static Vec3 coilPoint(LivingEntity o, boolean right, float s, float k, float pt) {
        Vec3 sh = shoulder(o, right, pt);
        Vec3 c = center(o, pt);
        double angle0 = Math.atan2(sh.f_82481_ - c.f_82481_, sh.f_82479_ - c.f_82479_);
        double sign = right ? -1 : 1;
        // At k=1 the coil makes one full turn from s=0 to s=1; the direction depends on the arm.
        double ang = angle0 + sign * Math.PI * 2.0 * s * k;
        // radius and drop bulge in the middle of the coil
        double radius = 0.30 + 0.22 * Math.sin(Math.PI * s) * k;
        double y = sh.f_82480_ - 0.25 * Math.sin(Math.PI * s) * k;
        return new Vec3(
                c.f_82479_ + Math.cos(ang) * radius,
                y,
                c.f_82481_ + Math.sin(ang) * radius);
    }

    /**
     * Builds and resamples the arm for the entity's mode, phase, corners and tip.
     */
    public static Arm build(SnakemanArmEntity e, LivingEntity o, float pt) {
        SnakemanArmEntity.Mode mode = e.mode();
        boolean right = e.isRight();
        int phase = e.phase();
        float age = e.phaseAge(pt);
        List<Vec3> poly = new ArrayList<>();

        if (mode == SnakemanArmEntity.Mode.KING_COBRA && phase == 0) {
            // coil phase: the coil grows from the shoulder
            float p = Mth.m_14036_(age / SnakemanConfig.COIL_TICKS, 0f, 1f);
            int SAMP = 28;
            for (int i = 0; i <= SAMP; i++) {
                poly.add(coilPoint(o, right, (p * i / SAMP), 1f, pt));
            }
            return resample(poly);
        }

        Vec3 tip = new Vec3(
                Mth.m_14139_(pt, e.f_19854_, e.m_20185_()),
                Mth.m_14139_(pt, e.f_19855_, e.m_20186_()),
                Mth.m_14139_(pt, e.f_19856_, e.m_20189_()));

        // the coil unwinds during the first ticks of the next phase
        float k = (mode == SnakemanArmEntity.Mode.KING_COBRA && phase == 1)
                ? Math.max(0f, 1f - age / (SnakemanConfig.COIL_TICKS / 2f))
                : 0f;

        // Below 0.02 the coil is almost straight, so the arm starts at the shoulder instead.
        if (k > 0.02f) {
            int SAMP = 24;
            for (int i = 0; i <= SAMP; i++) poly.add(coilPoint(o, right, i / (float) SAMP, k, pt));
        } else {
            poly.add(shoulder(o, right, pt));
        }

        for (Vec3 c : e.corners()) {
            // Skips corners closer than 0.01 blocks to the previous point; duplicates would give
            // zero-length segments and divide by zero in fillet.
            if (c.m_82557_(poly.get(poly.size() - 1)) > 1e-4) poly.add(c);
        }
        if (tip.m_82557_(poly.get(poly.size() - 1)) > 1e-4) poly.add(tip);

        return resample(fillet(poly, 0.45));
    }

    /**
     * Rounds each interior corner of the polyline with a quadratic Bezier of the given radius.
     */
    static List<Vec3> fillet(List<Vec3> in, double radius) {
        // With fewer than three points there is no interior corner, and the same list is returned.
        if (in.size() < 3) return in;
        List<Vec3> out = new ArrayList<>();
        out.add(in.get(0));
        for (int i = 1; i < in.size() - 1; i++) {
            Vec3 p0 = in.get(i - 1), c = in.get(i), p1 = in.get(i + 1);
            double l0 = p0.m_82554_(c), l1 = p1.m_82554_(c);
            // The radius is limited to 45% of the shorter neighbouring segment so that fillets of
            // adjacent corners never overlap.
            double r = Math.min(radius, Math.min(l0, l1) * 0.45);
            if (r < 1e-3) {
                out.add(c);
                continue;
            }
            Vec3 a = c.m_82549_(p0.m_82546_(c).m_82490_(r / l0));
            Vec3 b = c.m_82549_(p1.m_82546_(c).m_82490_(r / l1));
            // Five samples from a to b, with the corner c as the control point.
            for (int j = 0; j <= 4; j++) { // quadratic Bezier
                double t = j / 4.0, u = 1 - t;
                out.add(a.m_82490_(u * u).m_82549_(c.m_82490_(2 * u * t)).m_82549_(b.m_82490_(t * t)));
            }
        }
        out.add(in.get(in.size() - 1));
        return out;
    }

    /** Resamples the polyline to evenly spaced points by arc length. */
    static Arm resample(List<Vec3> poly) {
        // Callers get null when there is no segment to draw.
        if (poly == null || poly.size() < 2) return null;
        int m = poly.size();
        double[] cum = new double[m];
        for (int i = 1; i < m; i++) cum[i] = cum[i - 1] + poly.get(i).m_82554_(poly.get(i - 1));
        double len = cum[m - 1];

        // Spacing is about 0.26 blocks, clamped to 24–480 samples; e.g. a 13-block arm gives 50.
        int n = Mth.m_14045_(
                (int) (len / 0.26), 24, 480);
        List<Vec3> pts = new ArrayList<>(n + 1);
        double[] s = new double[n + 1];
        int seg = 0;
        for (int i = 0; i <= n; i++) {
            double d = len * i / n;
            while (seg < m - 2 && cum[seg + 1] < d) seg++;
            double span = cum[seg + 1] - cum[seg];
            // Zero-length spans take their start point and avoid division by zero.
            double t = span < 1e-9 ? 0 : (d - cum[seg]) / span;
            pts.add(poly.get(seg).m_82549_(poly.get(seg + 1).m_82546_(poly.get(seg)).m_82490_(t)));
            s[i] = d;
        }
        return new Arm(pts, s, len);
    }
}

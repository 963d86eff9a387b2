/*
 * Draws short-lived, additive visual shows around a visual entity, built from ribbons, plane
 * rings, membranes, wire shells and camera-facing glows. Every renderer takes the entity, pose
 * stack, buffer source, age t, lifetime, partial tick and camera rotation, and follows the same
 * steps. It computes an alpha envelope from t and life and returns early when the alpha is tiny or
 * the camera offset is unavailable. It then derives sizes from the entity's size, width and seed,
 * widened by a distance boost, and draws layered passes from a wide faint deep colour to a thin
 * bright core. No state is kept between calls: motion comes only from t, the seed and sine or
 * modulo phases.
 */
package net.mcreator.minepiecevisuals.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.mcreator.minepiecevisuals.client.MpvRenderTypes;
import net.mcreator.minepiecevisuals.entity.OpeVisualEntity;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Blue/white show skills — one-shot and glued visuals. */
final class OpeShows {
    /**
     * A full turn in radians, used for angles and for turning a 0..1 phase into an angle.
     */
    private static final double TAU = Math.PI * 2;

    /** Blue palette. */
    static final float[] CORE = {1f, 1f, 1f};
    /**
     * Each colour is a three-float triple in 0..1, with red first as the heart reds show.
     * Renderers stack a deep tone as the widest, faintest pass, a mid tone next and a hot or white
     * tone as the thinnest, brightest pass.
     */
    static final float[] SURG = {0.45f, 0.85f, 1f};   // sky surge
    static final float[] BLUE = {0.15f, 0.55f, 1f};
    static final float[] DEEP = {0.05f, 0.25f, 0.9f};
    /** Heart reds. */
    static final float[] HEART = {1f, 0.25f, 0.35f};
    /**
     * Lighter red used for the heart's bright middle pass and for the burst fragments in cross.
     */
    static final float[] HEART_HOT = {1f, 0.65f, 0.72f};
    /** Volt palette. */
    static final float[] VHOT = {0.9f, 1f, 1f};
    /**
     * Used only by the lightning in volt and in the counter orb.
     */
    static final float[] VMID = {0.25f, 0.9f, 1f};
    /** Green palette. */
    static final float[] GCORE = {0.82f, 1f, 0.72f};
    /**
     * Chosen instead of the blue set by blade when its green flag is set, and by orbAt for skill
     * 25.
     */
    static final float[] GAM = {0.3f, 1f, 0.35f};
    static final float[] GDEEP = {0.04f, 0.45f, 0.16f};
    /**
     * Fixed unit axes. X and Z span the horizontal plane for flat rings, and Y is also the
     * fallback aim direction.
     */
    private static final Vec3 X = new Vec3(1, 0, 0);
    private static final Vec3 Y = new Vec3(0, 1, 0);
    private static final Vec3 Z = new Vec3(0, 0, 1);

    /**
     * Only static helpers, so no instances are made.
     */
    private OpeShows() {}

    /**
     * Clamps to [0,1]: -0.2 gives 0 and 1.7 gives 1. NaN fails both comparisons and is returned
     * unchanged.
     */
    static float c01(float v) { return v < 0 ? 0 : (v > 1 ? 1 : v); }

    /**
     * Cubic ease-out on the clamped input, rising fast and then flattening. p = 0.5 gives q = 0.5
     * and 1 - 0.125 = 0.875. Any p at or above 1 gives exactly 1.
     */
    static float ease(float p) { float q = 1f - c01(p); return 1f - q * q * q; }

    /**
     * Offset between the camera position and the entity position interpolated at pt. Any exception
     * in the chained lookup yields null, and every renderer then draws nothing for that frame.
     */
    private static Vec3 camLocal(OpeVisualEntity e, float pt) {
        try {
            return Minecraft.m_91087_().f_91063_.m_109153_().m_90583_().m_82546_(e.m_20318_(pt));
        } catch (Exception ex) { return null; }
    }

    /** Gentle thickness boost with distance. */
    private static float boost(Vec3 cam, float cap) {
        // Widening factor of 1 + 0.006 per unit of the offset's magnitude, clamped to [1, cap]. At
        // 100 units this is 1.6. At 500 units it would be 4, which dome caps at 3.2.
        return Math.max(1f, Math.min(cap, 1f + (float) cam.m_82553_() * 0.006f));
    }

    /**
     * Variant codes of 1000 and up mark glued shows, which use gluedAlpha and their own growth and
     * flash timing in dome, ring and orbAt.
     */
    private static boolean glued(OpeVisualEntity e) { return e.getVariant() >= 1000; }

    /**
     * Fades in over the first 5 ticks and out over the last 8. With life 100, t = 2 gives 0.4, t =
     * 96 gives 0.5, and any t past life gives 0.
     */
    private static float gluedAlpha(float t, int life) {
        return Math.min(c01(t / 5f), c01((life - t) / 8f));
    }

    /** One-shot fade in / fade out. */
    private static float oneShotAlpha(float t, int life, float ramp) {
        // Fades in over ramp ticks and out across the last 40% of life. With life 20 and ramp 1, t
        // = 0.5 gives 0.5, t = 14 gives (20 - 14) / 8 = 0.75, and t = 20 gives 0.
        return Math.min(c01(t / ramp), c01((life - t) / (life * 0.4f)));
    }

    /**
     * Integer bucket used to reseed lightning; it advances once every 1/0.75 ≈ 1.33 ticks. The i *
     * 0.37 offset makes different indices change at different moments. For example, t = 4 and i =
     * 1 give floor(3.37) = 3.
     */
    private static int step(float t, int i) {
        return (int) Math.floor(t * 0.75f + i * 0.37f);
    }

    /**
     * Aim direction taken from the entity's three direction values and normalised. Below 1e-4 in
     * magnitude it falls back to Y, so a zero vector is never normalised.
     */
    private static Vec3 dirOf(OpeVisualEntity e) {
        Vec3 d = new Vec3(e.getDirX(), e.getDirY(), e.getDirZ());
        return d.m_82553_() < 1.0E-4 ? Y : d.m_82541_();
    }

    /** Orthonormal basis perpendicular to dir. */
    private static Vec3[] basis(Vec3 d) {
        // The reference axis switches to X when the direction's y part exceeds 0.9 in magnitude,
        // so the reference is never nearly parallel to the direction and the derived vectors stay
        // well defined.
        Vec3 ref = Math.abs(d.f_82480_) > 0.9 ? X : Y;
        Vec3 u = d.m_82537_(ref).m_82541_();
        return new Vec3[] {u, d.m_82537_(u).m_82541_()};
    }

    private static Vec3 vec(Vector3f v) { return new Vec3(v.x, v.y, v.z); }

    /**
     * right and up rotate the unit X and Y axes by the camera rotation, giving the screen-aligned
     * axes used for glow billboards and for the heart plane in cross.
     */
    private static Vector3f right(Quaternionf q) { return q.transform(new Vector3f(1, 0, 0)); }

    private static Vector3f up(Quaternionf q) { return q.transform(new Vector3f(0, 1, 0)); }

    /** Soft glow + bright core line pair. */
    private static void line(VertexConsumer add, Matrix4f m, List<Vec3> pts, Vec3 cam,
                            float w, float k, float[] glow, float[] core, boolean taperTip, boolean taperRoot) {
        // Two passes over the same points: a halo at 3.2x width and 40% intensity, then a core at
        // 1.2x width and full intensity.
        HakiFx.ribbon(add, m, pts, cam, w * 3.2f, w * 3.2f, k * 0.4f, glow, true, taperTip, taperRoot);
        HakiFx.ribbon(add, m, pts, cam, w * 1.2f, w * 1.2f, k, core, true, taperTip, taperRoot);
    }

    /**
     * Two-point list used for every straight segment: ticks, spokes, cube and octahedron edges,
     * and bars.
     */
    private static List<Vec3> two(Vec3 a, Vec3 b) {
        List<Vec3> l = new ArrayList<>(2); l.add(a); l.add(b); return l;
    }

    // ---------- Dome ----------

    /** Dome: membrane sphere with latitude/meridian lines and an equator seam. */
    static void dome(OpeVisualEntity e, PoseStack ps, MultiBufferSource buf, float t, int life, float pt, Quaternionf camQ) {
        boolean g = glued(e);
        // The radius never goes below 2, whatever the entity's size.
        float R = Math.max(2f, e.getSize());
        int seed = e.getSeed();
        // Glued domes grow over 26 ticks; one-shot domes grow over 55% of life. With life 40, t =
        // 11 gives ease(0.5) = 0.875 of the full radius.
        float birth = g ? ease(t / 26f) : ease(t / (life * 0.55f));
        float A = g ? gluedAlpha(t, life) : oneShotAlpha(t, life, 1.5f);
        if (A <= 0.01f) return;
        float r = R * birth; // current radius
        // Skips the first frames, while the growing sphere is still under 0.3 units.
        if (r < 0.3f) return;
        Vec3 cam = camLocal(e, pt);
        if (cam == null) return;
        float bst = boost(cam, 3.2f);
        // Line width follows the final radius R, not the growing r, so lines keep their thickness
        // while the sphere expands. R = 10 at boost 1 gives 0.082.
        float wl = (0.05f + 0.0032f * R) * bst;
        // Glued domes start at double brightness on the main and outer membranes, falling linearly
        // to 1x by t = 34; at t = 17 the factor is 1.5.
        float intro = g ? 1f + 1f * c01(1f - t / 34f) : 1f;
        // Glued domes are held at 85% of one-shot brightness for everything except the glints'
        // flash.
        float steady = g ? 0.85f : 1f;
        Matrix4f m = ps.m_85850_().m_252922_();
        // Mesh resolution: a radius over 20 uses 24 by 48 divisions, otherwise 14 by 28.
        int lat = R > 20 ? 24 : 14, lon = R > 20 ? 48 : 28;

        VertexConsumer add = buf.m_6299_(MpvRenderTypes.BOLT_ADD);
        // Three membrane layers: main, slightly inner, slightly outer.
        OpeFx.membrane(add, m, cam, r, lat, lon, A * 0.85f * intro * steady, BLUE, 2.6f, 0.035f, 0.22f, t, seed);
        OpeFx.membrane(add, m, cam, r * 0.996f, lat, lon, A * 0.55f * steady, DEEP, 3.2f, 0.02f, 0.1f, t, seed + 5);
        OpeFx.membrane(add, m, cam, r * 1.004f, lat, lon, A * 0.7f * steady * intro, SURG, 6.5f, 0f, 0f, t, seed);
        // Latitude circles; the equator one is skipped (kk = 0).
        for (int k = -2; k <= 2; k++) {
            // k from -2 to 2 gives latitudes at -60, -30, 0, 30 and 60 degrees. Each circle sits
            // at height r·sin(phi) with radius r·cos(phi).
            double phi = Math.toRadians(30 * k);
            List<Vec3> pts = OpeFx.circle(new Vec3(0, Math.sin(phi) * r, 0), X, Z,
                    (float) (Math.cos(phi) * r), 72, 0, TAU);
            float kk = A * steady * (k == 0 ? 0f : 0.55f);
            // The width factor is 1.16 for k = ±1 and 1.08 for k = ±2.
            if (kk > 0.01f) line(add, m, pts, cam, wl * (1f + 0.4f * (3 - Math.abs(k)) * 0.2f), kk, DEEP, SURG, false, false);
        }
        // Slowly rotating meridians
        for (int i = 0; i < 6; i++) {
            // Six full circles through both poles, 30 degrees apart, together give twelve
            // meridians. They turn 0.01 rad per tick.
            double al = t * 0.01 + i * Math.PI / 6;
            Vec3 dir = new Vec3(Math.cos(al), 0, Math.sin(al));
            List<Vec3> pts = OpeFx.circle(Vec3.f_82478_, dir, Y, r, 72, 0, TAU);
            line(add, m, pts, cam, wl * 0.9f, A * steady * 0.55f, DEEP, SURG, false, false);
        }
        // Equator seam.
        GarpFx.planeRing(add, m, Vec3.f_82478_, X, Z, r * 0.998f, wl * 2.4f, 120, A * steady * 0.55f, DEEP, true);
        GarpFx.planeRing(add, m, Vec3.f_82478_, X, Z, r * 0.998f, wl * 1.0f, 120, A * steady * 0.95f, SURG, true);
        // Flicker between 0.4 and 1.0, phase-shifted by the seed so that separate domes do not
        // pulse together.
        float fl = 0.7f + 0.3f * (float) Math.sin(t * 0.9f + seed * 0.3f);
        GarpFx.planeRing(add, m, Vec3.f_82478_, X, Z, r * 0.998f, wl * 0.35f, 120, A * steady * fl, CORE, true);
        // Slow rising sweep ring along the shell.
        float q = (t / 55f) % 1f;
        float sy = (q * 2 - 1) * r * 0.985f;
        float sr = (float) Math.sqrt(Math.max(0, r * r - sy * sy));
        // Rings smaller than 0.5 near the poles are not drawn.
        if (sr > 0.5f) {
            GarpFx.planeRing(add, m, new Vec3(0, sy, 0), X, Z, sr, wl * 2f, 96,
                    A * steady * 0.75f * (float) Math.sin(Math.PI * q), CORE, true);
        }
        // Glints travelling along the meridians.
        VertexConsumer gl = buf.m_6299_(MpvRenderTypes.GLOW_ADD);
        Vector3f rt = right(camQ), upv = up(camQ);
        for (int i = 0; i < 6; i++) {
            // Each glint uses the same angle al as its meridian, so it rides on that line. th
            // wraps a full turn every 1/0.035 ≈ 28.6 ticks.
            double al = t * 0.01 + i * Math.PI / 6;
            double th = (t * 0.035f + i * 0.17f) % 1f * TAU;
            Vec3 p = new Vec3(Math.cos(al) * Math.cos(th) * r, Math.sin(th) * r, Math.sin(al) * Math.cos(th) * r);
            HakiFx.glow(gl, m, rt, upv, (float) p.f_82479_, (float) p.f_82480_, (float) p.f_82481_,
                    wl * 11f, A * steady * 0.9f, CORE);
        }
        // Opening flash
        if (!g) {
            // The one-shot flash decays quadratically over 6 ticks; t = 3 gives 0.25. Its size
            // shrinks from 0.7 r toward 0.28 r.
            float f = (float) Math.pow(Math.max(0, 1f - t / 6f), 2);
            HakiFx.glow(gl, m, rt, upv, 0, 0, 0, r * 0.7f * (0.4f + 0.6f * f), A * f, SURG);
        } else if (t < 30) {
            // The glued flash fades linearly over 30 ticks, centred 0.5 above the origin, with
            // size falling from 25 to 5.
            float f = 1f - t / 30f;
            HakiFx.glow(gl, m, rt, upv, 0, 0.5f, 0, 5f + 20f * f, A * f * 0.6f, SURG);
        }
    }

    // ---------- Ring ----------

    /** Ring: expanding ring perpendicular to the aim direction. */
    static void ring(OpeVisualEntity e, PoseStack ps, MultiBufferSource buf, float t, int life, float pt, Quaternionf camQ) {
        boolean g = glued(e);
        float maxR = Math.max(1f, e.getSize());
        int seed = e.getSeed();
        // Glued rings count as fully progressed, so waveA never dims them.
        float prog = g ? 1f : c01(t / life);
        // Glued rings grow to maxR over 26 ticks. One-shot rings follow eased progress with a
        // floor of 0.5; maxR = 8 at prog 0.5 gives 7.
        float rr = g ? maxR * ease(t / 26f) : Math.max(0.5f, maxR * ease(prog));
        float A = g ? gluedAlpha(t, life) * 0.95f : oneShotAlpha(t, life, 1.2f);
        if (A <= 0.01f || rr < 0.3f) return;
        Vec3 cam = camLocal(e, pt);
        if (cam == null) return;
        Vec3 d = dirOf(e);
        Vec3[] b = basis(d);
        Matrix4f m = ps.m_85850_().m_252922_();
        float bst = boost(cam, 3f);
        float hw = (0.05f + 0.0035f * rr) * bst;
        // One-shot rings dim as 1 - prog²: prog 0.5 gives 0.75, and the end of life gives 0.
        float waveA = A * (g ? 1f : (1f - prog * prog));

        VertexConsumer add = buf.m_6299_(MpvRenderTypes.BOLT_ADD);
        // Layered band.
        GarpFx.planeRing(add, m, Vec3.f_82478_, b[0], b[1], rr, hw * 5f, 96, waveA * 0.3f, DEEP, true);
        GarpFx.planeRing(add, m, Vec3.f_82478_, b[0], b[1], rr, hw * 2.4f, 96, waveA * 0.6f, BLUE, true);
        float fl = 0.75f + 0.25f * (float) Math.sin(t * 1.1f + seed);
        GarpFx.planeRing(add, m, Vec3.f_82478_, b[0], b[1], rr, hw * 0.9f, 96, waveA * fl, CORE, true);
        // Radial ticks
        int nT = 24;
        for (int i = 0; i < nT; i++) {
            // 24 ticks, 15 degrees apart, offset by the seed. They spin 0.05 rad per tick for
            // one-shot rings and 0.012 for glued ones.
            double a = TAU * i / nT + seed * 0.4 + t * (g ? 0.012 : 0.05);
            Vec3 dirV = b[0].m_82490_(Math.cos(a)).m_82549_(b[1].m_82490_(Math.sin(a)));
            // Each tick runs from just inside the band outward by 9 hw; every third tick is 1.4x
            // longer.
            List<Vec3> pts = two(dirV.m_82490_(rr * 0.97), dirV.m_82490_(rr + hw * 9f * (i % 3 == 0 ? 1.4 : 1)));
            HakiFx.ribbon(add, m, pts, cam, hw * 1.6f, hw * 0.5f, waveA * 0.8f, SURG, true, true, false);
        }
        if (!g) {
            // Second wave just behind the leading band.
            float p2 = Math.max(0, prog * 1.5f - 0.35f);
            if (p2 < 1f) {
                GarpFx.planeRing(add, m, Vec3.f_82478_, b[0], b[1], Math.max(0.5f, maxR * p2), hw * 2f, 96,
                        waveA * 0.28f * (1f - p2), BLUE, true);
            }
            // The centre flash fades linearly over the first third of progress.
            float flash = Math.max(0, 1f - prog * 3f);
            if (flash > 0.02f) {
                VertexConsumer gl = buf.m_6299_(MpvRenderTypes.GLOW_ADD);
                HakiFx.glow(gl, m, right(camQ), up(camQ), 0, 0, 0, maxR * 0.3f * flash + 0.6f, A * flash, CORE);
            }
        }
    }

    // ---------- Slash ----------

    /** Slash: arc slice in the plane perpendicular to the aim direction. */
    static void slash(OpeVisualEntity e, PoseStack ps, MultiBufferSource buf, float t, int life, float pt, Quaternionf camQ) {
        // The reach never goes below 3.
        float reach = Math.max(3f, e.getSize());
        int seed = e.getSeed();
        float prog = c01(t / life);
        float A = oneShotAlpha(t, life, 1f);
        if (A <= 0.01f) return;
        Vec3 cam = camLocal(e, pt);
        if (cam == null) return;
        Vec3 d = dirOf(e);
        Vec3[] b = basis(d);
        Matrix4f m = ps.m_85850_().m_252922_();
        float bst = boost(cam, 2.6f);
        // Width is 3% of reach with a floor of 0.06, then widened by the distance boost.
        float wS = Math.max(0.06f, reach * 0.03f) * bst;
        // The arc radius starts at 55% of reach and reaches full reach at prog 0.4, where 2.5·prog
        // hits 1 and ease saturates.
        float r = reach * (0.55f + 0.45f * ease(prog * 2.5f));
        double sweep = Math.toRadians(150);
        double a0 = HakiFx.rnd(seed, 1, 1) * TAU; // seeded start angle
        // The arc is drawn out over 28% of life plus 0.5 ticks; with life 20 that is 6.1 ticks.
        float draw = ease(t / (life * 0.28f + 0.5f));

        // The sweep has a floor of 2%, so the arc always spans a nonzero angle even at t = 0.
        List<Vec3> main = OpeFx.circle(Vec3.f_82478_, b[0], b[1], r, 56, a0, sweep * Math.max(0.02f, draw));
        // The outer two passes dim to half by the end; the white core keeps full alpha A.
        float fade = 1f - prog * 0.5f;
        VertexConsumer add = buf.m_6299_(MpvRenderTypes.BOLT_ADD);
        HakiFx.ribbon(add, m, main, cam, wS * 5.5f, wS * 5.5f, A * 0.32f * fade, DEEP, true, true, true);
        HakiFx.ribbon(add, m, main, cam, wS * 2.4f, wS * 2.4f, A * 0.7f * fade, SURG, true, true, true);
        HakiFx.ribbon(add, m, main, cam, wS * 0.9f, wS * 0.9f, A * 1f, CORE, true, true, true);
        // Two thin trailing arcs at smaller radii.
        for (int k = 1; k <= 2; k++) {
            // Each trailing arc is 8.5% smaller per k, starts 0.10 rad further back, and sweeps 8%
            // less.
            List<Vec3> ai = OpeFx.circle(Vec3.f_82478_, b[0], b[1], r * (1f - 0.085f * k), 48,
                    a0 - 0.10 * k, sweep * Math.max(0.02f, draw) * (1f - 0.08f * k));
            float ak = A * fade * (k == 1 ? 0.35f : 0.18f);
            HakiFx.ribbon(add, m, ai, cam, wS * 2f, wS * 2f, ak * 0.6f, BLUE, true, true, true);
            HakiFx.ribbon(add, m, ai, cam, wS * 0.7f, wS * 0.7f, ak, SURG, true, true, true);
        }
        // Five short bent cuts spanning chords of the arc.
        float cutK = c01((draw - 0.35f) * 1.6f) * (1f - prog * prog) * A;
        if (cutK > 0.02f && main.size() >= 8) {
            for (int j = 0; j < 5; j++) {
                // The chords start at 12%, 27%, 42%, 57% and 72% along the arc and each spans 28%.
                // With 57 points, j = 0 gives i1 = 6 and i2 = 21, and j = 4 gives 40 and 55. The
                // min keeps i2 in range.
                int i1 = (int) ((0.12f + 0.15f * j) * (main.size() - 1));
                int i2 = Math.min(main.size() - 1, i1 + (int) (0.28f * (main.size() - 1)));
                Vec3 p1 = main.get(i1), p2 = main.get(i2);
                // The chord midpoint is pushed along the aim direction by a seeded amount in ±0.2,
                // bending each cut.
                Vec3 mid = p1.m_82549_(p2).m_82490_(0.5).m_82549_(d.m_82490_((HakiFx.rnd(seed, j, 3) - 0.5f) * 0.4f));
                List<Vec3> ln = new ArrayList<>(); ln.add(p1); ln.add(mid); ln.add(p2);
                HakiFx.ribbon(add, m, ln, cam, wS * 1.0f, wS * 1.0f, cutK * 0.55f, SURG, true, true, true);
                HakiFx.ribbon(add, m, ln, cam, wS * 0.35f, wS * 0.35f, cutK, CORE, true, true, true);
            }
        }
        VertexConsumer gl = buf.m_6299_(MpvRenderTypes.GLOW_ADD);
        Vector3f rt = right(camQ), upv = up(camQ);
        if (main.size() >= 2) {
            Vec3 head = main.get(main.size() - 1), tail = main.get(0);
            // The head glow is full while the arc is still extending and drops to 0.45 once draw
            // reaches 0.99.
            float hk = draw < 0.99f ? 1f : 0.45f;
            HakiFx.glow(gl, m, rt, upv, (float) head.f_82479_, (float) head.f_82480_, (float) head.f_82481_, wS * 9f, A * hk * fade, CORE);
            HakiFx.glow(gl, m, rt, upv, (float) head.f_82479_, (float) head.f_82480_, (float) head.f_82481_, wS * 18f, A * hk * 0.35f * fade, BLUE);
            HakiFx.glow(gl, m, rt, upv, (float) tail.f_82479_, (float) tail.f_82480_, (float) tail.f_82481_, wS * 6f, A * 0.5f * fade, SURG);
            // Twinkles scattered along the arc.
            for (int i = 0; i < 8; i++) {
                // Twinkle positions come from seeded fractions, so they stay fixed along the arc
                // as it grows; the index is clamped to the last point.
                Vec3 p = main.get(Math.min(main.size() - 1, (int) (HakiFx.rnd(seed, i, 5) * (main.size() - 1))));
                float tw = 0.5f + 0.5f * (float) Math.sin(t * 0.9f + i * 1.9f);
                HakiFx.glow(gl, m, rt, upv, (float) p.f_82479_, (float) p.f_82480_, (float) p.f_82481_, wS * (2.5f + 3f * HakiFx.rnd(seed, i, 6)), A * tw * 0.9f, CORE);
            }
        }
        // The origin flash lasts the first 1/2.6 ≈ 38% of progress.
        float flash = Math.max(0, 1f - prog * 2.6f);
        if (flash > 0.02f) HakiFx.glow(gl, m, rt, upv, 0, 0, 0, reach * 0.25f * flash + 0.8f, A * flash, SURG);
    }

    // ---------- Link ----------

    /** Link: growing cable along the aim direction with markers at both ends. */
    static void link(OpeVisualEntity e, PoseStack ps, MultiBufferSource buf, float t, int life, float pt, Quaternionf camQ) {
        float len = Math.max(2f, e.getSize());
        // Length and width have floors of 2 and 0.12.
        float w = Math.max(0.12f, e.getWidth());
        float A = oneShotAlpha(t, life, 1f);
        if (A <= 0.01f) return;
        Vec3 cam = camLocal(e, pt);
        if (cam == null) return;
        Matrix4f m = ps.m_85850_().m_252922_();
        int seed = e.getSeed();
        Vec3 d = dirOf(e);
        Vec3[] b = basis(d);
        float bst = boost(cam, 2.4f);
        // The cable grows over 4 ticks; t = 2 gives 0.875 of full length.
        float gro = ease(t / 4f);
        // end is the fixed full-length point used by the far marker; tip is where the cable has
        // grown to so far.
        Vec3 end = d.m_82490_(len), tip = d.m_82490_(len * gro);
        float wl = w * 0.6f * bst;

        // Growing cable: center axis + double helix.
        List<Vec3> axis = new ArrayList<>();
        // 15 evenly spaced points from the origin to the current tip.
        for (int i = 0; i <= 14; i++) axis.add(d.m_82490_(len * gro * i / 14.0));
        VertexConsumer add = buf.m_6299_(MpvRenderTypes.BOLT_ADD);
        HakiFx.ribbon(add, m, axis, cam, wl * 5f, wl * 5f, A * 0.26f, DEEP, true, false, false);
        HakiFx.ribbon(add, m, axis, cam, wl * 2.2f, wl * 2.2f, A * 0.65f, SURG, true, false, false);
        HakiFx.ribbon(add, m, axis, cam, wl * 0.8f, wl * 0.8f, A, CORE, true, false, false);
        for (int s = 0; s < 2; s++) {
            // Two strands half a turn apart (phase s·π), both turning back by 0.45 rad per tick.
            List<Vec3> hx = OpeFx.helix(Vec3.f_82478_, d, b[0], b[1], len * gro, w * 1.7f,
                    len * 0.35f, s * Math.PI - t * 0.45, 56);
            HakiFx.ribbon(add, m, hx, cam, wl * 1.4f, wl * 1.4f, A * 0.45f, BLUE, true, false, false);
            HakiFx.ribbon(add, m, hx, cam, wl * 0.5f, wl * 0.5f, A * 0.85f, SURG, true, false, false);
        }
        // End markers: layered rings plus a rotating cube; the far one appears once the cable arrives.
        for (int s = 0; s < 2; s++) {
            Vec3 c = s == 0 ? Vec3.f_82478_ : end;
            // The near marker is always shown. The far one fades in as gro goes from 0.6 to 1.0;
            // gro 0.8 gives 0.5.
            float pk = s == 0 ? 1f : c01((gro - 0.6f) * 2.5f);
            if (pk < 0.02f) continue;
            // The marker radius pulses between 0.875 and 1.25, with the two ends out of phase by 1
            // rad.
            float rr = 1.25f * (0.85f + 0.15f * (float) Math.sin(t * 0.8f + s));
            GarpFx.planeRing(add, m, c, b[0], b[1], rr, 0.2f * bst, 40, A * pk * 0.35f, DEEP, true);
            GarpFx.planeRing(add, m, c, b[0], b[1], rr, 0.07f * bst, 40, A * pk * 0.95f, SURG, true);
            GarpFx.planeRing(add, m, c, b[0], b[1], rr * 1.35f, 0.04f * bst, 40, A * pk * 0.55f, BLUE, true);
            for (Vec3[] ed : OpeFx.cubeEdges(c, 0.55f, new Vec3(1, 1, 0.3), t * 0.12 + s * 1.3)) {
                HakiFx.ribbon(add, m, two(ed[0], ed[1]), cam, 0.07f * bst, 0.07f * bst, A * pk * 0.55f, SURG, true, false, false);
                HakiFx.ribbon(add, m, two(ed[0], ed[1]), cam, 0.025f * bst, 0.025f * bst, A * pk, CORE, true, false, false);
            }
        }
        VertexConsumer gl = buf.m_6299_(MpvRenderTypes.GLOW_ADD);
        Vector3f rt = right(camQ), upv = up(camQ);
        // Beads traveling along the cable.
        for (int k = 0; k < 3; k++) {
            // Three beads, a third of the length apart, each looping from origin to tip every 10
            // ticks.
            float s = ((float) t * 0.1f + k / 3f) % 1f;
            Vec3 p = d.m_82490_(len * gro * s);
            HakiFx.glow(gl, m, rt, upv, (float) p.f_82479_, (float) p.f_82480_, (float) p.f_82481_, 1.3f * bst, A * 0.8f, SURG);
        }
        HakiFx.glow(gl, m, rt, upv, 0, 0, 0, 2.2f, A * 0.9f, CORE);
        // The far-end glow appears once the cable is past 70% grown, a little earlier than the far
        // marker is fully visible.
        if (gro > 0.7f) HakiFx.glow(gl, m, rt, upv, (float) end.f_82479_, (float) end.f_82480_, (float) end.f_82481_, 2.2f, A * 0.9f, CORE);
        // X/Y/Z bars at the midpoint of the grown cable.
        Vec3 mid = tip.m_82490_(0.5);
        for (int a = 0; a < 3; a++) {
            Vec3 ax = a == 0 ? X : a == 1 ? Y : Z;
            HakiFx.ribbon(buf.m_6299_(MpvRenderTypes.BOLT_ADD), m,
                    two(mid.m_82546_(ax.m_82490_(0.5)), mid.m_82549_(ax.m_82490_(0.5))),
                    cam, 0.06f * bst, 0.06f * bst, A * 0.8f, CORE, true, true, true);
        }
    }

    // ---------- Blade ----------

    /** Blade along the aim direction; green selects the green palette. */
    static void blade(OpeVisualEntity e, PoseStack ps, MultiBufferSource buf, float t, int life, float pt, Quaternionf camQ, boolean green) {
        float L = Math.max(2.5f, e.getSize());
        // Floors of 2.5 for length and 0.16 for width.
        float w = Math.max(0.16f, e.getWidth());
        float prog = c01(t / life);
        float A = oneShotAlpha(t, life, 0.9f);
        if (A <= 0.01f) return;
        Vec3 cam = camLocal(e, pt);
        if (cam == null) return;
        Matrix4f m = ps.m_85850_().m_252922_();
        int seed = e.getSeed();
        Vec3 d = dirOf(e);
        Vec3[] b = basis(d);
        float bst = boost(cam, 2.2f);
        // The blade starts at 30% of L and reaches full length at t = 2.1, where t/3 + 0.3 reaches
        // 1.
        float len = L * Math.min(1f, t / 3f + 0.3f);
        float[] hot = green ? GCORE : CORE, mid = green ? GAM : SURG, deep = green ? GDEEP : DEEP;
        // Flicker between 0.8 and 1.0, phase-shifted by the seed.
        float fl = 0.9f + 0.1f * (float) Math.sin(t * 2.3f + seed);
        float wb = w * bst;

        // Tapered core layers.
        List<Vec3> axis = new ArrayList<>();
        for (int i = 0; i <= 12; i++) axis.add(d.m_82490_(len * i / 12.0));
        VertexConsumer add = buf.m_6299_(MpvRenderTypes.BOLT_ADD);
        // Each layer's two widths differ by roughly 6:1, which tapers the blade along its length.
        HakiFx.ribbon(add, m, axis, cam, wb * 7f, wb * 1.2f, A * 0.3f * fl, deep, true, true, false);
        HakiFx.ribbon(add, m, axis, cam, wb * 3.4f, wb * 0.6f, A * 0.6f * fl, mid, true, true, false);
        HakiFx.ribbon(add, m, axis, cam, wb * 1.5f, wb * 0.3f, A * 0.95f * fl, hot, true, true, false);
        HakiFx.ribbon(add, m, axis, cam, wb * 0.5f, wb * 0.12f, A, CORE, true, true, false);
        // Double helix around the blade.
        for (int s = 0; s < 2; s++) {
            List<Vec3> hx = OpeFx.helix(Vec3.f_82478_, d, b[0], b[1], len, w * 2f,
                    len * 0.55f, s * Math.PI + t * 0.5, 50);
            HakiFx.ribbon(add, m, hx, cam, wb * 0.9f, wb * 0.3f, A * 0.45f, mid, true, true, false);
            HakiFx.ribbon(add, m, hx, cam, wb * 0.35f, wb * 0.12f, A * 0.9f, hot, true, true, false);
        }
        // Bands sliding along the blade, shrinking toward the tip.
        for (int i = 0; i < 5; i++) {
            // Five bands, each sliding the full blade every 12.5 ticks. Radius shrinks from 2.6w
            // to 1.3w and alpha to 40% of its start.
            float s = ((float) t * 0.08f + i / 5f) % 1f;
            GarpFx.planeRing(add, m, d.m_82490_(len * s), b[0], b[1], w * (2.6f - 1.3f * s), w * 0.22f * bst, 32,
                    A * 0.55f * (1f - s * 0.6f), mid, true);
        }
        // Spokes converging on a focus point past the tip.
        Vec3 focus = d.m_82490_(L * 1.18f);
        Vec3 ringC = d.m_82490_(len * 0.5f);
        // The spoke ring sits at the blade's current midpoint. Its radius is the larger of 1.3 and
        // 6w, shrinking by 35% over about 6 ticks.
        float R0 = Math.max(1.3f, w * 6f) * (1f - 0.35f * ease(t / 6f));
        for (int i = 0; i < 6; i++) {
            double a = TAU * i / 6.0 + t * 0.06;
            Vec3 p = ringC.m_82549_(b[0].m_82490_(Math.cos(a) * R0)).m_82549_(b[1].m_82490_(Math.sin(a) * R0));
            float fk = 0.55f + 0.45f * (float) Math.sin(t * 0.8f + i * 1.3f);
            HakiFx.ribbon(add, m, two(p, focus), cam, 0.02f * bst, 0.11f * bst, A * 0.35f * fk, mid, true, false, true);
            HakiFx.ribbon(add, m, two(p, focus), cam, 0.008f * bst, 0.04f * bst, A * 0.85f * fk, hot, true, false, true);
        }
        // The ring at the focus pulses between 0.7 and 1.0 of 2.4w.
        GarpFx.planeRing(add, m, focus, b[0], b[1], w * 2.4f * (0.85f + 0.15f * (float) Math.sin(t * 0.9f)), 0.08f * bst, 40, A * 0.8f, mid, true);

        VertexConsumer gl = buf.m_6299_(MpvRenderTypes.GLOW_ADD);
        Vector3f rt = right(camQ), upv = up(camQ);
        HakiFx.glow(gl, m, rt, upv, 0, 0, 0, wb * 9f, A * 0.7f, mid);
        HakiFx.glow(gl, m, rt, upv, 0, 0, 0, wb * 4f, A * 0.95f, hot);
        Vec3 tip = d.m_82490_(len);
        HakiFx.glow(gl, m, rt, upv, (float) tip.f_82479_, (float) tip.f_82480_, (float) tip.f_82481_, wb * 5f, A * 0.7f, hot);
        // Focus flash.
        HakiFx.glow(gl, m, rt, upv, (float) focus.f_82479_, (float) focus.f_82480_, (float) focus.f_82481_,
                wb * 12f * (0.8f + 0.2f * prog), A * 0.55f, mid);
        HakiFx.glow(gl, m, rt, upv, (float) focus.f_82479_, (float) focus.f_82480_, (float) focus.f_82481_, wb * 5f, A * 0.95f, CORE);
    }

    // ---------- Orb ----------

    /** Orb at c: nested wire shells, orbiting rings with beads, and lightning arcs for the counter skill. */
    static void orbAt(OpeVisualEntity e, PoseStack ps, MultiBufferSource buf, float t, int life, float pt, Quaternionf camQ, Vec3 c) {
        float A = glued(e) ? gluedAlpha(t, life) : oneShotAlpha(t, life, 2f);
        if (A <= 0.01f) return;
        Vec3 cam = camLocal(e, pt);
        if (cam == null) return;
        Matrix4f m = ps.m_85850_().m_252922_();
        int seed = e.getSeed();
        int skill = e.getSkill();
        // Skill codes pick the look: 25 uses green, 24 adds lightning, and 21 allows a larger
        // radius.
        boolean green = skill == 25;
        boolean counter = skill == 24;
        boolean room = skill == 21;
        float[] mid = green ? GAM : SURG, deep = green ? GDEEP : DEEP, hot = green ? GCORE : CORE;
        float birth = glued(e) ? ease(t / 6f) : 1f;
        // Base radius is 0.6 × size, clamped to [0.3, 0.7], or to [0.3, 1.4] for skill 21. Size 2
        // gives 1.2, which becomes 0.7 normally and stays 1.2 for skill 21.
        float baseR = Math.max(0.3f, Math.min(room ? 1.4f : 0.7f, e.getSize() * 0.6f));
        float pulse = 0.9f + 0.1f * (float) Math.sin((t + seed) * 0.9f);
        // Pulse ranges 0.8 to 1.0. Glued orbs also grow from 40% to full radius over 6 ticks.
        float r = baseR * pulse * (0.4f + 0.6f * birth); // orb radius
        // This boost uses the distance to the orb centre c rather than the origin, at 0.01 per
        // unit, capped at 2.
        float bst = Math.max(1f, Math.min(2f, 1f + (float) cam.m_82546_(c).m_82553_() * 0.01f));
        Vector3f rt = right(camQ), upv = up(camQ);

        // Radial lightning arcs in random directions, reseeded each step.
        List<List<Vec3>> arcs = new ArrayList<>();
        if (counter) {
            for (int i = 0; i < 5; i++) {
                // Mixing in step makes each arc's shape change roughly every 1.33 ticks, at
                // staggered moments.
                int s = HakiFx.mix(seed, i, step(t, i));
                // Taking acos(2u - 1) for the polar angle spreads the directions evenly over the
                // sphere instead of bunching them at the poles.
                double th = Math.acos(2 * HakiFx.rnd(s, 1, 0) - 1), ph = TAU * HakiFx.rnd(s, 2, 0);
                Vec3 dir = new Vec3(Math.sin(th) * Math.cos(ph), Math.cos(th), Math.sin(th) * Math.sin(ph));
                // Each arc runs from 0.4 r out to between 1.8 r and 3.0 r from the centre. Only
                // the first path in the lightning result is kept.
                arcs.add(HakiFx.lightning(c.m_82549_(dir.m_82490_(r * 0.4)),
                        c.m_82549_(dir.m_82490_(r * (1.8f + 1.2f * HakiFx.rnd(s, 3, 0)))), s, 0.3f, 3, 0).get(0).pts());
            }
        }
        VertexConsumer add = buf.m_6299_(MpvRenderTypes.BOLT_ADD);
        // Outer and inner wire shells.
        GarpFx.shell(add, m, cam, (float) c.f_82479_, (float) c.f_82480_, (float) c.f_82481_, r,
                10, 18, null, 1f, A * 0.55f, mid, 3f, 0.1f);
        GarpFx.shell(add, m, cam, (float) c.f_82479_, (float) c.f_82480_, (float) c.f_82481_, r * 0.55f,
                8, 14, null, 1f, A * 0.6f, hot, 1.6f, 0.3f);
        for (int i = 0; i < 3; i++) {
            double aa = t * (0.07 + 0.03 * i) + i * 2.1;
            // The ring normals wander over time. Ring 1 damps the x part and ring 2 the z part, so
            // the three rings tilt differently.
            Vec3 n = new Vec3(Math.cos(aa) * (i == 1 ? 0.3 : 1), Math.sin(aa * 0.8 + i), Math.sin(aa) * (i == 2 ? 0.3 : 1)).m_82541_();
            Vec3[] bb = basis(n);
            Vec3 cc = c;
            GarpFx.planeRing(add, m, cc, bb[0], bb[1], r * 1.55f, 0.025f * bst + r * 0.03f, 40, A * 0.85f, mid, true);
            // Bead with a short tangent tail running around each ring.
            double bead = t * (0.2 + 0.05 * i) + i;
            // The bead rides the ring at radius 1.55 r. Its tail runs along the ring's tangent
            // (-sin, cos), 0.25 r long.
            Vec3 bp = cc.m_82549_(bb[0].m_82490_(Math.cos(bead) * r * 1.55)).m_82549_(bb[1].m_82490_(Math.sin(bead) * r * 1.55));
            HakiFx.ribbon(add, m, two(bp, bp.m_82549_(bb[0].m_82490_(-Math.sin(bead) * r * 0.25)).m_82549_(bb[1].m_82490_(Math.cos(bead) * r * 0.25))),
                    cam, 0.03f * bst, 0.01f, A, hot, true, true, true);
        }
        // Lightning arcs.
        for (List<Vec3> a : arcs) {
            HakiFx.ribbon(add, m, a, cam, 0.1f * bst, 0.04f * bst, A * 0.45f, VMID, true);
            HakiFx.ribbon(add, m, a, cam, 0.04f * bst, 0.016f * bst, A, VHOT, true);
        }
        VertexConsumer gl = buf.m_6299_(MpvRenderTypes.GLOW_ADD);
        HakiFx.glow(gl, m, rt, upv, (float) c.f_82479_, (float) c.f_82480_, (float) c.f_82481_, r * 5f, A * 0.28f, deep);
        HakiFx.glow(gl, m, rt, upv, (float) c.f_82479_, (float) c.f_82480_, (float) c.f_82481_, r * 2.8f, A * 0.45f, mid);
        HakiFx.glow(gl, m, rt, upv, (float) c.f_82479_, (float) c.f_82480_, (float) c.f_82481_, r * 1.3f * pulse, A * 0.95f, hot);
    }

    // ---------- Pillar ----------

    /** Pillar: rising column with helices, rising bands and a ground seal. */
    static void pillar(OpeVisualEntity e, PoseStack ps, MultiBufferSource buf, float t, int life, float pt, Quaternionf camQ) {
        float H = Math.max(4f, e.getSize());
        // Floors of 4 for height and 0.3 for width.
        float w = Math.max(0.3f, e.getWidth());
        float A = oneShotAlpha(t, life, 1f);
        if (A <= 0.01f) return;
        Vec3 cam = camLocal(e, pt);
        if (cam == null) return;
        Matrix4f m = ps.m_85850_().m_252922_();
        int seed = e.getSeed();
        float bst = boost(cam, 2.4f);
        // The column rises to full height over 6 ticks.
        float h = H * ease(t / 6f);
        float wl = (0.06f + 0.02f * w) * bst;

        VertexConsumer add = buf.m_6299_(MpvRenderTypes.BOLT_ADD);
        // Column volume.
        OpeFx.cylinder(add, m, cam, 0, h, w * 1.7f, 10, 28, A * 0.8f, BLUE, 2.6f, 0.1f);
        OpeFx.cylinder(add, m, cam, 0, h, w * 1.0f, 8, 24, A * 0.65f, SURG, 2f, 0.18f);
        List<Vec3> ax = new ArrayList<>();
        for (int i = 0; i <= 8; i++) ax.add(new Vec3(0, h * i / 8.0, 0));
        HakiFx.ribbon(add, m, ax, cam, w * 1.1f, w * 1.1f, A * 0.45f, DEEP, true, true, false);
        HakiFx.ribbon(add, m, ax, cam, w * 0.35f, w * 0.35f, A * 0.95f, CORE, true, true, false);
        for (int s = 0; s < 3; s++) {
            // Three helices 120 degrees apart, turning back 0.3 rad per tick, following the
            // column's current height.
            List<Vec3> hx = OpeFx.helix(Vec3.f_82478_, Y, X, Z,
                    h, w * 1.9f, h * 0.12f, -t * 0.3 + s * TAU / 3, 60);
            HakiFx.ribbon(add, m, hx, cam, wl * 2.2f, wl * 2.2f, A * 0.4f, BLUE, true, true, true);
            HakiFx.ribbon(add, m, hx, cam, wl * 0.8f, wl * 0.8f, A * 0.9f, SURG, true, true, true);
        }
        // Rising band plates.
        for (int k = 0; k < 3; k++) {
            // The plates rise through the full column every 4 ticks. Each widens from 2w to 5w and
            // fades out as it climbs. The first plate is white.
            float q = ((float) t * 0.25f + k / 3f + seed * 0.01f) % 1f;
            GarpFx.planeRing(add, m, new Vec3(0, q * h, 0), X, Z,
                    w * (2f + q * 3f), wl * 2f, 48, A * (1f - q) * 0.7f, k == 0 ? CORE : SURG, true);
        }
        // Ground seal: nested rings plus radial spokes.
        float sealR = w * 3.2f;
        // The seal rings sit at heights 0.14 and 0.15 and the spokes at 0.16, just above the
        // entity's origin plane.
        GarpFx.planeRing(add, m, new Vec3(0, 0.14f, 0), X, Z, sealR, wl * 2.5f, 56, A * 0.45f, DEEP, true);
        GarpFx.planeRing(add, m, new Vec3(0, 0.15f, 0), X, Z, sealR, wl * 0.9f, 56, A * 0.95f, SURG, true);
        GarpFx.planeRing(add, m, new Vec3(0, 0.15f, 0), X, Z, sealR * 0.55f, wl * 0.7f, 56, A * 0.6f, BLUE, true);
        for (int i = 0; i < 8; i++) {
            // Eight spokes from 0.6w out to the seal radius, offset by the seed and turning 0.02
            // rad per tick.
            double a = TAU * i / 8.0 + seed * 0.3 + t * 0.02;
            List<Vec3> sp = two(new Vec3(Math.cos(a) * w * 0.6, 0.16, Math.sin(a) * w * 0.6),
                    new Vec3(Math.cos(a) * sealR, 0.16, Math.sin(a) * sealR));
            GarpFx.fixedRibbon(add, m, sp, Y, wl * 1.6f, wl * 0.6f, A * 0.8f, SURG, true, true);
        }
        VertexConsumer gl = buf.m_6299_(MpvRenderTypes.GLOW_ADD);
        Vector3f rt = right(camQ), upv = up(camQ);
        // Rising sparks.
        for (int i = 0; i < 12; i++) {
            // Twelve sparks, each climbing the column every 1/0.045 ≈ 22 ticks. Each has a seeded
            // angle and a radius between 0.9w and 1.6w, and dims to half near the top.
            float s = ((float) t * 0.045f + i / 12f) % 1f;
            double a = TAU * HakiFx.rnd(seed, i, 1) + t * 0.1;
            float rr = w * (0.9f + 0.7f * HakiFx.rnd(seed, i, 2));
            HakiFx.glow(gl, m, rt, upv, (float) (Math.cos(a) * rr), s * h, (float) (Math.sin(a) * rr), 0.35f * bst, A * (1f - s * 0.5f) * 0.9f, CORE);
        }
        HakiFx.glow(gl, m, rt, upv, 0, 0.5f, 0, w * 6f, A * 0.45f, BLUE);
        HakiFx.glow(gl, m, rt, upv, 0, h, 0, w * 4f, A * 0.4f, SURG);
    }

    // ---------- Cross ----------

    /** Cross: beating heart facing the camera, axis cross and octahedra, ending in a burst. */
    static void cross(OpeVisualEntity e, PoseStack ps, MultiBufferSource buf, float t, int life, float pt, Quaternionf camQ) {
        // The size never goes below 1.5.
        float size = Math.max(1.5f, e.getSize());
        float prog = c01(t / life);
        float A = oneShotAlpha(t, life, 0.8f);
        if (A <= 0.01f) return;
        Vec3 cam = camLocal(e, pt);
        if (cam == null) return;
        Matrix4f m = ps.m_85850_().m_252922_();
        int seed = e.getSeed();
        float bst = boost(cam, 2.2f);
        // The heart is laid in the screen plane, so it always faces the camera.
        Vec3 u = vec(right(camQ)), w = vec(up(camQ));

        // Double heartbeat per cycle; the heart shrinks late in the show.
        float p = (float) t * 0.115f % 1f;
        float beat = (float) (Math.exp(-Math.pow((p - 0.02) / 0.06, 2)) + 0.65 * Math.exp(-Math.pow((p - 0.26) / 0.06, 2)));
        // Between prog 0.6 and 0.78 the heart shrinks to 25% of its size; between 0.8 and 0.92 its
        // alpha fades to zero.
        float pc = c01((prog - 0.6f) / 0.18f);
        float hs = size * 1.15f * (1f + 0.16f * beat) * (1f - 0.75f * ease(pc));
        List<Vec3> hp = OpeFx.heart(Vec3.f_82478_, u, w, hs, 72);
        float hk = A * (1f - c01((prog - 0.8f) / 0.12f));

        VertexConsumer add = buf.m_6299_(MpvRenderTypes.BOLT_ADD);
        if (hk > 0.02f) {
            HakiFx.ribbon(add, m, hp, cam, hs * 0.13f, hs * 0.13f, hk * 0.4f, HEART, true, false, false);
            HakiFx.ribbon(add, m, hp, cam, hs * 0.055f, hs * 0.055f, hk * 0.95f, HEART_HOT, true, false, false);
            HakiFx.ribbon(add, m, hp, cam, hs * 0.018f, hs * 0.018f, hk * 0.8f, CORE, true, false, false);
        }
        // Shrinking X/Y/Z cross through the center.
        float arm = size * (1.4f - prog * 0.7f);
        float wl = (0.05f + 0.02f * size * 0.1f) * bst;
        for (int a = 0; a < 3; a++) {
            Vec3 ax = a == 0 ? X : a == 1 ? Y : Z;
            List<Vec3> ln = two(ax.m_82490_(-arm), ax.m_82490_(arm));
            HakiFx.ribbon(add, m, ln, cam, wl * 3f, wl * 3f, A * 0.3f, BLUE, true, true, true);
            HakiFx.ribbon(add, m, ln, cam, wl * 1.0f, wl * 1.0f, A * 0.85f, SURG, true, true, true);
        }
        // Expanding octahedron.
        float pr = size * (0.4f + prog * 1.2f);
        for (Vec3[] ed : OpeFx.octaEdges(pr))
            HakiFx.ribbon(add, m, two(ed[0], ed[1]), cam, wl * 0.8f, wl * 0.8f, A * (1f - prog) * 0.45f,
                    prog > 0.5f ? CORE : SURG, true, false, false);
        // Inner octahedron
        if (prog < 0.7f) for (Vec3[] ed : OpeFx.octaEdges(pr * 0.6f))
            HakiFx.ribbon(add, m, two(ed[0], ed[1]), cam, wl, wl, A * 0.5f, BLUE, true, false, false);
        // Flickering horizontal ring.
        float ekg = 0.55f + 0.45f * (float) Math.sin(t * 0.9f + seed);
        GarpFx.planeRing(add, m, Vec3.f_82478_, X, Z, size * 0.9f, wl * 1.6f, 64, A * ekg * 0.65f, SURG, true);

        // Late burst: short heart segments fly outward.
        if (prog > 0.78f) {
            // Over the last 22% of progress, 14 fragments fly out. Each is six heart points long
            // and starts at a seeded index below 66. Each moves along a seeded direction tilted
            // upward (y uses -0.3 instead of -0.5), up to 1.4 × size away.
            float sp = c01((prog - 0.78f) / 0.22f);
            List<Vec3> full = OpeFx.heart(Vec3.f_82478_, u, w, size * 0.5f, 72);
            for (int i = 0; i < 14; i++) {
                int i0 = (int) (HakiFx.rnd(seed, i, 1) * 66);
                Vec3 off = new Vec3(HakiFx.rnd(seed, i, 2) - 0.5f, HakiFx.rnd(seed, i, 3) - 0.3f, HakiFx.rnd(seed, i, 4) - 0.5f)
                        .m_82541_().m_82490_(size * 1.4f * ease(sp));
                HakiFx.ribbon(add, m, two(full.get(i0).m_82549_(off), full.get(Math.min(72, i0 + 6)).m_82549_(off)),
                        cam, wl * 5f, wl * 2f, A * (1f - sp) * 1.4f, HEART_HOT, true, true, true);
            }
        }
        VertexConsumer gl = buf.m_6299_(MpvRenderTypes.GLOW_ADD);
        Vector3f rt = right(camQ), upv = up(camQ);
        HakiFx.glow(gl, m, rt, upv, 0, 0, 0, hs * 1.7f, hk * 0.5f * (0.7f + 0.3f * beat), HEART);
        HakiFx.glow(gl, m, rt, upv, 0, 0, 0, hs * 0.8f, hk * 0.55f, HEART_HOT);
        // White flash peaking when the burst starts.
        float fl = Math.max(0, 1f - Math.abs(prog - 0.78f) / 0.09f);
        if (fl > 0.02f) HakiFx.glow(gl, m, rt, upv, 0, 0, 0, size * 2.6f * fl, A * fl, CORE);
    }

    // ---------- Volt ----------

    /** Volt: radial and upward lightning bolts, a fading wire shell and ground rings. */
    static void volt(OpeVisualEntity e, PoseStack ps, MultiBufferSource buf, float t, int life, float pt, Quaternionf camQ) {
        float reach = Math.max(3f, e.getSize());
        float w = Math.max(0.14f, e.getWidth());
        float prog = c01(t / life);
        float A = oneShotAlpha(t, life, 0.8f);
        if (A <= 0.01f) return;
        Vec3 cam = camLocal(e, pt);
        if (cam == null) return;
        Matrix4f m = ps.m_85850_().m_252922_();
        int seed = e.getSeed();
        float bst = boost(cam, 2.4f);
        // Bolt width grows with w and the distance boost, times 0.6 + 0.05 × reach capped at 2; a
        // reach of 10 gives 1.1.
        float wv = (0.08f + 0.35f * w) * bst * Math.min(2f, 0.6f + reach * 0.05f);

        // Bolts are reseeded every step while live, then frozen.
        boolean live = t < life * 0.7f;
        List<List<Vec3>> bolts = new ArrayList<>();
        List<Vec3> tips = new ArrayList<>();
        // Radial bolts, growing outward.
        for (int i = 0; i < 10; i++) {
            int s = HakiFx.mix(seed, i, live ? step(t, i) : 99);
            // Ten radial bolts, 36 degrees apart with a seeded jitter of up to ±0.2 rad. Each
            // starts 0.3 out at height 0.25 and is 55% to 100% of reach long. Only the end height
            // uses the live seed.
            double ang = TAU * i / 10 + (HakiFx.rnd(seed, i, 1) - 0.5f) * 0.4;
            float len = reach * (0.55f + 0.45f * HakiFx.rnd(seed, i, 2));
            Vec3 a = new Vec3(Math.cos(ang) * 0.3, 0.25, Math.sin(ang) * 0.3);
            Vec3 b = new Vec3(Math.cos(ang) * len, 0.25 + 0.5 * HakiFx.rnd(s, 3, 0), Math.sin(ang) * len);
            // The bolts start 0.15 ticks apart and grow over 4 ticks. A cut-down path with fewer
            // than two points is dropped, along with its tip glow.
            float grow = ease((t - i * 0.15f) / 4f);
            List<Vec3> part = HakiFx.truncate(HakiFx.lightning(a, b, s, 0.26f, 4, 1).get(0).pts(), grow);
            if (part.size() >= 2) { bolts.add(part); tips.add(part.get(part.size() - 1)); }
        }
        // Upward forks.
        for (int j = 0; j < 5; j++) {
            int s = HakiFx.mix(seed, 30 + j, live ? step(t, j) : 99);
            // Five upward forks from height 0.4, angled 52 to 77 degrees above horizontal, growing
            // from t = 1 over 4 ticks.
            double ang = TAU * j / 5 + HakiFx.rnd(seed, j, 11) * 0.8;
            float len = reach * (0.45f + 0.35f * HakiFx.rnd(seed, j, 12));
            double el = Math.toRadians(52 + 25 * HakiFx.rnd(seed, j, 13));
            Vec3 b = new Vec3(Math.cos(ang) * Math.cos(el) * len, 0.4 + Math.sin(el) * len, Math.sin(ang) * Math.cos(el) * len);
            List<Vec3> part = HakiFx.truncate(HakiFx.lightning(new Vec3(0, 0.4, 0), b, s, 0.24f, 4, 1).get(0).pts(), ease((t - 1f) / 4f));
            if (part.size() >= 2) bolts.add(part);
        }

        VertexConsumer add = buf.m_6299_(MpvRenderTypes.BOLT_ADD);
        // Fading wire shell around the caster.
        float shellK = (float) Math.pow(1f - c01(t / (life * 0.5f)), 1.7);
        GarpFx.shell(add, m, cam, 0, 0.2f, 0, reach * 0.6f * ease(t / 7f), 10, 22, null, 1f, A * shellK * 0.3f, VMID, 4f, 0.01f);
        GarpFx.shell(add, m, cam, 0, 0.2f, 0, reach * 0.61f * ease(t / 7f), 10, 22, null, 1f, A * shellK * 0.55f, VHOT, 7f, 0);
        // Expanding ground rings
        for (int k = 0; k < 2; k++) {
            // The second ring starts 3 ticks later and spreads to only 75% of reach.
            float tk = t - k * 3f;
            if (tk < 0) continue;
            float rr = reach * (1f - 0.25f * k) * ease(tk / (life * 0.65f));
            float f = (float) Math.pow(1f - c01(tk / (life * 0.8f)), 1.6);
            float hw = (0.1f + 0.012f * reach) * bst;
            GarpFx.planeRing(add, m, new Vec3(0, 0.1f, 0), X, Z, rr, hw * 3f, 72, A * f * 0.35f, DEEP, true);
            GarpFx.planeRing(add, m, new Vec3(0, 0.1f, 0), X, Z, rr, hw * 1.1f, 72, A * f * 0.95f, VMID, true);
            GarpFx.planeRing(add, m, new Vec3(0, 0.1f, 0), X, Z, rr * 0.96f, hw * 0.45f, 72, A * f * 0.85f, VHOT, true);
        }
        // Three-layer bolt ribbons.
        for (List<Vec3> b : bolts) {
            HakiFx.ribbon(add, m, b, cam, wv * 3.4f, wv * 1.2f, A * 0.4f, VMID, true);
            HakiFx.ribbon(add, m, b, cam, wv * 1.5f, wv * 0.55f, A * 0.95f, VHOT, true);
            HakiFx.ribbon(add, m, b, cam, wv * 0.55f, wv * 0.22f, A, CORE, true);
        }
        VertexConsumer gl = buf.m_6299_(MpvRenderTypes.GLOW_ADD);
        Vector3f rt = right(camQ), upv = up(camQ);
        // The opening flash factor falls quadratically to zero over 5 ticks.
        float f = (float) Math.pow(Math.max(0, 1f - t / 5f), 2);
        // Central glow with an opening flash.
        HakiFx.glow(gl, m, rt, upv, 0, 0.5f, 0, reach * 1.4f * (0.4f + 0.6f * f), A * (0.25f + 0.65f * f), VMID);
        HakiFx.glow(gl, m, rt, upv, 0, 0.5f, 0, reach * 0.6f * (0.4f + 0.6f * f), A * f, CORE);
        // Tip glows mark the ends of the radial bolts only; the upward forks add none.
        for (Vec3 tp : tips) HakiFx.glow(gl, m, rt, upv, (float) tp.f_82479_, (float) tp.f_82480_, (float) tp.f_82481_, 0.9f * bst, A * 0.7f, VHOT);
    }
}

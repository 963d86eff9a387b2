/*
 * Builds low-poly parametric shapes and writes their vertices into a vertex consumer on the
 * client. An instance holds the target consumer, the pose matrices and a world origin, plus
 * colour, alpha, UV scroll, light and soft-shading state that the chainable setters change between
 * shapes. The grid forms (blobB, drop, tube, puddle, dome, torus) fill the shared static P and N
 * arrays through set() and then call emit(), which turns each grid cell into a quad through
 * vert(). quad, annulus and ribbon skip the grid and write vertices directly through vertWorld.
 * fist is built from many blobB calls, and ringTube builds a closed path and hands it to tube.
 */
package net.mcreator.minepiece.mochi.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.DoubleUnaryOperator;

import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Low-poly primitive kit that emits parametric shapes (blobs, tubes, domes, tori,
 * a fist) straight into a {@link VertexConsumer}, with <b>analytic per-vertex
 * normals</b> computed from each shape's parametrisation.
 *
 * <p>All world coordinates are translated by {@code origin} so vertices stay small
 * and keep float precision far from the world origin.
 */
@OnlyIn(Dist.CLIENT)
public final class MochiMesh {

    /** Global tessellation scale applied to the grid resolutions of the forms. */
    public static volatile float QUALITY = 0.6f;

    /**
     * Maximum number of grid rows of vertices (rows + 1) the buffers hold; each form clamps its
     * row count so that its highest row index stays below this.
     */
    private static final int MI = 101;
    /**
     * Maximum number of grid columns of vertices (cols + 1); forms clamp their column count to at
     * most MJ - 1, so a full row of columns + 1 vertices fits.
     */
    private static final int MJ = 33;
    /**
     * Position and normal buffers, three floats per vertex, are static and shared by every
     * instance, so each form must fill its grid and emit it before any other form starts writing.
     */
    private static final float[] P = new float[MI * MJ * 3];
    private static final float[] N = new float[MI * MJ * 3];

    /**
     * Unit world axes, used as default local frames and as fallbacks for degenerate directions.
     */
    private static final Vec3 AX = new Vec3(1, 0, 0);
    private static final Vec3 AY = new Vec3(0, 1, 0);
    private static final Vec3 AZ = new Vec3(0, 0, 1);

    private final VertexConsumer vc;
    /**
     * The 4x4 matrix transforms vertex positions and the 3x3 matrix transforms normals; both come
     * from the pose given to the constructor.
     */
    private final Matrix4f pm;
    private final Matrix3f nm;
    /**
     * World origin subtracted from every position before it is written, so the floats stay small.
     */
    private final double ox, oy, oz;

    // per-batch/per-piece state (mutated between forms)
    private int light;
    /**
     * Colour multipliers applied to every vertex; alpha is kept in 0..1 by the setters, while r, g
     * and b are not clamped.
     */
    private float r = 1, g = 1, b = 1, a = 1;
    /**
     * UV transform applied as u * uvS + uO and v * uvS + vO; with scale 2 and offset 0.5, a grid u
     * of 0.25 becomes 1.0.
     */
    private float uvS = 1, uO = 0, vO = 0;

    /**
     * The light value given here stays in effect until light(int) replaces it.
     */
    public MochiMesh(VertexConsumer vc, PoseStack.Pose pose, Vec3 origin, int light) {
        this.vc = vc;
        this.pm = pose.m_252922_();
        this.nm = pose.m_252943_();
        this.ox = origin.f_82479_;
        this.oy = origin.f_82480_;
        this.oz = origin.f_82481_;
        this.light = light;
    }

    // ---- batch state (chainable) ------------------------------------------

    public MochiMesh tint(float r, float g, float b, float a) {
        this.r = r;
        this.g = g;
        this.b = b;
        // Only alpha is clamped; an alpha of 1.4 is stored as 1.0.
        this.a = Math.max(0f, Math.min(1f, a));
        return this;
    }

    public MochiMesh alpha(float a) {
        this.a = Math.max(0f, Math.min(1f, a));
        return this;
    }

    /**
     * Affects only vertices written after the call, because vert and vertWorld read these fields
     * when each vertex is emitted.
     */
    public MochiMesh scroll(float scale, float u, float v) {
        this.uvS = scale;
        this.uO = u;
        this.vO = v;
        return this;
    }

    public MochiMesh light(int l) {
        this.light = l;
        return this;
    }

    // ---- math helpers -----------------------------------------------------

    public static double rnd(double n) {
        // Returns the fractional part of a scaled sine, so the result is always in [0, 1) and the
        // same n always gives the same value.
        double x = Math.sin(n * 12.9898 + 78.233) * 43758.5453;
        return x - Math.floor(x);
    }

    /** easeOutCubic */
    public static double easeOut(double u) {
        u = clamp01(u);
        // Example: u = 0.5 gives 1 - 0.5^3 = 0.875, so the curve rises fast and flattens near 1.
        return 1 - Math.pow(1 - u, 3);
    }

    /** smoothstep */
    public static double easeInOut(double u) {
        u = clamp01(u);
        // Example: u = 0.25 gives 0.0625 * 2.5 = 0.15625; the slope is zero at both ends.
        return u * u * (3 - 2 * u);
    }

    /** easeOutBack */
    public static double easeOutBack(double u) {
        u = clamp01(u);
        double c1 = 1.70158, c3 = c1 + 1;
        // The result is 0 at u = 0 and 1 at u = 1, but it overshoots in between: u = 0.5 gives 1 -
        // 0.3377 + 0.4254, about 1.088.
        return 1 + c3 * Math.pow(u - 1, 3) + c1 * Math.pow(u - 1, 2);
    }

    public static double clamp01(double u) {
        return u < 0 ? 0 : Math.min(u, 1);
    }

    /** Orthonormal basis {x,y,z} with y = dir. */
    public static Vec3[] basis(Vec3 dir) {
        // A direction shorter than 1e-4 (squared length below 1e-8) falls back to +Y, so the basis
        // is always defined.
        Vec3 y = dir.m_82556_() < 1e-8 ? AY : dir.m_82541_();
        // The helper axis must not be parallel to y; when y is within about 8 degrees of vertical,
        // +X is used instead of +Y.
        Vec3 helper = Math.abs(y.f_82480_) < 0.99 ? AY : AX;
        Vec3 x = helper.m_82537_(y).m_82541_();
        Vec3 z = y.m_82537_(x).m_82541_();
        return new Vec3[]{x, y, z};
    }

    // ---- analytic noise ---------------------------------------------------

    private static double wob(double x, double y, double z, double t, double s) {
        // Each term is a sine, so the average is always in [-1, 1]; a form that scales by 1 + amp
        // * wob therefore stays within a factor of 1 +/- amp.
        return (Math.sin(x * 3.1 + t * 0.37 + s)
                + Math.sin(y * 3.7 - t * 0.29 + s * 1.9)
                + Math.sin(z * 2.9 + t * 0.23 + s * 0.7)) / 3;
    }

    // ---- core triangulator -------------------------------------------------

    /** Store a grid vertex; position localized to origin, normal normalized (falls back to +Y). */
    public void set(int i, int j, int cols, double x, double y, double z, double nx, double ny, double nz) {
        // Row-major index with cols + 1 vertices per row; with cols = 4, vertex (1, 2) starts at
        // float (5 + 2) * 3 = 21.
        int k = (i * (cols + 1) + j) * 3;
        P[k] = (float) (x - ox);
        P[k + 1] = (float) (y - oy);
        P[k + 2] = (float) (z - oz);
        double l = Math.sqrt(nx * nx + ny * ny + nz * nz);
        // A normal shorter than 1e-9 becomes +Y instead of being divided by almost zero.
        if (l < 1e-9) {
            nx = 0;
            ny = 1;
            nz = 0;
            l = 1;
        }
        N[k] = (float) (nx / l);
        N[k + 1] = (float) (ny / l);
        N[k + 2] = (float) (nz / l);
    }

    /**
     * Emit the filled grid from the stored P/N as quads, each using all 4 corner
     * normals so shading interpolates smoothly across the quad.
     */
    public void emit(int rows, int cols) {
        // Expects set() to have filled all (rows + 1) * (cols + 1) vertices of the current grid;
        // every unfilled slot still holds values from an earlier form.
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                // UVs come from the grid fractions, so the last column gets u = 1 even where its
                // position equals column 0, which lets the texture wrap once around a closed
                // shape.
                float u0 = (float) j / cols, u1 = (float) (j + 1) / cols;
                float v0 = (float) i / rows, v1 = (float) (i + 1) / rows;
                int k00 = (i * (cols + 1) + j) * 3;
                int k10 = ((i + 1) * (cols + 1) + j) * 3;
                int k11 = ((i + 1) * (cols + 1) + j + 1) * 3;
                int k01 = (i * (cols + 1) + j + 1) * 3;
                // Corner order (i,j), (i+1,j), (i+1,j+1), (i,j+1) walks the cell boundary, giving
                // one quad per cell.
                vert(k00, u0, v0);
                vert(k10, u0, v1);
                vert(k11, u1, v1);
                vert(k01, u1, v0);
            }
        }
    }

    /** When soft, grid vertices get a normal-dependent tint (see {@link #vert}). */
    private boolean soft = false;

    public MochiMesh soft(boolean on) {
        this.soft = on;
        return this;
    }

    /**
     * k is the float offset computed by emit, so N[k + 1] is this vertex's normal y.
     */
    private void vert(int k, float u, float v) {
        float cr = r, cg = g, cb = b;
        if (soft) {
            // downward-facing vertices (n.y < 0) read darker: k = clamp(.5 - .5 * n.y, 0, 1)
            float dn = Math.max(0f, Math.min(1f, 0.5f - 0.5f * N[k + 1]));
            cr *= 1f - 0.04f * dn;
            cg *= 1f - 0.10f * dn;
            cb *= 1f - 0.13f * dn;
        }
        vc.m_252986_(pm, P[k], P[k + 1], P[k + 2])
                .m_85950_(cr, cg, cb, a)
                .m_7421_(u * uvS + uO, v * uvS + vO)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(light)
                .m_252939_(nm, N[k], N[k + 1], N[k + 2])
                .m_5752_();
    }

    /**
     * Same localisation as set(), but the normal is written as given, so callers must pass a unit
     * normal.
     */
    private void vertWorld(Vec3 p, Vec3 n, float u, float v) {
        vc.m_252986_(pm, (float) (p.f_82479_ - ox), (float) (p.f_82480_ - oy), (float) (p.f_82481_ - oz))
                .m_85950_(r, g, b, a)
                .m_7421_(u * uvS + uO, v * uvS + vO)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(light)
                .m_252939_(nm, (float) n.f_82479_, (float) n.f_82480_, (float) n.f_82481_)
                .m_5752_();
    }

    /** One flat quad with a single facet normal. */
    public void quad(Vec3 v0, Vec3 v1, Vec3 v2, Vec3 v3, Vec3 n) {
        // UVs run (0,0), (0,1), (1,1), (1,0), one full texture copy per quad before the scroll
        // transform.
        vertWorld(v0, n, 0, 0);
        vertWorld(v1, n, 0, 1);
        vertWorld(v2, n, 1, 1);
        vertWorld(v3, n, 1, 0);
    }

    // ---- forms -------------------------------------------------------------

    /** Wobbly UV ellipsoid with analytic normals. */
    public void blob(double cx, double cy, double cz, double rx, double ry, double rz,
                     double time, double amp, double seed, int lat, int lon) {
        blobB(new Vec3(cx, cy, cz), AX, AY, AZ, rx, ry, rz, time, amp, seed, lat, lon);
    }

    /**
     * With the default QUALITY of 0.6, the 12 x 18 grid becomes round(7.2) = 7 rows by round(10.8)
     * = 11 columns in blobB.
     */
    public void blob(Vec3 c, double radius, double time, double amp, double seed) {
        blobB(c, AX, AY, AZ, radius, radius, radius, time, amp, seed, 12, 18);
    }

    public void blobB(Vec3 c, Vec3 ex, Vec3 ey, Vec3 ez,
                      double rx, double ry, double rz, double time, double amp, double seed,
                      int lat, int lon) {
        // The blob is skipped only when all three radii are tiny; a flat blob with one larger
        // radius is still drawn, with its small radii raised to 0.001.
        if (rx < 0.01 && ry < 0.01 && rz < 0.01) {
            return;
        }
        rx = Math.max(rx, 0.001);
        ry = Math.max(ry, 0.001);
        rz = Math.max(rz, 0.001);
        // Clamping to 100 rows and 32 columns keeps (lat + 1) x (lon + 1) within the MI x MJ
        // buffers; for example lat 6 at QUALITY 0.6 becomes round(3.6) = 4.
        lat = Math.max(3, Math.min(Math.round(lat * QUALITY), 100));
        lon = Math.max(4, Math.min(Math.round(lon * QUALITY), 32));
        for (int i = 0; i <= lat; i++) {
            // th runs from 0 at the +ey pole to pi at the -ey pole, and each row is a ring of
            // constant latitude.
            double th = Math.PI * i / lat, st = Math.sin(th), ct = Math.cos(th);
            for (int j = 0; j <= lon; j++) {
                double ph = 2 * Math.PI * j / lon;
                double lx = st * Math.cos(ph), ly = ct, lz = st * Math.sin(ph);
                double f = 1 + amp * wob(lx, ly, lz, time, seed);
                // world position = c + ex*(lx*rx*f) + ey*(ly*ry*f) + ez*(lz*rz*f)
                double px = lx * rx * f, py = ly * ry * f, pz = lz * rz * f;
                // ellipsoid normal (l / radius) mapped onto the local axes, normalized in set()
                double nx = lx / rx, ny = ly / ry, nz = lz / rz;
                if (amp > 0) {
                    // displacement-gradient term so wobble shading is analytic too (cheap approx)
                    double g = amp * 0.9;
                    // Each line subtracts the derivative of the matching sine term in wob with
                    // respect to its own coordinate (frequency / 3), scaled by 0.9 * amp and
                    // divided by that axis radius.
                    nx -= g * Math.cos(lx * 3.1 + time * 0.37 + seed) * 3.1 / 3 / rx;
                    ny -= g * Math.cos(ly * 3.7 - time * 0.29 + seed * 1.9) * 3.7 / 3 / ry;
                    nz -= g * Math.cos(lz * 2.9 + time * 0.23 + seed * 0.7) * 2.9 / 3 / rz;
                }
                set(i, j, lon, c.f_82479_ + ex.f_82479_ * px + ey.f_82479_ * py + ez.f_82479_ * pz,
                        c.f_82480_ + ex.f_82480_ * px + ey.f_82480_ * py + ez.f_82480_ * pz,
                        c.f_82481_ + ex.f_82481_ * px + ey.f_82481_ * py + ez.f_82481_ * pz,
                        ex.f_82479_ * nx + ey.f_82479_ * ny + ez.f_82479_ * nz,
                        ex.f_82480_ * nx + ey.f_82480_ * ny + ez.f_82480_ * nz,
                        ex.f_82481_ * nx + ey.f_82481_ * ny + ez.f_82481_ * nz);
            }
        }
        emit(lat, lon);
    }

    /** Teardrop: upper half narrowed and stretched upward by {@code stretch}. */
    public void drop(Vec3 c, double radius, double stretch, double time, double seed) {
        // The grid is fixed at 12 x 12 and is not scaled by QUALITY; wobble amplitude is fixed at
        // 0.05.
        int lat = 12, lon = 12;
        double s = Math.max(0, stretch);
        for (int i = 0; i <= lat; i++) {
            double th = Math.PI * i / lat, st = Math.sin(th), ct = Math.cos(th);
            // up is zero on the lower half, so only the upper hemisphere is narrowed; the lower
            // half stays a sphere.
            double up = Math.max(0, ct);
            // Horizontal scale; with stretch 1 at the top pole, 1 - 0.62 * 0.5 * 2 * 1 = 0.38, so
            // the tip is pinched to 38 percent width.
            double hs = 1 - 0.62 * (s / (1 + s)) * 2 * up;
            // Upper rows are pushed up by s * ct^2; with stretch 1 the top pole sits at 2 * radius
            // instead of radius.
            double ys = ct > 0 ? ct * (1 + s * ct) : ct;
            for (int j = 0; j <= lon; j++) {
                double ph = 2 * Math.PI * j / lon;
                double dx = st * Math.cos(ph), dz = st * Math.sin(ph);
                double f = 1 + 0.05 * wob(dx, ct, dz, time, seed);
                set(i, j, lon, c.f_82479_ + dx * hs * radius * f,
                        c.f_82480_ + ys * radius * f,
                        c.f_82481_ + dz * hs * radius * f, dx, ct * 0.55 + 0.1 * (ct > 0 ? 1 : 0), dz);
            }
        }
        emit(lat, lon);
    }

    /** Tube swept along a polyline with parallel-transported ring frames; no end caps. */
    public void tube(List<Vec3> path, DoubleUnaryOperator rad, int sides, double time, double wobAmp) {
        // Only the first MI points are used, so the rings always fit in the buffer rows; fewer
        // than two points leave nothing to sweep.
        int n = Math.min(path.size(), MI);
        if (n < 2) {
            return;
        }
        sides = Math.max(3, Math.min(sides, MJ - 1));
        // prevT starts at +Y so that a degenerate first tangent still has a direction to fall back
        // on.
        Vec3 prevN = null, prevT = AY;
        for (int i = 0; i < n; i++) {
            Vec3 t;
            // End rings use one-sided differences; inner rings use the central difference between
            // their neighbours, which smooths the frame at corners.
            if (i == 0) {
                t = path.get(1).m_82546_(path.get(0));
            } else if (i == n - 1) {
                t = path.get(n - 1).m_82546_(path.get(n - 2));
            } else {
                t = path.get(i + 1).m_82546_(path.get(i - 1));
            }
            t = t.m_82556_() < 1e-10 ? prevT : t.m_82541_();
            Vec3 nrm;
            if (prevN == null) {
                nrm = basis(t)[0];
            } else {
                // Parallel transport: the previous ring normal minus its component along the new
                // tangent, so the ring frame twists as little as possible from one ring to the
                // next.
                nrm = prevN.m_82546_(t.m_82490_(prevN.m_82526_(t)));
                // If the previous normal is almost parallel to the new tangent, the projection
                // vanishes and a fresh perpendicular from basis() is used.
                nrm = nrm.m_82556_() < 1e-10 ? basis(t)[0] : nrm.m_82541_();
            }
            Vec3 bin = t.m_82537_(nrm);
            // The radius function receives the fraction along the path, 0 at the first point and 1
            // at the last; the sine wobble shifts phase by 0.9 per ring.
            double rr = rad.applyAsDouble((double) i / (n - 1)) * (1 + wobAmp * Math.sin(time * 0.45 + i * 0.9));
            // The floor of 0.004 keeps every ring from collapsing to a point even when the radius
            // function returns zero or a negative value.
            rr = Math.max(rr, 0.004);
            Vec3 p = path.get(i);
            // j = sides repeats angle 2 pi, which closes the ring and gives the seam column u = 1
            // in emit.
            for (int j = 0; j <= sides; j++) {
                double ang = 2 * Math.PI * j / sides;
                double ca = Math.cos(ang), sa = Math.sin(ang);
                double dx = nrm.f_82479_ * ca + bin.f_82479_ * sa, dy = nrm.f_82480_ * ca + bin.f_82480_ * sa,
                        dz = nrm.f_82481_ * ca + bin.f_82481_ * sa;
                set(i, j, sides, p.f_82479_ + dx * rr, p.f_82480_ + dy * rr, p.f_82481_ + dz * rr, dx, dy, dz);
            }
            prevN = nrm;
            prevT = t;
        }
        // n rings produce n - 1 rows of quads between consecutive rings.
        emit(n - 1, sides);
    }

    /** Closed tube ring around (cx, cz) in the horizontal plane, with optional per-segment heights. */
    public void ringTube(double cx, double cy, double cz, double radius, double thick,
                         int segs, int sides, double[] ys, double time, double wobAmp) {
        // At most MI - 1 segments, so the closed path of segs + 1 points fits the tube rows.
        segs = Math.max(6, Math.min(segs, MI - 1));
        ArrayList<Vec3> path = new ArrayList<>(segs + 1);
        for (int j = 0; j <= segs; j++) {
            // j % segs makes the last point equal to the first, closing the loop; the heights are
            // looked up with the same index, so the seam heights also match.
            double a = 2 * Math.PI * (j % segs) / segs;
            // When ys is null or shorter than needed, the missing segments sit at cy.
            double y = ys != null && ys.length > (j % segs) ? ys[j % segs] : cy;
            path.add(new Vec3(cx + Math.cos(a) * radius, y, cz + Math.sin(a) * radius));
        }
        // Thickness is constant along the whole ring.
        tube(path, f -> thick, sides, time, wobAmp);
    }

    /** Wavy-edged puddle disc with a low mound of height {@code h}. */
    public void puddle(double cx, double cy, double cz, double radius, double h,
                       double time, double seed) {
        int rings = 6, segs = 20;
        for (int i = 0; i <= rings; i++) {
            // f runs from 0 at the centre to 1 at the edge; at f = 0 every vertex of the first
            // ring is the same point.
            double f = (double) i / rings;
            for (int j = 0; j <= segs; j++) {
                double ph = 2 * Math.PI * j / segs;
                // The two edge sines can change the radius by at most 16 percent either way.
                double edge = radius * (1 + 0.10 * Math.sin(5 * ph + seed + time * 0.17)
                        + 0.06 * Math.sin(9 * ph - seed * 2 + time * 0.23));
                double rad = f * edge;
                // The mound follows h * (1 - f^2), so it is highest at the centre and zero at the
                // edge; the last factor ripples it between 82 and 100 percent.
                double y = cy + h * (1 - f * f) * (0.82 + 0.18 * Math.sin(f * 8 - time * 0.3 + seed));
                // local-ish normal: outward tilt from d(y)/d(r)
                double slope = 2 * h * f / Math.max(radius, 0.05);
                set(i, j, segs, cx + Math.cos(ph) * rad, y, cz + Math.sin(ph) * rad,
                        slope * Math.cos(ph), 1, slope * Math.sin(ph));
            }
        }
        emit(rings, segs);
    }

    /**
     * Upper hemisphere (or partial, up to {@code elevMax}) with wobble bulges and
     * fluted pleats. Normals are the unperturbed sphere directions.
     */
    public void dome(Vec3 c, double radius, double elevMax, double time, double amp,
                     double pleat, double pleatFreq) {
        // At QUALITY 0.6 this gives round(8.4) = 8 rows and round(19.2) = 19 columns; the row
        // count has a lower bound but no upper bound here.
        int lat = Math.max(5, Math.round(14 * QUALITY));
        int lon = Math.max(10, Math.min(32, Math.round(32 * QUALITY)));
        // At the upper limit pi/2 the top row collapses to the pole; the lower bound keeps at
        // least a thin band.
        elevMax = Math.max(0.02, Math.min(Math.PI / 2, elevMax));
        for (int i = 0; i <= lat; i++) {
            // Rows go from the equator (e = 0) up to elevMax.
            double e = elevMax * i / lat, ce = Math.cos(e), se = Math.sin(e);
            for (int j = 0; j <= lon; j++) {
                double ph = 2 * Math.PI * j / lon;
                double dx = ce * Math.cos(ph), dy = se, dz = ce * Math.sin(ph);
                // The pleat is scaled by sin(2e), so it is zero at the equator and at the pole and
                // strongest at 45 degrees; pleatFreq sets the number of flutes around the circle.
                double f = 1 + amp * wob(dx, dy, dz, time, 0)
                        + pleat * Math.sin(ph * pleatFreq + time * 0.2) * Math.sin(2 * e);
                set(i, j, lon, c.f_82479_ + dx * radius * f, c.f_82480_ + dy * radius * f,
                        c.f_82481_ + dz * radius * f, dx, dy, dz);
            }
        }
        emit(lat, lon);
    }

    /**
     * Flat horizontal band between {@code rIn} and {@code rOut}, one quad per segment,
     * at per-segment heights {@code ys[j]} (or {@code cy}) plus {@code lift}. +Y normal.
     */
    public void annulus(double cx, double cy, double cz, double rIn, double rOut,
                        int segs, double[] ys, double lift) {
        // Segments are clamped to 8..200; this form writes vertices directly, so the grid buffer
        // limits do not apply.
        segs = Math.max(8, Math.min(segs, 200));
        Vec3 up = AY;
        for (int j = 0; j < segs; j++) {
            double a0 = 2 * Math.PI * j / segs, a1 = 2 * Math.PI * (j + 1) / segs;
            // ys is indexed modulo its length, so the last segment's far edge wraps to ys[0] when
            // ys has exactly segs entries, and neighbouring segments share the heights at their
            // common edge.
            double y0 = (ys != null ? ys[j % ys.length] : cy) + lift;
            double y1 = (ys != null ? ys[(j + 1) % ys.length] : cy) + lift;
            Vec3 p0i = new Vec3(cx + Math.cos(a0) * rIn, y0, cz + Math.sin(a0) * rIn);
            Vec3 p0o = new Vec3(cx + Math.cos(a0) * rOut, y0, cz + Math.sin(a0) * rOut);
            Vec3 p1o = new Vec3(cx + Math.cos(a1) * rOut, y1, cz + Math.sin(a1) * rOut);
            Vec3 p1i = new Vec3(cx + Math.cos(a1) * rIn, y1, cz + Math.sin(a1) * rIn);
            // The normal stays +Y even when y0 and y1 differ and the quad is tilted.
            vertWorld(p0i, up, 0, 0);
            vertWorld(p0o, up, 0, 1);
            vertWorld(p1o, up, 1, 1);
            vertWorld(p1i, up, 1, 0);
        }
    }

    /** Flat ribbon from {@code a} to {@code b} with {@code n} facet normal. */
    public void ribbon(Vec3 a, Vec3 b, double w, Vec3 n) {
        Vec3 seg = b.m_82546_(a);
        // side is perpendicular to both the segment and the facet normal; it vanishes when a
        // equals b or when the segment is parallel to n, and then nothing is drawn.
        Vec3 side = seg.m_82537_(n);
        if (side.m_82556_() < 1e-10) {
            return;
        }
        // Scaled to half the width, so the ribbon extends w / 2 to each side of the a-to-b line.
        side = side.m_82541_().m_82490_(w * 0.5);
        Vec3 a0 = a.m_82549_(side), a1 = a.m_82546_(side), b1 = b.m_82546_(side), b0 = b.m_82549_(side);
        quad(a0, a1, b1, b0, n);
    }

    // ---- composites --------------------------------------------------------

    /**
     * Clenched fist: wrist, knuckle block, palm pad, 4 knuckle bumps, 4 three-segment
     * fingers with tip dots, and a two-segment thumb.
     *
     * @param c     fist centre
     * @param dir   facing (toward reach)
     * @param s     overall scale
     * @param curl  0..1 finger curl (0 open, 1 tight)
     */
    public void fist(Vec3 c, Vec3 dir, double s, double curl, double time, double seed) {
        // The fist frame: f points forward, up is world +Y with its forward component removed, and
        // sd is the side axis from f and up.
        Vec3 f = dir.m_82556_() < 1e-9 ? new Vec3(0, 0, 1) : dir.m_82541_();
        Vec3 up = AY.m_82546_(f.m_82490_(f.f_82480_));
        // When f is close to vertical, the remaining up vector is too short, so +X with its
        // forward component removed is used instead.
        if (up.m_82556_() < 0.05) {
            up = AX.m_82546_(f.m_82490_(f.f_82479_));
        }
        up = up.m_82541_();
        Vec3 sd = f.m_82537_(up).m_82541_();
        Vec3 down = up.m_82490_(-1);
        curl = Math.max(0, Math.min(1, curl));

        // wrist
        blobB(c.m_82546_(f.m_82490_(0.50 * s)), sd, f, up, 0.50 * s, 0.30 * s, 0.44 * s, time, 0.03, seed + 40, 6, 9);
        // knuckle block
        blobB(c, sd, f, up, 0.62 * s, 0.50 * s, 0.42 * s, time, 0.04, seed, 9, 12);
        // palm back pad
        blobB(c.m_82546_(f.m_82490_(0.95 * s)), sd, f, up, 0.42 * s, 0.42 * s, 0.38 * s, time, 0.03, seed + 50, 6, 9);

        // 4 knuckle bumps on the top, rising slightly with curl
        for (int k = 0; k < 4; k++) {
            double kr = (k == 1 || k == 2) ? 0.150 : 0.135;
            // (k - 1.5) * 0.31 places the four knuckles at -0.465, -0.155, 0.155 and 0.465 times s
            // across the side axis.
            Vec3 kp = c.m_82549_(sd.m_82490_((k - 1.5) * 0.31 * s)).m_82549_(f.m_82490_(0.40 * s))
                    .m_82549_(up.m_82490_((0.17 + 0.07 * curl) * s));
            blobB(kp, sd, f, up, kr * s, kr * s, kr * s, time, 0.03, seed + 60 + k, 5, 7);
        }

        // thumb pad on the side
        blobB(c.m_82549_(sd.m_82490_(0.46 * s)).m_82546_(f.m_82490_(0.02 * s)).m_82546_(up.m_82490_(0.08 * s)), sd, f,
                up, 0.22 * s, 0.30 * s, 0.20 * s, time, 0.03, seed + 70, 5, 8);

        // 4 fingers, 3 segments each, curling downward with curl
        double[] lens = {0.27, 0.21, 0.17};
        double[] rads = {0.150, 0.130, 0.115};
        double[] bend = {0.85, 1.05, 0.95}; // extra crease per joint when curled
        for (int k = 0; k < 4; k++) {
            // The middle two fingers are full length and the outer two are 88 percent.
            double side = (k == 1 || k == 2) ? 1.0 : 0.88;
            Vec3 p = c.m_82549_(sd.m_82490_((k - 1.5) * 0.31 * s)).m_82549_(f.m_82490_(0.40 * s))
                    .m_82549_(up.m_82490_(0.06 * s));
            // The angle starts almost straight forward and adds each joint's bend times curl; at
            // curl = 1 the three segments point at 0.85, 1.90 and 2.85 radians from forward toward
            // down.
            double th = 0.05 * (1 - curl);
            for (int j = 0; j < 3; j++) {
                th += bend[j] * curl;
                // Each segment direction mixes forward (cos th) and down (sin th), so the finger
                // curls under the palm.
                Vec3 dk = f.m_82490_(Math.cos(th)).m_82549_(down.m_82490_(Math.sin(th))).m_82541_();
                double L = lens[j] * side * s;
                Vec3 mid = p.m_82549_(dk.m_82490_(L * 0.5));
                // The segment blob uses the segment direction as its ey axis, and its half-length
                // of 0.62 L exceeds 0.5 L, so neighbouring segments overlap at the joints.
                blobB(mid, sd, dk, sd.m_82537_(dk).m_82541_(), rads[j] * s, L * 0.62, rads[j] * s,
                        time, 0.03, seed + k * 3 + j, 5, 7);
                // The next segment starts at this segment's far end, and the final p becomes the
                // nail dot position.
                p = p.m_82549_(dk.m_82490_(L));
            }
            // nail dot at tip
            blobB(p, sd, f, up, 0.10 * s, 0.10 * s, 0.10 * s, time, 0.02, seed + 80 + k, 4, 6);
        }

        // thumb: direction blends from open to shut with curl
        Vec3 open = f.m_82490_(0.85).m_82549_(sd.m_82490_(0.5)).m_82546_(up.m_82490_(0.1)).m_82541_();
        Vec3 shut = sd.m_82490_(-0.75).m_82549_(f.m_82490_(0.35)).m_82549_(down.m_82490_(0.5)).m_82541_();
        // Linear blend from the open to the shut direction by curl, renormalised; curl 0.5 points
        // halfway between them.
        Vec3 td = open.m_82549_(shut.m_82546_(open).m_82490_(curl)).m_82541_();
        // The thumb base drops by 0.12 * s * curl as the hand closes.
        Vec3 tp = c.m_82549_(sd.m_82490_(0.58 * s)).m_82549_(f.m_82490_(0.08 * s))
                .m_82549_(down.m_82490_(0.12 * s * curl));
        for (int j = 0; j < 2; j++) {
            double L = (j == 0 ? 0.24 : 0.20) * s;
            Vec3 mid = tp.m_82549_(td.m_82490_(L * 0.5));
            // The second thumb segment is 12 percent thinner than the first.
            blobB(mid, sd, td, sd.m_82537_(td).m_82541_(), 0.17 * s * (1 - 0.12 * j), L * 0.65,
                    0.16 * s * (1 - 0.12 * j), time, 0.03, seed + 21 + j, 5, 7);
            tp = tp.m_82549_(td.m_82490_(L));
        }
    }

    // ---- torus -------------------------------------------------------------

    /** Wavy smoothly-shaded torus about {@code axis}. */
    public void torus(Vec3 c, Vec3 axis, double R, double r, double time, double wob, double seed) {
        // The torus is skipped if either radius is below 0.01.
        if (r < 0.01 || R < 0.01) {
            return;
        }
        // The torus axis becomes basis Y, and the ring lies in the plane spanned by X and Z.
        Vec3[] bs = basis(axis);
        Vec3 X = bs[0], Y = bs[1], Z = bs[2];
        // At QUALITY 0.6 this gives round(18) = 18 segments and round(7.2) = 7 sides; both counts
        // are clamped to fit the buffers.
        int segs = Math.max(10, Math.min(Math.round(30 * QUALITY), 100));
        int sides = Math.max(5, Math.min(Math.round(12 * QUALITY), MJ - 1));
        for (int i = 0; i <= segs; i++) {
            double u = 2 * Math.PI * i / segs, cu = Math.cos(u), su = Math.sin(u);
            Vec3 rd = X.m_82490_(cu).m_82549_(Z.m_82490_(su));
            Vec3 ring = c.m_82549_(rd.m_82490_(R));
            for (int j = 0; j <= sides; j++) {
                double v = 2 * Math.PI * j / sides, cv = Math.cos(v), sv = Math.sin(v);
                // rd and Y are orthonormal, so n is already a unit tube normal and is also used as
                // the offset direction.
                Vec3 n = rd.m_82490_(cv).m_82549_(Y.m_82490_(sv));
                // Adding u to the x input and subtracting it from the z input makes the wobble
                // pattern change around the ring instead of repeating the same cross-section.
                double f = 1 + wob * wob(n.f_82479_ * 1.6 + u, n.f_82480_ * 1.6, n.f_82481_ * 1.6 - u, time, seed);
                Vec3 p = ring.m_82549_(n.m_82490_(r * f));
                set(i, j, sides, p.f_82479_, p.f_82480_, p.f_82481_, n.f_82479_, n.f_82480_, n.f_82481_);
            }
        }
        emit(segs, sides);
    }
}

/*
 * Builds the geometry for the Ope effects. membrane and cylinder compute each vertex's position
 * and brightness, then send every grid cell to GarpFx.vtx as four vertices in cell order. heart,
 * helix and circle return point lists, and cubeEdges and octaEdges return edge pairs for callers
 * to draw. All methods are static and the class has no fields, so each call allocates its own
 * arrays and lists and calls can come in any order.
 */
package net.mcreator.minepiecevisuals.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

// Geometry primitives for the Ope visuals. Shapes are built as 3D sets of
// points (parametric surfaces / lines) and emitted as quads through GarpFx.vtx.
final class OpeFx {

    private OpeFx() {}

    // ---- rim-lit shell: closed UV sphere of radius r around the origin -------
    // Glows through the body (shimmering core) and brightens toward the rim as
    // seen from cam.
    static void membrane(VertexConsumer vc, Matrix4f m, Vec3 cam, float r, int lat, int lon,
                         float k, float[] c, float rimPow, float coreMin, float shimmer,
                         float tt, float pour) {
        // Faint or tiny shells return before anything is allocated; k is the overall intensity
        // that later scales every colour channel.
        if (k <= 0.01f || r < 0.2f) return;
        // Intensity is capped at 1.5, so with fr 1 (a rim vertex) the multiplier is at most 1.5
        // plus the shimmer term, however large k is.
        float w = Math.min(k, 1.5f);
        // The grid holds (lat+1) x (lon+1) vertices. Row 0 is the pole at y = r and row lat the
        // pole at y = -r. Column lon repeats column 0's position, so the last band of quads closes
        // the seam.
        float[][][] P = new float[lat + 1][lon + 1][3];
        float[][][] C = new float[lat + 1][lon + 1][3];
        double phase = pour * 0.37;
        for (int i = 0; i <= lat; i++) {
            double th = Math.PI * i / lat;
            for (int j = 0; j <= lon; j++) {
                double ph = Math.PI * 2.0 * j / lon;
                double ux = Math.sin(th) * Math.cos(ph);
                double uy = Math.cos(th);
                double uz = Math.sin(th) * Math.sin(ph);
                float px = (float) (ux * r);
                float py = (float) (uy * r);
                float pz = (float) (uz * r);
                Vec3 v = cam.m_82546_(new Vec3(px, py, pz)).m_82541_();
                // nd is the absolute dot of the unit sphere normal (ux,uy,uz) with v, which is
                // derived from cam and this vertex. The absolute value lights front and back faces
                // alike.
                double nd = Math.abs(ux * v.f_82479_ + uy * v.f_82480_ + uz * v.f_82481_);
                // fr goes from 0 where nd is 1 to 1 where nd is 0. For example, nd 0.5 with rimPow
                // 2 gives 0.25, so a larger rimPow narrows the bright band toward the silhouette.
                float fr = (float) Math.pow(1.0 - nd, rimPow);
                // internal shimmer (plasma looking through the membrane)
                double a1 = Math.sin(7.0 * (ux * 0.8 + uy * 0.3 + uz * 0.5) + tt * 0.07 + phase);
                // The second wave uses a different frequency and direction and subtracts time and
                // phase, so the two patterns drift against each other as tt advances.
                double a2 = Math.sin(5.0 * (-ux * 0.4 + uy * 0.8 + uz * 0.4) - tt * 0.05 - phase);
                // Each factor maps a sine into 0..1, so inner stays in 0..1. Squaring it below
                // leaves bright spots only where both waves peak.
                float inner = (float) (0.5 + 0.5 * a1) * (float) (0.5 + 0.5 * a2);
                // Brightness is w times (a floor of coreMin, blended up toward 1 by fr, plus the
                // shimmer-weighted plasma). For example, w 1, coreMin 0.2, fr 0.25 and inner 0
                // give 0.2 + 0.8*0.25 = 0.4.
                float kk = w * (coreMin + (1.0f - coreMin) * fr + shimmer * inner * inner);
                P[i][j][0] = px; P[i][j][1] = py; P[i][j][2] = pz;
                // Colour is premultiplied by brightness; the constant arguments after the colour
                // in GarpFx.vtx are identical for every vertex.
                C[i][j][0] = c[0] * kk; C[i][j][1] = c[1] * kk; C[i][j][2] = c[2] * kk;
            }
        }
        // Each cell emits corners (i,j), (i,j+1), (i+1,j+1), (i+1,j), so neighbouring cells share
        // identical edge vertices and colours, giving lat*lon quads.
        for (int i = 0; i < lat; i++) {
            for (int j = 0; j < lon; j++) {
                float[] a = P[i][j], b = P[i][j + 1], cc = P[i + 1][j + 1], d = P[i + 1][j];
                float[] ca = C[i][j], cb = C[i][j + 1], ccl = C[i + 1][j + 1], cd = C[i + 1][j];
                GarpFx.vtx(vc, m, a[0], a[1], a[2], ca[0], ca[1], ca[2], 1f, .5f, .5f);
                GarpFx.vtx(vc, m, b[0], b[1], b[2], cb[0], cb[1], cb[2], 1f, .5f, .5f);
                GarpFx.vtx(vc, m, cc[0], cc[1], cc[2], ccl[0], ccl[1], ccl[2], 1f, .5f, .5f);
                GarpFx.vtx(vc, m, d[0], d[1], d[2], cd[0], cd[1], cd[2], 1f, .5f, .5f);
            }
        }
    }

    // ---- open tube / pillar wall from y0 to y0+h, radius r -------------------
    // Faded toward both ends and rim-lit radially so it reads as a filled column
    // rather than a paper ring.
    static void cylinder(VertexConsumer vc, Matrix4f m, Vec3 cam, float y0, float h, float r,
                         int rows, int segs, float k, float[] c, float rimPow, float coreMin) {
        // Faint columns and columns shorter than 0.2 produce no output.
        if (k <= 0.01f || h < 0.2f) return;
        for (int i = 0; i < rows; i++) {
            // f0 and f1 are the row's bottom and top as fractions of h; endFade dims only the rows
            // near either end.
            float f0 = i / (float) rows, f1 = (i + 1) / (float) rows;
            float e0 = endFade(f0), e1 = endFade(f1);
            for (int j = 0; j < segs; j++) {
                double a0 = Math.PI * 2.0 * j / segs, a1 = Math.PI * 2.0 * (j + 1) / segs;
                // quad: (a0,f0)(a1,f0)(a1,f1)(a0,f1) -> cell order
                double[] aa = {a0, a1, a1, a0}; float[] ff = {f0, f0, f1, f1}; float[] ee = {e0, e0, e1, e1};
                // Corners are recomputed per cell rather than cached, so vertices on shared edges
                // are computed twice with identical results.
                float[][] p = new float[4][]; float[] kk = new float[4];
                for (int q = 0; q < 4; q++) {
                    double nx = Math.cos(aa[q]), nz = Math.sin(aa[q]);
                    float px = (float) (nx * r), pz = (float) (nz * r), py = y0 + ff[q] * h;
                    Vec3 v = cam.m_82546_(new Vec3(px, py, pz)).m_82541_();
                    // The wall's normal is horizontal (nx,0,nz), so only the x and z components of
                    // v enter the dot product.
                    double nd = Math.abs(nx * v.f_82479_ + nz * v.f_82481_);
                    // nd is clamped at 1 so 1 - nd never goes negative; a negative base with a
                    // fractional rimPow would make Math.pow return NaN.
                    float fr = (float) Math.pow(1.0 - Math.min(1.0, nd), rimPow);
                    p[q] = new float[]{px, py, pz};
                    // Corner brightness multiplies intensity, end fade and the rim term. At the
                    // bottom edge (fade 0.2), with fr 0 and coreMin 0.3, it is k*0.2*0.3 = 0.06k.
                    kk[q] = k * ee[q] * (coreMin + (1.0f - coreMin) * fr);
                }
                for (int q = 0; q < 4; q++) {
                    GarpFx.vtx(vc, m, p[q][0], p[q][1], p[q][2],
                            c[0] * kk[q], c[1] * kk[q], c[2] * kk[q], 1f, .5f, .5f);
                }
            }
        }
    }
    /**
     * Ramps linearly from 0.2 at either end to full strength about 0.133 in from that end: f 0
     * gives 0.2, f 0.1 gives 0.8, f 0.5 gives 1 and f 1 gives 0.2.
     */
    private static float endFade(float f) { return Math.min(1f, Math.min(f * 6f + 0.2f, (1f - f) * 6f + 0.2f)); }

    // ---- a heart placed on a plane (centre c, in-plane axes u,w), points -----
    static List<Vec3> heart(Vec3 c, Vec3 u, Vec3 w, float size, int n) {
        List<Vec3> out = new ArrayList<>(n + 1);
        for (int i = 0; i <= n; i++) {
            // Samples the standard parametric heart curve at n+1 angles from 0 to 2π, so the last
            // point repeats the first and the outline closes.
            double th = Math.PI * 2.0 * i / n;
            double x = 16.0 * Math.pow(Math.sin(th), 3.0);
            double y = 13.0 * Math.cos(th) - 5.0 * Math.cos(2 * th) - 2.0 * Math.cos(3 * th) - Math.cos(4 * th);
            // The curve's y spans about -17 to 12, roughly 29 units, so dividing by 29 makes the
            // heart about size tall. The +2.5 below moves the middle of that span onto c, and the
            // 32-unit width becomes about 1.1 times size.
            double s = size / 29.0;
            // x runs along u and the shifted y along w, so u and w set the plane and orientation,
            // and their lengths scale the heart as well.
            out.add(c.m_82549_(u.m_82490_(x * s)).m_82549_(w.m_82490_((y + 2.5) * s)));
        }
        return out;
    }

    // ---- 12 edges of a cube centred at c (half-size s), rotating about axis --
    static List<Vec3[]> cubeEdges(Vec3 c, float s, Vec3 axis, double ang) {
        double[][] vtx = {
                {-1,-1,-1},{1,-1,-1},{1,1,-1},{-1,1,-1},{-1,-1,1},{1,-1,1},{1,1,1},{-1,1,1}
        };
        // Edges 0-3 loop the z = -1 face, edges 4-7 loop the z = +1 face, and edges 8-11 join
        // matching corners of the two faces.
        int[][] ed = {{0,1},{1,2},{2,3},{3,0},{4,5},{5,6},{6,7},{7,4},{0,4},{1,5},{2,6},{3,7}};
        // The axis is normalised first because Rodrigues' formula needs a unit axis. The cube
        // turns about its own centre before being moved to c.
        Vec3 k = axis.m_82541_();
        double cs = Math.cos(ang), sn = Math.sin(ang);
        Vec3[] W = new Vec3[8];
        for (int i = 0; i < 8; i++) {
            Vec3 v = new Vec3(vtx[i][0] * s, vtx[i][1] * s, vtx[i][2] * s);
            // Rodrigues rotation
            Vec3 kv = k.m_82537_(v);
            double dot = k.f_82479_ * v.f_82479_ + k.f_82480_ * v.f_82480_ + k.f_82481_ * v.f_82481_;
            // Rodrigues' form is v*cos + kv*sin + k*(k.v)*(1-cos). At ang 0 it reduces to v, so
            // the corners sit unrotated at c ± s.
            Vec3 vr = new Vec3(
                    v.f_82479_ * cs + kv.f_82479_ * sn + k.f_82479_ * dot * (1 - cs),
                    v.f_82480_ * cs + kv.f_82480_ * sn + k.f_82480_ * dot * (1 - cs),
                    v.f_82481_ * cs + kv.f_82481_ * sn + k.f_82481_ * dot * (1 - cs));
            W[i] = c.m_82549_(vr);
        }
        List<Vec3[]> out = new ArrayList<>(12);
        // Both ends of each pair refer to the shared corner objects in W, so adjacent edges meet
        // exactly.
        for (int[] e : ed) out.add(new Vec3[]{W[e[0]], W[e[1]]});
        return out;
    }

    // ---- 12 edges of an octahedron (vertices at r * cardinal) ---------------
    static List<Vec3[]> octaEdges(float r) {
        Vec3[] V = {
                new Vec3(r,0,0), new Vec3(-r,0,0), new Vec3(0,r,0),
                new Vec3(0,-r,0), new Vec3(0,0,r), new Vec3(0,0,-r)
        };
        List<Vec3[]> out = new ArrayList<>(12);
        // All 15 pairs of the six vertices are tried. Indices that differ only in the lowest bit
        // (0-1, 2-3, 4-5) are opposite points and are dropped, leaving 12 edges centred on the
        // origin.
        for (int i = 0; i < 6; i++)
            for (int j = i + 1; j < 6; j++)
                if ((i ^ 1) != j) out.add(new Vec3[]{V[i], V[j]});
        return out;
    }

    // ---- a single helix (spiral) wound around a line, points -----------------
    static List<Vec3> helix(Vec3 o, Vec3 d, Vec3 u, Vec3 v, float len, float radius,
                               float turns, double phase, int n) {
        List<Vec3> pts = new ArrayList<>(n + 1);
        for (int i = 0; i <= n; i++) {
            float f = i / (float) n;
            // The angle grows linearly from phase to phase + turns*2π while the point moves len*f
            // along d. For example, turns 3 with n 30 gives one full revolution every 10 points.
            double a = phase + f * turns * Math.PI * 2.0;
            // d, u and v are used as given, so the helix is len times the length of d, and its
            // radius scales with the lengths of u and v.
            pts.add(o.m_82549_(d.m_82490_(len * f))
                    .m_82549_(u.m_82490_(Math.cos(a) * radius))
                    .m_82549_(v.m_82490_(Math.sin(a) * radius)));
        }
        return pts;
    }

    // ---- points on a circle (centre c, in-plane u,v, radius r) ---------------
    static List<Vec3> circle(Vec3 c, Vec3 u, Vec3 v, float r, int n, double a0, double aSpan) {
        List<Vec3> pts = new ArrayList<>(n + 1);
        for (int i = 0; i <= n; i++) {
            // Covers a0 to a0 + aSpan in n equal steps with both ends included; an aSpan of 2π
            // gives a closed ring whose last point equals the first.
            double a = a0 + aSpan * i / n;
            pts.add(c.m_82549_(u.m_82490_(Math.cos(a) * r)).m_82549_(v.m_82490_(Math.sin(a) * r)));
        }
        return pts;
    }
}

/*
 * Builds a box-section tube along a list of points for client rendering. texV and thickness turn
 * each point's distance along the curve into a V coordinate and a width scale. draw or drawTiled
 * then sweep a four-sided ring through rotation-minimising frames and emit one quad per face per
 * segment, with an optional cap on the last ring. draw maps the faces onto a 64-pixel body texture
 * region described by Uv, while drawTiled gives each face a quarter of U and takes V per ring from
 * the caller. Both read thick (and vt or vcoord) by point index, so those arrays need at least as
 * many entries as there are points.
 */
package net.mcreator.umpremake.snakeman;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Red de tubo: sección de 4 caras planas con UV reales por cara del cuerpo,
 * marcos con propagación paralela del normal y grosor según la distancia al final.
 */
@OnlyIn(Dist.CLIENT)
public final class SnakemanTube {
    private SnakemanTube() {}

    /**
     * A box region in a 64-pixel texture: origin (u0, v0), width w of 3 when slim and 4 otherwise,
     * depth 4 and height 12, all in pixels.
     */
    public static final class Uv {
        final float u0, v0;
        final int w, d, h;
        public Uv(float u0, float v0, boolean slim) { this.u0 = u0; this.v0 = v0; this.w = slim ? 3 : 4; this.d = 4; this.h = 12; }
        /**
         * The boolean only selects between two fixed texture origins; slim narrows the width to 3.
         */
        public static Uv base(boolean right, boolean slim) { return right ? new Uv(40, 16, slim) : new Uv(32, 48, slim); }
        public static Uv sleeve(boolean right, boolean slim) { return right ? new Uv(40, 32, slim) : new Uv(48, 48, slim); }
        /** Sin mapeo del cuerpo. */
        public static Uv none() { return null; }
    }

    /** Coordenada V normalizada por punto: el tramo final, cuyo largo crece con {@code fist},
     *  ocupa la parte de la mano (0.72..1); el resto se reparte en 0..0.72. */
    public static float[] texV(double[] dist, double length, float fist) {
        // The hand segment is 0.5 long at fist 0 and grows to 0.75 at fist 1.
        double hand = 0.5 + 0.25 * fist;
        float[] vt = new float[dist.length];
        for (int i = 0; i < dist.length; i++) {
            double fromEnd = length - dist[i];
            // Example with length 2 and fist 0 (hand 0.5): dist 1.5 gives 0.72*1.5/1.5 = 0.72, and
            // dist 2 gives fromEnd 0, so 1.0. The two branches meet at the boundary. Math.max
            // keeps the divisor from reaching zero or going negative when length is no more than
            // hand.
            if (fromEnd < hand) {
                vt[i] = (float) (0.72 + 0.28 * (1.0 - fromEnd / hand));
            } else {
                vt[i] = (float) (0.72 * dist[i] / Math.max(0.01, length - hand));
            }
        }
        return vt;
    }

    public static float[] thickness(double[] dist, double length, float fist) {
        double ramp = 0.9 + 0.4 * fist;          // el tramo del puño crece con fist
        float[] th = new float[dist.length];
        for (int i = 0; i < dist.length; i++) {
            // k is 0 until the point is within ramp of the end and 1 at the end. Example: fist 2
            // gives ramp 1.7. With length 3, dist 2.15 gives raw k 0.5, smoothstep 0.5, and
            // thickness 1.5. A fist below 1 thins the end instead of widening it.
            double k = Math.min(1.0, Math.max(0.0, 1.0 - (length - dist[i]) / ramp));
            k = k * k * (3.0 - 2.0 * k);            // smoothstep
            th[i] = (float) (1.0 + (fist - 1.0f) * k);  // 1 (tubo) -> fist (puño)
        }
        return th;
    }

    public static void draw(PoseStack ps, VertexConsumer vc, List<Vec3> pts, float[] thick,
                     float[] vt, Uv uv, float grow, int light,
                     float r, float g, float b, float a, boolean cap, float armWidthPx) {
        int n = pts.size();
        // Fewer than two points form no segment, so nothing is emitted.
        if (n < 2) return;
        PoseStack.Pose pose = ps.m_85850_();
        // Half extents are pixels divided by 32, which is half of pixels over 16. A 4-pixel arm at
        // grow 1 gives 0.125 on each side of the centre.
        float wpx = uv != null ? uv.w : armWidthPx;  // ancho en px del modelo
        float dpx = 4f;
        float hw = (wpx / 32f) * grow;
        float hd = (dpx / 32f) * grow;

        // Marcos con propagación paralela del normal.
        Vec3[] T = new Vec3[n], N = new Vec3[n], B = new Vec3[n];
        // Tangents come from the difference between the two neighbours, one-sided at the ends. A
        // zero-length difference reuses the previous tangent, or +Z at the first point.
        for (int i = 0; i < n; i++) {
            Vec3 a0 = pts.get(Math.max(0, i - 1));
            Vec3 a1 = pts.get(Math.min(n - 1, i + 1));
            Vec3 t = a1.m_82546_(a0);
            T[i] = t.m_82556_() < 1e-8 ? (i > 0 ? T[i - 1] : new Vec3(0, 0, 1)) : t.m_82541_();
        }
        Vec3 ref = new Vec3(0, 1, 0);
        // World up serves as the reference unless it is almost parallel to the first tangent,
        // where projecting it would leave almost nothing; X is used instead.
        if (Math.abs(T[0].m_82526_(ref)) > 0.95) ref = new Vec3(1, 0, 0);
        // The first normal is the reference with its tangent component removed, then normalised. B
        // completes the frame as T cross N.
        N[0] = ref.m_82546_(T[0].m_82490_(ref.m_82526_(T[0]))).m_82541_();
        B[0] = T[0].m_82537_(N[0]).m_82541_();
        for (int i = 1; i < n; i++) {
            // Each normal is the previous one with its component along the new tangent removed, so
            // the ring turns with the curve without spinning about it. A near-zero result keeps
            // the previous normal.
            Vec3 nn = N[i - 1].m_82546_(T[i].m_82490_(N[i - 1].m_82526_(T[i])));
            N[i] = nn.m_82556_() < 1e-8 ? N[i - 1] : nn.m_82541_();
            B[i] = T[i].m_82537_(N[i]).m_82541_();
        }

        // Ring de 4 esquinas desde el centro (signos [1,1],[-1,1],[-1,-1],[1,-1]).
        float[] sx = {1, -1, -1, 1}, sy = {1, 1, -1, -1};
        // Caras: u inicial y ancho en el mapa del cuerpo.
        float[] faceU = uv == null ? null : new float[] { uv.u0 + uv.d, uv.u0 + uv.d + uv.w,
                uv.u0 + 2 * uv.d + uv.w, uv.u0 };
        // Faces 0 and 2 span the width and faces 1 and 3 span the depth, unwrapped left to right.
        // Example for Uv.base(true, false): U starts at 44, 48, 52 and 40.
        float[] faceW = uv == null ? null : new float[] { uv.w, uv.d, uv.w, uv.d };

        for (int i = 0; i < n - 1; i++) {
            // vt is scaled into the 12-pixel band below the depth strip. For origin v0 16 this
            // runs from 20/64 at vt 0 to 32/64 at vt 1. Without a Uv, every vertex samples the
            // single point 0.5.
            float v0 = uv == null ? 0.5f : (uv.v0 + uv.d + uv.h * vt[i]) / 64f;
            float v1 = uv == null ? 0.5f : (uv.v0 + uv.d + uv.h * vt[i + 1]) / 64f;
            for (int j = 0; j < 4; j++) {
                // The & 3 wraps corner 3 back to corner 0, which closes the ring.
                int j2 = (j + 1) & 3;
                Vec3 a0 = corner(pts.get(i), N[i], B[i], hw * thick[i], hd * thick[i], sx[j], sy[j]);
                Vec3 a1 = corner(pts.get(i), N[i], B[i], hw * thick[i], hd * thick[i], sx[j2], sy[j2]);
                Vec3 b1 = corner(pts.get(i + 1), N[i + 1], B[i + 1], hw * thick[i + 1], hd * thick[i + 1], sx[j2], sy[j2]);
                Vec3 b0 = corner(pts.get(i + 1), N[i + 1], B[i + 1], hw * thick[i + 1], hd * thick[i + 1], sx[j], sy[j]);
                // The face from corner j to j2 lies on the +B, -N, -B and +N side in turn, and its
                // normal points out of that side.
                Vec3 nrm = j == 0 ? B[i] : j == 1 ? N[i].m_82490_(-1) : j == 2 ? B[i].m_82490_(-1) : N[i];
                float ua = uv == null ? 0.5f : faceU[j] / 64f;
                float ub = uv == null ? 0.5f : (faceU[j] + faceW[j]) / 64f;
                // Corners go in the order a0, a1, b1, b0 around each quad, so every face keeps the
                // same winding.
                vtx(vc, pose, a0, ua, v0, nrm, light, r, g, b, a);
                vtx(vc, pose, a1, ub, v0, nrm, light, r, g, b, a);
                vtx(vc, pose, b1, ub, v1, nrm, light, r, g, b, a);
                vtx(vc, pose, b0, ua, v1, nrm, light, r, g, b, a);
            }
        }
        // The cap is one quad on the last ring, facing along the tangent. It uses the top strip
        // after the depth strip, which for the right base arm is u 48..52 and v 16..20.
        if (cap) {
            int i = n - 1;
            float cu0 = uv == null ? 0.5f : (uv.u0 + uv.d + uv.w) / 64f;
            float cu1 = uv == null ? 0.5f : (uv.u0 + uv.d + 2 * uv.w) / 64f;
            float cv0 = uv == null ? 0.5f : uv.v0 / 64f;
            float cv1 = uv == null ? 0.5f : (uv.v0 + uv.d) / 64f;
            float[] cu = { cu1, cu0, cu0, cu1 }, cv = { cv1, cv1, cv0, cv0 };
            for (int j = 0; j < 4; j++) {
                Vec3 c = corner(pts.get(i), N[i], B[i], hw * thick[i], hd * thick[i], sx[j], sy[j]);
                vtx(vc, pose, c, cu[j], cv[j], T[i], light, r, g, b, a);
            }
        }
    }

    /** Tubo con la V dada por anillo ({@code vcoord}) y la U repartida en cuartos,
     *  uno por cara. Misma geometría que el tubo base. */
    public static void drawTiled(PoseStack ps, VertexConsumer vc, List<Vec3> pts, float[] thick,
                          float[] vcoord, float grow, int light,
                          float r, float g, float b, float a, float armWidthPx, boolean cap) {
        int n = pts.size();
        if (n < 2) return;
        PoseStack.Pose pose = ps.m_85850_();
        float hw = (armWidthPx / 32f) * grow;
        // Depth is fixed at 4 pixels over 32, whatever armWidthPx is.
        float hd = 0.125f * grow;                 // profundidad fija
        Vec3[] T = new Vec3[n], N = new Vec3[n], B = new Vec3[n];
        for (int i = 0; i < n; i++) {
            Vec3 a0 = pts.get(Math.max(0, i - 1));
            Vec3 a1 = pts.get(Math.min(n - 1, i + 1));
            Vec3 t = a1.m_82546_(a0);
            T[i] = t.m_82556_() < 1e-8 ? (i > 0 ? T[i - 1] : new Vec3(0, 0, 1)) : t.m_82541_();
        }
        Vec3 ref = new Vec3(0, 1, 0);
        if (Math.abs(T[0].m_82526_(ref)) > 0.95) ref = new Vec3(1, 0, 0);
        N[0] = ref.m_82546_(T[0].m_82490_(ref.m_82526_(T[0]))).m_82541_();
        B[0] = T[0].m_82537_(N[0]).m_82541_();
        for (int i = 1; i < n; i++) {
            Vec3 nn = N[i - 1].m_82546_(T[i].m_82490_(N[i - 1].m_82526_(T[i])));
            N[i] = nn.m_82556_() < 1e-8 ? N[i - 1] : nn.m_82541_();
            B[i] = T[i].m_82537_(N[i]).m_82541_();
        }
        float[] sx = {1, -1, -1, 1}, sy = {1, 1, -1, -1};
        for (int i = 0; i < n - 1; i++) {
            for (int j = 0; j < 4; j++) {
                int j2 = (j + 1) & 3;
                Vec3 a0 = corner(pts.get(i), N[i], B[i], hw * thick[i], hd * thick[i], sx[j], sy[j]);
                Vec3 a1 = corner(pts.get(i), N[i], B[i], hw * thick[i], hd * thick[i], sx[j2], sy[j2]);
                Vec3 b1 = corner(pts.get(i + 1), N[i + 1], B[i + 1], hw * thick[i + 1], hd * thick[i + 1], sx[j2], sy[j2]);
                Vec3 b0 = corner(pts.get(i + 1), N[i + 1], B[i + 1], hw * thick[i + 1], hd * thick[i + 1], sx[j], sy[j]);
                Vec3 nrm = j == 0 ? B[i] : j == 1 ? N[i].m_82490_(-1) : j == 2 ? B[i].m_82490_(-1) : N[i];
                // Faces 0 to 3 take U 0..0.25, 0.25..0.5, 0.5..0.75 and 0.75..1.
                float ua = j / 4f, ub = (j + 1) / 4f;       // un cuarto de U por cara
                vtx(vc, pose, a0, ua, vcoord[i], nrm, light, r, g, b, a);
                vtx(vc, pose, a1, ub, vcoord[i], nrm, light, r, g, b, a);
                vtx(vc, pose, b1, ub, vcoord[i + 1], nrm, light, r, g, b, a);
                vtx(vc, pose, b0, ua, vcoord[i + 1], nrm, light, r, g, b, a);
            }
        }
        if (cap) {
            int i = n - 1;
            // The cap samples the 0..0.25 square of UV space and sits 0.004 past the last ring
            // along its tangent.
            float[] cu = {0.25f, 0.0f, 0.0f, 0.25f}, cv = {0.25f, 0.25f, 0.0f, 0.0f};
            for (int j = 0; j < 4; j++) {
                Vec3 c = corner(pts.get(i), N[i], B[i], hw * thick[i], hd * thick[i], sx[j], sy[j]);
                vtx(vc, pose, c.m_82549_(T[i].m_82490_(0.004)), cu[j], cv[j], T[i], light, r, g, b, a);
            }
        }
    }

    /**
     * Moves from the centre by hw along N and hd along B, with the signs choosing the corner.
     */
    private static Vec3 corner(Vec3 p, Vec3 N, Vec3 B, float hw, float hd, float sx, float sy) {
        return p.m_82549_(N.m_82490_(hw * sx)).m_82549_(B.m_82490_(hd * sy));
    }

    private static void vtx(VertexConsumer vc, PoseStack.Pose pose, Vec3 p, float u, float v,
                            Vec3 n, int light, float r, float g, float b, float a) {
        // Writes one vertex: the position through the pose matrix, the colour, the UV, the overlay
        // constant, the packed light, and the normal through the pose normal matrix; then it ends
        // the vertex.
        vc.m_252986_(pose.m_252922_(), (float) p.f_82479_, (float) p.f_82480_, (float) p.f_82481_)
                .m_85950_(r, g, b, a).m_7421_(u, v).m_86008_(OverlayTexture.f_118083_)
                .m_85969_(light).m_252939_(pose.m_252943_(), (float) n.f_82479_, (float) n.f_82480_, (float) n.f_82481_)
                .m_5752_();
    }
}

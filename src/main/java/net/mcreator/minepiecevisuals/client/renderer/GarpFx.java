/*
 * Builds the procedural geometry for the Garp effects by writing quads straight into a
 * VertexConsumer. Each shape method computes its corner positions and sends every corner through
 * vtx, so vertices arrive in groups of four, one quad each. Colours come from the shared palette
 * triples, scaled by an intensity k that is culled near zero and usually clamped to 1. rgba picks
 * between premultiplied additive colour and raw colour with alpha. pt, ringPt and rot are the
 * geometric helpers, and galaxyArms returns point lists in the List<Vec3> shape that fixedRibbon
 * accepts.
 */
package net.mcreator.minepiecevisuals.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Primitives procedurais compartilhadas pelos visuais do Garp: cascas esfericas,
 * cones, aneis, quads planos, fitas, caixas e bracos de galaxia.
 */
final class GarpFx {

    /**
     * Static helpers only; no instance is ever created.
     */
    private GarpFx() {
    }

    private static final int FULL_BRIGHT = 0xF000F0;

    /**
     * Paletas: edge = borda azul clara, fill = azul do volume, dark = bruma interna
     * azul-escuro, hot = branco do nucleo.
     */
    static final float[] EDGE = {0.66F, 0.78F, 1.00F};
    /**
     * Each palette is an {r, g, b} triple in 0..1 read by index 0..2. The arrays are shared static
     * objects, so writing into one would change every later shape drawn with it.
     */
    static final float[] FILL = {0.16F, 0.30F, 0.80F};
    static final float[] DARK = {0.02F, 0.035F, 0.10F};
    static final float[] HOT = {1.00F, 1.00F, 1.00F};
    // Variantes dessaturadas: rim, poeira e pedra.
    static final float[] RIM = {0.55F, 0.75F, 1.00F};
    static final float[] DUST = {0.50F, 0.56F, 0.68F};
    static final float[] STONE = {0.20F, 0.22F, 0.28F};

    // ===================== vertice e material =====================

    static void vtx(final VertexConsumer vc, final Matrix4f m,
                    final float x, final float y, final float z,
                    final float r, final float g, final float b, final float a, final float u, final float v) {
        // Emits one complete vertex: the position is transformed by m, the overlay is the
        // no-overlay constant, and light is fixed at FULL_BRIGHT so world lighting is ignored. The
        // normal always points up (0,1,0), so any shading has to be baked into the colour, as
        // shell and box do.
        vc.m_252986_(m, x, y, z).m_85950_(r, g, b, a).m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(FULL_BRIGHT).m_5601_(0, 1, 0).m_5752_();
    }

    /**
     * Cor com alpha para additive e non-additive. Additive quer a cor PRE-MULTIPLICADA
     * por k e alpha 1; non-additive/translucido quer a cor crua com alpha k.
     */
    private static float[] rgba(final float[] col, final float k, final boolean additive) {
        // Example with FILL and k 0.5: additive gives {0.08, 0.15, 0.40, 1}, otherwise {0.16,
        // 0.30, 0.80, 0.5}. Each call allocates a new array.
        return additive
                ? new float[]{col[0] * k, col[1] * k, col[2] * k, 1F}
                : new float[]{col[0], col[1], col[2], k};
    }

    // ===================== casca esferica nebulosa =====================

    /** Casca de esfera: borda forte, face fraca, intensidade total k e cor col. */
    static void shell(final VertexConsumer vc, final Matrix4f m, final Vec3 cam,
                      final float cx, final float cy, final float cz, final float r,
                      final int lat, final int lon,
                      final Vec3 stretchDir, final float stretch, float k, final float[] col,
                      final float rimPow, final float base) {
        // Intensities at or below 0.01 and radii under 0.2 draw nothing. k above 1 is clamped
        // before it scales the per-vertex factor a.
        if (k <= 0.01F || r < 0.2F) return;
        if (k > 1F) k = 1F;
        // Precalcula a grade de posicoes e cores por vertice.
        final float[][][] P = new float[lat + 1][lon + 1][3];
        final float[][][] C = new float[lat + 1][lon + 1][3];
        for (int i = 0; i <= lat; i++) {
            // th is the polar angle measured from +y. (ux, uy, uz) is the unit direction with y as
            // the pole, reused below as the surface normal.
            final double th = Math.PI * i / lat;
            for (int j = 0; j <= lon; j++) {
                final double ph = 2 * Math.PI * j / lon;
                final double ux = Math.sin(th) * Math.cos(ph);
                final double uy = Math.cos(th);
                final double uz = Math.sin(th) * Math.sin(ph);
                double ox = ux * r;
                double oy = uy * r;
                double oz = uz * r;
                // Stretch anisotropico opcional ao longo de stretchDir.
                if (stretchDir != null && stretch != 1F) {
                    final double dot = ox * stretchDir.f_82479_ + oy * stretchDir.f_82480_ + oz * stretchDir.f_82481_;
                    ox += stretchDir.f_82479_ * dot * (stretch - 1F);
                    oy += stretchDir.f_82480_ * dot * (stretch - 1F);
                    oz += stretchDir.f_82481_ * dot * (stretch - 1F);
                }
                final float px = (float) (cx + ox);
                final float py = (float) (cy + oy);
                final float pz = (float) (cz + oz);
                // Intensidade: mais forte na borda (rim), base na face voltada para a camera.
                final Vec3 v = cam.m_82546_(new Vec3(px, py, pz)).m_82541_();
                final double facing = Math.abs(ux * v.f_82479_ + uy * v.f_82480_ + uz * v.f_82481_);
                // Example with rimPow 2, base 0.2 and k 1: facing 1 gives f 0 and a 0.2; facing
                // 0.5 gives f 0.25 and a 0.4; facing 0 gives a 1.
                final float f = (float) Math.pow(1.0 - facing, rimPow);
                final float a = k * (base + (1F - base) * f);
                P[i][j][0] = px;
                P[i][j][1] = py;
                P[i][j][2] = pz;
                // The colour is premultiplied by a and every vertex gets alpha 1 below, matching
                // rgba's additive convention.
                C[i][j][0] = col[0] * a;
                C[i][j][1] = col[1] * a;
                C[i][j][2] = col[2] * a;
            }
        }
        // Each cell is emitted as (i,j), (i,j+1), (i+1,j+1), (i+1,j). Cells touching a pole have
        // two coincident corners, so they render as triangles.
        for (int i = 0; i < lat; i++) {
            for (int j = 0; j < lon; j++) {
                final float[] a = P[i][j];
                final float[] b = P[i][j + 1];
                final float[] c = P[i + 1][j + 1];
                final float[] d = P[i + 1][j];
                final float[] ca = C[i][j];
                final float[] cb = C[i][j + 1];
                final float[] cc = C[i + 1][j + 1];
                final float[] cd = C[i + 1][j];
                vtx(vc, m, a[0], a[1], a[2], ca[0], ca[1], ca[2], 1F, .5F, .5F);
                vtx(vc, m, b[0], b[1], b[2], cb[0], cb[1], cb[2], 1F, .5F, .5F);
                vtx(vc, m, c[0], c[1], c[2], cc[0], cc[1], cc[2], 1F, .5F, .5F);
                vtx(vc, m, d[0], d[1], d[2], cd[0], cd[1], cd[2], 1F, .5F, .5F);
            }
        }
    }

    // ===================== cone de varredura =====================

    /**
     * Casca de cone ao longo de axis, com torcao e bandas angulares animadas por t.
     * A intensidade sobe perto do apice e cai ate zero na boca do cone.
     */
    static void coneShell(final VertexConsumer vc, final Matrix4f m,
                          final Vec3 axis, final Vec3 u, final Vec3 w,
                          final float len, final float rad, final int rows, final int segs,
                          final float k, final float[] col, final float twist, final float t) {
        // Unlike shell, k is not clamped here, so values above 1 pass through into the colour.
        if (k <= 0.01F) return;
        for (int i = 0; i < rows; i++) {
            // f runs from 0 at the apex to 1 at the mouth. min(1, 6f + 0.15) fades in near the
            // apex and (1 - f) fades out toward the mouth. With rows 10 and k 1: f 0 gives 0.15, f
            // 0.1 gives 0.9 * 0.75 = 0.675, f 0.2 gives 0.8, and f 1 gives 0.
            final float f0 = (float) i / rows;
            final float f1 = (float) (i + 1) / rows;
            final float k0 = k * (1F - f0) * Math.min(1F, f0 * 6F + 0.15F);
            final float k1 = k * (1F - f1) * Math.min(1F, f1 * 6F + 0.15F);
            for (int j = 0; j < segs; j++) {
                // Each corner angle is the segment angle, plus twist scaled by that ring's
                // fraction (so twist radians in total from apex to mouth), plus a spin of 0.05
                // radians per unit of t.
                final double a0 = 2 * Math.PI * j / segs + f0 * twist + t * 0.05;
                final double a1 = 2 * Math.PI * (j + 1) / segs + f0 * twist + t * 0.05;
                final double b0 = 2 * Math.PI * j / segs + f1 * twist + t * 0.05;
                final double b1 = 2 * Math.PI * (j + 1) / segs + f1 * twist + t * 0.05;
                // |sin(3*angle + 0.2t)| has six peaks around the circle, so band ranges over
                // 0.55..1 and gives six bright stripes that drift with t.
                final float band = 0.55F + 0.45F * (float) Math.abs(Math.sin(2 * Math.PI * j / segs * 3 + t * 0.2F));
                // The radius grows linearly with distance along the axis, and pt adds no centre,
                // so the apex sits at the local origin of m.
                final Vec3 p00 = pt(axis, u, w, len * f0, rad * f0, a0);
                final Vec3 p01 = pt(axis, u, w, len * f0, rad * f0, a1);
                final Vec3 p11 = pt(axis, u, w, len * f1, rad * f1, b1);
                final Vec3 p10 = pt(axis, u, w, len * f1, rad * f1, b0);
                final float[] c0 = rgba(col, k0 * band, true);
                final float[] c1 = rgba(col, k1 * band, true);
                vtx(vc, m, (float) p00.f_82479_, (float) p00.f_82480_, (float) p00.f_82481_, c0[0], c0[1], c0[2], 1F, .5F, .5F);
                vtx(vc, m, (float) p01.f_82479_, (float) p01.f_82480_, (float) p01.f_82481_, c0[0], c0[1], c0[2], 1F, .5F, .5F);
                vtx(vc, m, (float) p11.f_82479_, (float) p11.f_82480_, (float) p11.f_82481_, c1[0], c1[1], c1[2], 1F, .5F, .5F);
                vtx(vc, m, (float) p10.f_82479_, (float) p10.f_82480_, (float) p10.f_82481_, c1[0], c1[1], c1[2], 1F, .5F, .5F);
            }
        }
    }

    /**
     * Ponto a distancia along no eixo e raio rad no plano u,w, no angulo ang. */
    static Vec3 pt(final Vec3 axis, final Vec3 u, final Vec3 w, final double along, final double rad, final double ang) {
        // u and w should be orthonormal and perpendicular to axis for a true circle. For example,
        // ang 0 gives along * axis + rad * u.
        final double c = Math.cos(ang) * rad;
        final double s = Math.sin(ang) * rad;
        return new Vec3(
                axis.f_82479_ * along + u.f_82479_ * c + w.f_82479_ * s,
                axis.f_82480_ * along + u.f_82480_ * c + w.f_82480_ * s,
                axis.f_82481_ * along + u.f_82481_ * c + w.f_82481_ * s);
    }

    // ===================== lamina de anel orbital =====================

    /**
     * Anel plano no plano u,w: fita de raio radius e meia largura halfW, cor uniforme.
     */
    static void planeRing(final VertexConsumer vc, final Matrix4f m,
                          final Vec3 c, final Vec3 u, final Vec3 w,
                          final float radius, final float halfW, final int segs,
                          float k, final float[] col, final boolean additive) {
        // The inner radius is floored at 0.03 so a wide band never crosses the centre. For
        // example, radius 1 with halfW 0.2 spans 0.8..1.2, while radius 0.15 with halfW 0.2 spans
        // 0.03..0.35.
        if (k <= 0.01F || radius < 0.1F) return;
        if (k > 1F) k = 1F;
        final float inner = Math.max(0.03F, radius - halfW);
        final float outer = radius + halfW;
        final float[] q = rgba(col, k, additive);
        for (int i = 0; i < segs; i++) {
            final double a0 = 2 * Math.PI * i / segs;
            final double a1 = 2 * Math.PI * (i + 1) / segs;
            final Vec3 i0 = ringPt(c, u, w, inner, a0);
            final Vec3 o0 = ringPt(c, u, w, outer, a0);
            final Vec3 i1 = ringPt(c, u, w, inner, a1);
            final Vec3 o1 = ringPt(c, u, w, outer, a1);
            // u runs 0..1 once around the ring and v is 0 on the inner edge and 1 on the outer
            // edge, so a texture wraps exactly once.
            final float u0 = (float) i / segs;
            final float u1 = (float) (i + 1) / segs;
            vtx(vc, m, (float) i0.f_82479_, (float) i0.f_82480_, (float) i0.f_82481_, q[0], q[1], q[2], q[3], u0, 0);
            vtx(vc, m, (float) o0.f_82479_, (float) o0.f_82480_, (float) o0.f_82481_, q[0], q[1], q[2], q[3], u0, 1);
            vtx(vc, m, (float) o1.f_82479_, (float) o1.f_82480_, (float) o1.f_82481_, q[0], q[1], q[2], q[3], u1, 1);
            vtx(vc, m, (float) i1.f_82479_, (float) i1.f_82480_, (float) i1.f_82481_, q[0], q[1], q[2], q[3], u1, 0);
        }
    }

    /**
     * Same construction as pt, but offset by the centre c and with no axis term.
     */
    private static Vec3 ringPt(final Vec3 c, final Vec3 u, final Vec3 w, final double r, final double a) {
        final double cs = Math.cos(a) * r;
        final double sn = Math.sin(a) * r;
        return new Vec3(c.f_82479_ + u.f_82479_ * cs + w.f_82479_ * sn,
                c.f_82480_ + u.f_82480_ * cs + w.f_82480_ * sn,
                c.f_82481_ + u.f_82481_ * cs + w.f_82481_ * sn);
    }

    // ===================== blob plano =====================

    /**
     * Quad plano unico colorido, centrado em c no plano u,w. */
    static void planeBlob(final VertexConsumer vc, final Matrix4f m,
                          final Vec3 c, final Vec3 u, final Vec3 w, final float size,
                          final float k, final float[] col, final boolean additive) {
        // h is the half size, so the corners sit at ±h along u and w. The edge length equals size
        // only when u and w are unit vectors. k is capped at 1 with min rather than reassigned.
        if (k <= 0.01F || size < 0.1F) return;
        final float h = size * 0.5F;
        final float[] q = rgba(col, Math.min(k, 1F), additive);
        final Vec3[] p = {
                c.m_82549_(u.m_82490_(-h)).m_82549_(w.m_82490_(-h)),
                c.m_82549_(u.m_82490_(h)).m_82549_(w.m_82490_(-h)),
                c.m_82549_(u.m_82490_(h)).m_82549_(w.m_82490_(h)),
                c.m_82549_(u.m_82490_(-h)).m_82549_(w.m_82490_(h))};
        final float[] uu = {0, 1, 1, 0};
        final float[] vv = {0, 0, 1, 1};
        for (int i = 0; i < 4; i++)
            vtx(vc, m, (float) p[i].f_82479_, (float) p[i].f_82480_, (float) p[i].f_82481_, q[0], q[1], q[2], q[3], uu[i], vv[i]);
    }

    // ===================== fita ancorada =====================

    /**
     * Fita ao longo de uma lista fixa de pontos. A largura vai de wRoot a wTip e o lado
     * de cada ponto eh o produto vetorial da tangente com normal; taperTip afina a ponta.
     */
    static void fixedRibbon(final VertexConsumer vc, final Matrix4f m, final List<Vec3> pts, final Vec3 normal,
                            final float wRoot, final float wTip, float k, final float[] col,
                            final boolean additive, final boolean taperTip) {
        final int n = pts.size();
        if (n < 2 || k <= 0.01F) return;
        if (k > 1F) k = 1F;
        final float[][] L = new float[n][3];
        final float[][] R = new float[n][3];
        for (int i = 0; i < n; i++) {
            final Vec3 p = pts.get(i);
            // Central-difference tangent with indices clamped at the ends, so endpoints use a
            // one-sided difference. With n 3: i 0 uses p1 - p0, i 1 uses p2 - p0, and i 2 uses p2
            // - p1.
            final Vec3 tan = pts.get(Math.min(n - 1, i + 1)).m_82546_(pts.get(Math.max(0, i - 1)));
            // When the tangent is parallel to normal, or neighbouring points coincide, the cross
            // product is near zero and the side falls back to world +x.
            Vec3 side = tan.m_82537_(normal);
            final double sl = side.m_82553_();
            side = sl < 1e-6 ? new Vec3(1, 0, 0) : side.m_82490_(1 / sl);
            final float f = (float) i / (n - 1);
            // The taper stays at 1 until f reaches 2/3, then drops linearly. For example, f 0.8
            // gives 0.1 + 0.9 * 0.6 = 0.64, and f 1 gives 0.1.
            final float taper = taperTip ? 0.1F + 0.9F * Math.min(1F, (1F - f) * 3F) : 1F;
            // hw is the half width. For example, wRoot 0.4, wTip 0.1, f 0.5 and no taper give 0.5
            // * 0.25 = 0.125.
            final float hw = 0.5F * (wRoot + (wTip - wRoot) * f) * taper;
            L[i][0] = (float) (p.f_82479_ - side.f_82479_ * hw);
            L[i][1] = (float) (p.f_82480_ - side.f_82480_ * hw);
            L[i][2] = (float) (p.f_82481_ - side.f_82481_ * hw);
            R[i][0] = (float) (p.f_82479_ + side.f_82479_ * hw);
            R[i][1] = (float) (p.f_82480_ + side.f_82480_ * hw);
            R[i][2] = (float) (p.f_82481_ + side.f_82481_ * hw);
        }
        final float[] q = rgba(col, k, additive);
        // This draws n-1 quads, with u running 0..1 along the length and v 0 on the left and 1 on
        // the right.
        for (int i = 0; i < n - 1; i++) {
            final float u0 = (float) i / (n - 1);
            final float u1 = (float) (i + 1) / (n - 1);
            vtx(vc, m, L[i][0], L[i][1], L[i][2], q[0], q[1], q[2], q[3], u0, 0);
            vtx(vc, m, R[i][0], R[i][1], R[i][2], q[0], q[1], q[2], q[3], u0, 1);
            vtx(vc, m, R[i + 1][0], R[i + 1][1], R[i + 1][2], q[0], q[1], q[2], q[3], u1, 1);
            vtx(vc, m, L[i + 1][0], L[i + 1][1], L[i + 1][2], q[0], q[1], q[2], q[3], u1, 0);
        }
    }

    // ===================== caixa sombreada =====================

    /**
     * Caixa orientada (rotacao angle em torno de axis), sombreada por face. */
    static void box(final VertexConsumer vc, final Matrix4f m, final Vec3 c,
                    final float hx, final float hy, final float hz,
                    final Vec3 axis, final float angle, final float[] col, final float alpha) {
        // alpha is used raw and unclamped; the colour is not premultiplied, so this is meant for
        // alpha blending.
        if (alpha <= 0.02F) return;
        final double ca = Math.cos(angle), sa = Math.sin(angle);
        // axis is normalised here because rot requires a unit axis.
        final Vec3 ax = axis.m_82541_();
        // F gives each face's four corner indices into V, and N0 gives the face normals in the
        // same order: -z, +z, -x, +x, +y, -y.
        final int[][] F = {{0, 1, 2, 3}, {5, 4, 7, 6}, {4, 0, 3, 7}, {1, 5, 6, 2}, {3, 2, 6, 7}, {4, 5, 1, 0}};
        final Vec3[] N0 = {new Vec3(0, 0, -1), new Vec3(0, 0, 1), new Vec3(-1, 0, 0),
                new Vec3(1, 0, 0), new Vec3(0, 1, 0), new Vec3(0, -1, 0)};
        final double[][] V = {{-1, -1, -1}, {1, -1, -1}, {1, 1, -1}, {-1, 1, -1},
                {-1, -1, 1}, {1, -1, 1}, {1, 1, 1}, {-1, 1, 1}};
        final Vec3[] W = new Vec3[8];
        for (int i = 0; i < 8; i++) {
            // Each corner of the unit cube is scaled by the half extents, rotated about ax by
            // angle, and then offset by c.
            final Vec3 lp = new Vec3(V[i][0] * hx, V[i][1] * hy, V[i][2] * hz);
            W[i] = c.m_82549_(rot(lp, ax, ca, sa));
        }
        // Shading is 0.38 + 0.62 * max(0, n·light), computed against this fixed light. The +y face
        // gets n·light = 0.8 / 0.923 ≈ 0.866, so sh ≈ 0.917, and faces turned away get 0.38.
        final Vec3 light = new Vec3(0.35, 0.80, 0.30).m_82541_();
        for (int f = 0; f < 6; f++) {
            final Vec3 n = rot(N0[f], ax, ca, sa);
            float sh = 0.38F + 0.62F * (float) Math.max(0, n.f_82479_ * light.f_82479_ + n.f_82480_ * light.f_82480_ + n.f_82481_ * light.f_82481_);
            for (int k = 0; k < 4; k++) {
                final Vec3 p = W[F[f][k]];
                vtx(vc, m, (float) p.f_82479_, (float) p.f_82480_, (float) p.f_82481_,
                        col[0] * sh, col[1] * sh, col[2] * sh, alpha, 0.5F, 0.5F);
            }
        }
    }

    // Rotacao de Rodrigues de v em torno do eixo unitario k (c = cos, s = sin).
    private static Vec3 rot(final Vec3 v, final Vec3 k, final double c, final double s) {
        // v cos + (k × v) sin + k (k·v)(1 - cos). For example, v (1,0,0) about k (0,1,0) at 90
        // degrees gives (0,0,-1).
        final Vec3 kv = k.m_82537_(v);
        final double kd = k.f_82479_ * v.f_82479_ + k.f_82480_ * v.f_82480_ + k.f_82481_ * v.f_82481_;
        return new Vec3(v.f_82479_ * c + kv.f_82479_ * s + k.f_82479_ * kd * (1 - c),
                v.f_82480_ * c + kv.f_82480_ * s + k.f_82480_ * kd * (1 - c),
                v.f_82481_ * c + kv.f_82481_ * s + k.f_82481_ * kd * (1 - c));
    }

    // ===================== galaxia espiral =====================

    /** Pontos dos bracos espirais de uma galaxia no plano u,w, um lista por braco. */
    static List<List<Vec3>> galaxyArms(final Vec3 c, final Vec3 u, final Vec3 w, final float radius,
                                       final float rot, final int arms, final float turns, final int segs) {
        // Arms start evenly spaced at rot + a * 2pi/arms, and each winds turns full revolutions
        // over segs+1 points. The radius grows from 0.04r to r; the 1.35 exponent keeps inner
        // points tighter, so f 0.5 gives about 0.42r.
        final List<List<Vec3>> out = new ArrayList<>();
        for (int a = 0; a < arms; a++) {
            final List<Vec3> pts = new ArrayList<>(segs + 1);
            for (int i = 0; i <= segs; i++) {
                final float f = (float) i / segs;
                final double ang = rot + a * 2 * Math.PI / arms + f * turns * 2 * Math.PI;
                final double rr = radius * (0.04 + 0.96 * Math.pow(f, 1.35));
                pts.add(ringPt(c, u, w, rr, ang));
            }
            out.add(pts);
        }
        return out;
    }
}

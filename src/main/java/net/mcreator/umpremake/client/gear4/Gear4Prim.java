package net.mcreator.umpremake.client.gear4;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;

/**
 * Textured, oriented primitives for the Gear 4 layers.
 *
 * <p>Every vertex goes through {@link #v}, which applies the pose matrix, colour with
 * {@code a * alpha}, UV, no overlay, the given light and a fixed (0,-1,0) normal.
 * <b>v increases toward the bottom</b> of an image throughout.
 */
final class Gear4Prim {
    private Gear4Prim() {
    }

    /** Global fade multiplier folded into every vertex alpha. */
    static float alpha = 1.0F;

    /** Translucent entity RenderType while {@code animating}, no-cull cutout otherwise. */
    static RenderType rt(ResourceLocation tex, boolean animating) {
        return animating ? RenderType.m_110473_(tex) : RenderType.m_110458_(tex);
    }

    /** smoothstep(0..1) of p across [a,b]. */
    static float stage(float p, float a, float b) {
        float x = Mth.m_14036_((p - a) / (b - a), 0.0F, 1.0F);
        return x * x * (3.0F - 2.0F * x);
    }

    // ------------------------------------------------------------------ box

    /**
     * Axis-aligned box; each face spans the full UV square and gets a fixed shade factor
     * applied to {@code r,g,b}.
     */
    static void box(PoseStack ps, VertexConsumer vc,
                    float x0, float y0, float z0, float x1, float y1, float z1,
                    float r, float g, float b, float a, int light) {
        PoseStack.Pose pose = ps.m_85850_();
        Matrix4f m = pose.m_252922_();
        q(pose, m, vc, x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1, r, g, b, a, 0.95F, light);
        q(pose, m, vc, x1, y0, z0, x0, y0, z0, x0, y1, z0, x1, y1, z0, r, g, b, a, 0.97F, light);
        q(pose, m, vc, x1, y0, z1, x1, y0, z0, x1, y1, z0, x1, y1, z1, r, g, b, a, 0.9F, light);
        q(pose, m, vc, x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0, r, g, b, a, 0.9F, light);
        q(pose, m, vc, x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1, r, g, b, a, 1.0F, light);
        q(pose, m, vc, x0, y1, z1, x1, y1, z1, x1, y1, z0, x0, y1, z0, r, g, b, a, 0.82F, light);
    }

    /** Rotated {@link #box} about its own centre; yaw then pitch then roll, in degrees. */
    static void rbox(PoseStack ps, VertexConsumer vc, float cx, float cy, float cz,
                     float hx, float hy, float hz,
                     float yaw, float pitch, float roll,
                     float r, float g, float b, float a, int light) {
        ps.m_85836_();
        ps.m_252880_(cx, cy, cz);
        if (yaw != 0.0F) {
            ps.m_252781_(Axis.f_252436_.m_252977_(yaw));
        }
        if (pitch != 0.0F) {
            ps.m_252781_(Axis.f_252529_.m_252977_(pitch));
        }
        if (roll != 0.0F) {
            ps.m_252781_(Axis.f_252403_.m_252977_(roll));
        }
        box(ps, vc, -hx, -hy, -hz, hx, hy, hz, r, g, b, a, light);
        ps.m_85849_();
    }

    /**
     * One textured quad. {@code bx,by,bz} is the centre of the bottom edge, {@code ux,uy,uz}
     * the span from the v1 edge to the v0 edge, {@code rx,ry,rz} the half-width vector;
     * UVs map (u0,v0)..(u1,v1). {@code shade} multiplies RGB.
     */
    static void card(PoseStack ps, VertexConsumer vc, float bx, float by, float bz,
                     float ux, float uy, float uz, float rx, float ry, float rz,
                     float u0, float v0, float u1, float v1, float shade, int light) {
        PoseStack.Pose pose = ps.m_85850_();
        Matrix4f m = pose.m_252922_();
        v(pose, m, vc, bx - rx, by - ry, bz - rz, u0, v1, shade, shade, shade, 1.0F, light);
        v(pose, m, vc, bx + rx, by + ry, bz + rz, u1, v1, shade, shade, shade, 1.0F, light);
        v(pose, m, vc, bx + rx + ux, by + ry + uy, bz + rz + uz, u1, v0, shade, shade, shade, 1.0F, light);
        v(pose, m, vc, bx - rx + ux, by - ry + uy, bz - rz + uz, u0, v0, shade, shade, shade, 1.0F, light);
    }

    /**
     * Two cards crossed about the stem direction {@code d}, of height {@code h} and width
     * {@code w}, turned by {@code roll}; {@code variant} picks a texture quadrant.
     */
    static void tuft(PoseStack ps, VertexConsumer vc, float px, float py, float pz,
                     float dx, float dy, float dz, float h, float w, float roll,
                     int variant, float shade, int light) {
        // d must be non-zero; a zero-length direction divides by zero and leaves NaN coordinates.
        float dl = Mth.m_14116_(dx * dx + dy * dy + dz * dz);
        dx /= dl;
        dy /= dl;
        dz /= dl;
        float rfx = 0.0F;
        float rfy = 1.0F;
        float rfz = 0.0F;
        // A reference nearly parallel to d would give a near-zero cross product, so a stem close
        // to vertical switches the reference to world X.
        if (Math.abs(dy) > 0.9F) {
            rfx = 1.0F;
            rfy = 0.0F;
        }
        float[] r1 = cross(dx, dy, dz, rfx, rfy, rfz);
        norm(r1);
        // r1 is unit and perpendicular to d, so when d is unit this second axis is unit too and
        // needs no norm call.
        float[] r1b = cross(dx, dy, dz, r1[0], r1[1], r1[2]);
        float c = Mth.m_14089_(roll);
        float s = Mth.m_14031_(roll);
        // Rotates the first card's width axis by roll within the plane perpendicular to the stem.
        float[] r = {r1[0] * c + r1b[0] * s, r1[1] * c + r1b[1] * s, r1[2] * c + r1b[2] * s};
        // The second card lies at 90 degrees to the first about the stem, which makes the cross
        // shape.
        float[] r2 = cross(dx, dy, dz, r[0], r[1], r[2]);
        norm(r2);

        // Bit 0 picks the left or right half and bit 1 the top or bottom half, so variants 0..3
        // cover the four quadrants; for example variant 3 gives u 0.5..1, v 0.5..1.
        float u0 = (variant & 1) * 0.5F;
        float v0 = ((variant >> 1) & 1) * 0.5F;
        float u1 = u0 + 0.5F;
        float v1 = v0 + 0.5F;
        float hw = w * 0.5F;
        card(ps, vc, px, py, pz, dx * h, dy * h, dz * h, r[0] * hw, r[1] * hw, r[2] * hw,
                u0, v0, u1, v1, shade, light);
        // u0 and u1 are swapped so the second card's image is mirrored and matches the first when
        // seen from the same side.
        card(ps, vc, px, py, pz, dx * h, dy * h, dz * h, r2[0] * hw, r2[1] * hw, r2[2] * hw,
                u1, v0, u0, v1, shade, light);
    }

    /**
     * Three vertical cards through a common centre line, hanging downward, spaced 60 degrees
     * apart starting at {@code yaw}; {@code variant} picks a texture quadrant.
     */
    static void ball(PoseStack ps, VertexConsumer vc, float cx, float cy, float cz,
                     float size, float yaw, int variant, int light) {
        float u0 = (variant & 1) * 0.5F;
        float v0 = ((variant >> 1) & 1) * 0.5F;
        for (int k = 0; k < 3; k++) {
            // Steps of pi/3 radians put the three cards 60 degrees apart, so they cover a half
            // turn, and each card is seen from both sides.
            float a = yaw + k * (float) Math.PI / 3.0F;
            float rx = Mth.m_14089_(a) * size * 0.5F;
            float rz = Mth.m_14031_(a) * size * 0.5F;
            // The top edge sits at cy + size/2 and the span of -size hangs down to cy - size/2, so
            // the ball is centred on cy.
            card(ps, vc, cx, cy + size * 0.5F, cz, 0.0F, -size, 0.0F, rx, 0.0F, rz,
                    u0, v0, u0 + 0.5F, v0 + 0.5F, 1.0F, light);
        }
    }

    /**
     * A tapered band along the path {@code p}: lo/hi offsets of w[i]*0.5 around each point,
     * drawn once for every angle in {@code anglesDeg} about the path tangent. The frame is
     * built from the tangent and world Z, falling back to world X when they are parallel.
     */
    static void band(PoseStack ps, VertexConsumer vc, float[][] p, float[] w, float[] anglesDeg, int light) {
        // With n below 2 no segment is drawn; widths w must have at least n entries.
        int n = p.length;
        PoseStack.Pose pose = ps.m_85850_();
        Matrix4f m = pose.m_252922_();
        for (float ad : anglesDeg) {
            float ar = (float) Math.toRadians(ad);
            float ca = Mth.m_14089_(ar);
            float sa = Mth.m_14031_(ar);
            float[][] lo = new float[n][3];
            float[][] hi = new float[n][3];
            for (int i = 0; i < n; i++) {
                // The ends use one-sided differences and inner points use central ones; coincident
                // neighbours leave t at zero, because norm skips tiny vectors.
                int a = Math.max(i - 1, 0);
                int c = Math.min(i + 1, n - 1);
                float[] t = {p[c][0] - p[a][0], p[c][1] - p[a][1], p[c][2] - p[a][2]};
                norm(t);
                float[] win = cross(0.0F, 0.0F, 1.0F, t[0], t[1], t[2]);
                // A tangent along world Z makes tangent x Z vanish, so world X is used instead.
                if (win[0] * win[0] + win[1] * win[1] + win[2] * win[2] < 1.0e-4F) {
                    win = new float[]{1.0F, 0.0F, 0.0F};
                }
                norm(win);
                float[] zz = cross(t[0], t[1], t[2], win[0], win[1], win[2]);
                norm(zz);
                float h = w[i] * 0.5F;
                for (int k = 0; k < 3; k++) {
                    // Rotates the offset direction by ad about the tangent; 0 degrees lies along
                    // win and 90 degrees along zz.
                    float wk = ca * win[k] + sa * zz[k];
                    lo[i][k] = p[i][k] - wk * h;
                    hi[i][k] = p[i][k] + wk * h;
                }
            }
            for (int i = 0; i < n - 1; i++) {
                // u runs 0..1 along the path and v spans hi (0) to lo (1) across it; n == 1 would
                // divide by zero here, but the loop never runs then.
                float s0 = i / (float) (n - 1);
                float s1 = (i + 1) / (float) (n - 1);
                v(pose, m, vc, lo[i][0], lo[i][1], lo[i][2], s0, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, light);
                v(pose, m, vc, hi[i][0], hi[i][1], hi[i][2], s0, 0.0F, 1.0F, 1.0F, 1.0F, 1.0F, light);
                v(pose, m, vc, hi[i + 1][0], hi[i + 1][1], hi[i + 1][2], s1, 0.0F, 1.0F, 1.0F, 1.0F, 1.0F, light);
                v(pose, m, vc, lo[i + 1][0], lo[i + 1][1], lo[i + 1][2], s1, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, light);
            }
        }
    }

    // -------------------------------------------------------------- walls

    /** Vertical wall quad between two corners a,b on the XZ plane. */
    static void wall(PoseStack ps, VertexConsumer vc, float ax, float az, float bx, float bz,
                     float y0, float y1, float shade, int light) {
        PoseStack.Pose pose = ps.m_85850_();
        Matrix4f m = pose.m_252922_();
        // Top edge (y1) at v=1, bottom edge (y0) at v=0.
        v(pose, m, vc, ax, y1, az, 0.0F, 1.0F, shade, shade, shade, 1.0F, light);
        v(pose, m, vc, bx, y1, bz, 1.0F, 1.0F, shade, shade, shade, 1.0F, light);
        v(pose, m, vc, bx, y0, bz, 1.0F, 0.0F, shade, shade, shade, 1.0F, light);
        v(pose, m, vc, ax, y0, az, 0.0F, 0.0F, shade, shade, shade, 1.0F, light);
    }

    /** Four wall panels around a rectangle centred at (cx,cz) with half-extents hx,hz. */
    static void ruffleRing(PoseStack ps, VertexConsumer vc, float cx, float cz,
                           float hx, float hz, float y0, float y1, int light) {
        // y0 at v=0, y1 at v=1: see wall().
        wall(ps, vc, cx - hx, cz - hz, cx + hx, cz - hz, y0, y1, 1.0F, light);
        wall(ps, vc, cx + hx, cz + hz, cx - hx, cz + hz, y0, y1, 0.95F, light);
        wall(ps, vc, cx + hx, cz - hz, cx + hx, cz + hz, y0, y1, 0.97F, light);
        wall(ps, vc, cx - hx, cz + hz, cx - hx, cz - hz, y0, y1, 0.97F, light);
    }

    // ------------------------------------------------------------ ribbons

    /**
     * A helical ribbon from (ax,ay,az) along d. {@code widths} tapers it; {@code crossed}
     * adds a second strip perpendicular to the first. The curl grows along the ribbon, the
     * sway oscillates with {@code t}, and the tail drags toward +Z with {@code speed}.
     */
    static void ribbon(PoseStack ps, VertexConsumer vc,
                       float ax, float ay, float az, float dx, float dy, float dz,
                       float length, float t, float phase, float sway, float curl, float speed,
                       float[] widths, boolean crossed, float r, float g, float b, int light) {
        // widths sets the sample count; at least two are needed, since s divides by n - 1.
        int n = widths.length;
        float[][] p = new float[n][3];
        float dl = Mth.m_14116_(dx * dx + dy * dy + dz * dz);
        dx /= dl;
        dy /= dl;
        dz /= dl;
        float ux = 0.0F;
        float uy = 1.0F;
        float uz = 0.0F;
        if (Math.abs(dy) > 0.9F) {
            ux = 1.0F;
            uy = 0.0F;
        }
        float[] A = cross(dx, dy, dz, ux, uy, uz);
        norm(A);
        float[] B = cross(dx, dy, dz, A[0], A[1], A[2]);
        for (int i = 0; i < n; i++) {
            // For example n = 5 gives s = 0, 0.25, 0.5, 0.75, 1.
            float s = i / (float) (n - 1);
            float ang = s * 5.2F + t * 1.8F + phase;
            // The power 1.4 keeps the curl radius near zero at the root, so the ribbon stays
            // attached at (ax,ay,az).
            float cr = curl * (float) Math.pow(s, 1.4);
            // Sway is scaled by s, so the root stays still and the tip swings most.
            float sw = Mth.m_14031_(t * 1.7F + s * 4.0F + phase) * sway * s;
            p[i][0] = ax + dx * length * s + A[0] * (Mth.m_14089_(ang) * cr + sw) + B[0] * Mth.m_14031_(ang) * cr;
            p[i][1] = ay + dy * length * s + A[1] * (Mth.m_14089_(ang) * cr + sw) + B[1] * Mth.m_14031_(ang) * cr;
            // The s*s term adds drag along +Z regardless of d, up to 0.35*length*(0.5+speed) at
            // the tip; for example length 10 and speed 0.5 push the tip 3.5 along +Z.
            p[i][2] = az + dz * length * s + A[2] * (Mth.m_14089_(ang) * cr + sw) + B[2] * Mth.m_14031_(ang) * cr
                    + s * s * length * 0.35F * (0.5F + speed);
        }
        strip(ps, vc, p, widths, false, r, g, b, light);
        if (crossed) {
            strip(ps, vc, p, widths, true, r, g, b, light);
        }
    }

    /** Strip of width[i]*0.5 both sides, right axis = tangent x world-Y (fallback X). */
    private static void strip(PoseStack ps, VertexConsumer vc, float[][] p, float[] w, boolean second,
                              float r, float g, float b, int light) {
        int n = p.length;
        PoseStack.Pose pose = ps.m_85850_();
        Matrix4f m = pose.m_252922_();
        float[][] lo = new float[n][3];
        float[][] hi = new float[n][3];
        for (int i = 0; i < n; i++) {
            int a = Math.max(i - 1, 0);
            int c = Math.min(i + 1, n - 1);
            float[] t = {p[c][0] - p[a][0], p[c][1] - p[a][1], p[c][2] - p[a][2]};
            norm(t);
            float ux = 0.0F;
            float uy = 1.0F;
            float uz = 0.0F;
            // A tangent near world Y would give a degenerate cross product with Y, so world X is
            // used instead.
            if (Math.abs(t[1]) > 0.9F) {
                ux = 1.0F;
                uy = 0.0F;
            }
            float[] W = cross(t[0], t[1], t[2], ux, uy, uz);
            norm(W);
            if (second) {
                // The second strip uses the axis perpendicular to both the tangent and the first
                // width axis, turning it 90 degrees about the path.
                W = cross(t[0], t[1], t[2], W[0], W[1], W[2]);
                norm(W);
            }
            float h = w[i] * 0.5F;
            for (int k = 0; k < 3; k++) {
                lo[i][k] = p[i][k] - W[k] * h;
                hi[i][k] = p[i][k] + W[k] * h;
            }
        }
        for (int i = 0; i < n - 1; i++) {
            float s0 = i / (float) (n - 1);
            float s1 = (i + 1) / (float) (n - 1);
            v(pose, m, vc, lo[i][0], lo[i][1], lo[i][2], s0, 1.0F, r, g, b, 1.0F, light);
            v(pose, m, vc, hi[i][0], hi[i][1], hi[i][2], s0, 0.0F, r, g, b, 1.0F, light);
            v(pose, m, vc, hi[i + 1][0], hi[i + 1][1], hi[i + 1][2], s1, 0.0F, r, g, b, 1.0F, light);
            v(pose, m, vc, lo[i + 1][0], lo[i + 1][1], lo[i + 1][2], s1, 1.0F, r, g, b, 1.0F, light);
        }
    }

    static float[] cross(float ax, float ay, float az, float bx, float by, float bz) {
        return new float[]{ay * bz - az * by, az * bx - ax * bz, ax * by - ay * bx};
    }

    static void norm(float[] v) {
        float l = Mth.m_14116_(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
        // Vectors shorter than 1e-6 are left unscaled instead of dividing by almost zero; callers
        // may get a zero vector back.
        if (l > 1.0e-6F) {
            v[0] /= l;
            v[1] /= l;
            v[2] /= l;
        }
    }

    // ---------------------------------------------------------- vertex helpers

    /** Shaded quad A-B-C-D with UVs (0,1)(1,1)(1,0)(0,0), normal (0,-1,0). */
    private static void q(PoseStack.Pose pose, Matrix4f m, VertexConsumer vc,
                          float ax, float ay, float az, float bx, float by, float bz,
                          float cx, float cy, float cz, float dx, float dy, float dz,
                          float r, float g, float b, float a, float shade, int light) {
        float rr = r * shade;
        float gg = g * shade;
        float bb = b * shade;
        v(pose, m, vc, ax, ay, az, 0.0F, 1.0F, rr, gg, bb, a, light);
        v(pose, m, vc, bx, by, bz, 1.0F, 1.0F, rr, gg, bb, a, light);
        v(pose, m, vc, cx, cy, cz, 1.0F, 0.0F, rr, gg, bb, a, light);
        v(pose, m, vc, dx, dy, dz, 0.0F, 0.0F, rr, gg, bb, a, light);
    }

    /** Single textured vertex: {@code .m_85950_(r,g,b,a*alpha).m_7421_(u,v).m_86008_(f_118083_).m_85969_(light).m_252939_(0,-1,0).m_5752_()}. */
    private static void v(PoseStack.Pose pose, Matrix4f m, VertexConsumer vc,
                          float x, float y, float z, float u, float vv,
                          float r, float g, float b, float a, int light) {
        // The normal is always (0,-1,0) whatever the face, so lit shading does not follow
        // geometry; per-face brightness comes only from the shade factors.
        vc.m_252986_(m, x, y, z).m_85950_(r, g, b, a * alpha).m_7421_(u, vv)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(light)
                .m_252939_(pose.m_252943_(), 0.0F, -1.0F, 0.0F).m_5752_();
    }

    // --------------------------------------------------- own-texture box

    /**
     * Axis-aligned textured box: each side maps (0,1)x[v0,v1], the caps sample a small fixed
     * UV patch, and a shade factor is baked per face.
     */
    static void vbox(PoseStack ps, VertexConsumer vc,
                     float x0, float y0, float z0, float x1, float y1, float z1,
                     float v0, float v1, float r, float g, float b, float a, int light) {
        PoseStack.Pose pose = ps.m_85850_();
        Matrix4f m = pose.m_252922_();
        side(pose, m, vc, x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1, v0, v1, r, g, b, a, 0.95F, light);
        side(pose, m, vc, x1, y0, z0, x0, y0, z0, x0, y1, z0, x1, y1, z0, v0, v1, r, g, b, a, 0.97F, light);
        side(pose, m, vc, x1, y0, z1, x1, y0, z0, x1, y1, z0, x1, y1, z1, v0, v1, r, g, b, a, 0.9F, light);
        side(pose, m, vc, x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0, v0, v1, r, g, b, a, 0.9F, light);
        cap(pose, m, vc, x0, y1, z1, x1, y1, z1, x1, y1, z0, x0, y1, z0, r, g, b, a, 0.82F, light);
        cap(pose, m, vc, x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1, r, g, b, a, 1.0F, light);
    }

    private static void side(PoseStack.Pose pose, Matrix4f m, VertexConsumer vc,
                             float ax, float ay, float az, float bx, float by, float bz,
                             float cx, float cy, float cz, float dx, float dy, float dz,
                             float v0, float v1, float r, float g, float b, float a,
                             float shade, int light) {
        float rr = r * shade;
        float gg = g * shade;
        float bb = b * shade;
        v(pose, m, vc, ax, ay, az, 0.0F, v0, rr, gg, bb, a, light);
        v(pose, m, vc, bx, by, bz, 1.0F, v0, rr, gg, bb, a, light);
        v(pose, m, vc, cx, cy, cz, 1.0F, v1, rr, gg, bb, a, light);
        v(pose, m, vc, dx, dy, dz, 0.0F, v1, rr, gg, bb, a, light);
    }

    /** Shaded cap that samples a small fixed UV patch. */
    private static void cap(PoseStack.Pose pose, Matrix4f m, VertexConsumer vc,
                            float ax, float ay, float az, float bx, float by, float bz,
                            float cx, float cy, float cz, float dx, float dy, float dz,
                            float r, float g, float b, float a, float shade, int light) {
        float rr = r * shade;
        float gg = g * shade;
        float bb = b * shade;
        // Both caps read the same small patch near the top-left of the texture, so the sides'
        // [v0,v1] range can keep the rest of the image.
        v(pose, m, vc, ax, ay, az, 0.02F, 0.006F, rr, gg, bb, a, light);
        v(pose, m, vc, bx, by, bz, 0.10F, 0.006F, rr, gg, bb, a, light);
        v(pose, m, vc, cx, cy, cz, 0.10F, 0.020F, rr, gg, bb, a, light);
        v(pose, m, vc, dx, dy, dz, 0.02F, 0.020F, rr, gg, bb, a, light);
    }

    /** {@link #ball} with every card mapping the whole texture. */
    static void softBall(PoseStack ps, VertexConsumer vc, float cx, float cy, float cz,
                         float size, float yaw, int light) {
        for (int k = 0; k < 3; k++) {
            float a = yaw + k * (float) Math.PI / 3.0F;
            float rx = Mth.m_14089_(a) * size * 0.5F;
            float rz = Mth.m_14031_(a) * size * 0.5F;
            card(ps, vc, cx, cy + size * 0.5F, cz, 0.0F, -size, 0.0F, rx, 0.0F, rz,
                    0.0F, 0.0F, 1.0F, 1.0F, 1.0F, light);
        }
    }
}

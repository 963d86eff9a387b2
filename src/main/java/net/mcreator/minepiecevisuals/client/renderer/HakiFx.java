package net.mcreator.minepiecevisuals.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Shared primitives for the Haki effects. Everything is emitted fullbright
 * (packed light 0xF000F0) as quads with UVs, overlay and an up normal. Elements take a
 * brightness/alpha envelope in 0..1: in additive mode the colour is multiplied by it,
 * otherwise it becomes the vertex alpha.
 */
public final class HakiFx {
    private HakiFx() {}

    private static final int FULL_BRIGHT = 0xF000F0;

    public record Path(List<Vec3> pts, float w, float start) {}

    // ── hash helpers ──
    /** Deterministic hash of (seed, a, b) mapped to [0, 1). */
    public static float rnd(int seed, int a, int b) {
        // Keep the top 24 bits, which fit a float mantissa exactly, and scale by 2^-24 so the
        // result stays below 1.0.
        return (mix(seed, a, b) >>> 8) * (1.0F / (1 << 24));
    }

    public static int mix(int seed, int a, int b) {
        // Each input is multiplied by its own odd constant before mixing, so swapping a and b
        // gives a different hash.
        int h = seed * 0x9E3779B1 ^ a * 0x85EBCA6B ^ b * 0xC2B2AE35;
        h ^= h >>> 15;
        h *= 0x2C1B3C6D;
        h ^= h >>> 12;
        h *= 0x297A2D39;
        h ^= h >>> 15;
        return h;
    }

    /** Jagged lightning trunk (2^depth segments) + a few random-side, shortened forks. */
    public static List<Path> lightning(Vec3 a, Vec3 b, int seed, float jag, int depth, int branches) {
        List<Path> out = new ArrayList<>();
        Random r = new Random(seed);
        List<Vec3> trunk = jagged(a, b, r, jag, depth);
        out.add(new Path(trunk, 1.0F, 0.0F));
        int n = trunk.size();
        double len = b.m_82546_(a).m_82553_();
        for (int k = 0; k < branches && n > 6; k++) {
            // The fork starts at least two points in from either end so that idx - 1 and idx + 1
            // exist; the n > 6 guard keeps n - 4 positive for nextInt.
            int idx = 2 + r.nextInt(n - 4);
            Vec3 start = trunk.get(idx);
            // The tangent is a central difference across the neighbours of the start point, so a
            // fork leaves along the local trunk direction rather than along one kinked segment.
            Vec3 dir = trunk.get(idx + 1).m_82546_(trunk.get(idx - 1)).m_82541_();
            Vec3 side = new Vec3(r.nextDouble() - 0.5, (r.nextDouble() - 0.5) * 0.8, r.nextDouble() - 0.5).m_82541_();
            Vec3 bd = dir.m_82490_(0.8).m_82549_(side.m_82490_(0.7)).m_82541_();
            double bl = len * (0.16 + 0.18 * r.nextDouble());
            // A fork's start is its index fraction along the trunk (idx 5 of 17 points gives 5/16
            // = 0.3125), which a caller can use to show the fork only once truncate has grown past
            // it.
            out.add(new Path(jagged(start, start.m_82549_(bd.m_82490_(bl)), r, jag, Math.max(2, depth - 2)), 0.55F,
                    (float) idx / (n - 1)));
        }
        return out;
    }

    /** Lightning stitched THROUGH a list of waypoints. */
    public static List<Path> lightningVia(List<Vec3> controls, int seed, float jag, int depthPerSeg, int branches) {
        List<Path> out = new ArrayList<>();
        Random r = new Random(seed);
        List<Vec3> trunk = new ArrayList<>();
        for (int i = 0; i < controls.size() - 1; i++) {
            List<Vec3> seg = jagged(controls.get(i), controls.get(i + 1), r, jag, depthPerSeg);
            // Drop the first point of each later segment because it repeats the last point of the
            // one before; a duplicate would give a zero-length tangent in ribbon.
            if (i > 0) seg.remove(0);
            trunk.addAll(seg);
        }
        out.add(new Path(trunk, 1.0F, 0.0F));
        int n = trunk.size();
        double len = 0;
        // Branch length scales with the summed straight distances between waypoints, not with the
        // jagged length of the trunk.
        for (int i = 0; i < controls.size() - 1; i++) len += controls.get(i + 1).m_82546_(controls.get(i)).m_82553_();
        for (int k = 0; k < branches && n > 6; k++) {
            int idx = 2 + r.nextInt(n - 4);
            Vec3 start = trunk.get(idx);
            Vec3 dir = trunk.get(idx + 1).m_82546_(trunk.get(idx - 1)).m_82541_();
            Vec3 side = new Vec3(r.nextDouble() - 0.5, (r.nextDouble() - 0.5) * 0.8, r.nextDouble() - 0.5).m_82541_();
            Vec3 bd = dir.m_82490_(0.8).m_82549_(side.m_82490_(0.7)).m_82541_();
            double bl = len * (0.14 + 0.14 * r.nextDouble());
            out.add(new Path(jagged(start, start.m_82549_(bd.m_82490_(bl)), r, jag, Math.max(2, depthPerSeg)), 0.55F,
                    (float) idx / (n - 1)));
        }
        return out;
    }

    /** Truncate a polyline to the first {@code frac} (0..1) of its points (by index, with the
     * last segment interpolated) — lets a caller draw a path growing over time. */
    public static List<Vec3> truncate(List<Vec3> pts, float frac) {
        int n = pts.size();
        // Near-full fractions return the caller's own list, not a copy, so the result must not be
        // modified.
        if (frac >= 0.999F) return pts;
        if (frac <= 0.0F || n < 2) return new ArrayList<>();
        // Progress is by point index, not arc length: with 5 points and frac 0.6, f is 2.4, so
        // points 0..2 are kept plus a point 40% of the way from 2 to 3.
        float f = frac * (n - 1);
        int whole = (int) Math.floor(f);
        float part = f - whole;
        List<Vec3> out = new ArrayList<>(pts.subList(0, Math.min(n, whole + 1)));
        if (whole + 1 < n && part > 0.001F) {
            Vec3 a = pts.get(whole), b = pts.get(whole + 1);
            out.add(a.m_82549_(b.m_82546_(a).m_82490_(part)));
        }
        return out;
    }

    // Midpoint displacement: each pass splits every segment and offsets the midpoint
    // perpendicular to it by up to len * jag.
    private static List<Vec3> jagged(Vec3 a, Vec3 b, Random r, float jag, int depth) {
        List<Vec3> pts = new ArrayList<>();
        pts.add(a);
        pts.add(b);
        for (int it = 0; it < depth; it++) {
            // Each pass turns s segments into 2s, so depth d gives 2^d + 1 points; depth 4 gives
            // 17.
            List<Vec3> nx = new ArrayList<>(pts.size() * 2);
            for (int i = 0; i < pts.size() - 1; i++) {
                Vec3 p = pts.get(i), q = pts.get(i + 1);
                Vec3 d = q.m_82546_(p);
                double len = d.m_82553_();
                Vec3 mid = p.m_82549_(q).m_82490_(0.5);
                if (len > 0.0001) {
                    Vec3 dir = d.m_82490_(1.0 / len);
                    // The reference axis is swapped when the segment is nearly vertical, since a
                    // cross product with a near-parallel vector degenerates.
                    Vec3 ref = Math.abs(dir.f_82480_) < 0.9 ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0);
                    Vec3 u = dir.m_82537_(ref).m_82541_();
                    Vec3 v = dir.m_82537_(u);
                    double ang = r.nextDouble() * Math.PI * 2;
                    // The offset is spread evenly in [-len*jag, len*jag], so it shrinks with each
                    // pass as segments get shorter.
                    double mag = (r.nextDouble() - 0.5) * 2 * len * jag;
                    mid = mid.m_82549_(u.m_82490_(Math.cos(ang) * mag)).m_82549_(v.m_82490_(Math.sin(ang) * mag));
                } else {
                    // Draw the two values anyway so every segment uses two draws; the stream then
                    // stays in step and the same seed gives the same shape even when points
                    // coincide.
                    r.nextDouble();
                    r.nextDouble();
                }
                nx.add(p);
                nx.add(mid);
            }
            nx.add(pts.get(pts.size() - 1));
            pts = nx;
        }
        return pts;
    }

    // ── flat ribbon along a polyline ──
    /**
     * Emit a flat ribbon along {@code pts} (N quads), billboarded toward {@code cam}, with
     * width interpolated {@code wRoot → wTip} along the path. {@code k} is the brightness
     * /alpha envelope (0..1). {@code additive} = add-blend (colour×k) vs normal blend.
     * {@code taperTip} narrows the geometry toward the end; when false the ribbon keeps
     * its full width to the tip.
     */
    public static void ribbon(VertexConsumer vc, Matrix4f m, List<Vec3> pts, Vec3 cam, float wRoot, float wTip, float k,
            float[] col, boolean additive) {
        ribbon(vc, m, pts, cam, wRoot, wTip, k, col, additive, true);
    }

    public static void ribbon(VertexConsumer vc, Matrix4f m, List<Vec3> pts, Vec3 cam, float wRoot, float wTip, float k,
            float[] col, boolean additive, boolean taperTip) {
        ribbon(vc, m, pts, cam, wRoot, wTip, k, col, additive, taperTip, true);
    }

    // taperRoot: narrow the geometry over the first ~1/7 toward the root (down to 30% width).
    // Applied multiplicatively with taperTip.
    public static void ribbon(VertexConsumer vc, Matrix4f m, List<Vec3> pts, Vec3 cam,
            float wRoot, float wTip, float k, float[] col, boolean additive,
            boolean taperTip, boolean taperRoot) {
        int n = pts.size();
        // Fewer than two points gives no quad, and a near-zero envelope is skipped outright.
        if (n < 2 || k <= 0.01F) return;
        k = Math.min(k, 1.0F);
        float[] lx = new float[n], ly = new float[n], lz = new float[n];
        float[] rx = new float[n], ry = new float[n], rz = new float[n];
        for (int i = 0; i < n; i++) {
            Vec3 p = pts.get(i);
            Vec3 tan = pts.get(Math.min(n - 1, i + 1)).m_82546_(pts.get(Math.max(0, i - 1)));
            // Crossing the tangent with the direction to the camera gives a side vector that keeps
            // the ribbon facing the viewer.
            Vec3 side = tan.m_82537_(cam.m_82546_(p));
            double sl = side.m_82553_();
            // When the path points straight at the camera the cross product vanishes, and world up
            // is used instead.
            side = sl < 1e-6 ? new Vec3(0, 1, 0) : side.m_82490_(1.0 / sl);
            float f = (float) i / (n - 1);
            // Tip taper: over the last ~2/7 of the path the width shrinks to 12% at the end.
            float taper = taperTip ? 0.12F + 0.88F * Math.min(1.0F, (1.0F - f) * 3.5F) : 1.0F;
            // Root taper: over the first ~1/7 of the path the width shrinks to 30% at the root.
            if (taperRoot) taper *= 0.3F + 0.7F * Math.min(1.0F, f * 7.0F);
            // The result is half-width, so the full edge-to-edge width is the interpolated width
            // times taper.
            float hw = 0.5F * (wRoot + (wTip - wRoot) * f) * taper;
            lx[i] = (float) (p.f_82479_ - side.f_82479_ * hw);
            ly[i] = (float) (p.f_82480_ - side.f_82480_ * hw);
            lz[i] = (float) (p.f_82481_ - side.f_82481_ * hw);
            rx[i] = (float) (p.f_82479_ + side.f_82479_ * hw);
            ry[i] = (float) (p.f_82480_ + side.f_82480_ * hw);
            rz[i] = (float) (p.f_82481_ + side.f_82481_ * hw);
        }
        float r = col[0], g = col[1], b = col[2], a = 1.0F;
        if (additive) {
            r *= k;
            g *= k;
            b *= k;
        } else
            a = k;
        // Each quad runs left→right at point i and then right→left at i + 1, so the corners go
        // round the quad in order.
        for (int i = 0; i < n - 1; i++) {
            // U runs 0..1 along the whole path and V runs 0..1 across it.
            float u0 = (float) i / (n - 1), u1 = (float) (i + 1) / (n - 1);
            vtx(vc, m, lx[i], ly[i], lz[i], r, g, b, a, u0, 0);
            vtx(vc, m, rx[i], ry[i], rz[i], r, g, b, a, u0, 1);
            vtx(vc, m, rx[i + 1], ry[i + 1], rz[i + 1], r, g, b, a, u1, 1);
            vtx(vc, m, lx[i + 1], ly[i + 1], lz[i + 1], r, g, b, a, u1, 0);
        }
    }

    /** Flat ring tube at height {@code y} (annulus between r-halfW..r+halfW). */
    public static void ring(VertexConsumer vc, Matrix4f m, float y, float radius, float halfW, int segs, float k,
            float[] col, boolean additive) {
        if (k <= 0.01F || radius < 0.1F) return;
        k = Math.min(k, 1.0F);
        // The inner radius is clamped to 0.05 so a wide band never turns inside out through the
        // centre.
        float inner = Math.max(0.05F, radius - halfW), outer = radius + halfW;
        float r = col[0], g = col[1], b = col[2], a = 1.0F;
        if (additive) {
            r *= k;
            g *= k;
            b *= k;
        } else
            a = k;
        for (int i = 0; i < segs; i++) {
            // Angles run a full turn, and the last segment ends at 2π, closing the ring.
            double a0 = Math.PI * 2 * i / segs, a1 = Math.PI * 2 * (i + 1) / segs;
            float c0 = (float) Math.cos(a0), s0 = (float) Math.sin(a0);
            float c1 = (float) Math.cos(a1), s1 = (float) Math.sin(a1);
            float u0 = (float) i / segs, u1 = (float) (i + 1) / segs;
            vtx(vc, m, c0 * inner, y, s0 * inner, r, g, b, a, u0, 0);
            vtx(vc, m, c0 * outer, y, s0 * outer, r, g, b, a, u0, 1);
            vtx(vc, m, c1 * outer, y, s1 * outer, r, g, b, a, u1, 1);
            vtx(vc, m, c1 * inner, y, s1 * inner, r, g, b, a, u1, 0);
        }
    }

    /** Flat arc tube from angle {@code a0}→{@code a1} (radians) at {@code radius}, at height
     * {@code y}. Always additive-style: colour×k with full alpha. */
    public static void arcRing(VertexConsumer vc, Matrix4f m, float y, float radius, float halfW, double a0, double a1,
            int segs, float k, float[] col) {
        if (k <= 0.01F || radius < 0.1F) return;
        k = Math.min(k, 1.0F);
        float inner = Math.max(0.05F, radius - halfW), outer = radius + halfW;
        float r = col[0] * k, g = col[1] * k, b = col[2] * k;
        for (int i = 0; i < segs; i++) {
            // The arc runs from a0 to a1 in either direction, and segs sets how smooth it is.
            double s0 = a0 + (a1 - a0) * i / segs, s1 = a0 + (a1 - a0) * (i + 1) / segs;
            float c0 = (float) Math.cos(s0), n0 = (float) Math.sin(s0);
            float c1 = (float) Math.cos(s1), n1 = (float) Math.sin(s1);
            float u0 = (float) i / segs, u1 = (float) (i + 1) / segs;
            vtx(vc, m, c0 * inner, y, n0 * inner, r, g, b, 1.0F, u0, 0);
            vtx(vc, m, c0 * outer, y, n0 * outer, r, g, b, 1.0F, u0, 1);
            vtx(vc, m, c1 * outer, y, n1 * outer, r, g, b, 1.0F, u1, 1);
            vtx(vc, m, c1 * inner, y, n1 * inner, r, g, b, 1.0F, u1, 0);
        }
    }

    /** Camera-billboarded quad with the colour as-is and {@code alpha} as vertex alpha. */
    public static void blob(VertexConsumer vc, Matrix4f m, Vector3f right, Vector3f up,
            float x, float y, float z, float size, float alpha, float[] col) {
        // The colour is left unscaled here; only the alpha fades.
        if (alpha <= 0.01F || size <= 0.05F) return;
        float h = size * 0.5F;
        float rx = right.x * h, ry = right.y * h, rz = right.z * h;
        float ux = up.x * h, uy = up.y * h, uz = up.z * h;
        vtx(vc, m, x - rx - ux, y - ry - uy, z - rz - uz, col[0], col[1], col[2], alpha, 0, 0);
        vtx(vc, m, x + rx - ux, y + ry - uy, z + rz - uz, col[0], col[1], col[2], alpha, 1, 0);
        vtx(vc, m, x + rx + ux, y + ry + uy, z + rz + uz, col[0], col[1], col[2], alpha, 1, 1);
        vtx(vc, m, x - rx + ux, y - ry + uy, z - rz + uz, col[0], col[1], col[2], alpha, 0, 1);
    }

    /** Camera-billboarded bright glow point. */
    public static void glow(VertexConsumer vc, Matrix4f m, Vector3f right, Vector3f up,
            float x, float y, float z, float size, float k, float[] col) {
        if (k <= 0.01F || size <= 0.05F) return;
        k = Math.min(k, 1.0F);
        float h = size * 0.5F;
        float r = col[0] * k, g = col[1] * k, b = col[2] * k;
        float rx = right.x * h, ry = right.y * h, rz = right.z * h;
        float ux = up.x * h, uy = up.y * h, uz = up.z * h;
        vtx(vc, m, x - rx - ux, y - ry - uy, z - rz - uz, r, g, b, 1, 0, 0);
        vtx(vc, m, x + rx - ux, y + ry - uy, z + rz - uz, r, g, b, 1, 1, 0);
        vtx(vc, m, x + rx + ux, y + ry + uy, z + rz + uz, r, g, b, 1, 1, 1);
        vtx(vc, m, x - rx + ux, y - ry + uy, z - rz + uz, r, g, b, 1, 0, 1);
    }

    private static void vtx(VertexConsumer vc, Matrix4f m, float x, float y, float z,
            float r, float g, float b, float a, float u, float v) {
        // Every vertex gets the same overlay, fullbright light and an up normal, so the effects
        // ignore world lighting and face direction.
        vc.m_252986_(m, x, y, z).m_85950_(r, g, b, a).m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(FULL_BRIGHT).m_5601_(0, 1, 0).m_5752_();
    }
}

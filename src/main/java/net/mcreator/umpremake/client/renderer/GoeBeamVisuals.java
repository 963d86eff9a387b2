/*
 * Static helpers that build beam, ring and glow geometry as coloured quads on a caller-supplied
 * vertex consumer and matrix. basis turns a direction into two perpendicular axes, and tube,
 * ringAt and rp2 use those axes to place points around that direction. tube splits the beam into
 * length segments and layers, and tubeQuad turns each layer segment into quads. Every shape ends
 * in vQuad, which writes four vertices with fixed overlay, light and normal. billboard is the only
 * helper that touches the pose stack, and it restores it before returning.
 */
package net.mcreator.umpremake.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

public final class GoeBeamVisuals {
    private GoeBeamVisuals() {}

    /**
     * Two render types, each built from one texture of the mod; shapes pick their look by which of
     * these the caller's consumer came from.
     */
    public static final RenderType WHITE = RenderType.m_234338_(new ResourceLocation("umpremake", "textures/common/white.png"));
    public static final RenderType GLOW = RenderType.m_234338_(new ResourceLocation("umpremake", "textures/common/glow.png"));
    /**
     * Passed as the light value on every vertex written by vQuad, so the world lighting level does
     * not affect the geometry.
     */
    public static final int FULL_BRIGHT = 0xF000F0;

    /**
     * RGB triples from brightest to darkest, used for the inner, middle and outer tube layers.
     */
    public static final float[] HOT = {1.00f, 0.97f, 0.80f};
    public static final float[] MID = {1.00f, 0.78f, 0.18f};
    public static final float[] DEEP = {0.85f, 0.38f, 0.05f};

    // Builds two unit vectors perpendicular to the direction (dx, dy, dz): {right, up}.
    public static float[][] basis(float dx, float dy, float dz) {
        float ux = 0, uy = 1, uz = 0;
        // Near-vertical directions switch the helper axis to +x, because a cross product with +y
        // would be almost zero. Example: basis(0,1,0) gives right=(0,0,-1) and up=(1,0,0), a
        // horizontal plane.
        if (Math.abs(dy) > 0.9f) {
            ux = 1;
            uy = 0;
            uz = 0;
        }
        float rx = dy * uz - dz * uy;
        float ry = dz * ux - dx * uz;
        float rz = dx * uy - dy * ux;
        float rl = (float) Math.sqrt(rx * rx + ry * ry + rz * rz);
        // Fallback when the cross product still collapses, such as a zero direction, so the
        // division below never divides by zero.
        if (rl < 1e-4f) {
            rx = 1;
            ry = 0;
            rz = 0;
            rl = 1;
        }
        rx /= rl;
        ry /= rl;
        rz /= rl;
        // up = right × direction is perpendicular to both, but its length equals the direction's
        // length, so callers need a unit direction to get a unit axis.
        float wx = ry * dz - rz * dy;
        float wy = rz * dx - rx * dz;
        float wz = rx * dy - ry * dx;
        return new float[][] {{rx, ry, rz}, {wx, wy, wz}};
    }

    // Draws a layered (core, mid, outer) beam tube along the direction with travelling brightness pulses.
    public static void tube(VertexConsumer c, Matrix4f m, float dx, float dy, float dz, float rx, float ry, float rz, float wx, float wy, float wz, float len, float w, float time,
            float alpha) {
        // Very short beams and nearly invisible beams emit nothing.
        if (len < 0.5f || alpha <= 0.01f)
            return;
        final int sides = 10;
        // Roughly one segment per four blocks, with at least six. Example: len=40 gives 10
        // segments, and len=12 gives 6.
        final int steps = Math.max(6, (int) (len / 4f));
        final int pulseBands = 4;
        float[] pq = new float[pulseBands];
        for (int k = 0; k < pulseBands; k++) {
            // Four pulse centres spaced a quarter of the beam apart, given as fractions of the
            // length, all advancing 0.85 lengths per time unit and wrapping back to the start.
            pq[k] = ((time * 0.85f + k / (float) pulseBands) % 1f);
        }

        for (int s = 0; s < steps; s++) {
            float f0 = s / (float) steps;
            float f1 = (s + 1) / (float) steps;
            float fm = (f0 + f1) * 0.5f;
            // The radius shrinks linearly to about 70% at the far end.
            float taper = 1.0f - fm * 0.30f;
            float bulge = 1.0f + 0.10f * (float) Math.sin(s * 0.9f - time * 5f);

            float boost = 0f;
            for (int k = 0; k < pulseBands; k++) {
                // The distance to each pulse is taken in blocks, so exp(-dd²/72) is 1 at a pulse
                // centre and about 0.61 six blocks away. Overlapping pulses add together.
                float dd = (fm - pq[k]) * len;
                boost += (float) Math.exp(-(dd * dd) / 72.0f);
            }

            // The three layer radii are 0.55, 1.30 and 2.30 times w, nested so the hot core sits
            // inside the mid and outer shells.
            float coreR = w * 0.55f * taper * bulge;
            float midR = w * 1.30f * taper * bulge;
            float outR = w * 2.30f * taper * bulge;

            for (int k = 0; k < sides; k++) {
                double a0 = Math.PI * 2 * k / sides;
                double a1 = Math.PI * 2 * (k + 1) / sides;
                // n is a flicker term in the range 0 to 1 that varies by segment, side and time.
                float n = 0.5f + 0.5f
                        * (float) (Math.sin(s * 1.7f + time * 4.2f) * Math.sin(k * 2.3f - time * 3.1f + s * 0.6f));
                // Pulses raise the core alpha, which is capped at 1 and then scaled by 0.8 to 1.0
                // depending on n. The mid and outer layers keep constant fractions of alpha.
                float coreA = Math.min(1.0f, alpha * (0.85f + 0.50f * boost)) * (0.8f + 0.2f * n);
                // Low n pulls the mid layer's green down by up to 0.15, shifting it toward orange.
                float mr = MID[0], mg = MID[1] - 0.15f * (1f - n), mb = MID[2];

                tubeQuad(c, m, dx, dy, dz, rx, ry, rz, wx, wy, wz, f0 * len, f1 * len, coreR, a0, a1, coreA, HOT[0], HOT[1], HOT[2]);
                tubeQuad(c, m, dx, dy, dz, rx, ry, rz, wx, wy, wz, f0 * len, f1 * len, midR, a0, a1, alpha * 0.55f, mr, mg, mb);
                tubeQuad(c, m, dx, dy, dz, rx, ry, rz, wx, wy, wz, f0 * len, f1 * len, outR, a0, a1, alpha * 0.22f, DEEP[0], DEEP[1], DEEP[2]);
            }
        }
    }

    private static void tubeQuad(VertexConsumer c, Matrix4f m, float dx, float dy, float dz, float rx, float ry, float rz, float wx, float wy, float wz, float d0, float d1, float radius,
            double a0, double a1, float alpha, float r, float g, float b) {
        // Thin or faint quads are skipped, which drops the core layer when w is very small.
        if (radius < 0.03f || alpha <= 0.01f)
            return;
        float c0x = (float) Math.cos(a0), s0x = (float) Math.sin(a0);
        float c1x = (float) Math.cos(a1), s1x = (float) Math.sin(a1);
        // Each corner lies at distance d along the direction plus radius times the point on the
        // unit circle at angle a in the right/up plane.
        float x00 = dx * d0 + (rx * c0x + wx * s0x) * radius, y00 = dy * d0 + (ry * c0x + wy * s0x) * radius, z00 = dz * d0 + (rz * c0x + wz * s0x) * radius;
        float x10 = dx * d1 + (rx * c0x + wx * s0x) * radius, y10 = dy * d1 + (ry * c0x + wy * s0x) * radius, z10 = dz * d1 + (rz * c0x + wz * s0x) * radius;
        float x11 = dx * d1 + (rx * c1x + wx * s1x) * radius, y11 = dy * d1 + (ry * c1x + wy * s1x) * radius, z11 = dz * d1 + (rz * c1x + wz * s1x) * radius;
        float x01 = dx * d0 + (rx * c1x + wx * s1x) * radius, y01 = dy * d0 + (ry * c1x + wy * s1x) * radius, z01 = dz * d0 + (rz * c1x + wz * s1x) * radius;
        // u wraps the texture four times around the circumference, and v advances 0.1 per block
        // along the beam.
        float u0 = (float) (a0 / (Math.PI * 2)) * 4.0f, u1 = (float) (a1 / (Math.PI * 2)) * 4.0f;
        float v0 = d0 * 0.10f, v1 = d1 * 0.10f;
        float[] col = {r, g, b};
        // Emit both windings so the segment is visible from inside and outside.
        vQuad(c, m, x00, y00, z00, alpha, col, u0, v0, x10, y10, z10, alpha, col, u0, v1, x11, y11, z11, alpha, col, u1, v1, x01, y01, z01, alpha, col, u1, v0);
        vQuad(c, m, x01, y01, z01, alpha, col, u1, v0, x11, y11, z11, alpha, col, u1, v1, x10, y10, z10, alpha, col, u0, v1, x00, y00, z00, alpha, col, u0, v0);
    }

    /**
     * Draws a flat annulus centred at (cx,cy,cz) in the plane of the two axes, from 0.75·radius
     * out to radius. Its inner edge uses 60% alpha and its outer edge full alpha.
     */
    public static void ringAt(VertexConsumer c, Matrix4f m, float cx, float cy, float cz, float rx, float ry, float rz, float wx, float wy, float wz, float radius, int segs,
            float alpha, float[] col) {
        // Rings that are nearly invisible or have a radius of 0.15 or less are skipped. segs sets
        // the smoothness, and zero segments draws nothing.
        if (alpha <= 0.02f || radius <= 0.15f)
            return;
        for (int i = 0; i < segs; i++) {
            double a0 = Math.PI * 2 * i / segs;
            double a1 = Math.PI * 2 * (i + 1) / segs;
            float[] p00 = rp2(cx, cy, cz, rx, ry, rz, wx, wy, wz, radius * 0.75f, a0);
            float[] p01 = rp2(cx, cy, cz, rx, ry, rz, wx, wy, wz, radius * 0.75f, a1);
            float[] p10 = rp2(cx, cy, cz, rx, ry, rz, wx, wy, wz, radius, a0);
            float[] p11 = rp2(cx, cy, cz, rx, ry, rz, wx, wy, wz, radius, a1);
            // The texture repeats three times around the ring.
            float u0 = i / (float) segs * 3f, u1 = (i + 1) / (float) segs * 3f;
            vQuad(c, m, p00[0], p00[1], p00[2], alpha * 0.6f, col, u0, 1f, p01[0], p01[1], p01[2], alpha * 0.6f, col, u1, 1f, p11[0], p11[1], p11[2], alpha, col, u1, 0f, p10[0], p10[1], p10[2], alpha,
                    col, u0, 0f);
            // The same quad in reverse winding, so the ring shows from both sides.
            vQuad(c, m, p10[0], p10[1], p10[2], alpha, col, u0, 0f, p11[0], p11[1], p11[2], alpha, col, u1, 0f, p01[0], p01[1], p01[2], alpha * 0.6f, col, u1, 1f, p00[0], p00[1], p00[2],
                    alpha * 0.6f, col, u0, 1f);
        }
    }

    /**
     * Point on a circle of the given radius around the centre, at angle a in the right/up plane.
     */
    private static float[] rp2(float cx, float cy, float cz, float rx, float ry, float rz, float wx, float wy, float wz, float radius, double a) {
        float ca = (float) Math.cos(a), sa = (float) Math.sin(a);
        return new float[] {cx + rx * ca * radius + wx * sa * radius, cy + ry * ca * radius + wy * sa * radius, cz + rz * ca * radius + wz * sa * radius};
    }

    public static void billboard(PoseStack poseStack, MultiBufferSource buffer, EntityRenderDispatcher dispatcher, float x, float y, float z, float size, float alpha, float[] col) {
        if (alpha <= 0.01f || size <= 0.1f)
            return;
        poseStack.m_85836_();
        poseStack.m_252880_(x, y, z);
        // The translation comes first and the dispatcher's rotation second, so the square is
        // centred on (x,y,z) and then rotated by the dispatcher's orientation.
        poseStack.m_252781_(dispatcher.m_253208_());
        Matrix4f m = poseStack.m_85850_().m_252922_();
        // Draws through its own consumer with the GLOW type, whatever consumer the caller holds.
        VertexConsumer c = buffer.m_6299_(GLOW);
        // Half-size, so the square spans from -h to h in local x and y, with uv covering 0 to 1.
        float h = size * 0.5f;
        vQuad(c, m, -h, -h, 0f, alpha, col, 0f, 0f, h, -h, 0f, alpha, col, 1f, 0f, h, h, 0f, alpha, col, 1f, 1f, -h, h, 0f, alpha, col, 0f, 1f);
        poseStack.m_85849_();
    }

    /**
     * Writes the corners in the given order, so the order sets the winding. Each corner has its
     * own colour, alpha and uv, and the normal is fixed at +y.
     */
    public static void vQuad(VertexConsumer c, Matrix4f m, float x0, float y0, float z0, float a0, float[] c0, float u0, float v0, float x1, float y1, float z1, float a1, float[] c1, float u1,
            float v1, float x2, float y2, float z2, float a2, float[] c2, float u2, float v2, float x3, float y3, float z3, float a3, float[] c3, float u3, float v3) {
        c.m_252986_(m, x0, y0, z0).m_85950_(c0[0], c0[1], c0[2], a0).m_7421_(u0, v0).m_86008_(OverlayTexture.f_118083_).m_85969_(FULL_BRIGHT).m_5601_(0f, 1f, 0f).m_5752_();
        c.m_252986_(m, x1, y1, z1).m_85950_(c1[0], c1[1], c1[2], a1).m_7421_(u1, v1).m_86008_(OverlayTexture.f_118083_).m_85969_(FULL_BRIGHT).m_5601_(0f, 1f, 0f).m_5752_();
        c.m_252986_(m, x2, y2, z2).m_85950_(c2[0], c2[1], c2[2], a2).m_7421_(u2, v2).m_86008_(OverlayTexture.f_118083_).m_85969_(FULL_BRIGHT).m_5601_(0f, 1f, 0f).m_5752_();
        c.m_252986_(m, x3, y3, z3).m_85950_(c3[0], c3[1], c3[2], a3).m_7421_(u3, v3).m_86008_(OverlayTexture.f_118083_).m_85969_(FULL_BRIGHT).m_5601_(0f, 1f, 0f).m_5752_();
    }
}

package net.mcreator.umpremake.gear5.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * THE CLOUD — a band of cloud arching over the player's head from shoulder
 * to shoulder, tilted backward, with a curling tail at each end. Drawn as
 * one continuous textured band along a path.
 */
@OnlyIn(Dist.CLIENT)
public class Gear5CloudLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    private static final ResourceLocation BAND = new ResourceLocation("umpremake", "textures/gear5/cloud_band.png");
    private static final float[] STRIPS = {0f, 60f, 120f};
    // N points along the arch, K points along each tail
    private static final int N = 26;
    private static final int K = 10;
    private static final float HALF_WIDTH = 9.5f;
    private static final float HEIGHT = 31f;
    private static final float TILT_BACK = 30f;
    private static final float THICK = 12f;

    public Gear5CloudLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    @Override
    public void m_6494_(PoseStack ps, MultiBufferSource buf, int light, AbstractClientPlayer p,
                       float limbSwing, float limbSwingAmount, float pt, float age, float netHeadYaw, float headPitch) {
        float prog = Gear5ClientData.visual(p, pt);
        // the cloud starts forming at 0.40 progress and is complete at 0.95
        float c = Mth.m_14036_((prog - 0.40f) / 0.55f, 0f, 1f);
        // The cloud is skipped for spectators, invisible players, or before progress 0.40.
        if (p.m_5833_() || p.m_20145_() || c <= 0) return;

        float t = age * 0.05f;   // a calm gentle breath
        float amp = Mth.m_14036_(limbSwingAmount, 0f, 1f);
        VertexConsumer band = buf.m_6299_(RenderType.m_110458_(BAND));

        // the arch is tilted backward, more so while moving; each point is
        // rotated around the X axis and then offset from the body
        float tb = (float) Math.toRadians(-(TILT_BACK + amp * 12f));
        float ctb = Mth.m_14089_(tb), stb = Mth.m_14031_(tb);
        float[][] arch = new float[N][3];
        float[] w0 = new float[N];
        for (int i = 0; i < N; i++) {
            // s goes from 0 at the first arch point to 1 at the last, which is why N must be at
            // least 2.
            float s = i / (float) (N - 1);
            float ph = (float) Math.PI * s;
            float sh = Mth.m_14031_(ph);
            // half-circle from one shoulder to the other, with a small wave
            float lx0 = -Mth.m_14089_(ph) * HALF_WIDTH
                    + 1.5f * Mth.m_14031_(s * 13f + t * 1.2f);
            // height of the arch, gently breathing
            float lyR = -sh * HEIGHT * (1f + 0.05f * Mth.m_14031_(s * 5f + t))
                    + 1.6f * Mth.m_14031_(s * 9f + t);
            float lz0 = 0.8f * Mth.m_14031_(s * 7f + t);
            arch[i][0] = lx0;
            // The arch point is rotated about X by the tilt, then shifted 3 down and 4.5 back in
            // model pixels.
            arch[i][1] = lyR * ctb - lz0 * stb + 3.0f;
            arch[i][2] = lyR * stb + lz0 * ctb + 4.5f;
            // band width: thickest at the top of the arch, with small ripples
            w0[i] = THICK * (0.45f + 0.55f * (float) Math.pow(sh, 0.6))
                    + 1.4f * Mth.m_14031_(s * 9f + 1f)
                    + 0.4f * Mth.m_14031_(t * 2f + i);
        }

        float[][] tailL = tail(arch[0], -1, t);
        float[][] tailR = tail(arch[N - 1], 1, t);

        // full path: left tail (tip to root) + arch + right tail (root to tip)
        int total = K + N + K;
        float[][] path = new float[total][];
        float[] w = new float[total];
        int idx = 0;
        // The left tail is walked tip first so the path runs continuously through the arch into
        // the right tail.
        for (int j = K; j >= 1; j--) {
            path[idx] = tailL[j - 1];
            // Tail points are born late, tips last, so the tails grow outward after the arch.
            w[idx++] = tailWidth(w0[0], j / (float) K) * grow(c, 0.60f + 0.40f * j / K);
        }
        for (int i = 0; i < N; i++) {
            float s = i / (float) (N - 1);
            path[idx] = arch[i];
            // the arch grows from both ends toward the top
            w[idx++] = w0[i] * grow(c, 1.2f * Math.min(s, 1 - s));
        }
        for (int j = 1; j <= K; j++) {
            path[idx] = tailR[j - 1];
            w[idx++] = tailWidth(w0[N - 1], j / (float) K) * grow(c, 0.60f + 0.40f * j / K);
        }

        ps.m_85836_();
        // The cloud follows the body part's pose.
        m_117386_().f_102810_.m_104299_(ps);
        ps.m_85841_(1 / 16f, 1 / 16f, 1 / 16f);
        // drawn full-bright
        Gear5Prim.band(ps, band, path, w, STRIPS, 0xF000F0);
        ps.m_85849_();
    }

    /** width factor of a path point that appears once c passes its birth value (smoothstep). */
    private static float grow(float c, float birth) {
        // c is stretched by 1.35 so even the latest birth, 1.0, finishes growing: with c = 1 and
        // birth 1, x = 1.4 clamped to 1.
        float x = Mth.m_14036_((c * 1.35f - birth) / 0.25f, 0f, 1f);
        // The 0.001 floor keeps unborn points as a sliver instead of zero width.
        return Math.max(0.001f, x * x * (3f - 2f * x));
    }

    /** a tail curling from the arch end out to the side, back and under. */
    private static float[][] tail(float[] foot, int side, float t) {
        float[][] c = {
                foot,                                                                // root at the arch end
                {side * 11.0f, 4.8f + wob(t, 1, side), 3.0f},                       // side-down
                {side * 11.6f, 6.2f + wob(t, 2, side), 0f},                         // to the side (apex)
                {side * 10.0f, 7.2f + wob(t, 3, side), -3.0f},                      // to the side-back
                {side * 7.6f, 6.8f + wob(t, 4, side), -5.0f},                       // curling under
                {side * 5.6f, 5.2f + wob(t, 5, side), -5.6f},               // straightening
                {side * 5.0f, 3.6f + wob(t, 6, side), -5.0f},                                         // tip
        };
        // The root equals the arch end and is dropped by catmull, so the first tail point does not
        // repeat the arch's last point.
        return catmull(c, K);
    }

    private static float wob(float t, int k, int side) {
        return 0.5f * Mth.m_14031_(t * 1.5f + k + side);
    }

    /** tail width from the arch-end width at the root down to a narrow tip, bulging in the middle. */
    private static float tailWidth(float endWidth, float u) {
        float q = (float) Math.pow(u, 0.8);
        // At u = 1 the width is 0.8 with no bulge, since sin(pi) is 0; the sine term bulges the
        // middle by up to 1.5.
        return endWidth * (1f - q) + 0.8f * q + 1.5f * Mth.m_14031_((float) Math.PI * u);
    }

    /** k points of a Catmull-Rom spline through the control points, excluding the first point. */
    private static float[][] catmull(float[][] c, int k) {
        int m = c.length;
        float[][] out = new float[k][3];
        for (int j = 1; j <= k; j++) {
            // With 7 control points and k 10, u runs from 0.6 to 6 over the 6 segments.
            float u = j / (float) k * (m - 1);
            // Clamping to m - 2 keeps u = m - 1 in the last segment with t = 1, so the final point
            // is the last control point.
            int i = Math.min((int) u, m - 2);
            float t = u - i;
            // Indices are clamped at both ends, so the end segments repeat the end point as their
            // outer neighbour.
            float[] p0 = c[Math.max(i - 1, 0)], p1 = c[i], p2 = c[i + 1], p3 = c[Math.min(i + 2, m - 1)];
            for (int a = 0; a < 3; a++)
                out[j - 1][a] = 0.5f * (2f * p1[a] + (-p0[a] + p2[a]) * t
                        + (2f * p0[a] - 5f * p1[a] + 4f * p2[a] - p3[a]) * t * t
                        + (-p0[a] + 3f * p1[a] - 3f * p2[a] + p3[a]) * t * t * t);
        }
        return out;
    }
}

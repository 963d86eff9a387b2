/*
 * Draws the beam of a Haki clash in camera-relative space. It builds two halves, one from each
 * fighter's eye position to a shared meeting point. Each half is a chain of jittered red lines, a
 * darker copy shifted just above it, and a gold helix. Config values set the on/off switch, the
 * width, the segment count and the spiral speed. All of it goes into the client's immediate buffer
 * source, which is flushed at the end of the same call.
 */
package net.mcreator.umpremake.client.hakiclash.beam;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.mcreator.umpremake.client.hakiclash.HakiClashState;
import net.mcreator.umpremake.client.renderer.ItoMathVisuals;
import net.mcreator.umpremake.config.HakiClashVFXConfig;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Power beam of a Haki clash: a jagged red-black bolt from each fighter's eyes to the meeting
 * point, wrapped in a gold spiral. The meeting point slides toward the weaker fighter.
 */
public final class HakiClashVFXRenderer {
    private static final float[] RED = {0.85f, 0.05f, 0.1f};
    private static final float[] DARK = {0.12f, 0.02f, 0.1f};
    private static final float[] GOLD = {1.0f, 0.78f, 0.2f};

    private HakiClashVFXRenderer() {}

    public static void render(HakiClashState s, PoseStack poseStack, Camera camera, float partialTick) {
        if (!HakiClashVFXConfig.POWER_BEAM_ENABLED.get()) return;
        LivingEntity a = s.getOpponent1();
        LivingEntity b = s.getOpponent2();
        // Both fighters must be present; otherwise nothing is drawn.
        if (a == null || b == null) return;
        Vec3 cam = camera.m_90583_();
        // Subtracting the camera position puts the points in camera space for the pose stack.
        Vec3 pa = a.m_20299_(partialTick).m_82546_(cam);
        Vec3 pb = b.m_20299_(partialTick).m_82546_(cam);
        // powerDelta is positive when fighter 1 is stronger, pushing the meeting point toward 2.
        double meet = Mth.m_14008_(0.5 + s.powerDelta * 0.05, 0.15, 0.85);
        // Example: powerDelta 4 gives meet 0.7, so the point sits 70% of the way from fighter 1 to
        // fighter 2; a delta of 10 would give 1.0 and is clamped to 0.85.
        Vec3 mid = pa.m_82549_(pb.m_82546_(pa).m_82490_(meet));
        // Width = (base + per-level * totalLevel) * intensity, so a higher combined level makes a
        // thicker jitter and spiral.
        double width = (HakiClashVFXConfig.BEAM_BASE_WIDTH.get() + HakiClashVFXConfig.BEAM_WIDTH_PER_LEVEL.get() * s.totalLevel)
                * HakiClashVFXConfig.INTENSITY.get();
        int segs = HakiClashVFXConfig.BEAM_SEGMENTS.get();
        double t = s.tick + partialTick;
        MultiBufferSource.BufferSource buffers = Minecraft.m_91087_().m_91269_().m_110104_();
        VertexConsumer v = ItoMathVisuals.buffer(buffers);
        half(poseStack, v, pa, mid, width, segs, t, 0);
        half(poseStack, v, pb, mid, width, segs, t, 1);
        // Flushes the batch so the lines appear in this call.
        buffers.m_109911_();
    }

    /**
     * Draws one bolt relative to `from`. Pushing the pose, translating and then popping keeps the
     * caller's pose unchanged.
     */
    private static void half(PoseStack ps, VertexConsumer v, Vec3 from, Vec3 to, double width, int segs, double t, int seed) {
        Vec3 axis = to.m_82546_(from);
        ps.m_85836_();
        ps.m_85837_(from.f_82479_, from.f_82480_, from.f_82481_);
        Vec3 side = axis.m_82537_(new Vec3(0, 1, 0));
        // A vertical axis crossed with world up gives a zero vector, so the x axis is used as the
        // jitter side instead.
        side = side.m_82556_() < 1e-6 ? new Vec3(1, 0, 0) : side.m_82541_();
        // After the translate, the origin is the fighter's eye, so the first segment starts there.
        Vec3 prev = Vec3.f_82478_;
        for (int i = 1; i <= segs; i++) {
            double k = (double) i / segs;
            // The jitter vanishes at both ends, so each bolt leaves the eyes and meets the other at
            // the clash point.
            double jit = Math.sin(k * Math.PI) * width * Math.sin(t * 1.9 + i * 2.3 + seed * 5.0);
            // Example with 8 segments: i = 4 gives k = 0.5 and sin(π/2) = 1, so that point swings
            // by up to the full width.
            Vec3 p = axis.m_82490_(k).m_82549_(side.m_82490_(jit));
            ItoMathVisuals.line(ps, v, prev, p, RED[0], RED[1], RED[2], 0.95f);
            // The dark copy is raised 0.04 so the two strokes sit side by side.
            ItoMathVisuals.line(ps, v, prev.m_82520_(0, 0.04, 0), p.m_82520_(0, 0.04, 0), DARK[0], DARK[1], DARK[2], 0.9f);
            prev = p;
        }
        // The seed adds π to the phase, turning fighter 2's spiral half a turn from fighter 1's.
        double phase = t * HakiClashVFXConfig.SPIRAL_TIGHTNESS.get() + seed * Math.PI;
        ItoMathVisuals.helix(ps, v, axis, axis.m_82553_(), width, phase, GOLD[0], GOLD[1], GOLD[2]);
        ps.m_85849_();
    }
}

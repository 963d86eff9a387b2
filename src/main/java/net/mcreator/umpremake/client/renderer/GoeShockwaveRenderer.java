/*
 * Draws the shockwave entity as a timed effect that depends only on its age in ticks plus partial
 * tick. During the first 10 ticks it shows a charge-up of stacked pulsing rings and a glow. After
 * that, the entity's visual style picks either expanding horizontal rings or a circle of rising
 * spikes. The entity's visual power sets the final radius and the number of charge rings, and its
 * colour tints every layer, with a lighter variant for the glows. All geometry uses GoeBeamVisuals
 * on the WHITE consumer, except the glows, which billboard draws.
 */
package net.mcreator.umpremake.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.mcreator.umpremake.entity.GoeShockwaveEntity;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

public class GoeShockwaveRenderer extends EntityRenderer<GoeShockwaveEntity> {
    private static final ResourceLocation GOE_TEX = new ResourceLocation("umpremake", "textures/entity/goe_beam.png");

    public GoeShockwaveRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.f_114477_ = 0;
    }

    @Override
    public ResourceLocation m_5478_(GoeShockwaveEntity entity) {
        return GOE_TEX;
    }

    @Override
    public void m_7392_(GoeShockwaveEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        VertexConsumer c = bufferSource.m_6299_(GoeBeamVisuals.WHITE);
        Matrix4f m = poseStack.m_85850_().m_252922_();
        // A vertical axis yields right=(0,0,-1) and up=(1,0,0), so every ring lies flat in the x-z
        // plane.
        float[][] basis = GoeBeamVisuals.basis(0, 1, 0);
        float rx = basis[0][0], ry = basis[0][1], rz = basis[0][2];
        float wx = basis[1][0], wy = basis[1][1], wz = basis[1][2];

        float t = (entity.f_19797_ + partialTick);
        // Power is floored at 1. The final radius is 8+3·power, so power 2 gives 14.
        int power = Math.max(1, entity.visualPower());
        float maxR = 8.0f + 3.0f * power;

        float[] col = entity.visualColor();
        // Moves each channel 60% of the way toward 1. Example: a channel of 0.2 becomes
        // 0.2+0.8·0.6=0.68.
        float[] hot = {col[0] + (1f - col[0]) * 0.6f, col[1] + (1f - col[1]) * 0.6f, col[2] + (1f - col[2]) * 0.6f};

        // Charge-up phase: stacked pulsing rings before the shockwave is released.
        if (t < 10f) {
            float pulse = 1.15f + 0.45f * (float) Math.sin(t * 0.9);
            // Draws 1+power rings, each 0.55 higher and 0.55 wider than the one below.
            for (int i = 0; i < 1 + power; i++) {
                GoeBeamVisuals.ringAt(c, m, 0, 0.3f + i * 0.55f, 0, rx, ry, rz, wx, wy, wz, pulse + i * 0.55f, 40, 0.85f, col);
            }
            float breathe = 0.5f + 0.3f * (float) Math.sin(t * 0.9);
            GoeBeamVisuals.billboard(poseStack, bufferSource, this.f_114476_, 0, 0.8f, 0, 2.5f * pulse, breathe, hot);
            // The charge phase returns early and skips both release styles. The base render call
            // still runs on both paths.
            super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
            return;
        }

        // Style 1 selects the eruption, and any other value falls back to rings.
        if (entity.visualStyle() == 1) {
            renderEruption(poseStack, bufferSource, c, m, t, maxR, col, hot);
        } else {
            renderRings(poseStack, bufferSource, c, m, rx, ry, rz, wx, wy, wz, t, maxR, col, hot);
        }
        super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    private void renderRings(PoseStack poseStack, MultiBufferSource bufferSource, VertexConsumer c, Matrix4f m, float rx, float ry, float rz, float wx, float wy, float wz, float t, float maxR,
            float[] col, float[] hot) {
        // Over ticks 10 to 18, k goes from 0 to 1 and ease = 1-(1-k)² decelerates. Example: at
        // t=14 with maxR=14, k=0.5, ease=0.75 and r=2+12·0.75=11.
        float k = Math.min(1f, (t - 10f) / 8f);
        float ease = 1f - (1f - k) * (1f - k);
        float r = 2.0f + (maxR - 2.0f) * ease;
        // From tick 18 on, radius and alpha fall linearly and hold at 15% after about tick 28.2.
        float shrink = t > 18f ? Math.max(0.15f, 1f - (t - 18f) / 12f) : 1f;
        r *= shrink;
        float[] ys = {0.25f, 1.1f, 1.9f};
        float[] scales = {1f, 0.72f, 0.45f};
        for (int i = 0; i < 3; i++) {
            // Three rings rise and narrow, with sizes of 100%, 72% and 45% of r. Each is floored
            // at 0.2 so it is never dropped by ringAt's radius guard.
            GoeBeamVisuals.ringAt(c, m, 0, ys[i], 0, rx, ry, rz, wx, wy, wz, Math.max(0.2f, r * scales[i]), 48, 0.8f * shrink, col);
        }
        GoeBeamVisuals.billboard(poseStack, bufferSource, this.f_114476_, 0, 1.0f, 0, r * 1.6f, 0.7f * shrink, hot);
    }

    private void renderEruption(PoseStack poseStack, MultiBufferSource bufferSource, VertexConsumer c, Matrix4f m, float t, float maxR, float[] col, float[] hot) {
        // Spike height grows quadratically over ticks 10 to 16, while the base circle widens
        // linearly over ticks 10 to 18, scaled to 55%.
        float k = Math.min(1f, (t - 10f) / 6f);
        float grow = k * k;
        // After tick 20 the alpha falls linearly to a floor of 0.1, which it reaches at tick 29.
        float fade = t > 20f ? Math.max(0.1f, 1f - (t - 20f) / 10f) : 1f;
        float r = 2.0f + (maxR - 2.0f) * Math.min(1f, (t - 10f) / 8f);
        r *= 0.55f;
        int spikes = 12;
        // Each spike is two crossed tapered quads rising from a circle of radius r.
        for (int i = 0; i < spikes; i++) {
            double a = i * Math.PI * 2 / spikes;
            float bx = (float) Math.cos(a) * r, bz = (float) Math.sin(a) * r;
            // Each spike's height oscillates between 2.2 and 4.6 times grow, with a phase offset
            // per spike, plus 0.2 so it never collapses to zero.
            float h = (2.2f + 2.4f * (0.5f + 0.5f * (float) Math.sin(t * 2.5 + i * 2.4))) * grow + 0.2f;
            float hw = 0.55f;
            // Spikes are opaque-ish at the base and fully transparent at the tip. The tip width is
            // 30% of the 1.1-wide base.
            float aBot = 0.85f * fade, aTop = 0f;
            float rx = (float) Math.cos(a), rz = (float) Math.sin(a);
            float tx = (float) -Math.sin(a), tz = (float) Math.cos(a);
            // The tangential quad uses the hot colour and the radial quad uses the base colour, so
            // the two crossed quads read differently from different angles.
            GoeBeamVisuals.vQuad(c, m, bx - tx * hw, 0, bz - tz * hw, aBot, hot, 0, 0, bx + tx * hw, 0, bz + tz * hw, aBot, hot, 1, 0, bx + tx * hw * 0.3f, h, bz + tz * hw * 0.3f, aTop, hot, 1, 1,
                    bx - tx * hw * 0.3f, h, bz - tz * hw * 0.3f, aTop, hot, 0, 1);
            GoeBeamVisuals.vQuad(c, m, bx - rx * hw, 0, bz - rz * hw, aBot, col, 0, 0, bx + rx * hw, 0, bz + rz * hw, aBot, col, 1, 0, bx + rx * hw * 0.3f, h, bz + rz * hw * 0.3f, aTop, col, 1, 1,
                    bx - rx * hw * 0.3f, h, bz - rz * hw * 0.3f, aTop, col, 0, 1);
        }
        GoeBeamVisuals.billboard(poseStack, bufferSource, this.f_114476_, 0, 2.0f * grow, 0, (3.0f + 2.0f * grow) * fade + 0.5f, 0.85f * fade, hot);
        float[][] basis = GoeBeamVisuals.basis(0, 1, 0);
        GoeBeamVisuals.ringAt(c, m, 0, 0.15f, 0, basis[0][0], basis[0][1], basis[0][2], basis[1][0], basis[1][1], basis[1][2], r * 1.9f * grow + 0.5f, 48, 0.75f * fade, col);
    }
}

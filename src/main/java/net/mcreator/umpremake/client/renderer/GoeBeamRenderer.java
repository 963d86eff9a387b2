/*
 * Draws the beam entity each frame from values the entity exposes: direction, power, width,
 * colour, phase, style, length and age. The render method normalises the direction, builds two
 * axes perpendicular to it and derives a lighter "hot" colour. It then either draws the charging
 * cluster at the origin and returns, or fades in by age and hands off to one of two private style
 * methods. Both style methods place geometry at multiples of the direction and share the same
 * axes, matrix and colours. Every path ends with the superclass render call.
 */
package net.mcreator.umpremake.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.mcreator.umpremake.entity.GoeBeamEntity;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Renders the Gate of Eden beam.
 *
 * Phase 0 (charging): a growing, pulsing cluster of rings with a glow at the origin.
 * Afterwards, style 1 draws a molten tube with falling drips; any other style draws travelling sound rings.
 */
public class GoeBeamRenderer extends EntityRenderer<GoeBeamEntity> {

    private static final ResourceLocation GOE_TEX = new ResourceLocation("umpremake", "textures/entity/goe_beam.png");

    public GoeBeamRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        f_114477_ = 0.0F;
    }

    @Override
    public ResourceLocation m_5478_(GoeBeamEntity entity) {
        return GOE_TEX;
    }

    @Override
    public void m_7392_(GoeBeamEntity entity, float entityYaw, float partialTick, PoseStack pose, MultiBufferSource buf, int light) {
        Vec3 dir = entity.visualDir();
        // A direction whose squared length is below 1e-6 falls back to -Z, so the normalising call
        // never works on a zero vector.
        if (dir.m_82556_() < 1.0E-6) dir = new Vec3(0, 0, -1);
        dir = dir.m_82541_();

        // Orthonormal basis around the beam axis.
        float[][] b = GoeBeamVisuals.basis((float) dir.f_82479_, (float) dir.f_82480_, (float) dir.f_82481_);
        // The first two rows of the basis are passed to every ring as its two in-plane axes.
        float rx = b[0][0], ry = b[0][1], rz = b[0][2];
        float wx = b[1][0], wy = b[1][1], wz = b[1][2];
            float dx = (float) dir.f_82479_, dy = (float) dir.f_82480_, dz = (float) dir.f_82481_;

        VertexConsumer c = buf.m_6299_(GoeBeamVisuals.WHITE);
        Matrix4f mat = pose.m_85850_().m_252922_();

        int power = Math.max(1, entity.visualPower());
        float w = Math.max(0.4f, entity.visualWidth());
        float[] col = entity.visualColor();
        // Each channel moves 60% of the way toward 1, so a red of 0.5 becomes 0.5 + 0.5 * 0.6 =
        // 0.8.
        float[] hot = {col[0] + (1 - col[0]) * 0.6f, col[1] + (1 - col[1]) * 0.6f, col[2] + (1 - col[2]) * 0.6f};

        if (entity.visualPhase() == 0) {
            // Charging times itself from the entity tick counter, while the firing phase uses the
            // entity's own visual age.
            float t = entity.f_19797_ + partialTick;
            // Grow ramps linearly to 1 over 14 ticks, so at t = 7 it is 0.5.
            float grow = Math.min(1f, t / 14f);
            float pulse = 0.8f + 0.35f * (float) Math.sin(t * 0.9);

            for (int i = 0; i < 1 + power; i++) {
                // With power 2 there are three rings at base radii 0.6, 1.05 and 1.5. These are
                // scaled by the pulse and by 0.4 + 0.6 * grow, so the rings start at 40% size.
                float r = (0.6f + i * 0.45f) * pulse * (0.4f + 0.6f * grow);
                GoeBeamVisuals.ringAt(c, mat, 0, 0, 0, rx, ry, rz, wx, wy, wz,
                    r, 36, 0.85f * grow, col);
            }
            GoeBeamVisuals.billboard(pose, buf, f_114476_, 0, 0, 0, w * 3.0f * grow + 0.5f, 0.8f * grow, hot);
            super.m_7392_(entity, entityYaw, partialTick, pose, buf, light);
            return;
        }

        float len = Math.max(2.0f, entity.visualLength());
        float age = entity.visualAge() + partialTick;
        // Alpha ramps in over the first 3 ticks of age. At age 0 it is 0, and the check below then
        // draws nothing but the superclass part.
        float alpha = Math.min(1f, age / 3f);
        if (alpha <= 0.01f) {
            super.m_7392_(entity, entityYaw, partialTick, pose, buf, light);
            return;
        }

        float time = age;
        // Only style 1 is molten; every other value falls through to sound rings.
        if (entity.visualStyle() == 1) {
            renderMolten(pose, buf, c, mat, dx, dy, dz, rx, ry, rz, wx, wy, wz, dir, len, w, time, alpha, col, hot);
        } else {
            renderSoundRings(pose, buf, mat, dx, dy, dz, rx, ry, rz, wx, wy, wz, dir, len, w, time, alpha, power, col, hot);
        }

        super.m_7392_(entity, entityYaw, partialTick, pose, buf, light);
    }

    /** Sound style: core line and helix, glow along the beam, rings travelling outward and a flickering glow and ring at the tip. */
    private void renderSoundRings(PoseStack pose, MultiBufferSource buf, Matrix4f mat,
                                  float dx, float dy, float dz, float rx, float ry, float rz,
                                  float wx, float wy, float wz, Vec3 dir, float len, float w, float time,
                                  float alpha, int power, float[] col, float[] hot) {
        // Core line and helix along the beam.
        VertexConsumer lines = ItoMathVisuals.buffer(buf);
        ItoMathVisuals.line(pose, lines, Vec3.f_82478_, dir.m_82490_(-len), 1f, 0.97f, 0.8f, 1f);
        ItoMathVisuals.helix(pose, lines, dir.m_82490_(-1.0), len, w * 0.35, time * 0.9, 1f, 0.9f, 0.5f);
        // A glow sprite is placed every 2 units from 0 up to len. Dividing by len + 2 keeps the
        // fade above zero, and the 0.08 term keeps each sprite faintly visible.
        for (float d = 0; d <= len; d += 2f) {
            float fade = 1f - d / (len + 2f);
            GoeBeamVisuals.billboard(pose, buf, f_114476_, dx * d, dy * d, dz * d, w * 1.4f, alpha * 0.3f * fade + 0.08f, hot);
        }
        int rings = 4 + power;
        for (int i = 0; i < rings; i++) {
            // Rings start len/rings apart, move 7 units per tick and wrap at len + 1. For example,
            // with len 10, 6 rings and time 1, ring 0 sits at 7 % 11 = 7.
            float off = (time * 7.0f + i * len / rings) % (len + 1f);
            float r = 0.45f + off * 0.16f + w * 0.3f;
            // The ring fades linearly with distance, so at off 7 of 11 it keeps (1 - 7/11) * 0.9
            // of alpha.
            float a = alpha * Math.max(0f, 1f - off / (len + 1f)) * 0.9f;
            GoeBeamVisuals.ringAt(buf.m_6299_(GoeBeamVisuals.WHITE), mat, dx * off, dy * off, dz * off, rx, ry, rz, wx, wy, wz, r, 32, a, col);
        }
        GoeBeamVisuals.billboard(pose, buf, f_114476_, 0, 0, 0, w * 3.0f, alpha, hot);
        float flicker = 0.6f + 0.4f * (float) Math.sin(time * 3.4f);
        float tipX = dx * len, tipY = dy * len, tipZ = dz * len;
        GoeBeamVisuals.billboard(pose, buf, f_114476_, tipX, tipY, tipZ, w * 4.2f, alpha * flicker, hot);
        GoeBeamVisuals.ringAt(buf.m_6299_(GoeBeamVisuals.WHITE), mat, tipX, tipY, tipZ, rx, ry, rz, wx, wy, wz, w * (1.8f + 0.5f * (float) Math.sin(time * 1.7f)), 36, alpha * 0.7f * flicker, col);
    }

    /** Molten style: a tube core with a centreline, drips falling off the beam, and expanding rings with a
     *  flickering glow at the tip. */
    private void renderMolten(PoseStack pose, MultiBufferSource buf, VertexConsumer c, Matrix4f mat,
                              float dx, float dy, float dz, float rx, float ry, float rz,
                              float wx, float wy, float wz, Vec3 dir, float len, float w, float time,
                              float alpha, float[] col, float[] hot) {
        // Tube core plus centreline.
        GoeBeamVisuals.tube(c, mat, dx, dy, dz, rx, ry, rz, wx, wy, wz, len, w * 1.15f, time * 0.45f, alpha);
        VertexConsumer lines = ItoMathVisuals.buffer(buf);
        ItoMathVisuals.line(pose, lines, Vec3.f_82478_, dir.m_82490_(-len), 1f, 0.92f, 0.55f, 1f);
        // Drips falling off the beam, shrinking and fading as they drop.
        for (int i = 0; i < 8; i++) {
            float ph = i * 0.613f;
            // Cyc runs from 0 to 1 over each drip's life. Fall grows with its square, while size
            // and alpha shrink linearly.
            float cyc = (time * 0.55f + ph) % 1f;
            // The drip's position along the beam wraps at len, clamped to at least 1 so the modulo
            // never uses zero.
            float d = (i * 2.3f + time * 1.1f) % Math.max(1f, len);
            // Fall is subtracted only from Y, so drips drop straight down whatever the beam
            // direction.
            float fall = cyc * cyc * 3.2f;                 // gravity arc
            float wob = (float) Math.sin(i * 7.0 + time * 1.3) * 0.3f;
            float size = 0.15f + (1f - cyc) * w * 0.85f;
            float a = alpha * (1f - cyc) * 0.85f;
            // Drips with alpha at or below 0.03 are skipped entirely.
            if (a > 0.03f)
                GoeBeamVisuals.billboard(pose, buf, f_114476_, dx * d + wx * wob, dy * d - fall, dz * d + wz * wob, size, a, hot);
        }
        GoeBeamVisuals.billboard(pose, buf, f_114476_, 0, 0, 0, w * 4.0f, alpha * 0.9f, hot);
        float flicker = 0.65f + 0.35f * (float) Math.sin(time * 2.6f);
        float tipX = dx * len, tipY = dy * len, tipZ = dz * len;
        // Expanding rings at the beam tip.
        for (int k = 0; k < 3; k++) {
            // The three rings are offset by a third of a cycle. As ph goes from 0 to 1, radius
            // grows from w to 4.4w while alpha falls to 0.
            float ph = (time * 0.8f + k * 0.33f) % 1f;
            float r = w * (1.0f + ph * 3.4f);
            GoeBeamVisuals.ringAt(buf.m_6299_(GoeBeamVisuals.WHITE), mat, tipX, tipY, tipZ, rx, ry, rz, wx, wy, wz, r, 40, alpha * (1f - ph) * 0.8f * flicker, col);
        }
        GoeBeamVisuals.billboard(pose, buf, f_114476_, tipX, tipY, tipZ, w * 5.0f, alpha * flicker, hot);
    }
}

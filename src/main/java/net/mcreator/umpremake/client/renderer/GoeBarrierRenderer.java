package net.mcreator.umpremake.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.mcreator.umpremake.entity.GoeBarrierEntity;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

/**
 * Renders the Gate of Eden barrier as a translucent square wall facing the entity's yaw, with a ring at its centre.
 * The gold variant adds dripping streaks along the bottom edge and bright bands scrolling down the wall.
 */
public class GoeBarrierRenderer extends EntityRenderer<GoeBarrierEntity> {

    private static final ResourceLocation GOE_TEX = new ResourceLocation("umpremake", "textures/entity/goe_beam.png");

    public GoeBarrierRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        // Zero shadow radius, so no ground shadow is drawn under the wall.
        f_114477_ = 0.0F;
    }

    @Override
    public ResourceLocation m_5478_(GoeBarrierEntity entity) {
        return GOE_TEX;
    }

    @Override
    public void m_7392_(GoeBarrierEntity entity, float entityYaw, float pt, PoseStack pose, MultiBufferSource buf, int light) {
        float t = entity.f_19797_ + pt;
        // Power is clamped to at least 1 before sizing, so a zero or negative power still gives a
        // visible wall.
        float size = (float) GoeBarrierEntity.wallSize(Math.max(1, entity.visualPower()));
        float half = size * 0.5F;
        // Fade in over the first 6 ticks, fade out over the last 10 before tick 120.
        float fade = Math.min(1f, t / 6f) * Math.min(1f, Math.max(0f, (120f - t) / 10f));
        // Nearly invisible frames skip all geometry but still reach the base renderer, which is
        // also called at the end of the normal path.
        if (fade <= 0.01f) {
            super.m_7392_(entity, entityYaw, pt, pose, buf, light);
            return;
        }

        boolean gold = entity.visualGold();
        // Gold walls pulse slower and more gently.
        float pulse = gold ? 0.9f + 0.1f * (float) Math.sin(t * 0.5) : 0.85f + 0.15f * (float) Math.sin(t * 0.8);
        double yr = Math.toRadians(entity.visualYaw());
        // Yaw 0 gives facing (0, 1) on x/z, and yaw 90 gives (-1, 0). The lateral axis is this
        // vector turned a quarter turn in the plane.
        float hx = (float) (-Math.sin(yr)), hz = (float) (Math.cos(yr)); // horizontal facing
        float lx = hz, lz = -hx;                                          // lateral (along the wall)

        VertexConsumer tri = buf.m_6299_(GoeBeamVisuals.GLOW);
        Matrix4f mat = pose.m_85850_().m_252922_();

        float alpha = (gold ? 0.55f : 0.42f) * fade * pulse;
        float[] col = gold ? new float[]{1.0f, 0.72f, 0.11f} : GoeBeamVisuals.MID;
        float[] hot = gold ? new float[]{1.0f, 0.88f, 0.45f} : GoeBeamVisuals.HOT;
        // The wall is centred on the entity origin and spans size by size. For example, size 8
        // runs from -4 to 4 both along the wall and vertically.
        float x0 = lx * -half, z0 = lz * -half;
        float x1 = lx * half, z1 = lz * half;
        float yBot = -half, yTop = half;

        // Wall plane, drawn with both windings so it shows from either side.
        GoeBeamVisuals.vQuad(tri, mat, x0, yBot, z0, alpha, col, 0f, 0f, x1, yBot, z1, alpha, col, 1f, 0f, x1,
                yTop, z1, alpha, col, 1f, 1f, x0, yTop, z0, alpha, col, 0f, 1f);
        // The same four corners in reverse order, so the back face is not culled.
        GoeBeamVisuals.vQuad(tri, mat, x0, yTop, z0, alpha, col, 0f, 1f, x1, yTop, z1, alpha, col, 1f, 1f, x1,
                yBot, z1, alpha, col, 1f, 0f, x0, yBot, z0, alpha, col, 0f, 0f);

        // Smaller, hotter inner panel.
        float ix0 = lx * -half * 0.55f, iz0 = lz * -half * 0.55f;
        float ix1 = lx * half * 0.55f, iz1 = lz * half * 0.55f;
        GoeBeamVisuals.vQuad(tri, mat, ix0, yBot * 0.7f, iz0, alpha * 0.8f, hot, 0f, 0f, ix1, yBot * 0.7f, iz1,
                alpha * 0.8f, hot, 1f, 0f, ix1, yTop * 0.7f, iz1, alpha * 0.8f, hot, 1f, 1f, ix0, yTop * 0.7f,
                iz0, alpha * 0.8f, hot, 0f, 1f);

        if (gold) {
            // Drips hanging from the bottom edge, each a tapering triangle.
            VertexConsumer white = buf.m_6299_(GoeBeamVisuals.WHITE);
            int drips = 8;
            for (int i = 0; i < drips; i++) {
                // Drips sit at the centres of eight equal slots. With size 8, they fall at -3.5,
                // -2.5 and so on up to 3.5.
                float along = -half + (i + 0.5f) * (size / drips);
                // Length swings between 1.1 and 2.6 blocks and is scaled by fade. The i * 1.9
                // offset keeps neighbouring drips out of step.
                float dripLen = (1.1f + 1.5f * (0.5f + 0.5f * (float) Math.sin(t * 2.1 + i * 1.9))) * fade;
                float dw = size / drips * 0.22f;
                float dx0 = lx * along, dz0 = lz * along;
                // The last two vertices are equal, so the quad collapses to a triangle pointing
                // down. Its tip has zero alpha, so it fades to nothing.
                GoeBeamVisuals.vQuad(white, mat, dx0 - lx * dw, yBot, dz0 - lz * dw, 0.55f * fade, hot, 0f,
                        0f, dx0 + lx * dw, yBot, dz0 + lz * dw, 0.55f * fade, hot, 1f, 0f, dx0,
                        yBot - dripLen, dz0, 0f, hot, 0.5f, 1f, dx0, yBot - dripLen, dz0, 0f, hot, 0.5f, 1f);
            }
            // Two bright bands scrolling down the wall.
            float h = size;
            for (int k = 0; k < 2; k++) {
                // The modulo wraps each band from the top back to the top once it has travelled
                // the full height. The second band is offset by half the height, so the two stay
                // evenly spaced.
                float bandY = yTop - (t * 1.6f + k * h * 0.5f) % h;
                GoeBeamVisuals.vQuad(tri, mat, x0, bandY - 0.18f, z0, 0.5f * fade, hot, 0f, 0f, x1, bandY - 0.18f,
                        z1, 0.5f * fade, hot, 1f, 0f, x1, bandY + 0.18f, z1, 0.5f * fade, hot, 1f, 1f, x0,
                        bandY + 0.18f, z0, 0.5f * fade, hot, 0f, 1f);
            }
        }

        // Ring around the wall centre, lying in the wall plane.
        VertexConsumer white = buf.m_6299_(GoeBeamVisuals.WHITE);
        // The basis is built from the facing direction, so the ring lies in the wall plane and its
        // radius breathes with the pulse.
        float[][] basis = GoeBeamVisuals.basis(hx, 0f, hz);
        GoeBeamVisuals.ringAt(white, mat, 0f, 0f, 0f, basis[0][0], basis[0][1], basis[0][2], basis[1][0],
                basis[1][1], basis[1][2], half * pulse, 48, 0.7f * fade, col);

        super.m_7392_(entity, entityYaw, pt, pose, buf, light);
    }
}

/*
 * Draws a short-lived impact marker from the entity's age and lifetime. Progress p runs from 0 to
 * 1 and sets the fade k = 1 - p² and the ring radius r, which runs from 0.35 of the entity's size
 * toward its full size through HakiShows.ease. Each frame adds two camera-facing glows and a ring,
 * then five lightning forks. The forks' bends come only from the entity's seed and the fork index,
 * so they keep the same shape from frame to frame. Nothing is drawn once the age reaches the
 * lifetime.
 */
package net.mcreator.minepiecevisuals.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.mcreator.minepiecevisuals.client.MpvRenderTypes;
import net.mcreator.minepiecevisuals.entity.ArmamentImpactEntity;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Armament impact marker: a flash at the hit point, a shock ring growing to the entity's size and
 * short black-lightning forks thrown along the hit direction, all fading over the lifetime.
 */
public class ArmamentImpactRenderer extends EntityRenderer<ArmamentImpactEntity> {
    private static final float[] EMISSION = {0.45F, 0.12F, 0.7F};
    private static final float[] INTERNAL = {0.9F, 0.08F, 0.1F};
    private static final float[] CORE = {1.0F, 0.92F, 0.95F};

    public ArmamentImpactRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.f_114477_ = 0f;   // no shadow
    }

    /**
     * Ignores the frustum and always answers true, so the marker is never culled.
     */
    @Override public boolean m_5523_(ArmamentImpactEntity e, Frustum f, double x, double y, double z) { return true; }
    @Override public ResourceLocation m_5478_(ArmamentImpactEntity e) {
        return new ResourceLocation("minepiecevisuals", "textures/common/white.png");
    }

    @Override
    public void m_7392_(ArmamentImpactEntity entity, float yaw, float partialTicks, PoseStack ps,
                        MultiBufferSource buf, int light) {
        // Floors the lifetime at 2, so the division below never uses zero; a lifetime of 0 acts as
        // 2 ticks.
        int life = Math.max(2, entity.getLifetime());
        float t = entity.f_19797_ + partialTicks;
        if (t >= life) return;
        // Example: age 5 with lifetime 10 gives p = 0.5, k = 0.75 and r = size * (0.35 + 0.65 *
        // ease(0.5)).
        float p = t / life;
        // Full brightness at the hit, fading out; the ring grows fast and then slows.
        float k = 1.0F - p * p;
        float r = entity.getSize() * (0.35F + 0.65F * HakiShows.ease(p));
        float w = entity.getWidth();
        // Only INTERNAL_HIT picks the red palette; every other colour mode uses EMISSION.
        float[] col = entity.getColorMode() == ArmamentImpactEntity.INTERNAL_HIT ? INTERNAL : EMISSION;
        Matrix4f m = ps.m_85850_().m_252922_();
        Quaternionf camQ = this.f_114476_.m_253208_();
        // Camera-rotated right and up axes let the glow quads face the viewer from any angle.
        Vector3f right = camQ.transform(new Vector3f(1.0F, 0.0F, 0.0F));
        Vector3f up = camQ.transform(new Vector3f(0.0F, 1.0F, 0.0F));
        VertexConsumer glow = buf.m_6299_(MpvRenderTypes.GLOW_ADD);
        // The outer glow spans 1.6r at 60% of k in the hit colour, and the inner core spans 0.5r
        // at full k in CORE.
        HakiFx.glow(glow, m, right, up, 0, 0, 0, r * 1.6F, k * 0.6F, col);
        HakiFx.glow(glow, m, right, up, 0, 0, 0, r * 0.5F, k, CORE);
        VertexConsumer add = buf.m_6299_(MpvRenderTypes.BOLT_ADD);
        HakiFx.ring(add, m, 0.0F, r, w, 32, k, col, true);
        // Camera position relative to the entity's interpolated position, which each ribbon
        // receives.
        Vec3 cam = this.f_114476_.f_114358_.m_90583_().m_82546_(entity.m_20318_(partialTicks));
        Vec3 dir = new Vec3(entity.getDirX(), entity.getDirY(), entity.getDirZ());
        int seed = entity.getSeed();
        for (int i = 0; i < 5; i++) {
            // Each fork leaves along the hit direction, bent sideways by the seed.
            Vec3 side = new Vec3(HakiFx.rnd(seed, i, 0) - 0.5, HakiFx.rnd(seed, i, 1) - 0.5, HakiFx.rnd(seed, i, 2) - 0.5);
            // Bends the hit direction by 1.6 times the seeded offset, then normalises and scales
            // it, so every fork tip lies 1.3r from the centre.
            Vec3 end = dir.m_82549_(side.m_82490_(1.6)).m_82541_().m_82490_(r * 1.3);
            // Mixing the seed with the fork index gives each fork its own jag pattern; only the
            // first path returned by lightning is drawn.
            HakiFx.ribbon(add, m, HakiFx.lightning(Vec3.f_82478_, end, HakiFx.mix(seed, i, 7), 0.3F, 3, 0).get(0).pts(),
                    cam, w, w * 0.3F, k, col, true);
        }
        super.m_7392_(entity, yaw, partialTicks, ps, buf, light);
    }
}

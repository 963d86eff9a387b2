/*
 * Draws a small pulsing translucent sphere beside the first-person arm whenever the rendering
 * player has a matching GuraVisualEntity nearby. onRenderArm finds that entity through
 * findOrbForHolderCached, which reuses the last match held in the two static cache fields and
 * otherwise falls back to a search in findOrbForHolder. From the entity's size and seed it works
 * out a radius and a pulse, then calls drawArmSphere. drawArmSphere stacks two sphere shells from
 * drawLocalShell, using ballPoint for positions and localAlpha for transparency, and adds one flat
 * glow quad. Every vertex is written through vQuad.
 */
package net.mcreator.minepiecevisuals.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.mcreator.minepiecevisuals.entity.GuraVisualEntity;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = "umpremake", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class GuraArmOrbHandler {



    private static final ResourceLocation WHITE = new ResourceLocation(
            "minepiecevisuals", "textures/common/white.png");
    private static final ResourceLocation GLOW = new ResourceLocation(
            "minepiecevisuals", "textures/common/glow.png");
    private static final RenderType WHITE_RT = RenderType.m_234338_(WHITE);
    // Fully bright so the orb glows regardless of the light level
    private static final int FULL_BRIGHT = 0xF000F0;

    private static GuraVisualEntity cachedOrb;
    private static LivingEntity cachedOrbHolder;

    @SubscribeEvent
    public static void onRenderArm(net.minecraftforge.client.event.RenderArmEvent event) {
        // Any Throwable is printed and swallowed, so a failure only drops the orb for that frame.
        try {

            net.minecraft.world.entity.LivingEntity holder = event.getPlayer();

            net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.m_91087_();
            net.minecraft.world.level.Level level = mc.f_91073_;
            if (level == null) return;

            net.mcreator.minepiecevisuals.entity.GuraVisualEntity orb = findOrbForHolderCached(level, holder);
            if (orb == null) return;

            // Skills 27 and 28 show the orb on both arms; all others only on the holder's main arm.
            int orbSkillForArm = orb.getOrbSkill();
            boolean showBothArms = (orbSkillForArm == 27 || orbSkillForArm == 28);

            HumanoidArm eventArm = event.getArm();
            if (!showBothArms) {
                HumanoidArm main = HumanoidArm.RIGHT;
                // If m_5737_ throws, the main arm stays RIGHT.
                try { main = holder.m_5737_(); } catch (Exception ignored) {}
                if (eventArm != main) return;
            }


            // The size is scaled by 0.22 and clamped to 0.11–0.20. For example, size 0.5 gives
            // 0.11, size 0.7 gives 0.154, and size 1.0 gives 0.22, which is clamped to 0.20.
            float radius = Math.max(0.11f, Math.min(0.20f, orb.getSize() * 0.22f));
            float t = orb.f_19797_ + net.minecraft.client.Minecraft.m_91087_().m_91296_();
            // The pulse swings between 0.8 and 1.0, and the seed shifts the phase so that
            // different orbs don't pulse in step.
            float pulse = 0.9f + 0.1f * (float) Math.sin(t * 6.8f + orb.getSeed() * 0.3f);

            PoseStack ps = event.getPoseStack();
            MultiBufferSource buffer = event.getMultiBufferSource();
            ps.m_85836_();

            // Mirrors the sideways offset: the right arm gets +0.22 on x and the left arm gets
            // -0.22, with both raised by 0.7.
            float armSign = (eventArm == HumanoidArm.RIGHT) ? 1.0f : -1.0f;

            ps.m_252880_(armSign * 0.22f, 0.7f, 0.0f);
            drawArmSphere(ps, buffer, radius * pulse, 0.85f);
            ps.m_85849_();
        } catch (Throwable t) {
            System.out.println("[MPV] arm orb error: " + t);
        }
    }



    private static net.mcreator.minepiecevisuals.entity.GuraVisualEntity findOrbForHolderCached(
            net.minecraft.world.level.Level level, net.minecraft.world.entity.LivingEntity holder) {
        // It is a cache hit only for the same holder object with a non-null orb for which
        // m_213877_ is false.
        if (cachedOrbHolder == holder && cachedOrb != null && !cachedOrb.m_213877_()) return cachedOrb;
        net.mcreator.minepiecevisuals.entity.GuraVisualEntity found = findOrbForHolder(level, holder);
        cachedOrbHolder = holder;
        cachedOrb = found;
        return found;
    }

    private static net.mcreator.minepiecevisuals.entity.GuraVisualEntity findOrbForHolder(
            net.minecraft.world.level.Level level, net.minecraft.world.entity.LivingEntity holder) {
        try {
            // The holder's m_20149_ string is compared with each candidate's getHolderUuid.
            String hid = holder.m_20149_();
            net.minecraft.world.phys.Vec3 pos = holder.m_20182_();

            // Searches a 24-block cube centred on the holder, 12 blocks each way on every axis.
            List<net.mcreator.minepiecevisuals.entity.GuraVisualEntity> list = level.m_45976_(
                    net.mcreator.minepiecevisuals.entity.GuraVisualEntity.class,
                    new net.minecraft.world.phys.AABB(pos.f_82479_ - 12, pos.f_82480_ - 12, pos.f_82481_ - 12,
                            pos.f_82479_ + 12, pos.f_82480_ + 12, pos.f_82481_ + 12));
            for (net.mcreator.minepiecevisuals.entity.GuraVisualEntity e : list) {
                // Only entities with colour mode 1 count, and the first match in list order wins.
                if (e.getColorMode() == 1 && !e.m_213877_() && hid.equals(e.getHolderUuid())) return e;
            }

            // Fall back to every entity the client renders
            try {
                // The second pass reads the client's own level field rather than the level
                // parameter, and it skips the m_213877_ check used in the first loop.
                for (net.minecraft.world.entity.Entity e : net.minecraft.client.Minecraft.m_91087_().f_91073_.m_104735_()) {
                    if (e instanceof net.mcreator.minepiecevisuals.entity.GuraVisualEntity g
                            && g.getColorMode() == 1 && hid.equals(g.getHolderUuid())) return g;
                }
            } catch (Exception ignored) {}
        } catch (Exception ignored) {}
        // Reached when neither pass matches or when any exception is thrown during the search.
        return null;
    }


    private static void drawArmSphere(PoseStack ps, MultiBufferSource buffer, float radius, float alpha) {
        // From onRenderArm this never trips, because the smallest radius is 0.11 × 0.8 = 0.088 and
        // alpha is 0.85.
        if (radius < 0.04f || alpha <= 0.02f) return;
        final float baseAlph = 0.30f;
        final float limbAlpha = 0.45f;

        VertexConsumer c = buffer.m_6299_(WHITE_RT);
        Matrix4f m = ps.m_85850_().m_252922_();

        // The outer shell is white; the inner shell at 78% of the radius has a blue tint and lower
        // alpha, so it reads as a core seen through the outer layer.
        drawLocalShell(c, m, radius, alpha, baseAlph, limbAlpha, 1.0f, 1.0f, 1.0f);
        drawLocalShell(c, m, radius * 0.78f, alpha, 0.18f, 0.30f, 0.84f, 0.94f, 1.0f);


        VertexConsumer glowConsumer = buffer.m_6299_(RenderType.m_234338_(GLOW));
        // The glow square is 1.1 × radius on each side, lies in the local z=0 plane and has 35% of
        // the orb's alpha.
        float half = radius * 1.10f * 0.5f;
        vQuad(glowConsumer, m,
                -half, -half, 0, alpha * 0.35f, 1, 1, 1, 0, 0,
                half, -half, 0, alpha * 0.35f, 1, 1, 1, 1, 0,
                half,  half, 0, alpha * 0.35f, 1, 1, 1, 1, 1,
                -half,  half, 0, alpha * 0.35f, 1, 1, 1, 0, 1);
    }


    private static void drawLocalShell(VertexConsumer c, Matrix4f m, float r, float alpha,
                                       float baseAlph, float limbAlpha, float br, float bg, float bb) {
        // 7 × 12 cells with two quads each gives 168 quads per shell and 336 for both.
        final int latSegs = 7;
        final int longSegs = 12;
        for (int j = 0; j < latSegs; j++) {
            // theta runs from 0 to π, one pole to the other, and phi covers the full circle.
            double th0 = Math.PI * j / latSegs;
            double th1 = Math.PI * (j + 1) / latSegs;
            for (int i = 0; i < longSegs; i++) {
                double ph0 = 2.0 * Math.PI * i / longSegs;
                double ph1 = 2.0 * Math.PI * (i + 1) / longSegs;
                float[] q00 = ballPoint(r, 0.0f, th0, ph0);
                float[] q10 = ballPoint(r, 0.0f, th0, ph1);
                float[] q11 = ballPoint(r, 0.0f, th1, ph1);
                float[] q01 = ballPoint(r, 0.0f, th1, ph0);
                float a00 = localAlpha(q00, alpha, baseAlph, limbAlpha);
                float a10 = localAlpha(q10, alpha, baseAlph, limbAlpha);
                float a11 = localAlpha(q11, alpha, baseAlph, limbAlpha);
                float a01 = localAlpha(q01, alpha, baseAlph, limbAlpha);
                // u spans 0–2, so the texture repeats twice around the sphere, while v spans 0–1
                // from pole to pole.
                float u0 = 2.0f * i / longSegs, u1 = 2.0f * (i + 1) / longSegs;
                float v0 = 1.0f * j / latSegs, v1 = 1.0f * (j + 1) / latSegs;
                // Each cell is drawn with both windings so it is visible from either side
                vQuad(c, m,
                        q00[0], q00[1], q00[2], a00, br, bg, bb, u0, v0,
                        q10[0], q10[1], q10[2], a10, br, bg, bb, u1, v0,
                        q11[0], q11[1], q11[2], a11, br, bg, bb, u1, v1,
                        q01[0], q01[1], q01[2], a01, br, bg, bb, u0, v1);
                vQuad(c, m,
                        q01[0], q01[1], q01[2], a01, br, bg, bb, u0, v1,
                        q11[0], q11[1], q11[2], a11, br, bg, bb, u1, v1,
                        q10[0], q10[1], q10[2], a10, br, bg, bb, u1, v0,
                        q00[0], q00[1], q00[2], a00, br, bg, bb, u0, v0);
            }
        }
    }

    /**
     * Converts spherical coordinates to Cartesian with y as the polar axis; cy shifts the point
     * vertically and is always 0 in this class.
     */
    private static float[] ballPoint(float r, float cy, double theta, double phi) {
        return new float[] {
                (float) (Math.sin(theta) * Math.cos(phi)) * r,
                (float) Math.cos(theta) * r + cy,
                (float) (Math.sin(theta) * Math.sin(phi)) * r };
    }

    private static float localAlpha(float[] q, float alpha, float baseAlph, float limbAlpha) {
        // The L1-normalised height ny is 0 on the equator and 1 at the poles, and the 1e-4 floor
        // avoids dividing by zero at the centre. For the outer shell, shape is 0.30 at the equator
        // and 0.75 at the poles, so with alpha 0.85 the result is 0.255 to about 0.64.
        float ny = Math.abs(q[1]) / Math.max(1e-4f, Math.abs(q[1]) + Math.abs(q[0]) + Math.abs(q[2]));
        float shape = baseAlph + limbAlpha * ny;
        return alpha * Math.min(1.0f, shape);
    }

    // Emits one full-bright quad as four vertices
    private static void vQuad(VertexConsumer c, Matrix4f m,
                              float x0, float y0, float z0, float a0, float r0, float g0, float b0, float u0, float v0,
                              float x1, float y1, float z1, float a1, float r1, float g1, float b1, float u1, float v1,
                              float x2, float y2, float z2, float a2, float r2, float g2, float b2, float u2, float v2,
                              float x3, float y3, float z3, float a3, float r3, float g3, float b3, float u3, float v3) {
        // All four vertices share the fixed normal (0,0,1) and the FULL_BRIGHT light value,
        // whatever way the quad faces.
        c.m_252986_(m, x0, y0, z0).m_85950_(r0, g0, b0, a0)
                .m_7421_(u0, v0).m_86008_(OverlayTexture.f_118083_)
                .m_85969_(FULL_BRIGHT).m_5601_(0.0F, 0.0F, 1.0F).m_5752_();
        c.m_252986_(m, x1, y1, z1).m_85950_(r1, g1, b1, a1)
                .m_7421_(u1, v1).m_86008_(OverlayTexture.f_118083_)
                .m_85969_(FULL_BRIGHT).m_5601_(0.0F, 0.0F, 1.0F).m_5752_();
        c.m_252986_(m, x2, y2, z2).m_85950_(r2, g2, b2, a2)
                .m_7421_(u2, v2).m_86008_(OverlayTexture.f_118083_)
                .m_85969_(FULL_BRIGHT).m_5601_(0.0F, 0.0F, 1.0F).m_5752_();
        c.m_252986_(m, x3, y3, z3).m_85950_(r3, g3, b3, a3)
                .m_7421_(u3, v3).m_86008_(OverlayTexture.f_118083_)
                .m_85969_(FULL_BRIGHT).m_5601_(0.0F, 0.0F, 1.0F).m_5752_();
    }
}

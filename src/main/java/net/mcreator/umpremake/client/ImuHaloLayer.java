package net.mcreator.umpremake.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.umpremake.obs.init.ModMobEffects;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Draws a halo behind the player's head while the halo effect is active, and morphs it into a
 * larger sigil in front of the player while the morph effect runs.
 */
public class ImuHaloLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    private static final String NS = "umpremake";
    private static final ResourceLocation RING = new ResourceLocation(NS, "textures/entity/imu_halo_ring.png");
    private static final ResourceLocation CLAWS = new ResourceLocation(NS, "textures/entity/imu_halo_claws.png");
    private static final ResourceLocation EYES = new ResourceLocation(NS, "textures/entity/imu_halo_eyes.png");
    private static final ResourceLocation GLOW = new ResourceLocation(NS, "textures/entity/imu_halo_glow.png");

    // base state
    private static final float SIZE = 2.0f;        // box extent the disc sits in
    private static final float OFFSET_Y = -1.38f;  // above the head
    private static final float OFFSET_Z = 0.34f;   // depth offset from the head
    private static final float FADE_SPEED = 0.12f; // fade change per tick of frame time

    // Long-form phase (morph duration = 68 ticks, we measure elapsed = 68 - remaining)
    private static final float SIGIL_Y = -3.5f;    // lifts higher for the sigil
    private static final float SIGIL_Z = 2.0f;     // comes to the player's front
    private static final float SIGIL_SCALE = 3.1f;
    private static final float ASCEND_END = 10f;
    private static final float FADE_OUT_END = 13f;
    private static final float RETURN_START = 56f;
    private static final float RETURN_END = 66f;

    // full-bright packed light value
    private static final int FULL_BRIGHT = 15728880;

    /**
     * Per-player fade level, always in (0, 1]. An entry is removed once its value reaches 0, so
     * the map only holds players who are fading in, fading out or fully shown.
     */
    private static final Map<UUID, Float> FADE = new HashMap<>();

    public ImuHaloLayer(
            RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    @Override
    public void m_6494_(PoseStack pose, MultiBufferSource buf, int light,
                        AbstractClientPlayer p, float limbSwing, float limbSwingAmount,
                        float partialTick, float age, float netHeadYaw, float headPitch) {

        // Shown while the halo effect is active and the player is visible.
        boolean wanted = p.m_21023_(ModMobEffects.IMU_HALO.get())
                && !p.m_20145_() && !p.m_5833_();
        float fade = updateFade(p.m_20148_(), wanted);
        if (fade <= 0.01f) return;

        float travel = 0f;     // 0 = halo, ~1 = sigil
        float alphaMul = 1f;   // dips to 0 in brief fade windows
        MobEffectInstance morph = p.m_21124_(ModMobEffects.IMU_HALO_MORPH.get());
        if (morph != null) {
            // Elapsed morph ticks with sub-tick smoothing. This only lines up with the phase
            // constants if the morph effect is applied for 68 ticks. For example, 60 ticks
            // remaining gives m = 8 plus the partial tick, which falls in the ascend phase.
            float m = 68 - morph.m_19557_() + partialTick;
            if (m < ASCEND_END) {
                travel = easeInOutCubic(Mth.m_14036_(m / ASCEND_END, 0f, 1f));
            } else if (m < FADE_OUT_END) {
                travel = 1f;
                // Fades linearly from 1 to 0 across ticks 10 to 13, while the halo holds the sigil
                // pose.
                alphaMul = 1f - ((m - ASCEND_END) / (FADE_OUT_END - ASCEND_END));
            } else if (m < RETURN_START) {
                // Returning here skips the pose push, so nothing is pushed or popped on this path.
                return; // hidden between the fade-out and the return
            } else if (m < RETURN_END) {
                // Past RETURN_END the morph branches leave travel at 0 and alphaMul at 1, so a
                // lingering morph effect draws the plain halo.
                travel = 1f - easeInOutCubic((m - RETURN_START) / (RETURN_END - RETURN_START));
                // The alpha ramps back in over the first 3 ticks of the return, faster than the
                // 10-tick move.
                alphaMul = Mth.m_14036_((m - RETURN_START) / 3f, 0f, 1f);
            }
        }

        // ---- casting intensity ----
        boolean casting = morph != null || p.m_21023_(MinepieceModMobEffects.SKILL.get());
        float speed = casting ? 3.0f : 1.0f;
        float spinExtra = travel * 540f; // both rings sweep around faster in the sigil
        // easeOutBack goes above 1 for fade values partway through, so the halo briefly overshoots
        // its full size as it appears.
        float ease = easeOutBack(fade); // grows in with a soft overshoot
        float breathe = 1.0f + 0.03f * Mth.m_14031_(age * 0.11f)
                + (casting ? 0.04f * Mth.m_14031_(age * 0.9f) : 0f);
        // Size multiplies up to SIGIL_SCALE at travel 1. For example, at travel 0.5 the lerp gives
        // 2.05.
        float scale = ease * breathe * Mth.m_14179_(travel, 1f, SIGIL_SCALE);
        float bob = Mth.m_14031_(age * 0.08f) * 0.05f * (1f - travel);

        pose.m_85836_();
        pose.m_252880_(0.0f, Mth.m_14179_(travel, OFFSET_Y, SIGIL_Y) + bob,
                Mth.m_14179_(travel, OFFSET_Z, SIGIL_Z));
        pose.m_252781_(Axis.f_252529_.m_252977_(Mth.m_14031_(age * 0.07f) * 4f * (1f - travel))); // slow steady swing
        pose.m_85841_(scale, scale, scale);

        float half = SIZE / 2f;
        int a255 = clamp255(alphaMul * 255f);
        // Below full alpha the layers switch to translucent render types, because the cutout types
        // cannot blend the fade.
        boolean translucent = alphaMul < 0.99f;

        // ---- soft inner glow ----
        float pulse = 0.45f + 0.25f * Mth.m_14031_(age * 0.2f)
                + (casting ? 0.35f : 0f) + travel * 0.5f;
        // Pulse can exceed 1 while casting in the sigil, up to 0.45 + 0.25 + 0.35 + 0.5 = 1.55, so
        // clamp255 caps the alpha.
        int ga = clamp255(pulse * fade * alphaMul * 255f);
        float glow = half * 1.18f * (1f + 0.45f * travel); // bloom wide in the sigil
        pose.m_85836_();
        pose.m_252781_(Axis.f_252403_.m_252977_(age * 0.4f));
        VertexConsumer glowVc = buf.m_6299_(RenderType.m_110488_(GLOW));
        // The glow and eye quads are drawn twice with opposite winding so both faces show. The
        // small z offsets keep the stacked layers from z-fighting.
        quad(pose, glowVc, glow, 0.014f, 0f, 1f, 255, 255, 255, ga, FULL_BRIGHT, false);
        quad(pose, glowVc, glow, 0.014f, 0f, 1f, 255, 255, 255, ga, FULL_BRIGHT, true);
        pose.m_85849_();

        // ---- outer counter-rotating spiked ring (behind the eye ring) ----
        pose.m_85836_();
        pose.m_252781_(Axis.f_252403_.m_252977_(-age * 1.6f * speed - spinExtra * 0.6f));
        float clawScale = 1.0f + 0.12f * travel; // spikes fan outward as the sigil opens
        pose.m_85841_(clawScale, clawScale, 1f);
        VertexConsumer clawVc = buf.m_6299_(translucent
                ? RenderType.m_110473_(CLAWS) : RenderType.m_110458_(CLAWS));
        quad(pose, clawVc, half, 0.007f, 0f, 1f, 255, 255, 255, a255, light, false);
        pose.m_85849_();

        // ---- inner eye ring (halo) ----
        pose.m_85836_();
        pose.m_252781_(Axis.f_252403_.m_252977_(age * 1.0f * speed + spinExtra));
        VertexConsumer ringVc = buf.m_6299_(translucent
                ? RenderType.m_110473_(RING) : RenderType.m_110458_(RING));
        quad(pose, ringVc, half, 0f, 0f, 1f, 255, 255, 255, a255, light, false);

        // two-eye strip: pick a frame and remap the quad's V onto that slice. Locked open
        // (frame 0) while casting.
        int frame = casting ? 0 : blinkFrame(p.m_20148_(), age);
        // The eye texture is a vertical strip of 3 frames. Frame 1 maps to v in [1/3, 2/3].
        float v0 = frame / 3f, v1 = (frame + 1) / 3f;
        // eyes tint red while casting
        int g = casting ? 120 : 255, b = casting ? 120 : 255;
        int ea = clamp255(fade * alphaMul * 255f);
        VertexConsumer eyeVc = buf.m_6299_(RenderType.m_234338_(EYES));
        quad(pose, eyeVc, half, -0.004f, v0, v1, 255, g, b, ea, FULL_BRIGHT, false);
        quad(pose, eyeVc, half, 0.004f, v0, v1, 255, g, b, ea, FULL_BRIGHT, true);
        pose.m_85849_();

        // This pop balances the push made before the translate; every inner push has its own pop.
        pose.m_85849_();
    }

    // textured quad in the XY plane; `flip` reverses winding and normal for the back face
    private static void quad(PoseStack pose, VertexConsumer vc, float h, float z,
                             float v0, float v1, int r, int g, int b, int a,
                             int light, boolean flip) {
        PoseStack.Pose last = pose.m_85850_();
        Matrix4f m = last.m_252922_();
        Matrix3f n = last.m_252943_();
        float nz = flip ? -1f : 1f;
        // Each row holds x, y, u and v for one corner. Reversing the order for the back face flips
        // the winding so it survives back-face culling.
        float[][] c = {{-h, -h, 0, v0}, {h, -h, 1, v0}, {h, h, 1, v1}, {-h, h, 0, v1}};
        if (flip) c = new float[][]{c[3], c[2], c[1], c[0]};
        for (float[] k : c) {
            vc.m_252986_(m, k[0], k[1], z).m_6122_(r, g, b, a)
                    .m_7421_(k[2], k[3]).m_86008_(OverlayTexture.f_118083_)
                    .m_85969_(light).m_252939_(n, 0, 0, nz).m_5752_();
        }
    }

    // blink cycle over 100 age units, with a half-shut frame before and after the fully shut one.
    // Per-player phase offset so nearby users don't blink in sync.
    private static int blinkFrame(UUID id, float age) {
        // The hash adds a phase offset of 0 to 127. A 7-unit blink window repeats every 100 age
        // units.
        int ph = (int) ((age + (id.hashCode() & 127)) % 100f);
        if (ph < 2) return 1; // half shut — closing
        if (ph < 5) return 2; // fully shut
        if (ph < 7) return 1; // half shut — reopening
        return 0;             // open — most frequent state
    }

    // tracks fade state across frames; gone fade => nothing drawn
    private static float updateFade(UUID id, boolean wanted) {
        float cur = FADE.getOrDefault(id, 0f);
        // The step scales with frame partial-tick time, so fade speed depends on frame timing.
        float dt = Minecraft.m_91087_().m_91297_() * FADE_SPEED;
        cur = wanted ? Math.min(1f, cur + dt) : Math.max(0f, cur - dt);
        if (cur <= 0f) FADE.remove(id);
        else FADE.put(id, cur);
        return cur;
    }

    private static float easeInOutCubic(float x) {
        return x < 0.5f ? 4f * x * x * x : 1f - (float) Math.pow(-2f * x + 2f, 3) / 2f;
    }

    private static float easeOutBack(float x) {
        float c1 = 1.70158f, c3 = c1 + 1f;
        float t = x - 1f;
        return 1f + c3 * t * t * t + c1 * t * t;
    }

    private static int clamp255(float v) {
        return Mth.m_14045_((int) v, 0, 255);
    }
}

/*
 * Draws a GarpVisualEntity each frame by dispatching on its colour mode to one of the GarpShows
 * routines, or to a hand-anchored knuckle effect for mode 4. Nothing is drawn once the age t
 * reaches the lifetime or when MpvRules.garpRender rejects the mode. The entity is never
 * frustum-culled. For mode 4 the owner is found by the UUID string the entity stores. Its hand
 * position and body-facing right vector are computed here and passed on as an offset from the
 * entity's interpolated position.
 */
package net.mcreator.minepiecevisuals.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.UUID;

import net.mcreator.minepiecevisuals.entity.GarpVisualEntity;
import net.mcreator.minepiecevisuals.util.MpvRules;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

public class GarpVisualRenderer extends EntityRenderer<GarpVisualEntity> {
    public GarpVisualRenderer(final EntityRendererProvider.Context ctx) {
        super(ctx);
        // Sets the shadow radius to 0, so no shadow is drawn under the effect.
        this.f_114477_ = 0F;
    }

    @Override
    public boolean m_5523_(final GarpVisualEntity e, final Frustum f, final double x, final double y, final double z) {
        // Returning true keeps the effect drawn even when the entity's own bounding box is outside
        // the view.
        return true;
    }

    @Override
    public ResourceLocation m_5478_(final GarpVisualEntity e) {
        // A plain white texture; all the visible colour comes from the vertex colours.
        return new ResourceLocation("minepiecevisuals", "textures/common/white.png");
    }

    @Override
    public void m_7392_(final GarpVisualEntity entity, final float yaw, final float partialTicks, final PoseStack ps,
                        final MultiBufferSource buf, final int light) {
        // The lifetime is floored at 2. t is the age plus the partial tick, so animations advance
        // smoothly between ticks.
        final int life = Math.max(2, entity.getLifetime());
        final float t = entity.f_19797_ + partialTicks;
        if (t >= life) return;
        // So desenha os modos que MpvRules.garpRender libera.
        final int mode = entity.getColorMode();
        if (!MpvRules.garpRender(mode)) return;
        // The camera orientation is handed to every show routine.
        final Quaternionf cam = this.f_114476_.m_253208_();
        switch (mode) {
            // Any mode not listed here, such as 1 or 2, falls through to impact if garpRender
            // allows it.
            case 0 -> GarpShows.spiral(entity, ps, buf, t, life, partialTicks, cam);
            case 3 -> GarpShows.ring(entity, ps, buf, t, life, partialTicks, cam);
            case 4 -> renderKnuckle(entity, ps, buf, t, life, partialTicks, cam);
            case 5 -> GarpShows.cone(entity, ps, buf, t, life, partialTicks, cam);
            default -> GarpShows.impact(entity, ps, buf, t, life, partialTicks, cam);
        }
        super.m_7392_(entity, yaw, partialTicks, ps, buf, light);
    }

    /**
     * Resolve o dono pelo uuid guardado em HolderUuid, para desenhar o golpe a partir
     * da mao dele e na direcao dele.
     */
    private LivingEntity findHolder(final GarpVisualEntity e) {
        // Any exception, for instance a malformed UUID string, is swallowed and gives null, so
        // renderKnuckle falls back to the entity's own position.
        try {
            final String s = e.getHolderUuid();
            if (s == null || s.isEmpty()) return null;
            final UUID id = UUID.fromString(s);
            final Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91073_ == null) return null;
            // Scans the client level's entity iterable linearly on every frame in which mode 4 is
            // drawn.
            for (final Entity en : mc.f_91073_.m_104735_())
                if (en.m_20148_().equals(id) && en instanceof LivingEntity le) return le;
        } catch (final Exception ignored) {
        }
        return null;
    }

    /**
     * Posicao aproximada da mao em coordenadas de mundo: a partir do olho, para a frente
     * pela direcao de look, para o lado do braco pelo yaw do corpo e abaixo do olho,
     * avancando e descendo um pouco com o swing.
     */
    private static Vec3 handWorldPos(final LivingEntity h, final HumanoidArm arm, final float pt) {
        try {
            final Vec3 eye = h.m_20299_(pt);
            final Vec3 look = h.m_20252_(pt);
            final float yBody = Mth.m_14179_(pt, h.f_20884_, h.f_20883_);
            final double yawRad = Math.toRadians(yBody);
            // Right vector from the body yaw: yaw 0 gives (-1, 0, 0).
            final Vec3 right = new Vec3(-Math.cos(yawRad), 0, -Math.sin(yawRad));
            final int side = arm == HumanoidArm.RIGHT ? 1 : -1;
            float swing = 0F;
            try {
                swing = h.m_21324_(pt);
            } catch (final Exception ignored) {
            }
            // swing is clamped to 0..1. The hand sits 0.52 forward and 0.50 below the eye at swing
            // 0, and 0.96 forward and 0.60 below at swing 1, always offset 0.31 toward the arm's
            // side.
            swing = Math.max(0F, Math.min(1F, swing));
            final float fwd = 0.52F + 0.44F * swing; // avanca a mao durante o swing
            return eye.m_82549_(look.m_82490_(fwd))
                    .m_82549_(right.m_82490_(0.31F * side))
                    .m_82520_(0, -0.50 - 0.10F * swing, 0); // a mao fica abaixo do olho
        } catch (final Exception e) {
            // Fallback position: three quarters of the entity's height above its base position.
            return h.m_20182_().m_82520_(0, h.m_20206_() * 0.75, 0);
        }
    }

    private void renderKnuckle(final GarpVisualEntity e, final PoseStack ps, final MultiBufferSource buf, final float t,
                               final int life, final float pt, final Quaternionf cam) {
        final Vec3 origin = e.m_20318_(pt);
        // With no holder, the hand offset passed on is zero and right is world +x.
        Vec3 hand = origin;
        Vec3 right = new Vec3(1, 0, 0);
        final LivingEntity holder = findHolder(e);
        if (holder != null) {
            HumanoidArm arm = HumanoidArm.RIGHT;
            try {
                arm = holder.m_5737_();
            } catch (final Exception ignored) {
            }
            hand = handWorldPos(holder, arm, pt);
            float yBody;
            try {
                yBody = Mth.m_14179_(pt, holder.f_20884_, holder.f_20883_);
            } catch (final Exception ex) {
                yBody = holder.m_146908_();
            }
            final double yawRad = Math.toRadians(yBody);
            right = new Vec3(-Math.cos(yawRad), 0, -Math.sin(yawRad));
        }
        // The hand is passed as an offset from the entity's interpolated position, not as absolute
        // world coordinates.
        GarpShows.knuckleAt(e, ps, buf, t, life, pt, cam, hand.m_82546_(origin), right);
    }
}

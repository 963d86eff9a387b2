/*
 * Draws the client-side Rumble effect for a RumbleVisualEntity the same way as the Ope renderer:
 * it stops once the age reaches the lifetime, checks MpvRules for the mode and dispatches to a
 * RumbleShows routine. Modes 1 and 8 are handled here because they depend on the holder, found by
 * UUID among the client level's entities. Mode 1 places a charge orb near the holder's hand for
 * every skill, and mode 8 sizes an aura from the holder's feet, height and width. Both pass
 * positions as offsets from the entity's interpolated position.
 */
package net.mcreator.minepiecevisuals.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.UUID;

import net.mcreator.minepiecevisuals.entity.RumbleVisualEntity;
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

public class RumbleVisualRenderer extends EntityRenderer<RumbleVisualEntity> {

    public RumbleVisualRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.f_114477_ = 0f;   // no shadow
    }

    /**
     * Reports visible for every frustum and position, so no test in this renderer hides the
     * effect.
     */
    @Override public boolean m_5523_(RumbleVisualEntity e, Frustum f, double x, double y, double z) { return true; }
    @Override public ResourceLocation m_5478_(RumbleVisualEntity e) {
        return new ResourceLocation("minepiecevisuals", "textures/common/white.png");
    }

    @Override
    public void m_7392_(RumbleVisualEntity entity, float yaw, float partialTicks, PoseStack ps,
                        MultiBufferSource buf, int light) {
        // A lifetime below 2 is raised to 2, so the effect lasts at least two ticks of age.
        int life = Math.max(2, entity.getLifetime());
        float t = entity.f_19797_ + partialTicks;   // current age
        if (t >= life) return;
        int mode = entity.getColorMode();
        if (!MpvRules.rumbleRender(mode)) return;
        Quaternionf cam = this.f_114476_.m_253208_();
        switch (mode) {
            case 1 -> renderOrb(entity, ps, buf, t, life, partialTicks, cam);
            case 8 -> renderAura(entity, ps, buf, t, life, partialTicks, cam);
            case 7 -> RumbleShows.beam(entity, ps, buf, t, life, partialTicks, cam);
            case 6 -> RumbleShows.arc(entity, ps, buf, t, life, partialTicks, cam);
            case 5 -> RumbleShows.pillar(entity, ps, buf, t, life, partialTicks, cam);
            case 4 -> RumbleShows.storm(entity, ps, buf, t, life, partialTicks, cam);
            case 3 -> RumbleShows.ring(entity, ps, buf, t, life, partialTicks, cam);
            case 2 -> RumbleShows.flash(entity, ps, buf, t, life, partialTicks, cam);
            case 9 -> RumbleShows.sphere(entity, ps, buf, t, life, partialTicks, cam);
            // Any mode not listed, including unknown values, falls back to the bolt show.
            default -> RumbleShows.boltShow(entity, ps, buf, t, life, partialTicks, cam);
        }
        super.m_7392_(entity, yaw, partialTicks, ps, buf, light);
    }

    // Resolve the holder by UUID among the client's rendered entities; used by
    // the orb (mode 1) and aura (mode 8) shows.
    private LivingEntity findHolder(RumbleVisualEntity e) {
        try {
            String s = e.getHolderUuid();
            // A missing or empty id returns null at once. A malformed id throws inside the try and
            // also yields null, so callers only need a null check.
            if (s == null || s.isEmpty()) return null;
            UUID id = UUID.fromString(s);
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91073_ == null) return null;
            // The first LivingEntity with the id is returned; a non-living match is skipped.
            for (Entity en : mc.f_91073_.m_104735_()) {
                if (en.m_20148_().equals(id) && en instanceof LivingEntity le) return le;
            }
        } catch (Exception ignored) {}
        return null;
    }

    /**
     * Computes the hand point from the eye position and look direction, pushed forward by swing
     * progress, moved sideways toward the given arm and lowered below the eye. Any failure falls
     * back to three quarters of the holder's height above its position.
     */
    private static Vec3 handWorldPos(LivingEntity h, HumanoidArm arm, float pt) {
        try {
            Vec3 eye = h.m_20299_(pt);
            Vec3 look = h.m_20252_(pt);
            float bodyRot = Mth.m_14179_(pt, h.f_20884_, h.f_20883_);
            double br = Math.toRadians(bodyRot);
            // The right vector uses body rotation alone, with y set to zero, so the 0.33 side
            // offset stays level when the holder looks up or down.
            Vec3 right = new Vec3(-Math.cos(br), 0.0, -Math.sin(br));
            int side = (arm == HumanoidArm.RIGHT) ? 1 : -1;
            float sw;
            try { sw = h.m_21324_(pt); } catch (Exception ex) { sw = 0f; }
            // Swing is clamped to 0..1, and it counts as 0 if reading it throws.
            sw = Math.max(0f, Math.min(1f, sw));
            // A positive "cnt1" in the holder's persistent data pushes the orb
            // further forward.
            float chantLift = 0.0f;
            try {
                // A missing or unreadable value leaves chantLift at 0; only a strictly positive
                // value adds 0.22.
                if (h.getPersistentData().m_128459_("cnt1") > 0.0) chantLift = 0.22f;
            } catch (Exception ignored) {}
            // Forward reach runs from 0.52 at rest to 0.98 at full swing, plus 0.22 while cnt1 is
            // positive. For example, sw 0.5 with a positive cnt1 gives 0.52 + 0.23 + 0.22 = 0.97.
            float fwd = 0.52f + 0.46f * sw + chantLift;
            return eye.m_82549_(look.m_82490_(fwd))
                    .m_82549_(right.m_82490_(0.33f * side))
                    .m_82520_(0.0, -0.50 - 0.12f * sw, 0.0);
        } catch (Exception ex) {
            return h.m_20182_().m_82520_(0.0, h.m_20206_() * 0.75, 0.0);
        }
    }

    // Tracked charge orb — main hand if resolvable, else at the entity itself.
    private void renderOrb(RumbleVisualEntity e, PoseStack ps, MultiBufferSource buf,
                           float t, int life, float pt, Quaternionf cam) {
        // This default offset is kept when no holder is found.
        Vec3 orb = Vec3.f_82478_;
        LivingEntity holder = findHolder(e);
        if (holder != null) {
            HumanoidArm arm = HumanoidArm.RIGHT;
            try { arm = holder.m_5737_(); } catch (Exception ignored) {}
            // The hand's world position minus this entity's interpolated position gives the offset
            // that orbAt draws at.
            orb = handWorldPos(holder, arm, pt).m_82546_(e.m_20318_(pt));
        }
        RumbleShows.orbAt(e, ps, buf, t, life, pt, cam, orb);
    }

    // Aura around the holder: base = holder's interpolated feet relative to this
    // entity, sized by the holder's height and width (defaults 1.8 x 0.6).
    private void renderAura(RumbleVisualEntity e, PoseStack ps, MultiBufferSource buf,
                            float t, int life, float pt, Quaternionf cam) {
        Vec3 base = Vec3.f_82478_;
        float h = 1.8f, w = 0.6f;
        LivingEntity holder = findHolder(e);
        if (holder != null) {
            // Each axis is computed separately from pt and two holder values, then the result is
            // made relative to e so auraAt receives an offset.
            Vec3 feet = new Vec3(
                    Mth.m_14139_(pt, holder.f_19854_, holder.m_20185_()),
                    Mth.m_14139_(pt, holder.f_19855_, holder.m_20186_()),
                    Mth.m_14139_(pt, holder.f_19856_, holder.m_20189_()));
            base = feet.m_82546_(e.m_20318_(pt));
            h = holder.m_20206_();
            w = holder.m_20205_();
        }
        RumbleShows.auraAt(e, ps, buf, t, life, pt, cam, base, h, w);
    }
}

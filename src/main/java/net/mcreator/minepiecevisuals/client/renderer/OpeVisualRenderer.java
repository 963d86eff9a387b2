/*
 * Draws the client-side Ope effect for an OpeVisualEntity. Each frame it computes the entity's age
 * from the tick count plus the partial tick and stops once the age reaches the lifetime. It then
 * asks MpvRules whether the colour mode may render and dispatches to an OpeShows routine chosen by
 * mode. Mode 5 is handled here so that, for certain skills, the orb can sit at the holder's hand:
 * the holder is looked up by UUID and the hand position is turned into an offset from the entity.
 */
package net.mcreator.minepiecevisuals.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.UUID;

import net.mcreator.minepiecevisuals.entity.OpeVisualEntity;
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

public class OpeVisualRenderer extends EntityRenderer<OpeVisualEntity> {

    public OpeVisualRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.f_114477_ = 0f;   // no shadow
    }

    /**
     * Returns true for every frustum and position, so this renderer's visibility test never
     * rejects the entity.
     */
    @Override public boolean m_5523_(OpeVisualEntity e, Frustum f, double x, double y, double z) { return true; }
    @Override public ResourceLocation m_5478_(OpeVisualEntity e) {
        return new ResourceLocation("minepiecevisuals", "textures/common/white.png");
    }

    @Override
    public void m_7392_(OpeVisualEntity entity, float yaw, float partialTicks, PoseStack ps,
                        MultiBufferSource buf, int light) {
        // The lifetime is floored at 2 ticks, so a zero or negative value still gives a short
        // show; lifetime 0, for example, draws while t < 2.
        int life = Math.max(2, entity.getLifetime());
        float t = entity.f_19797_ + partialTicks;   // current age
        if (t >= life) return;
        int mode = entity.getColorMode();
        if (!MpvRules.opeRender(mode)) return;
        // The camera orientation is read once and passed unchanged to whichever show is chosen.
        Quaternionf cam = this.f_114476_.m_253208_();
        switch (mode) {
            case 2 -> OpeShows.slash(entity, ps, buf, t, life, partialTicks, cam);
            case 7 -> OpeShows.cross(entity, ps, buf, t, life, partialTicks, cam);
            case 4 -> OpeShows.blade(entity, ps, buf, t, life, partialTicks, cam, false);
            case 9 -> OpeShows.blade(entity, ps, buf, t, life, partialTicks, cam, true);
            case 3 -> OpeShows.link(entity, ps, buf, t, life, partialTicks, cam);
            case 8 -> OpeShows.volt(entity, ps, buf, t, life, partialTicks, cam);
            case 6 -> OpeShows.pillar(entity, ps, buf, t, life, partialTicks, cam);
            case 5 -> renderOrb(entity, ps, buf, t, life, partialTicks, cam);
            case 0 -> OpeShows.dome(entity, ps, buf, t, life, partialTicks, cam);
            default -> OpeShows.ring(entity, ps, buf, t, life, partialTicks, cam);
        }
        super.m_7392_(entity, yaw, partialTicks, ps, buf, light);
    }

    // Resolve the holder by UUID among the client's rendered entities so mode 5
    // can track the hand.
    private LivingEntity findHolder(OpeVisualEntity e) {
        try {
            String s = e.getHolderUuid();
            // A missing or empty id means no holder. A malformed id makes UUID.fromString throw,
            // and the catch below also turns that into null.
            if (s == null || s.isEmpty()) return null;
            UUID id = UUID.fromString(s);
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91073_ == null) return null;
            for (Entity en : mc.f_91073_.m_104735_()) {
                // Only a LivingEntity counts; a matching entity of any other kind is passed over
                // and the scan continues.
                if (en.m_20148_().equals(id) && en instanceof LivingEntity le) return le;
            }
        } catch (Exception ignored) {}
        return null;
    }

    // World position of the given hand at the partial tick, pushed forward and
    // lowered a little as the swing progresses. Falls back to 0.75 of the
    // holder's height above its position.
    private static Vec3 handWorldPos(LivingEntity h, HumanoidArm arm, float pt) {
        try {
            Vec3 eye = h.m_20299_(pt);
            Vec3 look = h.m_20252_(pt);
            // Body rotation is taken from the two fields using pt, then converted to radians to
            // build the level right vector.
            float bodyRot = Mth.m_14179_(pt, h.f_20884_, h.f_20883_);
            double br = Math.toRadians(bodyRot);
            // Horizontal lateral basis (cancel any pitch) so the side-offset
            // holds position as the caster pitches, instead of judder-ing in Y.
            Vec3 right = new Vec3(-Math.cos(br), 0.0, -Math.sin(br));
            int side = (arm == HumanoidArm.RIGHT) ? 1 : -1;
            float sw;
            // A failure reading the swing value counts as no swing, and clamping keeps it in 0..1.
            try { sw = h.m_21324_(pt); } catch (Exception ex) { sw = 0f; }
            sw = Math.max(0f, Math.min(1f, sw));
            // Forward reach grows with swing, from 0.55 at rest to 1.0 at full swing. The drop
            // below the eye grows from 0.50 to 0.62, and the side offset stays at 0.33 toward the
            // chosen arm.
            float fwd = 0.55f + 0.45f * sw;
            return eye.m_82549_(look.m_82490_(fwd))
                    .m_82549_(right.m_82490_(0.33f * side))
                    .m_82520_(0.0, -0.50 - 0.12f * sw, 0.0);
        } catch (Exception ex) {
            return h.m_20182_().m_82520_(0.0, h.m_20206_() * 0.75, 0.0);
        }
    }

    // Ope mode 5 — orb. For skills 22, 24 and 25 it follows the holder's main
    // hand (relative to this entity); otherwise it sits at the entity itself.
    private void renderOrb(OpeVisualEntity e, PoseStack ps, MultiBufferSource buf,
                           float t, int life, float pt, Quaternionf cam) {
        Vec3 orb = Vec3.f_82478_;
        int skill = e.getSkill();
        // Only these skill values look up a holder; other skills, or a holder that cannot be
        // found, keep the default offset.
        if (skill == 22 || skill == 24 || skill == 25) {
            LivingEntity holder = findHolder(e);
            if (holder != null) {
                HumanoidArm arm = HumanoidArm.RIGHT;
                // The arm stays RIGHT when the holder's arm cannot be read.
                try { arm = holder.m_5737_(); } catch (Exception ignored) {}
                // orbAt takes a position relative to this entity, so the hand's world position
                // minus e's interpolated position gives the offset.
                orb = handWorldPos(holder, arm, pt).m_82546_(e.m_20318_(pt));
            }
        }
        OpeShows.orbAt(e, ps, buf, t, life, pt, cam, orb);
    }
}

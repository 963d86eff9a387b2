package net.mcreator.umpremake.redhawk;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.mcreator.umpremake.snakeman.SnakemanPath;
import net.mcreator.umpremake.snakeman.SnakemanTube;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Renders the Red Hawk arm as a tube from the owner's shoulder to the fist, textured
 * with the owner's skin, covered by a dark shell and glowing while it heats up.
 */
@OnlyIn(Dist.CLIENT)
public class RedHawkArmRenderer extends EntityRenderer<RedHawkArmEntity> {

    /**
     * Solid white texture, so the vertex colour passed to the tube alone sets the shell and glow
     * colours.
     */
    private static final net.minecraft.resources.ResourceLocation WHITE =
            new net.minecraft.resources.ResourceLocation("textures/misc/white.png");

    public RedHawkArmRenderer(net.minecraft.client.renderer.entity.EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    /**
     * Owner's own skin for a client player, otherwise the default skin; the base and sleeve layers
     * both draw with it.
     */
    @Override
    public ResourceLocation m_5478_(RedHawkArmEntity entity) {
        LivingEntity owner = entity.getOwner();
        if (owner instanceof AbstractClientPlayer p) return p.m_108560_();
        return DefaultPlayerSkin.m_118626_();
    }

    /**
     * Always visible, because the tube reaches back to the owner's shoulder and can be on screen
     * while the entity's own box is culled.
     */
    @Override
    public boolean m_5523_(RedHawkArmEntity entity, Frustum frustum, double x, double y, double z) {
        return true;
    }

    @Override
    public void m_7392_(RedHawkArmEntity arm, float yaw, float pt, PoseStack ps, MultiBufferSource buf, int packedLight) {
        try {
            LivingEntity owner = arm.getOwner();
            // Without an owner there is no shoulder to anchor the tube, so nothing is drawn.
            if (owner == null) return;
            boolean right = arm.isRight();

            // The tube runs from the owner's shoulder on the arm's side to the interpolated fist position.
            Vec3 sh = SnakemanPath.shoulder(owner, right, pt);
            // Fist position is interpolated between last and current tick so the tube end matches
            // the entity on partial ticks.
            Vec3 fp = new Vec3(
                    Mth.m_14139_(pt, arm.f_19854_, arm.m_20185_()),
                    Mth.m_14139_(pt, arm.f_19855_, arm.m_20186_()),
                    Mth.m_14139_(pt, arm.f_19856_, arm.m_20189_()));
            double len = sh.m_82554_(fp);
            // A near-zero length would give degenerate segments, so arms shorter than 0.05 blocks
            // are skipped.
            if (len < 0.05) return;

            // About one segment per 0.8 blocks, clamped to 2..24; a 10-block arm gives 12
            // segments.
            int segs = (int) Mth.m_14008_(len / 0.8, 2D, 24D);
            List<Vec3> pts = new ArrayList<>(segs + 1);
            for (int i = 0; i <= segs; i++) {
                // Points run from shoulder to fist and are made relative to the fist, because the
                // pose stack is already at the entity position.
                pts.add(sh.m_165921_(fp, i / (double) segs).m_82546_(fp));
            }

            float fist = arm.fistScale(pt);
            // Arc length along the line.
            double[] s = new double[segs + 1];
            // Points are evenly spaced on a straight line, so arc length is just len * i / segs.
            for (int i = 0; i <= segs; i++) s[i] = len * i / segs;
            float[] thick = SnakemanTube.thickness(s, len, fist);
            float[] vt = SnakemanTube.texV(s, len, fist);

            boolean sl = owner instanceof AbstractClientPlayer p && "slim".equals(p.m_108564_());
            ResourceLocation skin = m_5478_(arm);

            // Skin base layer, then the sleeve on top — the same as a real arm.
            VertexConsumer vc = buf.m_6299_(RenderType.m_110458_(skin));
            // Each later layer uses a larger scale factor (1.0, 1.12, 1.15, 1.3), so every layer
            // encloses the one drawn before it.
            SnakemanTube.draw(ps, vc, pts, thick, vt, SnakemanTube.Uv.base(right, sl), 1.0F, packedLight, 1f, 1f, 1f, 1f, true, 4f);

            VertexConsumer vs = buf.m_6299_(RenderType.m_110473_(skin));
            SnakemanTube.draw(ps, vs, pts, thick, vt, SnakemanTube.Uv.sleeve(right, sl), 1.12F, packedLight, 1f, 1f, 1f, 1f, true, 4f);

            // Dark shell over the arm (plain colour, not skin).
            VertexConsumer vh = buf.m_6299_(RenderType.m_110473_(WHITE));
            SnakemanTube.draw(ps, vh, pts, thick, vt, null, 1.15F, packedLight,
                    0.02f, 0.02f, 0.035f, 1f, true, 4f);

            // Full-bright heat glow; more orange once the fist has ignited.
            float heat = arm.heat(pt);
            if (heat > 0.01f) {
                boolean ignited = arm.isIgnited();
                VertexConsumer vg = buf.m_6299_(RenderType.m_110488_(WHITE));
                // Packed light 0xF000F0 is full brightness, so the glow ignores world light; alpha
                // rises from 0.25 to 0.80 as heat goes from 0 to 1.
                SnakemanTube.draw(ps, vg, pts, thick, vt, null, 1.3F, 0xF000F0,
                        1f, ignited ? 0.45f : 0.15f, 0.10f, 0.25f + 0.55f * heat, true, 4f);
            }
        } catch (Throwable ignored) {
            // never crash a frame on render
        }
    }
}

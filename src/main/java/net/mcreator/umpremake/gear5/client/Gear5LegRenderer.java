/*
 * Renders a stretched leg as a skin-textured tube from the owner's hip to a sweeping foot. Twenty
 * points are sampled along the leg. Each point takes the foot position from an earlier moment of
 * the sweep, lagging more the nearer it is to the hip, and lies the matching fraction of the way
 * from the hip to that foot. Cumulative arc lengths feed SnakemanTube for the radius and texture
 * coordinate of each point. The tube is then drawn with the owner's skin.
 */
package net.mcreator.umpremake.gear5.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.mcreator.umpremake.gear5.Gear5LegEntity;
import net.mcreator.umpremake.gear5.Gear5State;
import net.mcreator.umpremake.gear5.client.anim.Gear5PlayerAnim;
import net.mcreator.umpremake.snakeman.SnakemanTube;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Renders a gear-5 leg: a skin-textured tube from the owner's hip to the
 * foot, swelling into the foot. Points nearer the hip trail the foot's sweep
 * by up to {@link Gear5LegEntity#SEG_LAG} ticks, so the leg curves like a whip.
 */
@OnlyIn(Dist.CLIENT)
public class Gear5LegRenderer extends EntityRenderer<Gear5LegEntity> {

    public Gear5LegRenderer(EntityRendererProvider.Context ctx) { super(ctx); }

    @Override public ResourceLocation m_5478_(Gear5LegEntity e) { return skin(e.getOwner()); }

    /**
     * A client player's own skin is used; any other owner gets the default player skin.
     */
    private static ResourceLocation skin(LivingEntity o) {
        if (o instanceof AbstractClientPlayer p) return p.m_108560_();
        return DefaultPlayerSkin.m_118626_();
    }

    /**
     * Always answers true, so the leg is never culled.
     */
    @Override public boolean m_5523_(Gear5LegEntity e, Frustum f, double x, double y, double z) { return true; }

    @Override
    public void m_7392_(Gear5LegEntity e, float yaw, float pt, PoseStack ps, MultiBufferSource buf, int light) {
        LivingEntity owner = e.getOwner();
        float ext = e.extension(pt);
        // Without an owner, or with no extension yet, nothing is drawn.
        if (owner == null || ext <= 0f) return;
        boolean right = e.isRight();
        Vec3 base = e.m_20318_(pt);
        // The hip point is adjusted for the player animation and made relative to this entity's
        // position, like the foot points below.
        Vec3 hip = Gear5PlayerAnim.adjustWorldPoint(owner, Gear5State.hip(owner, right, pt), pt).m_82546_(base);
        double age = e.f_19797_ + pt;
        final int N = 20;
        List<Vec3> pp = new ArrayList<>();
        double[] arcLen = new double[N];
        double len = 0;
        for (int i = 0; i < N; i++) {
            double k = (double) i / (N - 1);
            // The lag is (1 - k) * SEG_LAG: the hip end (k = 0) samples SEG_LAG ticks back and the
            // foot end (k = 1) samples the present; i = 10 gives k ≈ 0.526 and a lag of about
            // 0.474 * SEG_LAG.
            double ang = Gear5LegEntity.sweepAngle(age - (1 - k) * Gear5LegEntity.SEG_LAG, e.ang0(), e.arc());
            Vec3 foot = Gear5LegEntity.footAt(owner, ang, e.footReach(), ext).m_82546_(base);
            // Point i lies a fraction k along the line from the hip to its own delayed foot, so
            // point 0 is the hip exactly and point 19 is the current foot.
            Vec3 p = hip.m_82549_(foot.m_82546_(hip).m_82490_(k));
            // arcLen[0] stays 0 and each later entry adds the gap to the previous point.
            if (i > 0) len += p.m_82554_(pp.get(i - 1));
            arcLen[i] = len;
            pp.add(p);
        }
        // Floors the total at 0.01 so it stays positive even when every point coincides.
        double leg = Math.max(0.01, len);
        float[] rr = SnakemanTube.thickness(arcLen, leg, e.size());
        float[] vv = SnakemanTube.texV(arcLen, leg, 1f);
        // Leg boxes of a 64x64 skin: the right leg at (0,16), the left at (16,48).
        SnakemanTube.Uv uv = new SnakemanTube.Uv(right ? 0 : 16, right ? 16 : 48, false);
        SnakemanTube.draw(ps, buf.m_6299_(RenderType.m_110458_(skin(owner))), pp, rr, vv, uv, 0.75f, light,
                1f, 1f, 1f, 1f, true, 4.0f);
    }
}

package net.mcreator.umpremake.client.gear4;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * The puffing steam.
 *
 * <p>Each emitter is attached to an arm or leg and cycles a few soft puffs; size, drift and
 * fade all derive from the same cycle phase.
 */
@OnlyIn(Dist.CLIENT)
public class Gear4SteamLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    private static final ResourceLocation PUFF =
            new ResourceLocation("umpremake", "textures/entity/gear4/steam_puff.png");

    private static final int PUFFS_PER_EMITTER = 4;
    private static final float CYCLE_TICKS = 38.0F;

    // Model pixels (the emitter scales by 0.0625).
    private static final float START_SIZE = 4.5F;
    private static final float GROW = 9.0F;
    private static final float DRIFT = 9.0F;
    private static final float OPACITY = 0.60F;

    public Gear4SteamLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    @Override
    public void m_6494_(PoseStack ps, MultiBufferSource buf, int light, AbstractClientPlayer p, float limbSwing,
                        float limbSwingAmount, float pt, float age, float netHeadYaw, float headPitch) {
        float prog = Gear4Look.visual(p, pt);
        // Spectators, invisible players and zero progress draw nothing and leave Gear4Prim.alpha
        // as it is.
        if (p.m_5833_() || p.m_20145_() || prog <= 0.0F) {
            return;
        }
        Gear4Debug.dump("steam", p, prog);
        // Steam fades in from 20% of the visual progress.
        float strength = Gear4Prim.stage(prog, 0.20F, 1.00F);
        // Below about 1% the puffs would be invisible, so the buffer is not requested at all.
        if (strength <= 0.01F) {
            return;
        }
        VertexConsumer vc = buf.m_6299_(RenderType.m_110473_(PUFF));
        PlayerModel<AbstractClientPlayer> m = m_117386_();
        // The finally block resets alpha even if drawing throws, so other layers do not inherit a
        // steam fade.
        try {
        boolean hideR = Gear4Arms.hidden(p, true, m.f_102811_);
        boolean hideL = Gear4Arms.hidden(p, false, m.f_102812_);

        // Hands and feet at full strength, shoulders weaker; hidden arms emit nothing.
        if (!hideR) emitter(ps, vc, m.f_102811_, -1.0F, 9.5F, 0, age, strength);
        if (!hideL) emitter(ps, vc, m.f_102812_,  1.0F, 9.5F, 1, age, strength);
        emitter(ps, vc, m.f_102813_, 0.0F, 11.5F, 2, age, strength);
        emitter(ps, vc, m.f_102814_, 0.0F, 11.5F, 3, age, strength);
        if (!hideR) emitter(ps, vc, m.f_102811_, -1.0F, -1.5F, 4, age, strength * 0.7F);
        if (!hideL) emitter(ps, vc, m.f_102812_,  1.0F, -1.5F, 5, age, strength * 0.7F);
        } finally {
            // emitter() changes the shared fade; restore it for everything drawn afterwards.
            Gear4Prim.alpha = 1.0F;
        }
    }

    private static void emitter(PoseStack ps, VertexConsumer vc, ModelPart part,
                                float ex, float ey, int seed, float age, float strength) {
        ps.m_85836_();
        part.m_104299_(ps);
        ps.m_85841_(0.0625F, 0.0625F, 0.0625F);

        // Puffs staggered through the cycle; seed offsets the emitters out of phase.
        for (int k = 0; k < PUFFS_PER_EMITTER; k++) {
            // Each puff has a phase f in [0,1); k/4 spaces the four puffs evenly, and seed*0.37
            // shifts emitters; for example age 19, k 0, seed 0 gives f = 0.5.
            float f = ((age / CYCLE_TICKS) + k / (float) PUFFS_PER_EMITTER + seed * 0.37F) % 1.0F;
            float spread = 3.0F * f;
            float x = ex + Mth.m_14031_(seed * 2.1F + k * 1.7F) * spread;
            float z = Mth.m_14089_(seed * 1.3F + k * 2.3F) * spread;
            // Puffs drift toward -y in part space, starting at the emitter point, by up to DRIFT
            // pixels over one cycle.
            float y = ey - DRIFT * f;
            float size = START_SIZE + GROW * f;

            // Peaks mid-life, soft at both ends.
            Gear4Prim.alpha = strength * OPACITY * (float) Math.pow(Mth.m_14031_((float) Math.PI * f), 0.8);
            // Full-bright light.
            Gear4Prim.softBall(ps, vc, x, y, z, size, seed * 0.9F + k * 0.8F, 15728880);
        }
        ps.m_85849_();
    }
}

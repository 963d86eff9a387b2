package net.mcreator.umpremake.gear5.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * NIKA'S HAIR — white cloud puffs over the skull on a golden-angle spiral
 * (left open in front of the face) and flame-like tufts rising from the
 * crown, each growing in over its own stage of the transformation.
 */
@OnlyIn(Dist.CLIENT)
public class Gear5HairLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    private static final ResourceLocation HAIR = new ResourceLocation("umpremake", "textures/gear5/hair.png");

    public Gear5HairLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    @Override
    public void m_6494_(PoseStack ps, MultiBufferSource buf, int light, AbstractClientPlayer p,
                       float limbSwing, float limbSwingAmount, float pt, float age, float netHeadYaw, float headPitch) {
        float prog = Gear5ClientData.visual(p, pt);
        // Returns before pushing, so the push and pop stay balanced.
        if (p.m_5833_() || p.m_20145_() || prog <= 0) return;
        ps.m_85836_();
        // head part: y-down, scalp at y=-8
        m_117386_().f_102808_.m_104299_(ps);
        // From here on, units are head pixels, which is what draw expects.
        ps.m_85841_(1 / 16f, 1 / 16f, 1 / 16f);
        draw(ps, buf, prog, age, light);
        ps.m_85849_();
    }

    /** The hair in head pixel space (y down, scalp at y=-8); the NPC layer draws it too. */
    static void draw(PoseStack ps, MultiBufferSource buf, float prog, float age, int light) {
        VertexConsumer vc = buf.m_6299_(Gear5Prim.rt(HAIR, prog < 1f));
        // Light is floored at the packed value for 12 and 12, so the hair never renders darker
        // than that.
        int l = Math.max(light, LightTexture.m_109885_(12, 12));
        float t = age * 0.05f;
        try {
            int n = 18;
            for (int i = 0; i < n; i++) {
                // up runs from the crown (1) to just below the head's equator
                float up = 1f - 1.1f * (i + 0.5f) / n;
                float rad = Mth.m_14116_(Math.max(0f, 1f - up * up));
                // 2.39996 rad is the golden angle, so successive puffs never line up.
                float th = i * 2.39996f;
                float dx = Mth.m_14089_(th) * rad, dz = Mth.m_14031_(th) * rad;
                // Skips lower puffs at the front to leave the face open.
                if (dz < -0.35f && up < 0.5f) continue;
                // Stages are staggered: puff 0 grows over progress 0.10..0.35, and puff 17 over
                // about 0.38..0.63.
                float q = Gear5Prim.stage(prog, 0.10f + 0.30f * i / n, 0.35f + 0.30f * i / n);
                if (q <= 0) continue;
                // alpha is shared static state. The finally block below resets it to 1 even if
                // drawing throws, so later draws are not left faded.
                Gear5Prim.alpha = q;
                float size = (5.5f + 1.2f * Mth.m_14031_(t * 2f + i)) * q;
                Gear5Prim.ball(ps, vc, dx * 4.8f, -4.0f - up * 5.0f, dz * 4.8f, size, th + t, i & 3, l);
            }
            for (int j = 0; j < 5; j++) {
                // Tufts come in after the puffs: tuft 0 over 0.45..0.75, tuft 4 over 0.69..0.99.
                float q = Gear5Prim.stage(prog, 0.45f + 0.06f * j, 0.75f + 0.06f * j);
                if (q <= 0) continue;
                // 1.2566371 is 2π/5, spacing the five tufts evenly around the crown.
                float a = j * 1.2566371f;
                float sway = Mth.m_14031_(t * 1.5f + j) * 0.2f;
                Gear5Prim.alpha = q;
                Gear5Prim.tuft(ps, vc, Mth.m_14089_(a) * 2.5f, -8.5f, Mth.m_14031_(a) * 2.5f + 1.0f,
                        Mth.m_14089_(a) * 0.35f + sway, -1f, Mth.m_14031_(a) * 0.35f + 0.3f,
                        9f * q, 6f * q, j * 1.3f, j & 3, 1f, l);
            }
        } finally {
            Gear5Prim.alpha = 1f;
        }
    }
}

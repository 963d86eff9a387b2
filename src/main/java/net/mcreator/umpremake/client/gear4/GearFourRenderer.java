/*
 * Draws the gear-four look over the given model parts in two passes, a base texture and then an
 * animated gloss shell. The growth value drives both passes. The base fades in first, and the
 * gloss appears only once growth passes 0.30. The gloss frame comes from
 * HakiOverlayTextures.frameFor using the seed and age, and it indexes four numbered textures built
 * in the static block.
 */
package net.mcreator.umpremake.client.gear4;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.mcreator.umpremake.client.haki.HakiOverlayTextures;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class GearFourRenderer {

    private GearFourRenderer() {}

    public static final ResourceLocation BASE =
        new ResourceLocation("umpremake", "textures/entity/gear4/gear4_base.png");

    private static final ResourceLocation[] GLOSS = new ResourceLocation[4];
    static {
        for (int i = 0; i < GLOSS.length; i++) {
            GLOSS[i] = new ResourceLocation("umpremake", "textures/entity/gear4/gear4_gloss_" + i + ".png");
        }
    }

    public static void render(PoseStack ps, MultiBufferSource buf, int light, int seed, float age,
                              float grow, ModelPart... parts) {
        if (grow <= 0.001f || parts.length == 0) return;

        // The base reaches full alpha early: grow 0.5 gives 0.9, and anything from about 0.56 up
        // gives 1.
        float baseAlpha = Mth.m_14036_(grow * 1.8f, 0f, 1f);

        VertexConsumer base = buf.m_6299_(RenderType.m_110473_(BASE));
        for (ModelPart p : parts) {
            p.m_104306_(ps, base, light, OverlayTexture.f_118083_, 1f, 1f, 1f, baseAlpha);
        }

        // This maps growth 0.30 to 1.0 onto a visibility of 0 to 1; for example, grow 0.65 gives
        // (0.35 / 0.70) = 0.5.
        float vis = Mth.m_14036_((grow - 0.30f) / 0.70f, 0f, 1f);
        if (vis <= 0.01f) return;

        int frame = HakiOverlayTextures.frameFor(seed, age);
        float pulse = 0.78f + 0.22f * Mth.m_14031_(age * 0.35f + seed);
        float alpha = GearFourOverlayConfig.GLOSS_ALPHA * pulse * vis;
        // At full visibility the shell is 1.04 times the part's size; at the first visible step it
        // is about 1.04 × 0.92 ≈ 0.957.
        float s = GearFourOverlayConfig.GLOSS_SCALE * (0.92f + 0.08f * vis);

        // floorMod keeps the index in 0 to 3 even if frameFor returns a negative or large number.
        VertexConsumer gloss = buf.m_6299_(RenderType.m_110488_(GLOSS[Math.floorMod(frame, GLOSS.length)]));
        for (ModelPart p : parts) {
            ps.m_85836_();
            // The pivot is stored in model pixels, so it is divided by 16 to get block units.
            // Translating to it, scaling and translating back grows the part around its own pivot
            // rather than around the origin.
            ps.m_252880_(p.f_104200_ / 16f, p.f_104201_ / 16f, p.f_104202_ / 16f);
            ps.m_85841_(s, s, s);
            ps.m_252880_(-p.f_104200_ / 16f, -p.f_104201_ / 16f, -p.f_104202_ / 16f);
            // A fixed packed light of 0xF000F0 is used instead of the passed light, so the gloss
            // ignores scene lighting.
            p.m_104306_(ps, gloss, 0xF000F0, OverlayTexture.f_118083_, 1f, 1f, 1f, alpha);
            // The pop matches the push above so that each part's scale does not carry over to the
            // next part.
            ps.m_85849_();
        }
    }
}

/*
 * Draws the costume over a transforming player, fading and growing each piece in by a per-piece
 * factor taken from Gear5Prim.stage of the visual progress. Torso pieces follow the body part's
 * transform, while sleeves, shorts legs and sandals follow each arm or leg part, so the clothes
 * move with the pose. Each group sets the shared static Gear5Prim.alpha to its factor before
 * drawing, and the finally block puts it back to 1. Pieces are grouped by texture, and the
 * consumer for that texture is taken from the buffer source again before each group.
 */
package net.mcreator.umpremake.gear5.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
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
 * THE COSTUME — drawn over the player model and revealed in stages as the
 * transformation progresses: jacket with ruffles, shorts, sash with two
 * ribbon tails, straw hat on the back and sandals.
 */
@OnlyIn(Dist.CLIENT)
public class Gear5ClothesLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    /**
     * Plain textures; cuboid gives each piece its look through the RGB it passes to Gear5Prim.box.
     */
    private static final ResourceLocation WHITE = new ResourceLocation("textures/misc/white.png");
    private static final ResourceLocation STRAW = new ResourceLocation("umpremake", "textures/gear5/straw.png");
    private static final ResourceLocation RUFFLE = new ResourceLocation("umpremake", "textures/gear5/ruffle.png");

    /**
     * RGB triples in the 0..1 range, read by cuboid as c[0], c[1] and c[2].
     */
    private static final float[] CLOTH = {1.00f, 1.00f, 1.00f};
    private static final float[] UNDER = {0.95f, 0.95f, 1.00f};
    private static final float[] PURPLE = {0.50f, 0.32f, 0.78f};
    private static final float[] PURPLE_D = {0.38f, 0.23f, 0.62f};
    private static final float[] RED = {0.80f, 0.12f, 0.12f};
    private static final float[] SKIN = {0.95f, 0.68f, 0.48f};
    private static final float[] SCAR = {0.88f, 0.42f, 0.48f};

    public Gear5ClothesLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    @Override
    public void m_6494_(PoseStack ps, MultiBufferSource buf, int light, AbstractClientPlayer p,
                       float limbSwing, float limbSwingAmount, float pt, float age, float netHeadYaw,
                       float headPitch) {
        float prog = Gear5ClientData.visual(p, pt);
        // Nothing is drawn before the transformation starts (prog at or below 0), or when either
        // player check holds.
        if (p.m_5833_() || p.m_20145_() || prog <= 0)
            return;
        // Every Gear5Prim.rt call gets this flag, so the render type can differ while progress is
        // still below 1.
        boolean anim = prog < 1f;

        // reveal stages over the transformation progress:
        // shorts 0.13–0.47, jacket 0.27–0.60, sash 0.47–0.73,
        // hat 0.60–0.80, sandals 0.70–0.90
        float qSh = Gear5Prim.stage(prog, 0.13f, 0.47f);
        float qJ = Gear5Prim.stage(prog, 0.27f, 0.60f);
        float qSa = Gear5Prim.stage(prog, 0.47f, 0.73f);
        float qH = Gear5Prim.stage(prog, 0.60f, 0.80f);
        float qB = Gear5Prim.stage(prog, 0.70f, 0.90f);

        PlayerModel<AbstractClientPlayer> m = m_117386_();
        VertexConsumer w = buf.m_6299_(Gear5Prim.rt(WHITE, anim));
        // Each consumer is fetched again just before the pieces that use it are drawn.
        VertexConsumer rf;
        VertexConsumer st;
        // Light is floored at the packed block/sky level 13, so the costume never renders darker
        // than that.
        int l = Math.max(light, LightTexture.m_109885_(13, 13));
        // Packed full-bright light, used for every ruffle piece.
        int fb = 0xF000F0;

        // t is the animation phase for the sash ribbons; amp is the limb swing clamped to 0..1 so
        // the ribbon motion stays bounded.
        float t = age * 0.06f;
        float amp = Mth.m_14036_(limbSwingAmount, 0f, 1f);

        // The try/finally resets Gear5Prim.alpha even if a draw throws, so later drawing is not
        // left at a piece's fade value.
        try {
            ps.m_85836_();
            // Everything up to the pop before the limb pieces is placed relative to the body part.
            m.f_102810_.m_104299_(ps);

            // ── jacket, growing down from the shoulders with qJ ──
            if (qJ > 0) {
                ps.m_85836_();
                // Scaling Y from the body pivot makes the jacket grow downward from the shoulders.
                // The 0.001 floor keeps the matrix from collapsing to zero while qJ is tiny.
                ps.m_85841_(1, Math.max(qJ, 0.001f), 1);
                ps.m_85841_(1 / 16f, 1 / 16f, 1 / 16f);
                Gear5Prim.alpha = qJ;
                // undershirt + bare chest in the open neckline
                cuboid(ps, w, -4.2f, -0.2f, -2.3f, 4.2f, 11.0f, 2.3f, UNDER, l);
                // Four skin strips narrow as they go down (half-width 1.6 at the top to 0.3 at y
                // 3.0..3.6), forming a V in the open neckline. They sit at z -2.55..-2.35, just in
                // front of the undershirt's -2.3 face.
                for (float[] r : new float[][]{{1.6f, -0.3f, 0.9f}, {1.1f, 0.9f, 2.1f},
                        {0.7f, 2.1f, 3.0f}, {0.3f, 3.0f, 3.6f}})
                    cuboid(ps, w, -r[0], r[1], -2.55f, r[0], r[2], -2.35f, SKIN, l);

                // front panels on either side of the opening
                cuboid(ps, w, -4.9f, -0.4f, -2.8f, -1.6f, 8.4f, 2.8f, CLOTH, l);
                // The two panels stop at x ±1.6, which leaves a 3.2-pixel opening where the
                // undershirt and skin show.
                cuboid(ps, w, 1.6f, -0.4f, -2.8f, 4.9f, 8.4f, 2.8f, CLOTH, l);

                // back panel and the ruffle walls around the lower jacket
                cuboid(ps, w, -4.9f, -0.4f, 1.6f, 4.9f, 8.4f, 2.8f, CLOTH, l);
                rf = buf.m_6299_(Gear5Prim.rt(RUFFLE, anim));
                // The five walls ring the lower jacket at y 6.6..9.4 on a 10.8 by 6.4 outline,
                // leaving a gap from x -1.4 to 1.4 at the front to match the opening.
                Gear5Prim.wall(ps, rf, -5.4f, -3.2f, -1.4f, -3.2f, 6.6f, 9.4f, 1.0f, fb);
                Gear5Prim.wall(ps, rf, 1.4f, -3.2f, 5.4f, -3.2f, 6.6f, 9.4f, 1.0f, fb);
                Gear5Prim.wall(ps, rf, 5.4f, 3.2f, -5.4f, 3.2f, 6.6f, 9.4f, 0.95f, fb);
                Gear5Prim.wall(ps, rf, 5.4f, -3.2f, 5.4f, 3.2f, 6.6f, 9.4f, 0.97f, fb);
                Gear5Prim.wall(ps, rf, -5.4f, 3.2f, -5.4f, -3.2f, 6.6f, 9.4f, 0.97f, fb);
                // ruffle collar ring
                Gear5Prim.ruffleRing(ps, rf, 0, 0.2f, 5.0f, 3.4f, -2.6f, 0.4f, fb);

                // Popping removes the qJ and 1/16 scales, so the pieces below are not squashed by
                // the jacket's progress.
                ps.m_85849_();
            }

            // the remaining torso pieces are drawn in model pixels, unscaled
            ps.m_85841_(1 / 16f, 1 / 16f, 1 / 16f);

            // shorts waistband
            if (qSh > 0) {
                Gear5Prim.alpha = qSh;
                // The consumer is fetched again because the ruffle consumer was requested after
                // the last white pieces.
                w = buf.m_6299_(Gear5Prim.rt(WHITE, anim));
                cuboid(ps, w, -4.4f, 11.0f, -2.6f, 4.4f, 12.3f, 2.6f, CLOTH, l);
            }

            // sash with knot
            if (qSa > 0) {
                Gear5Prim.alpha = qSa;
                w = buf.m_6299_(Gear5Prim.rt(WHITE, anim));
                cuboid(ps, w, -5, 8.8f, -3.1f, 5, 11.2f, 3.1f, PURPLE, l);
                cuboid(ps, w, -5, 10.6f, -3.1f, 5, 11.2f, 3.1f, PURPLE_D, l);
                // The knot sticks out in front of the sash (z -3.9..-3.0 against the sash's -3.1
                // face).
                cuboid(ps, w, -1.5f, 8.6f, -3.9f, 1.5f, 11.4f, -3.0f, PURPLE_D, l);
                // sash tails
                VertexConsumer tail = buf.m_6299_(Gear5Prim.rt(WHITE, anim));
                // Twelve-entry width profile handed to Gear5Prim.ribbon for both tails.
                float[] tailW = new float[]{3.6f, 3.8f, 3.8f, 3.8f, 3.8f, 3.8f, 3.6f, 3.6f, 3.4f, 3.2f, 3.0f, 2.0f};
                // sx takes -1 and then 1, mirroring the tail offsets (±0.9 and ±0.5). Only the
                // right tail gets 2.0 in the argument after t, so the two tails are not identical.
                for (int sx = -1; sx <= 1; sx += 2)
                    Gear5Prim.ribbon(ps, tail, sx * 0.9f, 10.0f, -3.4f, sx * 0.5f, 0.15f, 1.0f,
                            17.0f, t, sx > 0 ? 2.0f : 0f, 1.6f, 1.0f, amp, tailW, false, PURPLE[0], PURPLE[1], PURPLE[2], l);
            }

            // straw hat hanging on the back, growing with qH
            if (qH > 0) {
                Gear5Prim.alpha = qH;
                st = buf.m_6299_(Gear5Prim.rt(STRAW, anim));
                ps.m_85836_();
                // The hat is moved 3.9 pixels behind the body, 2 pixels down, and tilted 14
                // degrees.
                ps.m_252880_(0f, 2.0f, 3.9f);
                ps.m_252781_(Axis.f_252529_.m_252977_(-14f));
                // The uniform scale is applied after the move, so the hat grows around its own
                // centre on the back.
                float hs = Math.max(qH, 0.001f);
                ps.m_85841_(hs, hs, hs);
                Gear5Prim.box(ps, st, -5.5f, -5.5f, -0.5f, 5.5f, 5.5f, 0.5f, 1, 1, 1, 1, l);
                Gear5Prim.rbox(ps, st, 0f, 0f, 0.05f, 5f, 5f, 0.5f, 0f, 0f, 45f, 1, 1, 1, 1, l);
                Gear5Prim.box(ps, st, -3f, -3f, 0.5f, 3f, 3f, 3.6f, 1, 1, 1, 1, l);
                w = buf.m_6299_(Gear5Prim.rt(WHITE, anim));
                // A red band covers the crown's base: 6.4 pixels wide against the crown's 6, from
                // z 0.5 to 1.7.
                cuboid(ps, w, -3.2f, -3.2f, 0.5f, 3.2f, 3.2f, 1.7f, RED, l);
                ps.m_85849_();
            }

            // Pops the body pose; the limb pieces below each apply their own part transform.
            ps.m_85849_();

            // ── pieces attached to the arms and legs ──

            // sleeves
            if (qJ > 0) {
                Gear5Prim.alpha = qJ;
                w = buf.m_6299_(Gear5Prim.rt(WHITE, anim));
                // Both arms are drawn with the white consumer first, then both again with only the
                // ruffle consumer, so each texture needs one fetch. The X ranges mirror between
                // the right and left arm.
                sleeve(ps, w, null, m.f_102811_, -3.8f, 1.8f, l, fb, qJ);
                sleeve(ps, w, null, m.f_102812_, -1.8f, 3.8f, l, fb, qJ);
                rf = buf.m_6299_(Gear5Prim.rt(RUFFLE, anim));
                sleeve(ps, null, rf, m.f_102811_, -3.8f, 1.8f, l, fb, qJ);
                sleeve(ps, null, rf, m.f_102812_, -1.8f, 3.8f, l, fb, qJ);
            }

            // shorts legs
            if (qSh > 0) {
                Gear5Prim.alpha = qSh;
                w = buf.m_6299_(Gear5Prim.rt(WHITE, anim));
                shorts(ps, w, null, m.f_102813_, l, fb, qSh);
                shorts(ps, w, null, m.f_102814_, l, fb, qSh);
                rf = buf.m_6299_(Gear5Prim.rt(RUFFLE, anim));
                shorts(ps, null, rf, m.f_102813_, l, fb, qSh);
                shorts(ps, null, rf, m.f_102814_, l, fb, qSh);
            }

            // sandals
            if (qB > 0) {
                Gear5Prim.alpha = qB;
                st = buf.m_6299_(Gear5Prim.rt(STRAW, anim));
                sandals(ps, null, st, m.f_102813_, l);
                sandals(ps, null, st, m.f_102814_, l);
                w = buf.m_6299_(Gear5Prim.rt(WHITE, anim));
                sandals(ps, w, null, m.f_102813_, l);
                sandals(ps, w, null, m.f_102814_, l);
            }
        } finally {
            // Restores full opacity for any later Gear5Prim drawing.
            Gear5Prim.alpha = 1f;
        }
    }

    /** arm sleeve + ruffle cuff, scaling from the shoulder with q. */
    private static void sleeve(PoseStack ps, VertexConsumer w, VertexConsumer rf, ModelPart arm,
                               float x0, float x1, int l, int fb, float q) {
        ps.m_85836_();
        arm.m_104299_(ps); // LOCAL pivot = shoulder
        // Same downward growth as the jacket, this time from the shoulder pivot; the 0.001 floor
        // again avoids a zero scale.
        ps.m_85841_(1, Math.max(q, 0.001f), 1);
        ps.m_85841_(1 / 16f, 1 / 16f, 1 / 16f);
        // short sleeve over the upper arm
        float brim = 3.4f;
        if (w != null)
            cuboid(ps, w, x0, -2.7f, -2.8f, x1, brim, 2.8f, CLOTH, l);
        // ruffle cuff around the sleeve's lower edge
        if (rf != null)
            Gear5Prim.ruffleRing(ps, rf, (x0 + x1) * 0.5f, 0f,
                (x1 - x0) * 0.5f + 0.5f, 3.3f, brim - 1.0f, brim + 2.4f, fb);
        ps.m_85849_();
    }

    /** shorts leg + ruffle hem, scaling from the hip with q. */
    private static void shorts(PoseStack ps, VertexConsumer w, VertexConsumer rf, ModelPart leg,
                               int l, int fb, float q) {
        ps.m_85836_();
        leg.m_104299_(ps);
        ps.m_85841_(1, Math.max(q, 0.001f), 1);
        ps.m_85841_(1 / 16f, 1 / 16f, 1 / 16f);
        // shorts leg down to mid-leg, closed by a ruffle hem
        float brim = 6.2f;
        if (w != null)
            cuboid(ps, w, -2.9f, -0.5f, -2.9f, 2.9f, brim, 2.9f, CLOTH, l);
        if (rf != null)
            Gear5Prim.ruffleRing(ps, rf, 0f, 0f, 3.5f, 3.5f, 4.8f, 8.4f, fb);
        ps.m_85849_();
    }

    /** sandal strap colour */
    private static final float[] STRAP = {0.22f, 0.15f, 0.1f};

    /**
     * Sandals are never scaled; they appear only through the alpha set from qB.
     */
    private static void sandals(PoseStack ps, VertexConsumer w, VertexConsumer st,
                                ModelPart leg, int l) {
        ps.m_85836_();
        leg.m_104299_(ps);
        ps.m_85841_(1 / 16f, 1 / 16f, 1 / 16f);
        // straw sole under the foot (y 11.7..12.4)
        if (st != null)
            Gear5Prim.box(ps, st, -2.35f, 11.7f, -2.9f, 2.35f, 12.4f, 2.7f, 1, 1, 1, 1, l);
        // strap across the foot
        if (w != null)
            cuboid(ps, w, -2.3f, 10.5f, -0.8f, 2.3f, 11.3f, 0.8f, STRAP, l);
        // The sole sits at y 11.7..12.4, at the bottom of the leg part.
        ps.m_85849_();
    }

    private static void cuboid(PoseStack ps, VertexConsumer w, float x0, float y0, float z0, float x1,
                               float y1, float z1, float[] c, int light) {
        // The fourth colour argument is always 1 here; each piece's fade comes from the
        // Gear5Prim.alpha set before the call.
        Gear5Prim.box(ps, w, x0, y0, z0, x1, y1, z1, c[0], c[1], c[2], 1f, light);
    }

}

/*
 * Redraws a held item with a dark coat while its holder's haki overlay is active, and for
 * conqueror adds a projected bolt texture. render filters by context, item, state and growth, then
 * draws the item again through wrapped buffer sources. A Tint darkens vertex colors, and a
 * SheetedDecalTextureGenerator maps the bolt onto the item. The static rendering flag, exposed by
 * isRendering, stays set for the whole redraw, so item renders it triggers do not coat again.
 * renderForNpcStack finds which coated NPC holds a stack and renders as that NPC.
 */
package net.mcreator.umpremake.client.haki;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.SheetedDecalTextureGenerator;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.mcreator.umpremake.client.gear4.GearFourOverlay;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

// 手持ちアイテムに武装色の暗い膜を重ね、覇王色なら電撃も重ねる
@OnlyIn(Dist.CLIENT)
public final class HakiItemCoat {
    private HakiItemCoat() {}
    // coat描画中かどうか(再入防止)
    public static boolean isRendering() { return rendering; }

    /**
     * Plain static flag, set only inside render's try and cleared in its finally.
     */
    private static boolean rendering = false;

    // 手持ちcontextで、対象アイテムのみ描く
    public static void render(LivingEntity entity, ItemStack stack, ItemDisplayContext displayContext,
            boolean left, PoseStack ps, MultiBufferSource buf, int light) {
        if (rendering || entity == null || stack.m_41619_()) return;
        if (GearFourOverlay.suppressesOthers(entity)) return;
        if (!isHandContext(displayContext) || !eligible(stack)) return;

        HakiOverlayState st = HakiOverlayGrowth.state(entity);
        if (st == HakiOverlayState.NONE) return;
        Minecraft mc = Minecraft.m_91087_();
        float grow = HakiOverlayGrowth.progress(entity, mc.m_91296_());
        // Below 0.01 growth, nothing is drawn.
        if (grow <= 0.01F) return;
        // fade reaches 1 at grow 0.667, and grow 0.4 gives 0.6. It scales only the flat-item coat
        // alpha.
        float fade = Math.min(1F, grow * 1.5F);
        ItemRenderer ir = mc.m_91291_();
        // seed adds the context ordinal to the entity id, but frame uses the id alone, so both
        // hands share one bolt frame.
        int seed = entity.m_19879_() + displayContext.ordinal();
        float age = entity.f_19797_ + mc.m_91296_();
        int pal = HakiOverlayState.palette(entity);
        int frame = HakiOverlayTextures.frameFor(entity.m_19879_(), age);
        rendering = true;
        try {
            BakedModel model = ir.m_174264_(stack, entity.m_9236_(), entity, seed);
            // When m_7521_ is true, the item is redrawn once with colors scaled to 0.12, 0.12,
            // 0.15 and alpha unchanged, then the method returns. The finally still clears
            // rendering, and no bolt layer is added on this path.
            if (model.m_7521_()) {
                // 3Dモデル: 全頂点の色を暗く乗算して描き直す
                MultiBufferSource dark = rt -> new Tint(buf.m_6299_(rt), 0.12F, 0.12F, 0.15F, 1F);
                ir.m_269491_(entity, stack, displayContext, left, ps, dark, entity.m_9236_(), light,
                        OverlayTexture.f_118083_, seed);
                return;
            }
            // 平面アイテム: ブロックアトラスのバッファに暗い半透明の膜を重ねる
            RenderType atlas = RenderType.m_110470_(TextureAtlas.f_118259_);
            // This source ignores the requested RenderType and always hands out the block atlas
            // buffer with alpha 0.84 * fade; at full fade, a vertex alpha of 255 becomes 214.
            MultiBufferSource dark = rt -> new Tint(buf.m_6299_(atlas), 0.1F, 0.1F, 0.13F, 0.84F * fade);
            ir.m_269491_(entity, stack, displayContext, left, ps, dark, entity.m_9236_(), light,
                    OverlayTexture.f_118083_, seed);
            // Conqueror counts when the state is CONQUEROR itself, or, for players only, when
            // conquerorActive reports it.
            boolean conqueror = st == HakiOverlayState.CONQUEROR
                    || (entity instanceof AbstractClientPlayer ap && HakiOverlayState.conquerorActive(ap));
            if (!conqueror) return;
            // 覇王色: 電撃テクスチャを投影して重ねる
            RenderType bolt = HakiRenderTypes.itemBolt(HakiOverlayTextures.item(
                    HakiOverlayState.CONQUEROR, pal, frame));
            PoseStack.Pose pose = ps.m_85850_();
            // The decal generator is built around the pose current at this point, with factor
            // 1.6F, and every request is routed to the bolt buffer.
            MultiBufferSource lightning = rt -> new SheetedDecalTextureGenerator(buf.m_6299_(bolt),
                    pose.m_252922_(), pose.m_252943_(), 1.6F);
            ir.m_269491_(entity, stack, displayContext, left, ps, lightning, entity.m_9236_(), light,
                    OverlayTexture.f_118083_, seed);
        } finally {
            rendering = false;
        }
    }

    // NPCの手持ちstackから持ち主を探し、見つかればそのNPCとして描く
    public static void renderForNpcStack(ItemStack stack,
            ItemDisplayContext ctx, boolean left,
            PoseStack ps, MultiBufferSource buf, int light) {
        // Checking the flag here stops a redraw started by render from re-entering through this
        // path.
        if (rendering || stack.m_41619_()) return;
        for (LivingEntity e : HakiOverlayGrowth.coatedNpcs()) {
            // Matches by reference, so only the exact stack instance held in m_21205_ or m_21206_
            // finds its owner. The first matching NPC wins, and a stack that no coated NPC holds
            // is not drawn.
            if (e.m_21205_() == stack || e.m_21206_() == stack) {
                render(e, stack, ctx, left, ps, buf, light);
                return;
            }
        }
    }

    private static boolean isHandContext(ItemDisplayContext c) {
        return c == ItemDisplayContext.FIRST_PERSON_LEFT_HAND
                || c == ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
                || c == ItemDisplayContext.THIRD_PERSON_LEFT_HAND
                || c == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND;
    }

    private static boolean eligible(ItemStack s) {
        // Stacks for which m_41614_ is true, and any BlockItem, are never coated.
        if (s.m_41614_()) return false;
        if (s.m_41720_() instanceof BlockItem) return false;
        return true;
    }

    // color()の値をrgba倍率で乗算して渡す薄いVertexConsumer
    private static final class Tint implements VertexConsumer {
        private final VertexConsumer d;
        private final float r, g, b, a;
        Tint(VertexConsumer d, float r, float g, float b, float a) {
            this.d = d; this.r = r; this.g = g; this.b = b; this.a = a;
        }
        /**
         * Calls other than the color setter forward unchanged and return this wrapper, so chained
         * calls keep passing through the tint.
         */
        @Override
        public VertexConsumer m_5483_(double x, double y, double z) { d.m_5483_(x, y, z); return this; }
        @Override
        public VertexConsumer m_6122_(int cr, int cg, int cb, int ca) {
            // Each channel is multiplied and truncated to int, so 255 * 0.12 = 30.6 becomes 30.
            d.m_6122_((int) (cr * r), (int) (cg * g), (int) (cb * b), (int) (ca * a)); return this;
        }
        @Override
        public VertexConsumer m_7421_(float u, float v) { d.m_7421_(u, v); return this; }
        @Override
        public VertexConsumer m_7122_(int u, int v) { d.m_7122_(u, v); return this; }
        @Override
        public VertexConsumer m_7120_(int u, int v) { d.m_7120_(u, v); return this; }
        @Override
        public VertexConsumer m_5601_(float x, float y, float z) { d.m_5601_(x, y, z); return this; }
        @Override
        public void m_5752_() { d.m_5752_(); }
        @Override
        public void m_7404_(int cr, int cg, int cb, int ca) { d.m_7404_(cr, cg, cb, ca); }
        @Override
        public void m_141991_() { d.m_141991_(); }
    }
}

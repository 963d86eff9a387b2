/*
 * Draws the dodge ghost as a fading afterimage whose alpha is √(1 − age/20), with age/20 clamped
 * to [0, 1]. When the ghost's owner is a living entity other than a client player, m_7392_ hands
 * the whole draw to the owner's own renderer through TranslucentFadeBuffer, which forces one
 * translucent type on the owner's texture and scales vertex alpha. Otherwise, or when that attempt
 * returns false, the player model is used. On the first frame with no snapshot, the local player's
 * size, armor and posed model are captured into a PoseSnapshot stored on the ghost. Every frame
 * then reapplies that snapshot and draws a skin pass, a white pass and the armor layer.
 */
package net.mcreator.umpremake.obs.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.mcreator.minepiece.procedures.ReturnEntitySizeProcedure;
import net.mcreator.umpremake.obs.entity.AutoDodgeGhostEntity;
import net.mcreator.umpremake.umpremake;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.model.pipeline.VertexConsumerWrapper;

/**
 * 闪避残影实体渲染器。
 *
 * owner 为非玩家实体时，优先用 owner 自身的渲染器重渲染；否则按玩家模型渲染：
 * - 姿势来自 PoseSnapshot（首次渲染时从本地玩家捕获）。
 * - 玩家皮肤半透明层 + 纯白层 + 盔甲层。
 * 透明度随残影年龄按平方根曲线衰减。
 */
public class AutoDodgeGhostRenderer extends LivingEntityRenderer<AutoDodgeGhostEntity, PlayerModel<AutoDodgeGhostEntity>> {

    /**
     * Fallback skin returned by m_5478_ when there is no local player.
     */
    private static final ResourceLocation STEVE_SKIN = new ResourceLocation("minecraft", "textures/entity/steve.png");
    private static final ResourceLocation WHITE = new ResourceLocation("umpremake", "textures/common/white.png");

    /** 残影淡出曲线的生命周期（tick） */
    private static final int LIFETIME_TICKS = 20;

    /** 盔甲渲染层 */
    private final HumanoidArmorLayer<AutoDodgeGhostEntity, PlayerModel<AutoDodgeGhostEntity>, HumanoidModel<AutoDodgeGhostEntity>> armorLayer;


    public AutoDodgeGhostRenderer(EntityRendererProvider.Context context) {
        // The 0.0F shadow radius means the ghost casts no shadow.
        super(context, new PlayerModel<>(context.m_174023_(ModelLayers.f_171162_), false), 0.0F);
        // Not registered as a render layer; m_7392_ calls it directly so it can pass the
        // snapshot's swing and head angles instead of live ones.
        armorLayer = new HumanoidArmorLayer<>(
                this,
                new HumanoidModel<>(context.m_174023_(ModelLayers.f_171164_)),
                new HumanoidModel<>(context.m_174023_(ModelLayers.f_171165_)),
                context.m_266367_());
    }

    // ====================== Render ======================

    @Override
    public void m_7392_(AutoDodgeGhostEntity ghost, float entityYaw, float partialTicks,
                       PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        Minecraft mc = Minecraft.m_91087_();
        // Nothing is drawn while mc.m_91288_() or mc.f_91074_ is null; the player path below reads
        // f_91074_ without a further check.
        if (mc.m_91288_() == null || mc.f_91074_ == null) return;

        // ========== 1. 透明度曲线（平方根衰减，缓慢淡出） ==========
        float ageTicks = ghost.f_19797_ + partialTicks;
        // Worked case: at ageTicks 5, progress is 0.25 and alpha is √0.75 ≈ 0.87; at 15 it is
        // √0.25 = 0.5; from 20 on, progress clamps to 1 and alpha is 0.
        float progress = Mth.m_14036_(ageTicks / (float) LIFETIME_TICKS, 0f, 1f);
        float alpha = (1f - progress);
        alpha = (float) Math.sqrt(alpha);

        // Only true once ageTicks reaches LIFETIME_TICKS, so a ghost that outlives the curve draws
        // nothing.
        if (alpha <= 0f) return;

        // ========== 2. NPC 残影：用 owner 自身的实体渲染器 ==========
        LivingEntity owner = null;
        // Any exception from getOwner leaves owner null, which sends the ghost down the player
        // path.
        try {
            owner = ghost.getOwner();
        } catch (Exception ignored) {}
        // owner 不是客户端玩家时尝试用其渲染器；无 owner 或渲染失败时走下面的玩家路径。
        if (owner != null && !(owner instanceof AbstractClientPlayer)) {
            if (renderNPCGhost(mc, ghost, owner, partialTicks, poseStack, buffer, packedLight, alpha)) {
                return;
            }
        }

        // ========== 3. 玩家路径：模型通过 PoseSnapshot 渲染快照姿势 ==========
        PlayerModel<AutoDodgeGhostEntity> model = this.m_7200_();

        // 首次有效渲染时从本地玩家生成快照
        PoseSnapshot snap = ghost.getPoseSnapshot();
        // The snapshot is taken once per ghost, so the pose, size and armor stay frozen at the
        // first drawn frame even as the local player keeps moving.
        if (snap == null) {
            AbstractClientPlayer player = mc.f_91074_;
            // Worked case: a procedure result of 1.0 gives 0.9375, which m_7546_ turns into a
            // scale of 1.6 × 0.9375 = 1.5.
            float playerSize = (float) ReturnEntitySizeProcedure.execute(player) * 0.9375f;
            ghost.setClientSize(playerSize);
            ghost.setClientArmor(new ItemStack[]{
                    player.m_6844_(EquipmentSlot.HEAD),
                    player.m_6844_(EquipmentSlot.CHEST),
                    player.m_6844_(EquipmentSlot.LEGS),
                    player.m_6844_(EquipmentSlot.FEET)
            });

            // 以原始类型调用，以便传入本地玩家实体
            EntityModel rawModel = model;
            model.f_102608_ = player.f_20921_;
            model.f_102817_ = player.m_6144_();
            model.f_102818_ = player.m_20998_(partialTicks);
            // Limb swing comes from the walk animation, as the living-entity renderer reads it,
            // with the swing amount capped at 1.
            float limbSwing = player.f_267362_.m_267590_(partialTicks);
            float limbSwingAmount = Math.min(player.f_267362_.m_267711_(partialTicks), 1f);
            rawModel.m_6839_(player, limbSwing, limbSwingAmount, partialTicks);
            rawModel.m_6973_(player, limbSwing, limbSwingAmount, player.f_19797_ + partialTicks,
                    player.f_20885_ - player.f_20883_, player.m_146909_());

            // Must follow the two posing calls above, because capture copies whatever the model
            // parts hold at this moment.
            snap = PoseSnapshot.capture(model, player.f_20883_, player.f_20885_, player.m_146909_(),
                    limbSwing, limbSwingAmount);
            // Stored on the ghost so the null check above fails on every later frame.
            ghost.setPoseSnapshot(snap);
        }

        poseStack.m_85836_();

        // 标准实体渲染管线：转 Y → 翻转 → 动态大小 → 下移
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180f - snap.getYBodyRot()));
        poseStack.m_85841_(-1f, -1f, 1f);
        this.m_7546_(ghost, poseStack, partialTicks);
        // Applied after both scales, so the offset is in scaled, flipped units: at size 1 it lifts
        // the origin 1.501 × 1.6 ≈ 2.40 blocks in world space.
        poseStack.m_252880_(0f, -1.501f, 0f);

        // 将快照姿势应用到模型
        snap.apply(model);

        // 玩家皮肤层（alpha × 0.35）
        ResourceLocation skin = mc.f_91074_.m_108560_();
        VertexConsumer skinVc = buffer.m_6299_(RenderType.m_110473_(skin));
        // Worked case: with alpha 0.5 the skin pass is drawn at 0.175 and the white pass at 0.5.
        model.m_7695_(poseStack, skinVc, packedLight, OverlayTexture.f_118083_, 1f, 1f, 1f, alpha * 0.35f);

        // 纯白层（完整 alpha）
        VertexConsumer whiteVc = buffer.m_6299_(RenderType.m_110473_(WHITE));
        model.m_7695_(poseStack, whiteVc, packedLight, OverlayTexture.f_118083_, 1f, 1f, 1f, alpha);

        // 盔甲层（使用快照中的姿势参数）
        armorLayer.m_6494_(poseStack, buffer, packedLight, ghost,
                snap.getLimbSwing(), snap.getLimbSwingAmount(), partialTicks,
                ghost.f_19797_ + partialTicks, snap.getYHeadRot() - snap.getYBodyRot(), snap.getXRot());

        // Pairs with the push before the rotation so later entities start from the caller's pose.
        poseStack.m_85849_();
    }

    // ====================== NPC 残影 ======================

    /**
     * 用 owner 自身的实体渲染器重渲染整个模型。
     * buffer 被包装为把所有 RenderType 换成 owner 纹理的半透明 RenderType。
     * owner 渲染器不是 LivingEntityRenderer 或渲染出错时返回 false。
     */
    private boolean renderNPCGhost(Minecraft mc, AutoDodgeGhostEntity ghost, LivingEntity owner,
                                   float partialTicks, PoseStack poseStack, MultiBufferSource buffer,
                                   int packedLight, float alpha) {
        // The current pose entry is recorded so the catch block can pop back to exactly this
        // depth.
        PoseStack.Pose base = poseStack.m_85850_();
        try {
            EntityRenderer<?> er = mc.m_91290_().m_114382_(owner);
            // A renderer that is not a LivingEntityRenderer yields false, and the caller falls
            // back to the player path.
            if (!(er instanceof LivingEntityRenderer<?, ?>)) return false;
            @SuppressWarnings("unchecked")
            LivingEntityRenderer<LivingEntity, ?> ownerRenderer = (LivingEntityRenderer<LivingEntity, ?>) er;

            // The fade buffer takes the texture the owner's renderer reports for the owner itself.
            MultiBufferSource fadeBuffer = new TranslucentFadeBuffer(buffer, ownerRenderer.m_5478_(owner), alpha);

            poseStack.m_85836_();
            // Gets the ghost's stored yaw and the pose stack as set up for the ghost, so the
            // owner's model is drawn at the ghost's place.
            ownerRenderer.m_7392_(owner, ghost.getGhostYRot(), partialTicks, poseStack, fadeBuffer, packedLight);
            poseStack.m_85849_();
            return true;
        } catch (Exception e) {
            // Pops the push above, and any push the owner renderer left when it threw.
            while (poseStack.m_85850_() != base) poseStack.m_85849_();
            // A failure is only logged at debug level; the ghost is then drawn through the player
            // path.
            umpremake.LOGGER.debug("[AutoDodgeGhost] NPC ghost render failed: {}", e.getMessage());
            return false;
        }
    }

    /** 把所有请求的 RenderType 替换为 owner 纹理的半透明 RenderType */
    private record TranslucentFadeBuffer(MultiBufferSource parent, ResourceLocation texture, float alpha) implements MultiBufferSource {
        @Override
        public VertexConsumer m_6299_(RenderType renderType) {
            // Every render type the owner asks for is mapped to one translucent type on the
            // owner's texture, and every vertex colour's alpha is scaled by the fade alpha.
            return new VertexConsumerWrapper(parent.m_6299_(RenderType.m_110473_(texture))) {
                @Override
                public VertexConsumer m_6122_(int r, int g, int b, int a) {
                    // Worked case: a = 255 with alpha 0.5 gives (int) 127.5 = 127, since the cast
                    // truncates.
                    return super.m_6122_(r, g, b, (int) (a * alpha));
                }
            };
        }
    }

    // ====================== scale ======================

    @Override
    protected void m_7546_(AutoDodgeGhostEntity entity, PoseStack poseStack, float partialTick) {
        float size = entity.getClientSize();
        // A size of zero or below is treated as 1, giving the base scale of 1.6.
        if (size <= 0f) size = 1f;
        // 1.6 基准 × 客户端尺寸（未设置时为 1）
        float scale = 1.6f * size;
        poseStack.m_85841_(scale, scale, scale);
    }

    // ====================== Texture ======================

    @Override
    public ResourceLocation m_5478_(AutoDodgeGhostEntity entity) {
        Minecraft mc = Minecraft.m_91087_();
        // Uses the local player's skin when one exists, else STEVE_SKIN.
        return mc.f_91074_ != null ? mc.f_91074_.m_108560_() : STEVE_SKIN;
    }
}

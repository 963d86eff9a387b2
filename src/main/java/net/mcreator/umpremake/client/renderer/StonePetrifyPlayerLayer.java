/*
 * Adds a stone pass to player rendering: each frame the layer checks two client-side flags in
 * order and, when it draws, renders the parent player model again into a stone-textured buffer.
 * The Gear Four check runs first, so a suppressing Gear Four state hides the stone look even for a
 * petrified player.
 */
package net.mcreator.umpremake.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.mcreator.umpremake.client.MeroStoneClientData;
import net.mcreator.umpremake.client.gear4.GearFourOverlay;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Petrified silhouette: while a player is marked petrified in MeroStoneClientData, draws their own
 * model a second time with the stone overlay as an entity-translucent pass.
 */
@OnlyIn(Dist.CLIENT)
public class StonePetrifyPlayerLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    private static final ResourceLocation STONE_TEXTURE =
            new ResourceLocation("umpremake", "textures/entity/stone_overlay.png");

    public StonePetrifyPlayerLayer(
            RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> renderer) {
        super(renderer);
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight,
                       AbstractClientPlayer player, float limbSwing, float limbSwingAmount,
                       float partialTicks, float ageInTicks, float netHeadYaw, float headPitch) {
        // Gear 4 suppresses other player layers while it is active.
        if (GearFourOverlay.suppressesOthers(player)) return;
        // Petrified state is looked up by the value from m_20148_, the same key
        // StonePetrifyGeoLayer uses for this data.
        if (!MeroStoneClientData.isPetrified(player.m_20148_())) return;
        VertexConsumer vc = bufferSource.m_6299_(RenderType.m_110473_(STONE_TEXTURE));
        // A tint of 1,1,1,1 leaves the texture's colours unchanged, and the frame's packedLight is
        // passed on so the stone is lit like the player.
        this.m_117386_().m_7695_(poseStack, vc, packedLight,
                OverlayTexture.f_118083_, 1f, 1f, 1f, 1f);
    }
}

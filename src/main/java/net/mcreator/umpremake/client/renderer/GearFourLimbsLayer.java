/*
 * Draws the Gear Four overlay on all four limbs of any non-spectator player whose Gear Four grow
 * progress is above a small threshold, and hands the eight model parts to GearFourRenderer. Unlike
 * the Haki and fruit layers, it never checks suppressesOthers.
 */
package net.mcreator.umpremake.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.mcreator.umpremake.client.gear4.GearFourOverlay;
import net.mcreator.umpremake.client.gear4.GearFourRenderer;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class GearFourLimbsLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

	public GearFourLimbsLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> renderer) {
		super(renderer);
	}

	@Override
	public void m_6494_(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, AbstractClientPlayer player,
			float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {

		if (player.m_5833_()) return;
		float growth = GearFourOverlay.progress(player, partialTick);
		// Progress at or below 0.001 counts as fully faded, so nothing is drawn.
		if (growth <= 0.001f) return;

		PlayerModel<AbstractClientPlayer> model = this.m_117386_();
		// Order is arms, then legs, and each limb is followed by its outer-layer part.
		ModelPart[] boxes = {
				model.f_102811_, model.f_103375_, model.f_102812_, model.f_103374_,
				model.f_102813_, model.f_103377_, model.f_102814_, model.f_103376_
		};
		GearFourRenderer.render(poseStack, bufferSource, packedLight, player.m_19879_(), ageInTicks, growth, boxes);
	}
}

/*
 * Draws the Haki body overlay over the player's limbs only while the overlay state is EMISSION.
 * Apart from that state check it matches the other hands layer. Each frame it yields to a
 * suppressing Gear Four overlay and reads grow progress and palette. It then passes either the leg
 * parts (for Sanji) or the arm parts, each with its matching outer-layer part, to
 * HakiBodyRenderer.
 */
package net.mcreator.umpremake.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.mcreator.umpremake.client.gear4.GearFourOverlay;
import net.mcreator.umpremake.client.haki.HakiBodyRenderer;
import net.mcreator.umpremake.client.haki.HakiOverlayGrowth;
import net.mcreator.umpremake.client.haki.HakiOverlayState;
import net.mcreator.umpremake.util.CharacterChecks;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/** Renders the Haki body overlay on both arms (both legs for Sanji) in the EMISSION state. */
@OnlyIn(Dist.CLIENT)
public class EmissionHandsLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

	public EmissionHandsLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> renderer) {
		super(renderer);
	}

	@Override
	public void m_6494_(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, AbstractClientPlayer player,
			float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
		if (GearFourOverlay.suppressesOthers(player)) return;
		HakiOverlayState state = HakiOverlayGrowth.state(player);
		// NORMAL and CONQUEROR are left to ArmamentHandsLayer, so the two layers never draw for
		// the same state value.
		if (state != HakiOverlayState.EMISSION) return;

		float growth = HakiOverlayGrowth.progress(player, partialTick);
		int mode = HakiOverlayState.palette(player);
		PlayerModel<AbstractClientPlayer> model = this.m_117386_();
		if (CharacterChecks.isSanji(player)) {
			HakiBodyRenderer.renderParts(poseStack, bufferSource, packedLight, state, false, mode,
					player.m_19879_(), ageInTicks, growth,
					model.f_102813_, model.f_103377_, model.f_102814_, model.f_103376_);
			// Returning keeps the arm branch below from also drawing for Sanji.
			return;
		}
		// Parts go in pairs, each limb followed by its outer layer, in the same order as the leg
		// branch.
		HakiBodyRenderer.renderParts(poseStack, bufferSource, packedLight, state, false, mode,
				player.m_19879_(), ageInTicks, growth,
				model.f_102811_, model.f_103375_, model.f_102812_, model.f_103374_);
	}
}

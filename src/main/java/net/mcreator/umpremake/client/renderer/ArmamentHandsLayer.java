/*
 * Draws the Haki body overlay over the player's limbs while the overlay state is NORMAL or
 * CONQUEROR. Each frame it first yields to a Gear Four overlay that suppresses other layers. It
 * then reads the state, grow progress and palette from the Haki helpers and picks the limb parts:
 * the two leg parts with their outer-layer parts for Sanji, otherwise the two arm parts with
 * theirs. HakiBodyRenderer does the drawing.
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

/** Renders the Haki body overlay on both arms (both legs for Sanji) in the NORMAL or CONQUEROR state. */
@OnlyIn(Dist.CLIENT)
public class ArmamentHandsLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

	public ArmamentHandsLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> renderer) {
		super(renderer);
	}

	@Override
	public void m_6494_(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, AbstractClientPlayer player,
			float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
		// Returning here keeps this overlay from drawing on top of an active Gear Four form.
		if (GearFourOverlay.suppressesOthers(player)) return;
		HakiOverlayState state = HakiOverlayGrowth.state(player);
		// EMISSION is left to EmissionHandsLayer, so for a given state value at most one of the
		// two layers draws.
		if (state != HakiOverlayState.NORMAL && state != HakiOverlayState.CONQUEROR) return;

		float growth = HakiOverlayGrowth.progress(player, partialTick);
		int mode = HakiOverlayState.palette(player);
		PlayerModel<AbstractClientPlayer> model = this.m_117386_();
		if (CharacterChecks.isSanji(player)) {
			HakiBodyRenderer.renderParts(poseStack, bufferSource, packedLight, state, false, mode,
					player.m_19879_(), ageInTicks, growth,
					model.f_102813_, model.f_103377_, model.f_102814_, model.f_103376_);
			// Without this return Sanji would also get the overlay on both arms.
			return;
		}
		HakiBodyRenderer.renderParts(poseStack, bufferSource, packedLight, state, false, mode,
				player.m_19879_(), ageInTicks, growth,
				model.f_102811_, model.f_103375_, model.f_102812_, model.f_103374_);
	}
}

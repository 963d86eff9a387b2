/*
 * Player render layer that paints the full-body haki overlay on the player model. It draws nothing
 * while the Gear Four overlay suppresses other effects, or when the player's haki state is
 * anything other than FULLBODY. Otherwise it gathers the growth progress, palette and conqueror
 * flag, passes them to HakiBodyRenderer with the parent model, and the overlay is drawn in that
 * model's current pose.
 */
package net.mcreator.umpremake.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.mcreator.umpremake.client.gear4.GearFourOverlay;
import net.mcreator.umpremake.client.haki.HakiBodyRenderer;
import net.mcreator.umpremake.client.haki.HakiOverlayGrowth;
import net.mcreator.umpremake.client.haki.HakiOverlayState;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class HardeningPlayerLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

	public HardeningPlayerLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
		super(parent);
	}

	@Override
	public void m_6494_(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight,
	                   AbstractClientPlayer player, float limbSwing, float limbSwingAmount,
	                   float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
		// Gear Four takes priority, so this check runs before any haki state is looked up.
		if (GearFourOverlay.suppressesOthers(player)) return;
		HakiOverlayState st = HakiOverlayGrowth.state(player);
		if (st != HakiOverlayState.FULLBODY) return;
		// Progress uses the partial tick, so the overlay grows smoothly between game ticks.
		float grow = HakiOverlayGrowth.progress(player, partialTick);
		int pal = HakiOverlayState.palette(player);
		// The parent's model is passed on so the overlay matches the limb positions already set
		// for this frame.
		PlayerModel<AbstractClientPlayer> m = this.m_117386_();
		HakiBodyRenderer.renderBody(poseStack, bufferSource, packedLight, m,
				st, HakiOverlayState.conquerorActive(player), pal, player.m_19879_(), ageInTicks, grow);
	}
}

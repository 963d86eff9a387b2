package net.mcreator.umpremake.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.mcreator.umpremake.client.fruitfx.FruitFxClientData;
import net.mcreator.umpremake.client.fruitfx.FruitFxRenderer;
import net.mcreator.umpremake.client.gear4.GearFourOverlay;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Attaches the Devil Fruit element body layer to players with an active
 * element. The element and limbs come from {@link FruitFxClientData} and the
 * drawing is done by {@link FruitFxRenderer}; this is just the player glue:
 * grow progress, body model and part selection. Spectators never render it.
 */
@OnlyIn(Dist.CLIENT)
public class FruitFxPlayerLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

	public FruitFxPlayerLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> renderer) {
		super(renderer);
	}

	@Override
	public void m_6494_(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, AbstractClientPlayer player,
			float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {

		if (GearFourOverlay.suppressesOthers(player)) return;
		int element = FruitFxClientData.element(player);
		// Element 0 means no active element; spectators never show it.
		if (element == 0 || player.m_5833_()) return;

		float growth = FruitFxClientData.progress(player, partialTick);
		// Growth at or below 0.001 is treated as not started, so near-invisible frames are not
		// drawn.
		if (growth <= 0.001f) return;

		PlayerModel<AbstractClientPlayer> model = this.m_117386_();
		// Which model parts get the element comes from the limbs synced for this player.
		ModelPart[] boxes = FruitFxRenderer.partsFor(model, FruitFxClientData.limbs(player));
		FruitFxRenderer.render(poseStack, bufferSource, packedLight, element, player.m_19879_(), ageInTicks, growth, boxes);
	}
}

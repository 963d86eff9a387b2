package net.mcreator.umpremake.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.mcreator.umpremake.client.WaxCoatClientData;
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
 * Warstwa renderowania waxCoat'u na graczu.
 *
 * Renderowana tylko gdy gracz ma waxCoat. Textura:
 * textures/entity/wax_overlay.png, rysowana nad modelem gracza,
 * semi-transparent (~90%) zeby bazowy skin przebijal.
 */
@OnlyIn(Dist.CLIENT)
public class WaxCoatPlayerLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

	private static final ResourceLocation WAX_TEXTURE =
			new ResourceLocation("umpremake", "textures/entity/wax_overlay.png");

	public WaxCoatPlayerLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> renderer) {
		super(renderer);
	}

	@Override
	public void m_6494_(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight,
			AbstractClientPlayer player, float limbSwing, float limbSwingAmount,
			float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
		// Nie rysuj warstwy, gdy Gear 4 ukrywa inne nakladki.
		if (GearFourOverlay.suppressesOthers(player)) return;
		// Coat state is looked up per player UUID, so each coated player shows the layer
		// independently.
		if (!WaxCoatClientData.isCoated(player.m_20148_())) return;

		// A translucent render type is needed, or the 0.9 alpha would draw opaque.
		VertexConsumer vc = bufferSource.m_6299_(RenderType.m_110473_(WAX_TEXTURE));

		// Semi-transparent via RGBA (alpha=0.9) - baza skinu przebija sie.
		// Cieply odcien tekstury (r*1, g*0.96, b*0.84).
		this.m_117386_().m_7695_(poseStack, vc, packedLight, OverlayTexture.f_118083_, 1.0f, 0.96f, 0.84f, 0.9f);
	}
}

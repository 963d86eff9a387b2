package net.mcreator.umpremake.client.layer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.mcreator.umpremake.entity.WaxCloneEntity;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Translucent pale-wax overlay for wax clones. Re-renders the player
 * model with a soft white tint to imply a wax body. Skips once shattering is under way.
 */
@OnlyIn(Dist.CLIENT)
public class WaxDripLayer<T extends WaxCloneEntity, M extends PlayerModel<T>>
		extends RenderLayer<T, M> {

	private static final ResourceLocation DRIP_TEXTURE =
			new ResourceLocation("umpremake", "textures/entity/wax_clone.png");

	public WaxDripLayer(RenderLayerParent<T, M> renderer) {
		super(renderer);
	}

	@Override
	public void m_6494_(PoseStack poseStack, MultiBufferSource bufferSource,
						int packedLight, T clone, float limbSwing, float limbSwingAmount,
						float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
		// Don't draw the shell after the first shatter tick.
		if (clone.isShattering() && clone.getShatterTicks() > 1) return;
		// Shell is at most half as opaque as the clone itself.
		float alpha = clone.getAlpha() * 0.5f;
		// Ignores the packed light passed in and draws at full block and sky light, so the wax
		// keeps the same look in darkness.
		int bright = LightTexture.m_109885_(15, 15);
		PlayerModel<T> model = this.m_117386_();
		// A translucent render type is needed here, or the fractional alpha values below would not
		// blend.
		VertexConsumer vc = bufferSource.m_6299_(RenderType.m_110473_(DRIP_TEXTURE));
		float r = 1.0f;
		float g = 0.95f;
		float b = 0.85f;
		// Reuse the player's own part poses so the overlay tracks pose + animation.
		model.f_102808_.m_104306_(poseStack, vc, bright, OverlayTexture.f_118083_, r, g, b, alpha);
		// Each part fades further from the first: first part at full shell alpha, second at 60%,
		// the last three at 30%.
		model.f_102809_.m_104306_(poseStack, vc, bright, OverlayTexture.f_118083_, r, g, b, alpha * 0.6f);
		model.f_102810_.m_104306_(poseStack, vc, bright, OverlayTexture.f_118083_, r, g, b, alpha * 0.3f);
		model.f_102811_.m_104306_(poseStack, vc, bright, OverlayTexture.f_118083_, r, g, b, alpha * 0.3f);
		model.f_102812_.m_104306_(poseStack, vc, bright, OverlayTexture.f_118083_, r, g, b, alpha * 0.3f);
	}
}

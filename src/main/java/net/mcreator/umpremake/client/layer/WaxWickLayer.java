package net.mcreator.umpremake.client.layer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.mcreator.umpremake.entity.WaxCloneEntity;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Candle flame on the wax clone. Three stacked flame quads using vanilla's
 * flame texture, rendered full-bright so they glow in shadow. A gentle bob
 * driven by ageInTicks keeps it alive without external particles.
 */
@OnlyIn(Dist.CLIENT)
public class WaxWickLayer<T extends WaxCloneEntity, M extends PlayerModel<T>>
		extends RenderLayer<T, M> {

	// Reuse vanilla's flame texture.
	private static final ResourceLocation FLAME_TEXTURE =
			new ResourceLocation("minecraft", "textures/particle/flame.png");

	public WaxWickLayer(RenderLayerParent<T, M> renderer) {
		super(renderer);
	}

	@Override
	public void m_6494_(PoseStack poseStack, MultiBufferSource bufferSource,
						int packedLight, T clone, float limbSwing, float limbSwingAmount,
						float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
		// Flame survives one tick longer than the drip shell, which stops once the shatter count
		// passes 1.
		if (clone.isShattering() && clone.getShatterTicks() > 2) return;
		float alpha = clone.getAlpha();
		// Packed light with block and sky both at 15, so the flame ignores surrounding light.
		int fullBright = 0xF000F0;

		// Push here is matched by the pop at the end; the translate and rotate below must not leak
		// into later layers.
		poseStack.m_85836_();
		// Move the flame to the top of the head (8 model pixels above the neck pivot; layer space
		// has Y pointing down), then flip Y so the quads below build upward.
		poseStack.m_252880_(0.0F, -0.5F, 0.0F);
		poseStack.m_85841_(1.0F, -1.0F, 1.0F);

		// Slow gentle bob so it doesn't read as a static particle.
		float bob = (float) Math.sin(ageInTicks * 0.4) * 0.02f;
		// Bob amplitude is ±0.02 blocks; at 0.4 rad per tick one cycle takes about 15.7 ticks.
		poseStack.m_252880_(0.0F, bob, 0.0F);

		// Turn the quad around Y with the head yaw.
		float camYaw = (float) Math.toRadians(netHeadYaw);
		// Negated so the quad turns the same way the head does.
		poseStack.m_252781_(Axis.f_252436_.m_252961_(-camYaw));

		// Single consumer for all three quads; they share the pose and texture, differing only in
		// size and tint.
		VertexConsumer vc = bufferSource.m_6299_(RenderType.m_110470_(FLAME_TEXTURE));

		// Yellow body of the flame.
		renderFlameQuad(poseStack, vc, fullBright, 0.08f, 0.16f, 1.0f, 0.9f, 0.0f, alpha * 0.9f);
		// Dimmer orange layer of the same size.
		renderFlameQuad(poseStack, vc, fullBright, 0.08f, 0.16f, 1.0f, 0.5f, 0.0f, alpha * 0.6f);
		// Small pale core.
		renderFlameQuad(poseStack, vc, fullBright, 0.04f, 0.10f, 1.0f, 1.0f, 0.4f, alpha * 0.95f);

		// Restores the pose pushed above; without it the parent renderer's stack would be left
		// unbalanced.
		poseStack.m_85849_();
	}

	/** Renders a vertical quad in the XY plane (Y up), centered on the X axis.
	 *  All verts share the same Z so the rotation keeps the quad planar. */
	private static void renderFlameQuad(PoseStack poseStack, VertexConsumer vc,
										int light, float halfWidth, float height,
										float r, float g, float b, float a) {
		// Taken once: every vertex uses the same pose, so all four corners get the same transform.
		PoseStack.Pose p = poseStack.m_85850_();
		// Bottom edge at y=0.
		vc.m_252986_(p.m_252922_(), -halfWidth, 0.0F, 0.0F).m_85950_(r, g, b, a)
				.m_7421_(0.0F, 0.0F).m_86008_(OverlayTexture.f_118083_)
				.m_85969_(light).m_252939_(p.m_252943_(), 0, 1, 0).m_5752_();
		vc.m_252986_(p.m_252922_(), halfWidth, 0.0F, 0.0F).m_85950_(r, g, b, a)
				.m_7421_(1.0F, 0.0F).m_86008_(OverlayTexture.f_118083_)
				.m_85969_(light).m_252939_(p.m_252943_(), 0, 1, 0).m_5752_();
		vc.m_252986_(p.m_252922_(), halfWidth, height, 0.0F).m_85950_(r, g, b, a)
				.m_7421_(1.0F, 1.0F).m_86008_(OverlayTexture.f_118083_)
				.m_85969_(light).m_252939_(p.m_252943_(), 0, 1, 0).m_5752_();
		vc.m_252986_(p.m_252922_(), -halfWidth, height, 0.0F).m_85950_(r, g, b, a)
				.m_7421_(0.0F, 1.0F).m_86008_(OverlayTexture.f_118083_)
				.m_85969_(light).m_252939_(p.m_252943_(), 0, 1, 0).m_5752_();
	}
}

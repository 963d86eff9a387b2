/*
 * Gives the golem a renderer whose render step draws nothing, so the entity has no visible body
 * but keeps a shadow.
 */
package net.mcreator.umpremake.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.mcreator.umpremake.entity.WaxGolemEntity;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

// Renderer bez geometrii — zachowuje tylko cien i rejestracje.
public class WaxGolemRenderer extends EntityRenderer<WaxGolemEntity> {

	public WaxGolemRenderer(EntityRendererProvider.Context context) {
		super(context);
		// Shadow radius for this entity.
		this.f_114477_ = 0.6f;
	}

	/**
	 * Because super is not called, base drawing such as the name tag does not run either.
	 */
	@Override
	public void m_7392_(WaxGolemEntity entity, float entityYaw, float partialTick,
						PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
		// Nothing is drawn here.
	}

	@Override
	public ResourceLocation m_5478_(WaxGolemEntity entity) {
		return new ResourceLocation("textures/block/stone.png");
	}
}

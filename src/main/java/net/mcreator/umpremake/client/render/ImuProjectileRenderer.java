package net.mcreator.umpremake.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.mcreator.umpremake.client.model.ImuProjectileModel;
import net.mcreator.umpremake.entity.ImuProjectileEntity;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * Renderer for flying IMU Fx projectiles. Same approach as
 * {@link ImuFxRenderer}: GeckoLib plays the animation and this sets the
 * emissive RenderType plus the interpolated orientation from the projectile's
 * rotation.
 */
public class ImuProjectileRenderer extends GeoEntityRenderer<ImuProjectileEntity> {

	public ImuProjectileRenderer(EntityRendererProvider.Context ctx) {
		super(ctx, new ImuProjectileModel());
		// Shadow radius zero, so projectiles cast no shadow.
		this.f_114477_ = 0f;
	}

	@Override
	public RenderType getRenderType(ImuProjectileEntity animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick) {
		return RenderType.m_234338_(texture);
	}

	@Override
	public void m_7392_(ImuProjectileEntity entity, float yaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
		poseStack.m_85836_();
		// Full 3D orientation following the projectile's interpolated yaw+pitch so
		// it faces its direction of flight between ticks.
		poseStack.m_252781_(Axis.f_252436_.m_252977_(-Mth.m_14189_(partialTick, entity.f_19859_, entity.m_146908_())));
		// Pitch is applied after yaw, so it tilts about the already-turned axis.
		poseStack.m_252781_(Axis.f_252529_.m_252977_(Mth.m_14179_(partialTick, entity.f_19860_, entity.m_146909_())));
		float s = entity.getFxScale();
		poseStack.m_85841_(s, s, s);
		// Packed light 0xF000F0 overrides the world light, so the projectile is never darkened.
		super.m_7392_(entity, yaw, partialTick, poseStack, bufferSource, 0xF000F0);
		// Matches the push above; every path through the method must pop exactly once.
		poseStack.m_85849_();
	}
}

package net.mcreator.umpremake.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.mcreator.umpremake.client.model.ImuFxModel;
import net.mcreator.umpremake.entity.ImuFxEntity;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * Renderer for the IMU Fx visual entities. GeckoLib plays each entity's
 * animation; this renderer sets the emissive RenderType and the interpolated
 * orientation and scale of the effect.
 */
public class ImuFxRenderer extends GeoEntityRenderer<ImuFxEntity> {

	public ImuFxRenderer(EntityRendererProvider.Context ctx) {
		super(ctx, new ImuFxModel());
		// Shadow radius zero, so the effect casts no shadow on the ground.
		this.f_114477_ = 0f;
	}

	@Override
	public RenderType getRenderType(ImuFxEntity animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick) {
		// Glowing textures read as self-lit instead of being shaded dark.
		return RenderType.m_234338_(texture);
	}

	@Override
	public void m_7392_(ImuFxEntity entity, float yaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
		poseStack.m_85836_();
		// Yaw is negated to match the entity's facing; rotLerp interpolates across the 180/-180
		// wrap.
		poseStack.m_252781_(Axis.f_252436_.m_252977_(-Mth.m_14189_(partialTick, entity.f_19859_, entity.m_146908_())));
		// Only demon horns tilt with pitch; the other kinds stay level except for the sky circle
		// flip below.
		if (entity.getKind() == ImuFxEntity.Kind.DEMON_HORNS)
			poseStack.m_252781_(Axis.f_252529_.m_252977_(Mth.m_14179_(partialTick, entity.f_19860_, entity.m_146909_())));
		// Sky circles are flipped upside down.
		if (entity.getKind() == ImuFxEntity.Kind.SKY_CIRCLE)
			poseStack.m_252781_(Axis.f_252529_.m_252977_(180f));
		float s = entity.getFxScale();
		// Scaling comes after the rotations, so the pivot stays at the entity origin.
		poseStack.m_85841_(s, s, s);
		// 0xF000F0 = max block+sky light so the FX renders at full brightness.
		super.m_7392_(entity, yaw, partialTick, poseStack, bufferSource, 0xF000F0);
		// Pops the push made at the start of this method; the two must stay paired or later
		// renders inherit this transform.
		poseStack.m_85849_();
	}
}

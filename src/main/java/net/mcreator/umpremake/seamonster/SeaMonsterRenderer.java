package net.mcreator.umpremake.seamonster;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.util.Mth;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * GeckoLib renderer for sea monsters. Scales the model by the type's scale and, on top of
 * the default rotations, applies the entity's pitch so diving and rising read correctly.
 */
public class SeaMonsterRenderer extends GeoEntityRenderer<SeaMonsterEntity> {
	public SeaMonsterRenderer(EntityRendererProvider.Context ctx, SeaMonsterType type) {
		super(ctx, new SeaMonsterModel(type));
		// Zero shadow radius turns off the round ground shadow.
		this.f_114477_ = 0.0F; // no shadow
		withScale(type.scale);
	}

	@Override
	protected void applyRotations(SeaMonsterEntity entity, PoseStack poseStack, float ageInTicks, float rotationYaw, float partialTick) {
		super.applyRotations(entity, poseStack, ageInTicks, rotationYaw, partialTick);
		// Interpolates between last tick's pitch and the current one so rotation stays smooth
		// between ticks.
		float pitch = Mth.m_14179_(partialTick, entity.f_19860_, entity.m_146909_());
		// Applied after the base rotations, so the pitch tilts the model around its already yawed
		// X axis; the sign is flipped to match the model's facing.
		poseStack.m_252781_(Axis.f_252529_.m_252977_(-pitch));
	}
}

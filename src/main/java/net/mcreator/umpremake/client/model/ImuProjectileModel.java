package net.mcreator.umpremake.client.model;

import net.mcreator.umpremake.entity.ImuProjectileEntity;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/** One projectile model; geo + texture + animation bind by the synced ability kind, so a single renderer serves every kind. */
public class ImuProjectileModel extends GeoModel<ImuProjectileEntity> {

	@Override
	public ResourceLocation getModelResource(ImuProjectileEntity entity) {
		return new ResourceLocation("umpremake", "geo/" + entity.getKind().model + ".geo.json");
	}

	@Override
	public ResourceLocation getTextureResource(ImuProjectileEntity entity) {
		return new ResourceLocation("umpremake", "textures/entity/" + entity.getKind().texture + ".png");
	}

	@Override
	public ResourceLocation getAnimationResource(ImuProjectileEntity entity) {
		return new ResourceLocation("umpremake", "animations/" + entity.getKind().model + ".animation.json");
	}
}

/*
 * Builds GeckoLib resource paths from the entity's current kind on each lookup, so one model class
 * serves every FX kind and a change of kind swaps its assets.
 */
package net.mcreator.umpremake.client.model;

import net.mcreator.umpremake.entity.ImuFxEntity;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/** One FX model; geo, texture and animation are chosen by the entity's synced FX kind. */
public class ImuFxModel extends GeoModel<ImuFxEntity> {

	@Override
	public ResourceLocation getModelResource(ImuFxEntity entity) {
		return new ResourceLocation("umpremake", "geo/" + entity.getKind().model + ".geo.json");
	}

	@Override
	public ResourceLocation getTextureResource(ImuFxEntity entity) {
		return new ResourceLocation("umpremake", "textures/entity/" + entity.getKind().texture + ".png");
	}

	@Override
	public ResourceLocation getAnimationResource(ImuFxEntity entity) {
		// Reuses the kind's model name from the geometry path, so for a model name "x" the files
		// must be geo/x.geo.json and animations/x.animation.json, while the texture can be named
		// separately.
		return new ResourceLocation("umpremake", "animations/" + entity.getKind().model + ".animation.json");
	}
}

/*
 * Points GeckoLib at fixed geometry, texture and animation files for the outfit item. Each method
 * ignores its argument, so every stack shares the same resources. The texture is read from
 * textures/entity rather than textures/item.
 */
package net.mcreator.umpremake.client.model;

import net.mcreator.umpremake.item.DoflamingoOutfitItem;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class DoflamingoOutfitModel extends GeoModel<DoflamingoOutfitItem> {
	@Override
	public ResourceLocation getModelResource(DoflamingoOutfitItem item) {
		return new ResourceLocation("umpremake", "geo/doflamingo_outfit.geo.json");
	}

	@Override
	public ResourceLocation getTextureResource(DoflamingoOutfitItem item) {
		return new ResourceLocation("umpremake", "textures/entity/doflamingo.png");
	}

	@Override
	public ResourceLocation getAnimationResource(DoflamingoOutfitItem item) {
		return new ResourceLocation("umpremake", "animations/doflamingo_outfit.animation.json");
	}
}

// Stand-in for the base mod: a GeckoLib model naming its geo, animation and texture files after the entity.
package net.mcreator.minepiece.entity.model;

import net.mcreator.minepiece.entity.MinepieceGeoMob;
import net.minecraft.resources.ResourceLocation;
import software.bernie.geckolib.model.GeoModel;

public class MinepieceGeoModel<T extends MinepieceGeoMob> extends GeoModel<T> {
	private final String name;

	public MinepieceGeoModel(String name) {
		this.name = name;
	}

	@Override
	public ResourceLocation getAnimationResource(T entity) {
		return new ResourceLocation("minepiece", "animations/" + name + ".animation.json");
	}

	@Override
	public ResourceLocation getModelResource(T entity) {
		return new ResourceLocation("minepiece", "geo/" + name + ".geo.json");
	}

	@Override
	public ResourceLocation getTextureResource(T entity) {
		return new ResourceLocation("minepiece", "textures/entities/" + entity.getTexture() + ".png");
	}
}

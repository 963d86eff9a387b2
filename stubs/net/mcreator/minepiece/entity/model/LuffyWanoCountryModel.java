// Stand-in for the base mod: the GeckoLib model of the Luffy (Wano Country) character.
package net.mcreator.minepiece.entity.model;

import net.mcreator.minepiece.entity.LuffyWanoCountryEntity;
import net.minecraft.resources.ResourceLocation;
import software.bernie.geckolib.model.GeoModel;

public class LuffyWanoCountryModel extends GeoModel<LuffyWanoCountryEntity> {
	@Override
	public ResourceLocation getAnimationResource(LuffyWanoCountryEntity entity) {
		return new ResourceLocation("minepiece", "animations/luffy_wano_country.animation.json");
	}

	@Override
	public ResourceLocation getModelResource(LuffyWanoCountryEntity entity) {
		return new ResourceLocation("minepiece", "geo/luffy_wano_country.geo.json");
	}

	@Override
	public ResourceLocation getTextureResource(LuffyWanoCountryEntity entity) {
		return new ResourceLocation("minepiece", "textures/entities/" + entity.getTexture() + ".png");
	}
}

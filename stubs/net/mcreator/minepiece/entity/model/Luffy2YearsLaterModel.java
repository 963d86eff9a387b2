// Stand-in for the base mod: the GeckoLib model of the Luffy (two years later) character.
package net.mcreator.minepiece.entity.model;

import net.mcreator.minepiece.entity.Luffy2YearsLaterEntity;
import net.minecraft.resources.ResourceLocation;
import software.bernie.geckolib.model.GeoModel;

public class Luffy2YearsLaterModel extends GeoModel<Luffy2YearsLaterEntity> {
	@Override
	public ResourceLocation getAnimationResource(Luffy2YearsLaterEntity entity) {
		return new ResourceLocation("minepiece", "animations/luffy_2_years_later.animation.json");
	}

	@Override
	public ResourceLocation getModelResource(Luffy2YearsLaterEntity entity) {
		return new ResourceLocation("minepiece", "geo/luffy_2_years_later.geo.json");
	}

	@Override
	public ResourceLocation getTextureResource(Luffy2YearsLaterEntity entity) {
		return new ResourceLocation("minepiece", "textures/entities/" + entity.getTexture() + ".png");
	}
}

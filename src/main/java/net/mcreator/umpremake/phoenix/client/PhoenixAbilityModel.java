/*
 * Chooses the GeckoLib geometry and animation files for an ability-flame entity from its kind()
 * number, while all kinds share one texture. Kinds 0 and 4 use the lite assets, 1 the crescent, 2
 * the cyclone, and any other value falls back to the full model.
 */
package net.mcreator.umpremake.phoenix.client;

import net.mcreator.umpremake.phoenix.PhoenixAbilityEntity;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * Maps the four flame models + their animations for the ability-flame entity.
 */
public class PhoenixAbilityModel extends GeoModel<PhoenixAbilityEntity> {

	private static ResourceLocation rl(String path) {
		return new ResourceLocation("umpremake", path);
	}

	@Override
	public ResourceLocation getModelResource(PhoenixAbilityEntity e) {
		// This switch must stay in step with the one in getAnimationResource, so that each kind's
		// geometry gets animations made for its bones.
		return switch (e.kind()) {
			case 0, 4 ->
					rl("geo/phoenix_lite.geo.json");
			case 1 -> rl("geo/phoenix_crescent.geo.json");
			case 2 -> rl("geo/phoenix_cyclone.geo.json");
			default -> rl("geo/phoenix_full.geo.json");
		};
	}

	@Override
	public ResourceLocation getTextureResource(PhoenixAbilityEntity e) {
		// The full-form texture is used for every kind, so all the geometries must map onto this
		// one sheet.
		return rl("textures/entity/phoenix_full.png");
	}

	@Override
	public ResourceLocation getAnimationResource(PhoenixAbilityEntity e) {
		return switch (e.kind()) {
			case 0, 4 ->
					rl("animations/phoenix_lite.animation.json");
			case 1 -> rl("animations/phoenix_crescent.animation.json");
			case 2 -> rl("animations/phoenix_cyclone.animation.json");
			default -> rl("animations/phoenix_full.animation.json");
		};
	}
}

/*
 * Maps one sea monster species to the three asset locations GeckoLib asks for, built once from the
 * species id under the umpremake namespace.
 */
package net.mcreator.umpremake.seamonster;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * GeckoLib model triple for a sea monster:
 * {@code geo/entity/<id>.geo.json}, {@code textures/entity/<id>.png}, and
 * {@code animations/entity/<id>.animation.json}.
 */
public class SeaMonsterModel extends GeoModel<SeaMonsterEntity> {
	private final ResourceLocation model;
	private final ResourceLocation texture;
	private final ResourceLocation animation;

	/**
	 * With id cobra_king, the paths become geo/entity/cobra_king.geo.json,
	 * textures/entity/cobra_king.png and animations/entity/cobra_king.animation.json.
	 */
	public SeaMonsterModel(SeaMonsterType type) {
		this.model = new ResourceLocation("umpremake", "geo/entity/" + type.id + ".geo.json");
		this.texture = new ResourceLocation("umpremake", "textures/entity/" + type.id + ".png");
		this.animation = new ResourceLocation("umpremake", "animations/entity/" + type.id + ".animation.json");
	}

	/**
	 * The entity argument is ignored, so all monsters of one species share these locations.
	 */
	@Override
	public ResourceLocation getModelResource(SeaMonsterEntity entity) {
		return this.model;
	}

	@Override
	public ResourceLocation getTextureResource(SeaMonsterEntity entity) {
		return this.texture;
	}

	@Override
	public ResourceLocation getAnimationResource(SeaMonsterEntity entity) {
		return this.animation;
	}
}

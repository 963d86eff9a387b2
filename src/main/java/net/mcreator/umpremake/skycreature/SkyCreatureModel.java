/*
 * Supplies GeckoLib with the geometry, texture and animation locations for one sky creature
 * variant, all in the "umpremake" namespace and all built from the variant's id. The three
 * locations are made once when the model is created, and each getter returns its stored value
 * whatever entity it is asked about.
 */
package net.mcreator.umpremake.skycreature;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/** GeckoLib model: reads the per-variant model, animation json and texture by id
 * (geo/entity/<id>.geo.json, animations/entity/<id>.animation.json,
 * textures/entity/<id>.png). */
public class SkyCreatureModel extends GeoModel<SkyCreatureEntity> {
	private final net.minecraft.resources.ResourceLocation model;
	private final net.minecraft.resources.ResourceLocation texture;
	private final net.minecraft.resources.ResourceLocation animation;

	/**
	 * One model instance serves a single variant; for id "sky_manta" the texture resolves to
	 * umpremake:textures/entity/sky_manta.png.
	 */
	public SkyCreatureModel(SkyCreatureType t) {
		this.model = new net.minecraft.resources.ResourceLocation("umpremake", "geo/entity/" + t.id + ".geo.json");
		this.texture = new net.minecraft.resources.ResourceLocation("umpremake", "textures/entity/" + t.id + ".png");
		this.animation = new net.minecraft.resources.ResourceLocation("umpremake", "animations/entity/" + t.id + ".animation.json");
	}

	@Override
	public net.minecraft.resources.ResourceLocation getModelResource(SkyCreatureEntity e) {
		return this.model;
	}

	@Override
	public net.minecraft.resources.ResourceLocation getTextureResource(SkyCreatureEntity e) {
		return this.texture;
	}

	@Override
	public net.minecraft.resources.ResourceLocation getAnimationResource(SkyCreatureEntity e) {
		return this.animation;
	}
}

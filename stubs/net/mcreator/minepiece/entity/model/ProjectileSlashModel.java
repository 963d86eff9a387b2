// Stand-in for the base mod: the GeckoLib model of the flying slash projectile.
package net.mcreator.minepiece.entity.model;

import net.mcreator.minepiece.entity.ProjectileSlashEntity;
import net.minecraft.resources.ResourceLocation;
import software.bernie.geckolib.model.GeoModel;

public class ProjectileSlashModel extends GeoModel<ProjectileSlashEntity> {
	@Override
	public ResourceLocation getAnimationResource(ProjectileSlashEntity entity) {
		return new ResourceLocation("minepiece", "animations/projectile_slash.animation.json");
	}

	@Override
	public ResourceLocation getModelResource(ProjectileSlashEntity entity) {
		return new ResourceLocation("minepiece", "geo/projectile_slash.geo.json");
	}

	@Override
	public ResourceLocation getTextureResource(ProjectileSlashEntity entity) {
		return new ResourceLocation("minepiece", "textures/entities/" + entity.getTexture() + ".png");
	}
}

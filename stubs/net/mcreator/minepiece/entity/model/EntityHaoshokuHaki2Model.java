// Stand-in for the base mod: the GeckoLib model of the conqueror's haki burst entity.
package net.mcreator.minepiece.entity.model;

import net.mcreator.minepiece.entity.EntityHaoshokuHaki2Entity;
import net.minecraft.resources.ResourceLocation;
import software.bernie.geckolib.model.GeoModel;

public class EntityHaoshokuHaki2Model extends GeoModel<EntityHaoshokuHaki2Entity> {
	@Override
	public ResourceLocation getAnimationResource(EntityHaoshokuHaki2Entity entity) {
		return new ResourceLocation("minepiece", "animations/entity_haoshoku_haki_2.animation.json");
	}

	@Override
	public ResourceLocation getModelResource(EntityHaoshokuHaki2Entity entity) {
		return new ResourceLocation("minepiece", "geo/entity_haoshoku_haki_2.geo.json");
	}

	@Override
	public ResourceLocation getTextureResource(EntityHaoshokuHaki2Entity entity) {
		return new ResourceLocation("minepiece", "textures/entities/" + entity.getTexture() + ".png");
	}
}

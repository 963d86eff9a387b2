// Stand-in for the base mod: the GeckoLib model of the Kaidou character.
package net.mcreator.minepiece.entity.model;

import net.mcreator.minepiece.entity.KaidouEntity;
import net.minecraft.resources.ResourceLocation;
import software.bernie.geckolib.model.GeoModel;

public class KaidouModel extends GeoModel<KaidouEntity> {
	@Override
	public ResourceLocation getAnimationResource(KaidouEntity entity) {
		return new ResourceLocation("minepiece", "animations/kaidou.animation.json");
	}

	@Override
	public ResourceLocation getModelResource(KaidouEntity entity) {
		return new ResourceLocation("minepiece", "geo/kaidou.geo.json");
	}

	@Override
	public ResourceLocation getTextureResource(KaidouEntity entity) {
		return new ResourceLocation("minepiece", "textures/entities/" + entity.getTexture() + ".png");
	}
}

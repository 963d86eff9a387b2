// Stand-in for the base mod: the GeckoLib renderer of the conqueror's haki burst entity.
package net.mcreator.minepiece.client.renderer;

import net.mcreator.minepiece.entity.EntityHaoshokuHakiEntity;
import net.mcreator.minepiece.entity.model.MinepieceGeoModel;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class EntityHaoshokuHakiRenderer extends GeoEntityRenderer<EntityHaoshokuHakiEntity> {
	public EntityHaoshokuHakiRenderer(EntityRendererProvider.Context context) {
		super(context, new MinepieceGeoModel<>("entity_haoshoku_haki"));
	}

	@Override
	public ResourceLocation m_5478_(EntityHaoshokuHakiEntity entity) {
		return new ResourceLocation("minepiece", "textures/entities/" + entity.getTexture() + ".png");
	}
}

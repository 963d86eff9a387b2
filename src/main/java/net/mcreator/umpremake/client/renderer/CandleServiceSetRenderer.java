/*
 * Renders the candle service set entity with only the base entity renderer and supplies a fixed
 * texture location.
 */
package net.mcreator.umpremake.client.renderer;

import net.mcreator.umpremake.entity.CandleServiceSetEntity;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class CandleServiceSetRenderer extends EntityRenderer<CandleServiceSetEntity> {
	public CandleServiceSetRenderer(EntityRendererProvider.Context context) {
		super(context);
	}

	@Override
	public ResourceLocation m_5478_(CandleServiceSetEntity entity) {
		// Every entity gets the same plain white texture from the umpremake namespace, whatever
		// the entity's state.
		return new ResourceLocation("umpremake", "textures/common/white.png");
	}
}

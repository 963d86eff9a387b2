package net.mcreator.umpremake.client.renderer;

import net.mcreator.umpremake.entity.DoflamingoEntity;
import net.mcreator.umpremake.entity.model.DoflamingoModel;
import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * Draws Doflamingo through his GeckoLib model, which adds the coat and skirt sway.
 */
public class DoflamingoRenderer extends GeoEntityRenderer<DoflamingoEntity> {
	public DoflamingoRenderer(EntityRendererProvider.Context renderManager) {
		super(renderManager, new DoflamingoModel());
		// A shadow radius of 0.5, where the effect renderers here set 0 for none.
		this.f_114477_ = 0.5f;
	}
}

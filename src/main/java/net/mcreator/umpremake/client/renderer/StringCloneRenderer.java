/*
 * Renders StringCloneEntity with GeckoLib's standard entity renderer, drawing StringCloneModel and
 * adding no layers or custom drawing of its own.
 */
package net.mcreator.umpremake.client.renderer;

import net.mcreator.umpremake.entity.StringCloneEntity;
import net.mcreator.umpremake.entity.model.StringCloneModel;
import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class StringCloneRenderer extends GeoEntityRenderer<StringCloneEntity> {
	public StringCloneRenderer(EntityRendererProvider.Context renderManager) {
		super(renderManager, new StringCloneModel());
	}
}

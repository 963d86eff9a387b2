package net.mcreator.umpremake.client.render;

import net.mcreator.umpremake.client.model.DoflamingoOutfitModel;
import net.mcreator.umpremake.item.DoflamingoOutfitItem;

import software.bernie.geckolib.renderer.GeoArmorRenderer;

/**
 * GeckoLib armor renderer for the Doflamingo outfit, using
 * {@link DoflamingoOutfitModel}.
 */
public class DoflamingoOutfitRenderer extends GeoArmorRenderer<DoflamingoOutfitItem> {

	/**
	 * Each renderer instance builds its own model.
	 */
	public DoflamingoOutfitRenderer() {
		super(new DoflamingoOutfitModel());
	}
}

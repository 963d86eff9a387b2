package net.mcreator.umpremake.client.render;

import net.mcreator.umpremake.client.model.ImuBladeModel;
import net.mcreator.umpremake.item.ImuBladeItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * GeckoLib item renderer for Imu's blade, using {@link ImuBladeModel}.
 */
public class ImuBladeItemRenderer extends GeoItemRenderer<ImuBladeItem> {
	/**
	 * Each renderer instance gets its own ImuBladeModel.
	 */
	public ImuBladeItemRenderer() {
		super(new ImuBladeModel());
	}
}

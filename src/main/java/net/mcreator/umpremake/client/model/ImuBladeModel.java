/*
 * Supplies GeckoLib with the blade item's fixed geometry, texture and animation files under the
 * umpremake namespace. The item argument is unused, so every blade renders from the same three
 * resources.
 */
package net.mcreator.umpremake.client.model;

import net.mcreator.umpremake.item.ImuBladeItem;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class ImuBladeModel extends GeoModel<ImuBladeItem> {
    @Override
    public ResourceLocation getModelResource(ImuBladeItem animatable) {
        return new ResourceLocation("umpremake", "geo/imu_blade.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(ImuBladeItem animatable) {
        return new ResourceLocation("umpremake", "textures/item/imu_blade.png");
    }

    @Override
    public ResourceLocation getAnimationResource(ImuBladeItem animatable) {
        return new ResourceLocation("umpremake", "animations/imu_blade.animation.json");
    }
}

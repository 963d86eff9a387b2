/*
 * Gives the wax wave the same minepiece biped geometry and animations and the same string clone
 * texture as StringCloneModel, so it renders exactly like a string clone.
 */
package net.mcreator.umpremake.entity.model;

import net.mcreator.umpremake.entity.WaxWaveEntity;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class WaxWaveModel extends GeoModel<WaxWaveEntity> {
    @Override
    public ResourceLocation getModelResource(WaxWaveEntity animatable) {
        return new ResourceLocation("minepiece", "geo/biped.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(WaxWaveEntity animatable) {
        return new ResourceLocation("umpremake", "textures/entity/string_clone.png");
    }

    @Override
    public ResourceLocation getAnimationResource(WaxWaveEntity animatable) {
        return new ResourceLocation("minepiece", "animations/biped.animation.json");
    }
}

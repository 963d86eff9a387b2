/*
 * Gives the scorching wave exactly the same whip geometry, animation and cage segment texture as
 * StringOverheatModel, so the two entities look identical and any change to those shared files
 * affects both.
 */
package net.mcreator.umpremake.entity.model;

import net.mcreator.umpremake.entity.StringScorchingWaveEntity;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class StringScorchingWaveModel extends GeoModel<StringScorchingWaveEntity> {
    @Override
    public ResourceLocation getAnimationResource(StringScorchingWaveEntity animatable) {
        return new ResourceLocation("umpremake", "animations/string_overheat_whip.animation.json");
    }

    @Override
    public ResourceLocation getModelResource(StringScorchingWaveEntity animatable) {
        return new ResourceLocation("umpremake", "geo/string_overheat_whip.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(StringScorchingWaveEntity animatable) {
        return new ResourceLocation("umpremake", "textures/entities/string_cage_segment.png");
    }
}

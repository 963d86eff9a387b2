/*
 * Maps every string cage segment entity to the same fixed geometry, animation and texture files in
 * the umpremake namespace, so all segments look alike whatever their state.
 */
package net.mcreator.umpremake.entity.model;

import net.mcreator.umpremake.entity.StringCageSegmentEntity;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class StringCageSegmentModel extends GeoModel<StringCageSegmentEntity> {
    @Override
    public ResourceLocation getAnimationResource(StringCageSegmentEntity animatable) {
        return new ResourceLocation("umpremake", "animations/string_cage_segment.animation.json");
    }

    @Override
    public ResourceLocation getModelResource(StringCageSegmentEntity animatable) {
        return new ResourceLocation("umpremake", "geo/string_cage_segment.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(StringCageSegmentEntity animatable) {
        // StringOverheatModel and StringScorchingWaveModel also use this texture, so editing it
        // changes all three entities.
        return new ResourceLocation("umpremake", "textures/entities/string_cage_segment.png");
    }
}

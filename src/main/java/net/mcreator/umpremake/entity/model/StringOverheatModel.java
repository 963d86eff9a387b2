/*
 * Ties the overheat entity to the string overheat whip geometry and animation, and borrows the
 * cage segment texture instead of a texture of its own.
 */
package net.mcreator.umpremake.entity.model;

import net.mcreator.umpremake.entity.StringOverheatEntity;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class StringOverheatModel extends GeoModel<StringOverheatEntity> {
    @Override
    public ResourceLocation getAnimationResource(StringOverheatEntity animatable) {
        return new ResourceLocation("umpremake", "animations/string_overheat_whip.animation.json");
    }

    @Override
    public ResourceLocation getModelResource(StringOverheatEntity animatable) {
        return new ResourceLocation("umpremake", "geo/string_overheat_whip.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(StringOverheatEntity animatable) {
        // Uses the same file as StringCageSegmentModel, so the whip is drawn with the cage's
        // texture.
        return new ResourceLocation("umpremake", "textures/entities/string_cage_segment.png");
    }
}

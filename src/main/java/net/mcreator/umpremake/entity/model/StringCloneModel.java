/*
 * Renders string clones with the biped geometry and animations from the minepiece namespace, while
 * taking the texture from the umpremake namespace.
 */
package net.mcreator.umpremake.entity.model;

import net.mcreator.umpremake.entity.StringCloneEntity;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class StringCloneModel extends GeoModel<StringCloneEntity> {

    @Override
    public ResourceLocation getModelResource(StringCloneEntity animatable) {
        // The geometry and animations are resolved under another namespace, so the clone only
        // renders properly when minepiece's assets are present.
        return new ResourceLocation("minepiece", "geo/biped.geo.json");
    }

    @Override
    public ResourceLocation getAnimationResource(StringCloneEntity animatable) {
        // Standard biped animations from minepiece
        return new ResourceLocation("minepiece", "animations/biped.animation.json");
    }

    @Override
    public ResourceLocation getTextureResource(StringCloneEntity animatable) {
        return new ResourceLocation("umpremake", "textures/entity/string_clone.png");
    }
}

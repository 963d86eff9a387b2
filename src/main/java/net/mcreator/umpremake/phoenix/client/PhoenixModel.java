/*
 * Points every phoenix form entity at the same full-form geometry, texture and animation files in
 * the umpremake namespace, whatever state the entity is in.
 */
package net.mcreator.umpremake.phoenix.client;

import net.mcreator.umpremake.phoenix.PhoenixFormEntity;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import software.bernie.geckolib.model.GeoModel;

/**
 * Maps the form entity to its GeckoLib geometry, texture and animations.
 */
@OnlyIn(Dist.CLIENT)
public class PhoenixModel extends GeoModel<PhoenixFormEntity> {

    @Override
    public ResourceLocation getModelResource(PhoenixFormEntity e) {
        // None of the three lookups reads the entity, so changing a path here changes every form
        // at once.
        return new ResourceLocation("umpremake", "geo/phoenix_full.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PhoenixFormEntity e) {
        return new ResourceLocation("umpremake", "textures/entity/phoenix_full.png");
    }

    /**
     * Clips fired through PhoenixClientAnim are looked up in this animation file.
     */
    @Override
    public ResourceLocation getAnimationResource(PhoenixFormEntity e) {
        return new ResourceLocation("umpremake", "animations/phoenix_full.animation.json");
    }
}

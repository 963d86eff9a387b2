/*
 * Points the room entity at a fixed geometry file and a fixed animation file, and picks its
 * texture separately for each entity from the name that getTexture returns.
 */
package net.mcreator.umpremake.entity.model;

import net.mcreator.umpremake.entity.EntityOpeOpeRoomEntity;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class EntityOpeOpeRoomModel extends GeoModel<EntityOpeOpeRoomEntity> {

    @Override
    public ResourceLocation getAnimationResource(EntityOpeOpeRoomEntity animatable) {
        return new ResourceLocation("umpremake","animations/ope_ope_room.animation.json");
    }

    @Override
    public ResourceLocation getModelResource(EntityOpeOpeRoomEntity animatable) {
        return new ResourceLocation("umpremake","geo/ope_ope_room.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(EntityOpeOpeRoomEntity entity) {
        // The texture name is read on every call, so if getTexture returns "room_blue", the entity
        // renders with textures/entities/room_blue.png, and a later change shows up immediately.
        return new ResourceLocation("umpremake", "textures/entities/" + entity.getTexture() + ".png");
    }
}

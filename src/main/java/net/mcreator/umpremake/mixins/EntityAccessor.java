/*
 * Generates setters for two Entity fields; IsGroundedMixin casts a player to this interface to
 * mark it grounded and zero its fall distance.
 */
package net.mcreator.umpremake.mixins;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = Entity.class, remap = false)
public interface EntityAccessor {
    @Accessor("f_19861_")
    void setOnGround(boolean onGround);

    @Accessor("f_19789_")
    void setFallDistance(float fallDistance);
}

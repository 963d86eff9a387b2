package net.mcreator.umpremake.mixins;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(Entity.class)
public interface EntityAccessor {
    /**
     * Lets IsGroundedMixin write the protected ground and fall fields.
     */
    @Accessor("onGround")
    void setOnGround(boolean onGround);

    @Accessor("fallDistance")
    void setFallDistance(float fallDistance);
}

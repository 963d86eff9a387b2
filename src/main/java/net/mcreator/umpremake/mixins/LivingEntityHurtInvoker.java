package net.mcreator.umpremake.mixins;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(LivingEntity.class)
public interface LivingEntityHurtInvoker {

    /**
     * Exposes the protected damage method so other code can apply damage through it directly.
     */
    @Invoker("actuallyHurt")
    void umpremake$actuallyHurt(DamageSource source, float amount);

}

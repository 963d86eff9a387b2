/*
 * Exposes LivingEntity's m_6475_ as umpremake$actuallyHurt: cast any LivingEntity to this
 * interface and call it to run that method with a source and amount.
 */
package net.mcreator.umpremake.mixins;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(value = LivingEntity.class, remap = false)
public interface LivingEntityHurtInvoker {

    @Invoker("m_6475_")
    void umpremake$actuallyHurt(DamageSource source, float amount);

}

/*
 * Creates a mob-effect deferred register for the umpremake namespace; nothing is added to it
 * within this class.
 */
package net.mcreator.umpremake.init;

import net.minecraft.world.effect.MobEffect;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

public class umpremakeModMobEffects {
    public static final DeferredRegister<MobEffect> MOB_EFFECTS = DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "umpremake");
}

/*
 * Creates the mod's mob-effect deferred register under the umpremake namespace; this class adds no
 * entries to it.
 */
package net.mcreator.umpremake.init;

import net.minecraft.world.effect.MobEffect;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

public class umpremakeEffects {

	public static final DeferredRegister<MobEffect> EFFECTS = DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "umpremake");
}

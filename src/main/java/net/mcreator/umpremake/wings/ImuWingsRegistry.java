/*
 * Adds ImuWings.EFFECT to the mob-effect registry as umpremake:imu_wings when the mod bus fires
 * the register event. That static instance is the one every wings call uses.
 */
package net.mcreator.umpremake.wings;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

@Mod.EventBusSubscriber(modid = "umpremake", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ImuWingsRegistry {
	private ImuWingsRegistry() {}

	@SubscribeEvent
	public static void register(RegisterEvent event) {
		event.register(ForgeRegistries.Keys.MOB_EFFECTS,
				helper -> helper.register(new ResourceLocation("umpremake", "imu_wings"), ImuWings.EFFECT));
	}
}

// Stand-in for the base mod: its sound events.
package net.mcreator.minepiece.init;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class MinepieceModSounds {
	public static final DeferredRegister<SoundEvent> REGISTRY = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "minepiece");
	public static final RegistryObject<SoundEvent> FLAME_EXPLODE = register("flame_explode");
	public static final RegistryObject<SoundEvent> GLASS_CRASH = register("glass_crash");
	public static final RegistryObject<SoundEvent> HAKI_HAOSHOKU = register("haki_haoshoku");
	public static final RegistryObject<SoundEvent> STONE_CRASH = register("stone_crash");
	public static final RegistryObject<SoundEvent> THUNDER_IMPACT = register("thunder_impact");

	private static RegistryObject<SoundEvent> register(String name) {
		return REGISTRY.register(name, () -> SoundEvent.m_262824_(new ResourceLocation("minepiece", name)));
	}
}

// Stand-in for the base mod: its particle types (flames, thunder, smoke, glass...).
package net.mcreator.minepiece.init;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class MinepieceModParticleTypes {
	public static final DeferredRegister<ParticleType<?>> REGISTRY = DeferredRegister.create(ForgeRegistries.PARTICLE_TYPES, "minepiece");
	public static final RegistryObject<SimpleParticleType> PARTICLE_BIG_SMOKE = register("particle_big_smoke");
	public static final RegistryObject<SimpleParticleType> PARTICLE_BLUE = register("particle_blue");
	public static final RegistryObject<SimpleParticleType> PARTICLE_BROKEN_GLASS = register("particle_broken_glass");
	public static final RegistryObject<SimpleParticleType> PARTICLE_BROKEN_GLASS_SMALL = register("particle_broken_glass_small");
	public static final RegistryObject<SimpleParticleType> PARTICLE_DARK = register("particle_dark");
	public static final RegistryObject<SimpleParticleType> PARTICLE_FIRE_FLY = register("particle_fire_fly");
	public static final RegistryObject<SimpleParticleType> PARTICLE_FIRE_SPARK = register("particle_fire_spark");
	public static final RegistryObject<SimpleParticleType> PARTICLE_FLAME = register("particle_flame");
	public static final RegistryObject<SimpleParticleType> PARTICLE_FLAME_BLUE = register("particle_flame_blue");
	public static final RegistryObject<SimpleParticleType> PARTICLE_FLAME_GREEN = register("particle_flame_green");
	public static final RegistryObject<SimpleParticleType> PARTICLE_FLAME_PURPLE = register("particle_flame_purple");
	public static final RegistryObject<SimpleParticleType> PARTICLE_FLAME_RED = register("particle_flame_red");
	public static final RegistryObject<SimpleParticleType> PARTICLE_FLAME_SMALL = register("particle_flame_small");
	public static final RegistryObject<SimpleParticleType> PARTICLE_FLAME_YELLOW = register("particle_flame_yellow");
	public static final RegistryObject<SimpleParticleType> PARTICLE_FLASH_RED = register("particle_flash_red");
	public static final RegistryObject<SimpleParticleType> PARTICLE_FLASH_RED_SMALL = register("particle_flash_red_small");
	public static final RegistryObject<SimpleParticleType> PARTICLE_FLOWER_PINK = register("particle_flower_pink");
	public static final RegistryObject<SimpleParticleType> PARTICLE_GRAVITY = register("particle_gravity");
	public static final RegistryObject<SimpleParticleType> PARTICLE_ICE = register("particle_ice");
	public static final RegistryObject<SimpleParticleType> PARTICLE_LIGHT_LARGE = register("particle_light_large");
	public static final RegistryObject<SimpleParticleType> PARTICLE_LIGHT_LARGE_RED = register("particle_light_large_red");
	public static final RegistryObject<SimpleParticleType> PARTICLE_LIGHT_SMALL = register("particle_light_small");
	public static final RegistryObject<SimpleParticleType> PARTICLE_MAGMA = register("particle_magma");
	public static final RegistryObject<SimpleParticleType> PARTICLE_NEGATIVE = register("particle_negative");
	public static final RegistryObject<SimpleParticleType> PARTICLE_PURPLE = register("particle_purple");
	public static final RegistryObject<SimpleParticleType> PARTICLE_SAND = register("particle_sand");
	public static final RegistryObject<SimpleParticleType> PARTICLE_SHOCKWAVE = register("particle_shockwave");
	public static final RegistryObject<SimpleParticleType> PARTICLE_SHOCK_HIT = register("particle_shock_hit");
	public static final RegistryObject<SimpleParticleType> PARTICLE_SLASH = register("particle_slash");
	public static final RegistryObject<SimpleParticleType> PARTICLE_THUNDER_BLACK = register("particle_thunder_black");
	public static final RegistryObject<SimpleParticleType> PARTICLE_THUNDER_BLUE = register("particle_thunder_blue");
	public static final RegistryObject<SimpleParticleType> PARTICLE_THUNDER_DARK_BLUE = register("particle_thunder_dark_blue");
	public static final RegistryObject<SimpleParticleType> PARTICLE_THUNDER_LIGHT_BLUE = register("particle_thunder_light_blue");

	private static RegistryObject<SimpleParticleType> register(String name) {
		return REGISTRY.register(name, () -> new SimpleParticleType(true));
	}
}

/*
 * Declares the mod's particle types in one Forge deferred register under the "umpremake"
 * namespace, each as a plain SimpleParticleType that carries no extra data. Loading the class
 * creates nothing. Each supplier runs only once REGISTRY is attached to a mod event bus and the
 * particle-type registry event fires. Only then do the RegistryObject fields resolve.
 */
package net.mcreator.umpremake.init;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class umpremakeModParticleTypes {
    /**
     * Every entry below goes through this one register, so passing the same name twice throws at
     * registration. Calling get() on any field before the registry event has run fails.
     */
    public static final DeferredRegister<ParticleType<?>> REGISTRY = DeferredRegister.create(
            ForgeRegistries.PARTICLE_TYPES, "umpremake");

    public static final RegistryObject<SimpleParticleType> STRING_PARTICLE =
            REGISTRY.register("string_particle", () -> new SimpleParticleType(true));
    public static final RegistryObject<SimpleParticleType> STRING_BIRDCAGE =
            REGISTRY.register("string_birdcage", () -> new SimpleParticleType(true));
    public static final RegistryObject<SimpleParticleType> STRING_OVERHEAT =
            REGISTRY.register("string_overheat", () -> new SimpleParticleType(true));
    public static final RegistryObject<SimpleParticleType> STRING_PARASITE =
            REGISTRY.register("string_parasite", () -> new SimpleParticleType(true));
    public static final RegistryObject<SimpleParticleType> STRING_SLASH_TRAIL =
            REGISTRY.register("string_slash_trail", () -> new SimpleParticleType(true));

    /**
     * The numbered variants share the string_particle prefix, but each suffix is a separate
     * registry id. Each one needs its own client particle definition under that exact name.
     */
    public static final RegistryObject<SimpleParticleType> STRING_PARTICLE_2 =
            REGISTRY.register("string_particle_2", () -> new SimpleParticleType(true));
    public static final RegistryObject<SimpleParticleType> STRING_PARTICLE_3 =
            REGISTRY.register("string_particle_3", () -> new SimpleParticleType(true));
    public static final RegistryObject<SimpleParticleType> STRING_PARTICLE_4 =
            REGISTRY.register("string_particle_4", () -> new SimpleParticleType(true));
    public static final RegistryObject<SimpleParticleType> STRING_PARTICLE_5 =
            REGISTRY.register("string_particle_5", () -> new SimpleParticleType(true));
    public static final RegistryObject<SimpleParticleType> STRING_PARTICLE_6 =
            REGISTRY.register("string_particle_6", () -> new SimpleParticleType(true));
    public static final RegistryObject<SimpleParticleType> STRING_PARTICLE_7 =
            REGISTRY.register("string_particle_7", () -> new SimpleParticleType(true));
}

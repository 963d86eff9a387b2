/*
 * Registers the single white_afterimage particle type through a DeferredRegister, which
 * register(bus) attaches to the mod event bus.
 */
package net.mcreator.umpremake.obs.init;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModParticleTypes {

    public static final DeferredRegister<ParticleType<?>> REGISTRY = DeferredRegister.create(ForgeRegistries.PARTICLE_TYPES, "umpremake");

    /**
     * SimpleParticleType carries no extra data, and the true argument is its override-limiter
     * flag.
     */
    public static final RegistryObject<SimpleParticleType> WHITE_AFTERIMAGE =
            REGISTRY.register("white_afterimage", () -> new SimpleParticleType(true));

    public static void register(IEventBus bus) {
        REGISTRY.register(bus);
    }
}

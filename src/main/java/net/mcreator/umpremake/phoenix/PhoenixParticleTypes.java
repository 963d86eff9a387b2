/*
 * Registers nine particle types under the mod namespace when the particle-type registry event
 * fires. Each one is stored in a public static field that effect code reads directly. The fields
 * stay null until that event has run, so any spawn call made earlier would pass null.
 */
package net.mcreator.umpremake.phoenix;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

/** Custom particle types for the phoenix effects. */
@Mod.EventBusSubscriber(modid = "umpremake", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class PhoenixParticleTypes {
    private PhoenixParticleTypes() {}

    public static SimpleParticleType FLAME, FLAME_GOLD, EMBER, FEATHER, RING, RING_GOLD, BLOOM, FLASH, GLOW;

    @SubscribeEvent
    public static void register(RegisterEvent event) {
        event.register(ForgeRegistries.Keys.PARTICLE_TYPES, helper -> {
            FLAME = add(helper, "phoenix_flame");
            FLAME_GOLD = add(helper, "phoenix_flame_gold");
            EMBER = add(helper, "phoenix_ember");
            FEATHER = add(helper, "phoenix_feather");
            RING = add(helper, "phoenix_ring");
            RING_GOLD = add(helper, "phoenix_ring_gold");
            BLOOM = add(helper, "phoenix_bloom");
            FLASH = add(helper, "phoenix_flash");
            GLOW = add(helper, "phoenix_glow");
        });
    }

    private static SimpleParticleType add(RegisterEvent.RegisterHelper<ParticleType<?>> helper, String name) {
        // The true argument sets the override-limiter flag, so these particles are sent even when
        // the usual distance or particle-setting limits would cull them.
        SimpleParticleType type = new SimpleParticleType(true);
        helper.register(new ResourceLocation("umpremake", name), type);
        return type;
    }
}

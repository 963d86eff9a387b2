/*
 * Declares ten status effects for the umpremake namespace through one DeferredRegister, which
 * register(bus) attaches to the mod event bus. The eight beneficial effects differ only in colour.
 * The two halo effects are neutral, share one dark colour and override m_6584_ to return false.
 */
package net.mcreator.umpremake.obs.init;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Haki effect system with effects for various abilities.
 */
public class ModMobEffects {

    /**
     * Entries exist only after register(bus) hooks this register into the mod bus, and calling
     * get() on any RegistryObject before then fails.
     */
    public static final DeferredRegister<MobEffect> REGISTRY = DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "umpremake");

    /**
     * Each effect is an empty anonymous subclass because MobEffect's constructor is not public.
     * The hex argument is the effect's RGB colour, here 0x00FFFF.
     */
    public static final RegistryObject<MobEffect> DODGE_ACTIVE = REGISTRY.register("dodge_active",
            () -> new MobEffect(MobEffectCategory.BENEFICIAL, 0x00FFFF) {});

    public static final RegistryObject<MobEffect> FUTURE_SIGHT = REGISTRY.register("future_sight",
            () -> new MobEffect(MobEffectCategory.BENEFICIAL, 0x9900FF) {});

    public static final RegistryObject<MobEffect> PERFECT_DODGE = REGISTRY.register("perfect_dodge",
            () -> new MobEffect(MobEffectCategory.BENEFICIAL, 0xFFD700) {});

    public static final RegistryObject<MobEffect> TELEPORT_DODGE = REGISTRY.register("teleport_dodge",
            () -> new MobEffect(MobEffectCategory.BENEFICIAL, 0xFF00FF) {});

    public static final RegistryObject<MobEffect> VISION_MODE = REGISTRY.register("vision_mode",
            () -> new MobEffect(MobEffectCategory.BENEFICIAL, 0xFFFF00) {});

    public static final RegistryObject<MobEffect> FUTURE_SIGHT_T1 = REGISTRY.register("future_sight_t1",
            () -> new MobEffect(MobEffectCategory.BENEFICIAL, 0x9966CC) {});

    public static final RegistryObject<MobEffect> FUTURE_SIGHT_T2 = REGISTRY.register("future_sight_t2",
            () -> new MobEffect(MobEffectCategory.BENEFICIAL, 0xBB33FF) {});

    public static final RegistryObject<MobEffect> FUTURE_SIGHT_T3 = REGISTRY.register("future_sight_t3",
            () -> new MobEffect(MobEffectCategory.BENEFICIAL, 0xFF66FF) {});

    // IMU Halo effects

    public static final RegistryObject<MobEffect> IMU_HALO = REGISTRY.register("imu_halo",
            () -> new MobEffect(MobEffectCategory.NEUTRAL, 0x0A0A0D) {
                @Override
                public boolean m_6584_(int duration, int amplifier) {
                    return false; // Never ticks
                }
            });

    /**
     * This is the same override as IMU_HALO: m_6584_ returns false for any duration and amplifier.
     */
    public static final RegistryObject<MobEffect> IMU_HALO_MORPH = REGISTRY.register("imu_halo_morph",
            () -> new MobEffect(MobEffectCategory.NEUTRAL, 0x0A0A0D) {
                @Override
                public boolean m_6584_(int duration, int amplifier) {
                    return false;
                }
            });

    /**
     * Must be called with the mod event bus during setup, before get() is used on any effect.
     */
    public static void register(IEventBus bus) {
        REGISTRY.register(bus);
    }
}

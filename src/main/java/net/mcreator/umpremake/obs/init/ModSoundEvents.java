/*
 * Registers one sound event, observation_haki_activate, in the umpremake namespace. VisionHandler
 * plays it whenever Vision Mode is toggled.
 */
package net.mcreator.umpremake.obs.init;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registry for sound events used by Observation Haki.
 */
public class ModSoundEvents {

    /**
     * The single entry's ResourceLocation repeats its registry name and is passed to m_262856_
     * together with 16.0F. Nothing resolves until register(bus) runs on the mod bus.
     */
    public static final DeferredRegister<SoundEvent> REGISTRY = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "umpremake");

    /** Sound played when Observation Haki (Kenbunshoku) is activated */
    public static final RegistryObject<SoundEvent> OBSERVATION_HAKI_ACTIVATE = REGISTRY.register("observation_haki_activate",
            () -> SoundEvent.m_262856_(new ResourceLocation("umpremake", "observation_haki_activate"), 16.0F));

    public static void register(IEventBus bus) {
        REGISTRY.register(bus);
    }
}

/*
 * Registers sound events under the mod namespace when the sound registry event fires. Two of them
 * are kept in static fields for playback. The ids in the retired list are registered but not
 * stored, so each still exists in the registry. Every event uses its id both as its registry name
 * and as its sound location.
 */
package net.mcreator.umpremake.phoenix;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

/**
 * MODID is read inside this annotation, so it must stay a compile-time constant string.
 */
@Mod.EventBusSubscriber(modid = PhoenixSounds.MODID, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class PhoenixSounds {
    private PhoenixSounds() {}

    static final String MODID = "umpremake";

    public static SoundEvent REBIRTH_CHARGE, REBIRTH_BURST;

    /** Retired sounds; still registered, though no code plays them. */
    private static final String[] RETIRED = {
        "barrage_cast", "barrage_launch", "cry", "cutter_cast", "cyclone_cast", "cyclone_loop",
        "flame_impact", "flash_step", "judgment_arrive", "judgment_cast", "judgment_charge",
        "judgment_impact", "sanctuary_cast", "sanctuary_loop", "transform",
    };

    @SubscribeEvent
    public static void register(RegisterEvent event) {
        event.register(ForgeRegistries.Keys.SOUND_EVENTS, helper -> {
            REBIRTH_BURST = add(helper, "rebirth_burst");
            REBIRTH_CHARGE = add(helper, "rebirth_charge");
            // The returned events are dropped, leaving these sounds reachable only by registry
            // lookup on their id.
            for (String id : RETIRED) {
                add(helper, id);
            }
        });
    }

    private static SoundEvent add(RegisterEvent.RegisterHelper<net.minecraft.sounds.SoundEvent> helper, String id) {
        // The event's range varies with volume rather than being fixed, and its location matches
        // the registry name below.
        SoundEvent s = net.minecraft.sounds.SoundEvent.m_262824_(new ResourceLocation(MODID, id));
        helper.register(new ResourceLocation(MODID, id), s);
        return s;
    }
}

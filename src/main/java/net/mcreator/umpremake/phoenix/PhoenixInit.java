/*
 * Hooks mod-bus common setup so the phoenix channel's messages get registered, with enqueueWork
 * running that registration on the main thread rather than in parallel setup.
 */
package net.mcreator.umpremake.phoenix;

import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;

/** Registers the phoenix network channel during common setup. */
@Mod.EventBusSubscriber(modid = "umpremake", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class PhoenixInit {
    private PhoenixInit() {}

    @SubscribeEvent
    public static void onSetup(FMLCommonSetupEvent event) {
        event.enqueueWork(PhoenixNet::init);
    }
}

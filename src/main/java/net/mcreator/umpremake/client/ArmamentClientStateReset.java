/*
 * Clears the client's per-player hardening, emission and internal-destruction caches whenever the
 * client logs in to or out of a server. This keeps state received in one session from carrying
 * into the next. Both handlers run on the client-only Forge bus and make the same three clear
 * calls.
 */
package net.mcreator.umpremake.client;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "umpremake", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ArmamentClientStateReset {


    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        HardeningClientData.clear();
        EmissionClientData.clear();
        InternalDestructionClientData.clear();
    }

    @SubscribeEvent
    public static void onLogin(ClientPlayerNetworkEvent.LoggingIn event) {
        HardeningClientData.clear();
        EmissionClientData.clear();
        InternalDestructionClientData.clear();
    }
}

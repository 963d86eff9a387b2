/*
 * Each client tick, once the local player holds the Nika fruit, a press of one of five skill key
 * mappings becomes a packet that carries that slot number (21 to 25) to the server.
 */
package net.mcreator.umpremake.client;

import net.mcreator.umpremake.network.NikaSkillKeyPacket;
import net.mcreator.umpremake.network.PacketHandler;
import net.mcreator.umpremake.util.NikaFruit;
import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client tick handler: sends the pressed Nika skill slot (21-25) to the server.
 */
@Mod.EventBusSubscriber(modid = "umpremake", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class NikaSkillKeyHandler {

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Runs only in the END phase, so each tick is handled once rather than once per phase.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        // The local player is null before a world is joined, and NikaFruit.has needs a
        // player.
        if (mc.f_91074_ == null) return;
        if (!NikaFruit.has(mc.f_91074_)) return;

        // The else-if chain sends at most one packet per tick and checks slots in ascending order,
        // so slot 21 wins when several keys report a press in the same tick.
        if (KeyMappingRegistry.NIKA_SLOT_21.m_90859_()) {
            PacketHandler.sendToServer(new NikaSkillKeyPacket(21));
        } else if (KeyMappingRegistry.NIKA_SLOT_22.m_90859_()) {
            PacketHandler.sendToServer(new NikaSkillKeyPacket(22));
        } else if (KeyMappingRegistry.NIKA_SLOT_23.m_90859_()) {
            PacketHandler.sendToServer(new NikaSkillKeyPacket(23));
        } else if (KeyMappingRegistry.NIKA_SLOT_24.m_90859_()) {
            PacketHandler.sendToServer(new NikaSkillKeyPacket(24));
        } else if (KeyMappingRegistry.NIKA_SLOT_25.m_90859_()) {
            PacketHandler.sendToServer(new NikaSkillKeyPacket(25));
        }
    }
}

/*
 * Defines a key mapping for the settings screen and registers it on the mod event bus. A nested
 * class listening on the Forge bus checks the mapping at the end of each client tick and opens
 * MpvConfigScreen. Registration has to happen before the tick checks can see any presses.
 */
package net.mcreator.minepiecevisuals.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.mcreator.minepiecevisuals.client.gui.MpvConfigScreen;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "umpremake", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class MpvKeys {

    /**
     * The default binding is KEYSYM key code 295, listed under the mod's own key category.
     */
    public static final KeyMapping OPEN_SETTINGS = new KeyMapping(
            "key.minepiecevisuals.settings",
            InputConstants.Type.KEYSYM,
            295,
            "key.categories.minepiecevisuals");

    @SubscribeEvent
    public static void registerKeys(RegisterKeyMappingsEvent event) {
        event.register(OPEN_SETTINGS);
    }

    /**
     * The outer class listens on the MOD bus, but client tick events arrive on the FORGE bus, so a
     * separate subscriber class is needed.
     */
    @Mod.EventBusSubscriber(modid = "umpremake", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
    public static class Tick {
        @SubscribeEvent
        public static void onClientTick(TickEvent.ClientTickEvent event) {
            if (event.phase != TickEvent.Phase.END) return;
            try {
                // Loops for as long as m_90859_ returns true, creating a screen only while
                // mc.f_91080_ is null. Any exception is ignored for that tick.
                while (OPEN_SETTINGS.m_90859_()) {
                    Minecraft mc = Minecraft.m_91087_();
                    if (mc.f_91080_ == null) mc.m_91152_(new MpvConfigScreen(null));
                }
            } catch (Exception ignored) {}
        }
    }
}

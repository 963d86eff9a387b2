/*
 * On every client tick, drains pending presses of the technique-book key and toggles
 * UmpTechniqueScreen: an open screen is closed, otherwise a new one is opened.
 */
package net.mcreator.umpremake.client;

import net.mcreator.umpremake.client.gui.UmpTechniqueScreen;
import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Tick handler for the technique-book key (default {@code N}). Each press toggles
 * {@link UmpTechniqueScreen}.
 */
@Mod.EventBusSubscriber(modid = "umpremake", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class UmpTechniqueKeyHandler {

	@SubscribeEvent
	public static void onClientTick(TickEvent.ClientTickEvent e) {
		if (e.phase != TickEvent.Phase.END) return;
		// The mapping stays null until key registration has run.
		if (KeyMappingRegistry.TECHNIQUE_BOOK == null) return;

		// Each pass consumes one queued press, so two presses in the same tick open the screen and
		// then close it.
		while (KeyMappingRegistry.TECHNIQUE_BOOK.m_90859_()) {
			Minecraft mc = Minecraft.m_91087_();
			// A press made with no local player is consumed and discarded.
			if (mc.f_91074_ == null) continue;
			if (mc.f_91080_ instanceof UmpTechniqueScreen) {
				mc.m_91152_(null);
			} else {
				mc.m_91152_(new UmpTechniqueScreen());
			}
		}
	}
}

// Stand-in for Forge: mod-bus event adding HUD overlays that the client GUI draws each frame.
package net.minecraftforge.client.event;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.gui.overlay.GuiOverlayManager;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.ModLoadingContext;

public class RegisterGuiOverlaysEvent extends Event {
	public void registerAboveAll(String id, IGuiOverlay overlay) {
		GuiOverlayManager.add(new ResourceLocation(ModLoadingContext.get().getActiveNamespace(), id), overlay);
	}
}

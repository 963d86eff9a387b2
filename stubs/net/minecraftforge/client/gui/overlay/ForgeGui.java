// Stand-in for Forge: the in-game HUD that draws the registered overlays, each between its Pre and Post events.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.common.MinecraftForge;

public class ForgeGui extends Gui {
	public ForgeGui(Minecraft mc) {
		super(mc, mc.m_91291_());
	}

	@Override
	public void m_280421_(GuiGraphics guiGraphics, float partialTick) {
		// Forge does not call the vanilla render; its HUD is drawn only through overlays.
		super.m_280421_(guiGraphics, partialTick);
		for (NamedGuiOverlay overlay : GuiOverlayManager.getOverlays()) {
			if (MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Pre(f_92986_.m_91268_(), guiGraphics, partialTick, overlay)))
				continue;
			overlay.overlay().render(this, guiGraphics, partialTick, f_92977_, f_92978_);
			MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(f_92986_.m_91268_(), guiGraphics, partialTick, overlay));
		}
	}
}

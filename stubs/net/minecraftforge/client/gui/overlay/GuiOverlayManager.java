// Stand-in for Forge: the HUD overlays in drawing order (the vanilla hotbar first, then those mods registered).
package net.minecraftforge.client.gui.overlay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

public class GuiOverlayManager {
	private static final List<NamedGuiOverlay> OVERLAYS = new ArrayList<>();

	static {
		// Draws nothing here; Forge's hotbar overlay draws the hotbar.
		add(new ResourceLocation("minecraft", "hotbar"), (gui, g, partialTick, w, h) -> {
		});
	}

	public static void add(ResourceLocation id, IGuiOverlay overlay) {
		OVERLAYS.add(new NamedGuiOverlay(id, overlay));
	}

	public static List<NamedGuiOverlay> getOverlays() { return Collections.unmodifiableList(OVERLAYS); }
}

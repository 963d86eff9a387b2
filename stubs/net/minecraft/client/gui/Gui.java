// Stand-in for Minecraft: the in-game HUD (Forge's ForgeGui draws the registered overlays over it).
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.network.chat.Component;

public class Gui {
	protected final Minecraft f_92986_;
	protected int f_92977_;
	protected int f_92978_;
	public Component f_92990_;

	public Gui(Minecraft mc, ItemRenderer itemRenderer) {
		this.f_92986_ = mc;
	}

	public void m_93063_(Component message, boolean animateColor) {
		this.f_92990_ = message;
	}

	/**
	 * This stub only records the screen size, while Minecraft's Gui draws the HUD here.
	 */
	public void m_280421_(GuiGraphics graphics, float partialTick) {
		this.f_92977_ = graphics.m_280182_();
		this.f_92978_ = graphics.m_280206_();
	}
}

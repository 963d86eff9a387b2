// Stand-in for Minecraft: a widget pressed by click or Enter/Space.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractButton extends AbstractWidget {
	public AbstractButton(int x, int y, int width, int height, Component message) {
		super(x, y, width, height, message);
	}

	public abstract void m_5691_();

	public void m_5716_(double mouseX, double mouseY) {
		m_5691_();
	}

	public boolean m_7933_(int key, int scanCode, int modifiers) {
		if (f_93623_ && f_93624_ && (key == 257 || key == 32 || key == 335)) {
			m_5691_();
			return true;
		}
		return false;
	}

	protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		// Draws only a grey fill; Minecraft also draws the button texture and its label.
		graphics.m_280509_(m_252754_(), m_252907_(), m_252754_() + f_93618_, m_252907_() + f_93619_, 0xFF555555);
	}
}

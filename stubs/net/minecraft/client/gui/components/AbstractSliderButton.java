// Stand-in for Minecraft: a slider whose value (0..1) follows clicks, drags and arrow keys.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractSliderButton extends AbstractWidget {
	protected double f_93577_;

	public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
		super(x, y, width, height, message);
		this.f_93577_ = value;
	}

	protected abstract void m_5695_();

	protected abstract void m_5697_();

	private void m_93585_(double mouseX) {
		m_93611_((mouseX - (m_252754_() + 4)) / (f_93618_ - 8));
	}

	private void m_93611_(double value) {
		double old = f_93577_;
		f_93577_ = Math.max(0.0D, Math.min(1.0D, value));
		if (old != f_93577_)
			m_5697_();
		m_5695_();
	}

	public void m_5716_(double mouseX, double mouseY) {
		m_93585_(mouseX);
	}

	protected void m_7212_(double mouseX, double mouseY, double dragX, double dragY) {
		m_93585_(mouseX);
	}

	public boolean m_7933_(int key, int scanCode, int modifiers) {
		if (key == 263 || key == 262) {
			m_93611_(f_93577_ + (key == 263 ? -1.0F : 1.0F) / (f_93618_ - 8));
			return true;
		}
		return false;
	}

	protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		// Draws only a dark fill; Minecraft also draws the slider texture, its handle and the
		// message.
		graphics.m_280509_(m_252754_(), m_252907_(), m_252754_() + f_93618_, m_252907_() + f_93619_, 0xFF333333);
	}
}

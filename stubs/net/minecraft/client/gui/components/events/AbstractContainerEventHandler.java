// Stand-in for Minecraft: passes input on to child listeners (focus and dragging kept).
package net.minecraft.client.gui.components.events;

import java.util.List;

public abstract class AbstractContainerEventHandler implements GuiEventListener {
	private GuiEventListener f_94672_;
	private boolean f_94673_;

	public abstract List<? extends GuiEventListener> m_6702_();

	public boolean m_7282_() {
		return f_94673_;
	}

	public void m_7897_(boolean dragging) {
		this.f_94673_ = dragging;
	}

	public void m_7522_(GuiEventListener focused) {
		if (f_94672_ != null)
			f_94672_.m_93692_(false);
		if (focused != null)
			focused.m_93692_(true);
		this.f_94672_ = focused;
	}

	public boolean m_6375_(double mouseX, double mouseY, int button) {
		for (GuiEventListener child : List.copyOf(m_6702_())) {
			if (child.m_6375_(mouseX, mouseY, button)) {
				m_7522_(child);
				if (button == 0)
					m_7897_(true);
				return true;
			}
		}
		return false;
	}

	public boolean m_6348_(double mouseX, double mouseY, int button) {
		m_7897_(false);
		// Tries every child under the cursor until one accepts; Minecraft offers the release only
		// to the first such child.
		for (GuiEventListener child : List.copyOf(m_6702_()))
			if (child.m_5953_(mouseX, mouseY) && child.m_6348_(mouseX, mouseY, button))
				return true;
		return false;
	}

	public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
		return f_94672_ != null && m_7282_() && button == 0 && f_94672_.m_7979_(mouseX, mouseY, button, dragX, dragY);
	}

	public boolean m_6050_(double mouseX, double mouseY, double delta) {
		// As with release, Minecraft asks only the first child under the cursor.
		for (GuiEventListener child : List.copyOf(m_6702_()))
			if (child.m_5953_(mouseX, mouseY) && child.m_6050_(mouseX, mouseY, delta))
				return true;
		return false;
	}

	public boolean m_7933_(int key, int scanCode, int modifiers) {
		return f_94672_ != null && f_94672_.m_7933_(key, scanCode, modifiers);
	}

	public boolean m_7920_(int key, int scanCode, int modifiers) {
		return f_94672_ != null && f_94672_.m_7920_(key, scanCode, modifiers);
	}

	public void m_93692_(boolean focused) {
	}
}

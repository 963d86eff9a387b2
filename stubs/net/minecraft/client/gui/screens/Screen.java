// Stand-in for Minecraft: a GUI screen with its widgets; input goes to the children.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.AbstractContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public abstract class Screen extends AbstractContainerEventHandler implements Renderable {
	protected final Component f_96539_;
	private final List<GuiEventListener> f_96540_ = new ArrayList<>();
	public final List<Renderable> f_169369_ = new ArrayList<>();
	protected Minecraft f_96541_;
	public int f_96543_;
	public int f_96544_;
	protected Font f_96547_;

	protected Screen(Component title) {
		this.f_96539_ = title;
	}

	public List<GuiEventListener> m_6702_() {
		return f_96540_;
	}

	public final void m_6575_(Minecraft mc, int width, int height) {
		this.f_96541_ = mc;
		this.f_96547_ = mc.f_91062_;
		this.f_96543_ = width;
		this.f_96544_ = height;
		m_232761_();
	}

	protected void m_232761_() {
		m_169413_();
		m_7522_(null);
		m_7856_();
	}

	protected void m_7856_() {
	}

	public void m_86600_() {
	}

	public void m_7861_() {
	}

	public boolean m_7043_() {
		return true;
	}

	public boolean m_6913_() {
		return true;
	}

	public void m_7379_() {
		f_96541_.m_91152_(null);
	}

	protected <T extends GuiEventListener & Renderable> T m_142416_(T widget) {
		f_169369_.add(widget);
		f_96540_.add(widget);
		return widget;
	}

	protected void m_169411_(GuiEventListener listener) {
		if (listener instanceof Renderable r)
			f_169369_.remove(r);
		f_96540_.remove(listener);
	}

	protected void m_169413_() {
		f_169369_.clear();
		f_96540_.clear();
	}

	public boolean m_7933_(int key, int scanCode, int modifiers) {
		if (key == 256 && m_6913_()) {
			m_7379_();
			return true;
		}
		// Minecraft also moves focus on Tab and the arrow keys when no child takes the key; this
		// stub does not.
		return super.m_7933_(key, scanCode, modifiers);
	}

	public void m_280273_(GuiGraphics graphics) {
		// Always draws the dark gradient here; Minecraft draws it only while a level is loaded and
		// draws a dirt background otherwise.
		graphics.m_280024_(0, 0, f_96543_, f_96544_, 0xC0101010, 0xD0101010);
	}

	public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		for (Renderable r : List.copyOf(f_169369_))
			r.m_88315_(graphics, mouseX, mouseY, partialTick);
	}
}

// Stand-in for Minecraft: the 2D drawing context of a frame; draws nothing and counts the calls.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class GuiGraphics {
	/**
	 * Counts fill, gradient, text and blit calls; Minecraft's class has no such field.
	 */
	public static long drawCalls;
	private final Minecraft f_279544_;
	private final PoseStack f_279612_ = new PoseStack();
	private final MultiBufferSource.BufferSource f_279627_;

	public GuiGraphics(Minecraft mc, MultiBufferSource.BufferSource buffers) {
		this.f_279544_ = mc;
		this.f_279627_ = buffers;
	}

	public int m_280182_() {
		return f_279544_.m_91268_().m_85445_();
	}

	public int m_280206_() {
		return f_279544_.m_91268_().m_85446_();
	}

	public PoseStack m_280168_() {
		return f_279612_;
	}

	public MultiBufferSource.BufferSource m_280091_() {
		return f_279627_;
	}

	public void m_280262_() {
		f_279627_.m_109911_();
	}

	/**
	 * Empty here, unlike Minecraft, which pushes a scissor rectangle, so nothing is clipped.
	 */
	public void m_280588_(int x0, int y0, int x1, int y1) {
	}

	public void m_280618_() {
	}

	/**
	 * Only counts the call; Minecraft fills the rectangle.
	 */
	public void m_280509_(int x0, int y0, int x1, int y1, int color) {
		drawCalls++;
	}

	public void m_280024_(int x0, int y0, int x1, int y1, int colorFrom, int colorTo) {
		drawCalls++;
	}

	public void m_280137_(Font font, String text, int x, int y, int color) {
		m_280488_(font, text, x - font.m_92895_(text) / 2, y, color);
	}

	public void m_280653_(Font font, Component text, int x, int y, int color) {
		m_280614_(font, text, x - font.m_92852_(text) / 2, y, color, true);
	}

	public int m_280488_(Font font, String text, int x, int y, int color) {
		return m_280056_(font, text, x, y, color, true);
	}

	public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
		drawCalls++;
		return x + font.m_92895_(text);
	}

	public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
		drawCalls++;
		return x + font.m_92852_(text);
	}

	public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int texWidth, int texHeight) {
		drawCalls++;
	}
}

// Stand-in for Minecraft: the text renderer; measures text (6 px a character) and draws nothing.
package net.minecraft.client.gui;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import org.joml.Matrix4f;

public class Font {
	public int m_92895_(String text) {
		// Every character is 6 wide in this stub, unlike Minecraft, which measures each glyph.
		return text == null ? 0 : text.length() * 6;
	}

	public int m_92852_(Component text) {
		return m_92895_(text.getString());
	}

	public int m_272077_(Component text, float x, float y, int color, boolean shadow, Matrix4f pose, MultiBufferSource buffers, DisplayMode mode, int background, int light) {
		return (int) x + m_92852_(text);
	}

	public enum DisplayMode {
		NORMAL, SEE_THROUGH
	}
}

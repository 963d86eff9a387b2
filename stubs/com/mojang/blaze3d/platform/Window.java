// Stand-in for Minecraft: the game window with its sizes.
package com.mojang.blaze3d.platform;

public final class Window {
	/**
	 * Fixed 854x480; Minecraft reads the real window.
	 */
	private final int width = 854;
	private final int height = 480;
	private final double guiScale = 2;

	public int m_85441_() {
		return width;
	}

	public int m_85442_() {
		return height;
	}

	public int m_85445_() {
		return (int) Math.ceil(width / guiScale);
	}

	public int m_85446_() {
		return (int) Math.ceil(height / guiScale);
	}
}

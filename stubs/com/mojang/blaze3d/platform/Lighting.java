// Stand-in for Minecraft: the shader light setup (accepts calls).
package com.mojang.blaze3d.platform;

public class Lighting {
	public static void m_84931_() {
	}

	public static void m_166384_() {
	}
}

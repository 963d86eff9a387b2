// Stand-in for Minecraft: a shader uniform keeping the values it is set to.
package com.mojang.blaze3d.shaders;

public class Uniform {
	private final float[] values = new float[4];

	public void m_5985_(float value) {
		values[0] = value;
	}
}

// Stand-in for Minecraft: a vertex layout.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
	public enum Mode {
		/**
		 * Only QUADS here; Minecraft has more modes.
		 */
		QUADS
	}
}

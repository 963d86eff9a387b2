// Stand-in for Minecraft: uploads finished buffers (accepts them).
package com.mojang.blaze3d.vertex;

public class BufferUploader {
	/**
	 * Discards the buffer; Minecraft's uploader draws it.
	 */
	public static void m_231202_(BufferBuilder.RenderedBuffer buffer) {
	}
}

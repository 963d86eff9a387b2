// Stand-in for Minecraft: a vertex consumer projecting a decal texture, passing vertices on.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class SheetedDecalTextureGenerator implements VertexConsumer {
	private final VertexConsumer delegate;

	/**
	 * Pose, normal and scale are ignored and vertices pass through unchanged, whereas Minecraft
	 * derives decal texture coordinates from them.
	 */
	public SheetedDecalTextureGenerator(VertexConsumer delegate, Matrix4f pose, Matrix3f normal, float scale) {
		this.delegate = delegate;
	}

	public VertexConsumer m_5483_(double x, double y, double z) {
		delegate.m_5483_(x, y, z);
		return this;
	}

	public VertexConsumer m_6122_(int r, int g, int b, int a) {
		delegate.m_6122_(r, g, b, a);
		return this;
	}

	public VertexConsumer m_7421_(float u, float v) {
		delegate.m_7421_(u, v);
		return this;
	}

	public VertexConsumer m_7122_(int u, int v) {
		delegate.m_7122_(u, v);
		return this;
	}

	public VertexConsumer m_7120_(int u, int v) {
		delegate.m_7120_(u, v);
		return this;
	}

	public VertexConsumer m_5601_(float x, float y, float z) {
		delegate.m_5601_(x, y, z);
		return this;
	}

	public void m_5752_() {
		delegate.m_5752_();
	}

	public void m_7404_(int r, int g, int b, int a) {
		delegate.m_7404_(r, g, b, a);
	}

	public void m_141991_() {
		delegate.m_141991_();
	}
}

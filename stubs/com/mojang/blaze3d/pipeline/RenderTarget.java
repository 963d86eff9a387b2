// Stand-in for Minecraft: a framebuffer with its sizes (no GL object behind it).
package com.mojang.blaze3d.pipeline;

public abstract class RenderTarget {
	public int f_83915_;
	public int f_83916_;
	public int f_83920_;
	public final boolean f_83919_;

	protected RenderTarget(boolean useDepth) {
		this.f_83919_ = useDepth;
	}

	public void m_83947_(boolean setViewport) {
	}

	public void m_83930_() {
	}

	public int m_83975_() {
		return 0;
	}
}

// Stand-in for Minecraft: the main window framebuffer.
package com.mojang.blaze3d.pipeline;

public class MainTarget extends RenderTarget {
	public MainTarget(int width, int height) {
		super(true);
		this.f_83915_ = width;
		this.f_83916_ = height;
	}
}

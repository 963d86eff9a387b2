// Stand-in for Minecraft: the frame timer (partial tick of the last frame).
package net.minecraft.client;

public class Timer {
	public float f_92518_;
	public float f_92519_ = 1.0F;
}

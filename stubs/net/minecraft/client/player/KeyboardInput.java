// Stand-in for Minecraft: movement input read from the movement key mappings.
package net.minecraft.client.player;

import net.minecraft.client.Options;

public class KeyboardInput extends Input {
	private final Options f_108578_;

	public KeyboardInput(Options options) {
		this.f_108578_ = options;
	}

	public void m_214106_(boolean slow, float sneakFactor) {
		f_108568_ = f_108578_.f_92085_.m_90857_();
		f_108569_ = f_108578_.f_92087_.m_90857_();
		f_108570_ = f_108578_.f_92086_.m_90857_();
		f_108571_ = f_108578_.f_92088_.m_90857_();
		f_108567_ = f_108568_ == f_108569_ ? 0.0F : (f_108568_ ? 1.0F : -1.0F);
		f_108566_ = f_108570_ == f_108571_ ? 0.0F : (f_108570_ ? 1.0F : -1.0F);
		f_108572_ = f_108578_.f_92089_.m_90857_();
		f_108573_ = f_108578_.f_92090_.m_90857_();
		if (slow) {
			f_108566_ *= sneakFactor;
			f_108567_ *= sneakFactor;
		}
	}
}

// Stand-in for Minecraft: a sound being played.
package net.minecraft.client.resources.sounds;

import net.minecraft.util.RandomSource;

public interface SoundInstance {
	static RandomSource m_235150_() {
		return RandomSource.m_216327_();
	}

	enum Attenuation {
		NONE, LINEAR
	}
}

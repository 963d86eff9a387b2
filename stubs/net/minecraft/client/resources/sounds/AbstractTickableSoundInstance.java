// Stand-in for Minecraft: a tickable sound that can stop itself.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public abstract class AbstractTickableSoundInstance extends AbstractSoundInstance implements TickableSoundInstance {
	private boolean f_119604_;

	protected AbstractTickableSoundInstance(SoundEvent sound, SoundSource source, RandomSource random) {
		super(sound, source, random);
	}

	public boolean m_7801_() {
		return f_119604_;
	}

	protected final void m_119609_() {
		this.f_119604_ = true;
		this.f_119578_ = false;
	}
}

package net.mcreator.umpremake.jjk.client;

import net.mcreator.umpremake.jjk.JjkDomainEntity;
import net.mcreator.umpremake.jjk.JjkDomainType;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

/**
 * Per-domain looping ambience. Plays while the domain still exists and the
 * local player is inside a domain; otherwise it stops on the next tick.
 * Volume fades in after the cast and fades out over the collapse.
 */
public class JjkDomainAmbientSound extends AbstractTickableSoundInstance {
	private final JjkDomainEntity domain;

	public JjkDomainAmbientSound(JjkDomainEntity domain, SoundEvent event) {
		super(event, SoundSource.AMBIENT, SoundInstance.m_235150_());
		this.domain = domain;
		this.f_119578_ = true;
		this.f_119579_ = 0;
		this.f_119573_ = 0.05F;
		this.f_119582_ = true;
		this.f_119580_ = SoundInstance.Attenuation.NONE;
	}

	@Override
	public void m_7788_() {
		if (!domain.m_213877_() && JjkDomainClient.localInside) {
			JjkDomainType t = domain.getDomainType();
			// Before the cast ends this is negative and is floored to 0.05 below, so the ambience
			// stays faintly audible; it reaches full volume 25 ticks after castTicks.
			float fadeIn = Math.min(1.0F, (domain.f_19797_ - t.castTicks) / 25.0F);
			float fadeOut = 1.0F;
			if (domain.f_19797_ >= t.collapseStart())
				fadeOut = Math.max(0.0F, 1.0F - (domain.f_19797_ - t.collapseStart()) / (float) t.collapseTicks);
			this.f_119573_ = 0.9F * Math.max(0.05F, fadeIn) * fadeOut;
		} else {
			// Stopping marks the instance stopped, which lets the client tick start a new one on
			// the next entry.
			m_119609_();
		}
	}
}

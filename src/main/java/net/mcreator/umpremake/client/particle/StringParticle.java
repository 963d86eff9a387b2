/*
 * Defines a client-only particle that holds still apart from a small sideways sway and fades out
 * over 24 ticks. The Provider builds one per spawn request, ignores the requested velocity and
 * gives it a sprite from its sprite set. On each tick the particle recomputes its drift and alpha
 * from its age.
 */
package net.mcreator.umpremake.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * A small strand of string with no gravity that sways gently and fades out
 * over its lifetime.
 */
@OnlyIn(Dist.CLIENT)
public class StringParticle extends TextureSheetParticle {

	/**
	 * Tick count after which the particle expires; it is also the divisor of the fade, so changing
	 * it stretches the fade by the same amount.
	 */
	private static final int LIFETIME = 24;

	/**
	 * Zeroes all three motion fields and the gravity field so the strand only moves by the sway
	 * set in the tick method.
	 */
	protected StringParticle(ClientLevel world, double x, double y, double z) {
		super(world, x, y, z);
		this.f_107225_ = LIFETIME;
		this.f_107663_ = 0.14f;
		this.f_107226_ = 0.0f;
		this.f_107215_ = 0.0;
		this.f_107216_ = 0.0;
		this.f_107217_ = 0.0;
		this.m_107253_(1.0f, 1.0f, 1.0f);
		this.f_107230_ = 0.8f;
	}

	@Override
	public void m_5989_() {
		super.m_5989_();
		// Slight sway so each strand reads as elastic rope, not a rigid stick.
		this.f_107215_ = Math.sin(this.f_107224_ * 0.4 + this.f_107212_ * 0.5) * 0.01;
		// Horizontal drift has amplitude 0.01, and its phase combines the particle's age with a
		// position term, so strands at different spots sway out of step.
		this.f_107217_ = Math.cos(this.f_107224_ * 0.4 + this.f_107214_ * 0.5) * 0.01;
		// Fade is linear from 0.95: at age 12 of 24 it is 0.95 × 0.5 = 0.475, and it reaches 0 at
		// expiry.
		this.f_107230_ = 0.95f * (1.0f - (float) this.f_107224_ / this.f_107225_);
	}

	@Override
	public ParticleRenderType m_7556_() {
		return ParticleRenderType.f_107431_;
	}

	@OnlyIn(Dist.CLIENT)
	public static class Provider implements ParticleProvider<SimpleParticleType> {
		private final SpriteSet sprites;

		public Provider(SpriteSet sprites) {
			this.sprites = sprites;
		}

		@Override
		public Particle m_6966_(SimpleParticleType type, ClientLevel world, double x, double y, double z, double vx, double vy, double vz) {
			// The incoming vx, vy and vz are discarded, since the constructor sets its own motion.
			StringParticle particle = new StringParticle(world, x, y, z);
			particle.m_108335_(this.sprites);
			return particle;
		}
	}
}

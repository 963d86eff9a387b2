/*
 * A client-side particle that stays where it is spawned and starts white with f_107230_ at 0.9.
 * After each call to the parent m_5989_, it recomputes f_107663_ and f_107230_ from f_107224_, so
 * it grows linearly while fading to zero over LIFETIME. Provider builds it at the given position
 * and attaches its sprite set.
 */
package net.mcreator.umpremake.obs.client.particle;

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
 * 纯白残影粒子。
 * 静止不动、无重力，生命短暂（15 tick），渐变透明 + 逐渐放大。
 */
@OnlyIn(Dist.CLIENT)
public class WhiteAfterimageParticle extends TextureSheetParticle {
    /**
     * Also becomes f_107225_, the divisor of the fade in m_5989_, so f_107230_ reaches 0 when
     * f_107224_ reaches this value.
     */
    private static final int LIFETIME = 15;

    protected WhiteAfterimageParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
        this.f_107225_ = LIFETIME;
        this.f_107663_ = 0.25F;
        this.f_107226_ = 0.0F;
        this.f_107215_ = 0;
        this.f_107216_ = 0;
        this.f_107217_ = 0;
        this.m_107253_(1.0F, 1.0F, 1.0F);
        this.f_107230_ = 0.9F;
    }

    @Override
    public void m_5989_() {
        super.m_5989_();
        // 逐渐放大 + 透明度衰减
        this.f_107663_ = 0.25F + (float) this.f_107224_ * 0.03F;
        this.f_107230_ = 0.9F * (1.0F - (float) this.f_107224_ / (float) this.f_107225_);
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
        public Particle m_6966_(SimpleParticleType type, ClientLevel level,
                                       double x, double y, double z,
                                       double xSpeed, double ySpeed, double zSpeed) {
            // The three speed arguments are not passed on; the constructor zeroes f_107215_,
            // f_107216_ and f_107217_ instead.
            WhiteAfterimageParticle particle = new WhiteAfterimageParticle(level, x, y, z);
            particle.m_108335_(sprites);
            return particle;
        }
    }
}

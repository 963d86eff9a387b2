// Stand-in for Minecraft: a kind of particle.
package net.minecraft.core.particles;

public class ParticleType<T extends ParticleOptions> {
    /**
     * overrideLimiter is dropped; Minecraft keeps it for getOverrideLimiter.
     */
    protected ParticleType(boolean overrideLimiter) {
    }
}

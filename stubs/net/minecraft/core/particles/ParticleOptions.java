// Stand-in for Minecraft: a particle to spawn, with its parameters.
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> m_6012_();
}

// Stand-in for Minecraft: a coloured dust particle.
package net.minecraft.core.particles;

import org.joml.Vector3f;

public class DustParticleOptions implements ParticleOptions {
    static final ParticleType<DustParticleOptions> TYPE = ParticleTypes.reg("dust", new ParticleType<>(false));
    private final Vector3f color;
    private final float scale;

    public DustParticleOptions(Vector3f color, float scale) {
        this.color = color;
        // Scale is kept as given here, while Minecraft clamps it to 0.01–4.0.
        this.scale = scale;
    }

    public ParticleType<DustParticleOptions> m_6012_() {
        return TYPE;
    }

}

// Stand-in for Minecraft: a dust particle fading from one colour to another.
package net.minecraft.core.particles;

import org.joml.Vector3f;

public class DustColorTransitionOptions extends DustParticleOptions {
    static final ParticleType<DustParticleOptions> TYPE = ParticleTypes.reg("dust_color_transition", new ParticleType<>(false));
    private final Vector3f toColor;

    public DustColorTransitionOptions(Vector3f from, Vector3f to, float scale) {
        super(from, scale);
        this.toColor = to;
    }

    public ParticleType<DustParticleOptions> m_6012_() {
        return TYPE;
    }

}

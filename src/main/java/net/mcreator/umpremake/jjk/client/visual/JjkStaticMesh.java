package net.mcreator.umpremake.jjk.client.visual;

import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Matrix4f;

/**
 * Pre-built interleaved vertex buffer. Stored as position(3) + uv(2) +
 * brightness(1) per vertex; emitted with the caller's draw-time color tint
 * and alpha.
 */
final class JjkStaticMesh {
    private final float[] d;
    private final int count;

    /**
     * count is a number of floats, not vertices, and must be a multiple of 6. The array is kept as
     * given.
     */
    JjkStaticMesh(float[] data, int count) {
        this.d = data;
        this.count = count;
    }

    /** Emit the mesh translated to ({@code ox, oy, oz}), tinted {@code r,g,b}, alpha {@code a}. */
    void emit(VertexConsumer vc, Matrix4f m, float ox, float oy, float oz, float r, float g, float b, float a) {
        for (int i = 0; i < count; i += 6) {
            // Brightness scales only the tint; alpha passes through unchanged.
            float s = d[i + 5];
            vc.m_252986_(m, d[i] + ox, d[i + 1] + oy, d[i + 2] + oz)
                    .m_85950_(r * s, g * s, b * s, a).m_7421_(d[i + 3], d[i + 4]).m_5752_();
        }
    }
}

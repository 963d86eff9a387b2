/*
 * Gives one ParticleRenderType for each texture name and blend choice, creating it on first use
 * and reusing it from a static map. m_6505_ turns depth writes off, enables blending, picks
 * additive (SRC_ALPHA, ONE) or default blending, binds the texture under textures/vfx and starts
 * the buffer in QUADS mode. m_6294_ calls m_85914_ and puts back the default blend and depth
 * writes.
 */
package net.mcreator.umpremake.kaidovfx.client;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;

/**
 * Cached {@link ParticleRenderType}s for VFX particles, one per texture + blend
 * combination, so particles sharing texture and blend share a render type.
 */
public final class VfxRender {

    private VfxRender() {
    }

    /**
     * Entries are never removed, so the map keeps one entry for each distinct key.
     */
    private static final Map<String, ParticleRenderType> CACHE = new HashMap<>();

    public static ParticleRenderType of(String tex, boolean additive) {
        // The key is the texture name plus "+" or "-", so "glow" gives "glow+" when additive and
        // "glow-" when blended, each with its own type.
        return CACHE.computeIfAbsent(tex + (additive ? "+" : "-"),
                k -> new Type(new ResourceLocation("umpremake", "textures/vfx/" + tex + ".png"), additive));
    }

    private record Type(ResourceLocation tex, boolean additive) implements ParticleRenderType {
        @Override
        public void m_6505_(BufferBuilder b, TextureManager tm) {
            RenderSystem.depthMask(false);
            RenderSystem.enableBlend();
            // Additive blending adds the source colour, weighted by alpha, to what is behind it,
            // so overlapping glows brighten.
            if (additive) RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
            else RenderSystem.defaultBlendFunc();
            RenderSystem.setShader(GameRenderer::m_172829_);
            RenderSystem.setShaderTexture(0, tex);
            b.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85813_);
        }

        @Override
        public void m_6294_(Tesselator t) {
            t.m_85914_();
            // Restored after the draw so that later render types start from the default blend and
            // from depth writes switched on.
            RenderSystem.defaultBlendFunc();
            RenderSystem.depthMask(true);
        }

        @Override
        public String toString() {
            return "kaidovfx:" + tex;
        }
    }
}

/*
 * Builds render types for domain effects. Each public factory picks a transparency, depth-test and
 * write-mask shard and hands them to make, which caches the result by key and texture, so repeat
 * calls with the same texture return the same instance. Every type uses the same vertex format in
 * QUADS mode with a 4096 buffer size.
 */
package net.mcreator.umpremake.jjk.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/**
 * Render types for domain effects with explicit transparency, depth test and
 * write mask, cached per key and texture.
 */
public class JjkDomainRenderTypes extends RenderType {
	/**
	 * Never called here; the class extends RenderType only so the inherited shard fields and the
	 * factory used below are reachable.
	 */
	private JjkDomainRenderTypes(String n, VertexFormat f, VertexFormat.Mode m, int s, boolean a, boolean b,
								 Runnable c, Runnable d) {
		super(n, f, m, s, a, b, c, d);
	}

	/**
	 * Keys look like "additive|" followed by the texture location; entries are never removed.
	 */
	private static final Map<String, RenderType> CACHE = new HashMap<>();

	private static RenderType make(String key, ResourceLocation tex,
								   RenderStateShard.TransparencyStateShard transparency,
								   RenderStateShard.DepthTestStateShard depth,
								   RenderStateShard.WriteMaskStateShard write) {
		// The registered name omits the texture, so types for different textures share a name but
		// are separate cached instances.
		return CACHE.computeIfAbsent(key + "|" + tex, k -> RenderType.m_173215_(
				"umpremake_jjk_" + key, DefaultVertexFormat.f_85818_, VertexFormat.Mode.QUADS,
				4096, false, false,
				RenderType.CompositeState.m_110628_()
						.m_173292_(new RenderStateShard.ShaderStateShard(GameRenderer::m_172814_))
						.m_173290_(new RenderStateShard.TextureStateShard(tex, false, false))
						.m_110685_(transparency)
						.m_110661_(f_110110_)
						.m_110663_(depth)
						.m_110687_(write)
						.m_110691_(false)));
	}

	/** Drawn without depth testing. */
	public static RenderType domeAlways(ResourceLocation t) {
		return make("dome_always", t, f_110134_, f_110111_, f_110114_);
	}

	/** Depth-tested, so blocks in front hide the shell. */
	public static RenderType domeOuter(ResourceLocation t) {
		return make("dome_outer", t, f_110134_, f_110113_, f_110114_);
	}

	/**
	 * Shares its depth and write shards with translucent; the two differ only in transparency.
	 */
	public static RenderType additive(ResourceLocation t) {
		return make("additive", t, f_110135_, f_110113_, f_110115_);
	}

	public static RenderType translucent(ResourceLocation t) {
		return make("translucent", t, f_110139_, f_110113_, f_110115_);
	}
}

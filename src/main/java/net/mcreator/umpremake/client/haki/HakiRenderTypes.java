/*
 * Hands out RenderTypes for textured quads, built lazily and memoized so each texture (and, for
 * tiles, each blend choice) maps to one shared instance. Both static methods go through
 * computeIfAbsent on a ConcurrentHashMap, so a given key is built once and every later call
 * returns that same object. Extending RenderType is what lets this class reach the protected
 * factory and state shards used below.
 */
package net.mcreator.umpremake.client.haki;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Cached RenderTypes for haki item bolts and projected texture tiles.
 */
@OnlyIn(Dist.CLIENT)
public final class HakiRenderTypes extends RenderType {

	private HakiRenderTypes(String n, VertexFormat f, VertexFormat.Mode m, int b, boolean c, boolean s, Runnable se, Runnable cl) {
		super(n, f, m, b, c, s, se, cl);
	}

	/**
	 * Keyed by texture alone, so a repeat call with an equal ResourceLocation returns the
	 * identical RenderType. Nothing removes entries, so the map grows with the number of distinct
	 * textures passed in.
	 */
	private static final Map<ResourceLocation, RenderType> CACHE = new ConcurrentHashMap<>();

	public static RenderType itemBolt(ResourceLocation t) {
		return CACHE.computeIfAbsent(t, tex -> m_173215_("umpremake_haki_item_bolt", DefaultVertexFormat.f_85811_, VertexFormat.Mode.QUADS, 256, false, false,
				RenderType.CompositeState.m_110628_().m_173292_(f_173085_).m_173290_(new RenderStateShard.TextureStateShard(tex, false, false))
						.m_110685_(f_110135_).m_110687_(f_110115_).m_110669_(f_110118_).m_110691_(false)));
	}

	// ── Projected tiles, cached per texture and blend mode ──
	private static final Map<String, RenderType> TILE_CACHE = new ConcurrentHashMap<>();

	public static RenderType projectedTile(ResourceLocation t, boolean additive) {
		// The key joins the texture text with a blend suffix, so one texture can hold two entries;
		// for example, additive=true yields "<texture>|add". Only the blend shard differs between
		// the two: additive picks the same shard itemBolt uses, while the other case picks a
		// different one.
		return TILE_CACHE.computeIfAbsent(t.toString() + (additive ? "|add" : "|alpha"), k -> m_173215_(
				"umpremake_projected_tile", DefaultVertexFormat.f_85811_, VertexFormat.Mode.QUADS, 256, false, false,
				RenderType.CompositeState.m_110628_().m_173292_(f_173085_).m_173290_(new RenderStateShard.TextureStateShard(t, false, false)).m_110685_(additive ? f_110135_ : f_110139_)
						.m_110687_(f_110115_).m_110669_(f_110118_).m_110691_(false)));
	}
}

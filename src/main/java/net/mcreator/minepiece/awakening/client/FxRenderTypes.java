/*
 * Builds the textured-quad render types that the FX quads are drawn into, in three blend and depth
 * setups, each looked up per texture. Callers take a texture constant made by tex and pass it to
 * additive, alpha or additiveNoDepth, then write quads into the buffer for the returned type. All
 * three setups share texture binding, no culling and no depth write; they differ only in blending
 * and depth test.
 */
package net.mcreator.minepiece.awakening.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.function.Function;

import net.minecraft.Util;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/**
 * Render types for the awakening FX: textured quads with additive or alpha
 * blending, no culling and no depth write, cached per texture.
 */
public final class FxRenderTypes extends RenderType {
	/**
	 * The class is never instantiated; extending RenderType only gives the static fields access to
	 * its protected factory and state shards.
	 */
	private FxRenderTypes() {
		super("minepiece_fx", DefaultVertexFormat.f_85818_, VertexFormat.Mode.QUADS, 256, false, false,
				() -> {
				}, () -> {
				});
	}

	/**
	 * Maps a bare name into the minepiece namespace, e.g. "aw_flame" becomes
	 * minepiece:textures/awakening/aw_flame.png, so a new texture needs its png at that path.
	 */
	public static ResourceLocation tex(String name) {
		return new ResourceLocation("minepiece", "textures/awakening/" + name + ".png");
	}

	public static final ResourceLocation WHITE = tex("aw_white");
	public static final ResourceLocation PLASMA = tex("aw_plasma");
	public static final ResourceLocation FLAME = tex("aw_flame");
	public static final ResourceLocation ELECTRIC = tex("aw_electric");
	public static final ResourceLocation RIPPLE = tex("aw_ripple");
	public static final ResourceLocation STORM = tex("aw_storm");
	public static final ResourceLocation SCORCH = tex("aw_scorch");
	public static final ResourceLocation RUNE_FIRE = tex("aw_rune_fire");
	public static final ResourceLocation RUNE_THUNDER = tex("aw_rune_thunder");
	public static final ResourceLocation TOMOE = tex("aw_tomoe");
	public static final ResourceLocation TARGET = tex("aw_target");

	// additive, cull off, depth test kept
	private static final Function<ResourceLocation, RenderType> FX_ADD = Util.m_143827_(t -> m_173215_(
			"mp_aw_add", DefaultVertexFormat.f_85818_, VertexFormat.Mode.QUADS, 4096, false, false,
			CompositeState.m_110628_()
					.m_173292_(f_173101_)
					.m_173290_(new RenderStateShard.TextureStateShard(t, false, false))
					.m_110685_(f_110136_) // additive transparency
					.m_110661_(f_110110_) // no cull
					.m_110687_(f_110115_) // color write only, no depth write
					.m_110663_(f_110113_) // LEQUAL depth test
					.m_110691_(false)));
	// alpha-blended variant
	private static final Function<ResourceLocation, RenderType> FX_ALPHA = Util.m_143827_(t -> m_173215_(
			"mp_aw_alpha", DefaultVertexFormat.f_85818_, VertexFormat.Mode.QUADS, 4096, false, false,
			CompositeState.m_110628_()
					.m_173292_(f_173101_)
					.m_173290_(new RenderStateShard.TextureStateShard(t, false, false))
					.m_110685_(f_110139_) // translucent transparency (source-alpha)
					.m_110661_(f_110110_)
					.m_110687_(f_110115_)
					.m_110663_(f_110113_)
					.m_110691_(false)));
	// additive without depth test: drawn through terrain
	private static final Function<ResourceLocation, RenderType> FX_ADD_ND = Util.m_143827_(t -> m_173215_(
			"mp_aw_add_nd", DefaultVertexFormat.f_85818_, VertexFormat.Mode.QUADS, 4096, false, false,
			CompositeState.m_110628_()
					.m_173292_(f_173101_)
					.m_173290_(new RenderStateShard.TextureStateShard(t, false, false))
					.m_110685_(f_110136_)
					.m_110661_(f_110110_)
					.m_110687_(f_110115_)
					.m_110663_(f_110111_) // no depth test
					.m_110691_(false)));

	/**
	 * Additive blending sums colours, so overlapping quads brighten, and because depth is not
	 * written the order in which these quads are drawn does not change the result.
	 */
	public static RenderType additive(ResourceLocation tex) {
		return FX_ADD.apply(tex);
	}

	/**
	 * Source-alpha blending is order dependent, so overlapping quads of this type can look
	 * different depending on draw order.
	 */
	public static RenderType alpha(ResourceLocation tex) {
		return FX_ALPHA.apply(tex);
	}

	public static RenderType additiveNoDepth(ResourceLocation tex) {
		return FX_ADD_ND.apply(tex);
	}
}

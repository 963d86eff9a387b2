package net.mcreator.minepiecevisuals.client;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/**
 * Custom RenderTypes for the MPV VFX. Each type binds its own texture and uses the
 * lightning-style composite state (lightmap on, color-only write mask, no culling)
 * with an additive or alpha blend.
 */
public class MpvRenderTypes {

	/**
	 * Shared by FLAME_ADD only; it is bound without blur, unlike the haki textures, which go
	 * through hakiType with blur on.
	 */
	private static final ResourceLocation GLOW_TEX = new ResourceLocation("minepiecevisuals", "textures/common/glow.png");

	// additive: out = src.a * src + dst  (dark -> invisible, lit -> bright)
	private static RenderStateShard.TransparencyStateShard additiveBlend() {
		// The clear lambda restores the default blend so later render types that assume it are
		// unaffected. The shard name must stay distinct from the other two blends here.
		return new RenderStateShard.TransparencyStateShard("mpv_additive", () -> {
			RenderSystem.enableBlend();
			// Source alpha scales the colour before it is added, so transparent texels add
			// nothing; the destination is never darkened.
			RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
		}, () -> {
			RenderSystem.disableBlend();
			RenderSystem.defaultBlendFunc();
		});
	}

	// additive flame type using the glow texture
	public static final RenderType FLAME_ADD = RenderType.m_173215_("mpv_flame_add", DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, 256, false, true,
			RenderType.CompositeState.m_110628_().m_173292_(new RenderStateShard.ShaderStateShard(GameRenderer::m_172703_))
					.m_173290_(new RenderStateShard.TextureStateShard(GLOW_TEX, false, false)).m_110685_(additiveBlend()).m_110661_(new RenderStateShard.CullStateShard(false))
					.m_110671_(new RenderStateShard.LightmapStateShard(true)).m_110677_(new RenderStateShard.OverlayStateShard(true))
					.m_110687_(new RenderStateShard.WriteMaskStateShard(true, false)).m_110691_(false));

	// ============ HAKI (same composite recipe as the flame above) ============
	// additive (one/one) and alpha-blended variants over bound textures.
	private static final ResourceLocation BOLT_TEX = new ResourceLocation("minepiecevisuals", "textures/common/bolt.png");
	/**
	 * The one/one types ignore alpha and add raw colour, so these textures rely on black for
	 * transparency rather than on the alpha channel.
	 */
	private static final ResourceLocation BOLT_ADD_TEX = new ResourceLocation("minepiecevisuals", "textures/common/bolt_add.png");
	private static final ResourceLocation GLOW_ADD_TEX = new ResourceLocation("minepiecevisuals", "textures/common/glow_add.png");

	/**
	 * ONE/ONE adds full source colour regardless of alpha; a texel of (0.5,0.5,0.5) over
	 * (0.4,0.4,0.4) gives (0.9,0.9,0.9) and clamps at 1.
	 */
	private static RenderStateShard.TransparencyStateShard oneOneBlend() {
		return new RenderStateShard.TransparencyStateShard("mpv_one_one", () -> {
			RenderSystem.enableBlend();
			RenderSystem.blendFunc(GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ONE);
		}, () -> {
			RenderSystem.disableBlend();
			RenderSystem.defaultBlendFunc();
		});
	}

	/**
	 * Standard src-alpha / one-minus-src-alpha blending; unlike the additive blends it can darken
	 * what lies behind.
	 */
	private static RenderStateShard.TransparencyStateShard alphaBlend() {
		return new RenderStateShard.TransparencyStateShard("mpv_alpha", () -> {
			RenderSystem.enableBlend();
			RenderSystem.defaultBlendFunc();
		}, () -> {
			RenderSystem.disableBlend();
			RenderSystem.defaultBlendFunc();
		});
	}

	// bound (blurred) texture + given blend, same composite recipe as the flame type above
	private static RenderType hakiType(String name, ResourceLocation tex, RenderStateShard.TransparencyStateShard blend) {
		// Each call builds a new RenderType, so this should only run from static initialisers; a
		// distinct name per type is needed because the name identifies the type's buffer.
		return RenderType.m_173215_(name, DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, 256, false, true,
				RenderType.CompositeState.m_110628_().m_173292_(new RenderStateShard.ShaderStateShard(GameRenderer::m_172703_))
						.m_173290_(new RenderStateShard.TextureStateShard(tex, true, false)).m_110685_(blend).m_110661_(new RenderStateShard.CullStateShard(false))
						.m_110671_(new RenderStateShard.LightmapStateShard(true)).m_110677_(new RenderStateShard.OverlayStateShard(true))
						.m_110687_(new RenderStateShard.WriteMaskStateShard(true, false)).m_110691_(false));
	}

	/** lightning bolt, ADDITIVE */
	public static final RenderType BOLT_ADD = hakiType("mpv_bolt_add", BOLT_ADD_TEX, oneOneBlend());
	/** lightning bolt, ALPHA */
	public static final RenderType BOLT_BLEND = hakiType("mpv_bolt_blend", BOLT_TEX, alphaBlend());
	/** soft glow blob, ALPHA */
	private static final ResourceLocation BLOB_TEX = new ResourceLocation("minepiecevisuals", "textures/common/blob.png");
	/**
	 * Uses the blob texture, not the glow texture that FLAME_ADD binds.
	 */
	public static final RenderType GLOW_BLEND = hakiType("mpv_glow_blend", BLOB_TEX, alphaBlend());
	/** glow texture, ADDITIVE */
	public static final RenderType GLOW_ADD = hakiType("mpv_glow_add", GLOW_ADD_TEX, oneOneBlend());
}

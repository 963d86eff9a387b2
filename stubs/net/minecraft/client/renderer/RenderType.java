// Stand-in for Minecraft: a render type (a named bundle of render state); nothing is drawn.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public abstract class RenderType extends RenderStateShard {
	private static final Map<String, RenderType> BY_KEY = new HashMap<>();
	private final VertexFormat format;
	private final VertexFormat.Mode mode;

	public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling, boolean sortOnUpload, Runnable setup, Runnable clear) {
		super(name, setup, clear);
		this.format = format;
		this.mode = mode;
	}

	public static RenderType m_173215_(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
		return new CompositeRenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, state);
	}

	private static RenderType named(String name, ResourceLocation texture) {
		// Every type made here shares one vertex format, quad mode, buffer size and empty state;
		// Minecraft gives each type its own shader, transparency and other state, and draws lines
		// in a line mode with its own format.
		return BY_KEY.computeIfAbsent(name + ":" + texture, k -> m_173215_(name, DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, 256, true, false, CompositeState.m_110628_().m_110691_(true)));
	}

	public static RenderType m_110452_(ResourceLocation texture) {
		return named("entity_cutout", texture);
	}

	public static RenderType m_110458_(ResourceLocation texture) {
		return named("entity_cutout_no_cull", texture);
	}

	public static RenderType m_110470_(ResourceLocation texture) {
		return named("entity_translucent_cull", texture);
	}

	public static RenderType m_110473_(ResourceLocation texture) {
		return named("entity_translucent", texture);
	}

	public static RenderType m_110488_(ResourceLocation texture) {
		return named("eyes", texture);
	}

	public static RenderType m_234338_(ResourceLocation texture) {
		return named("entity_translucent_emissive", texture);
	}

	public static RenderType m_110502_() {
		return named("lightning", null);
	}

	public static RenderType m_110504_() {
		return named("lines", null);
	}

	public String toString() {
		return f_110133_;
	}

	static final class CompositeRenderType extends RenderType {
		private final CompositeState state;

		CompositeRenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
			super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, () -> {
			}, () -> {
			});
			this.state = state;
		}
	}

	public static final class CompositeState {
		private CompositeState() {
		}

		public static CompositeStateBuilder m_110628_() {
			return new CompositeStateBuilder();
		}
	}

	/**
	 * Every setter discards its shard, and the built state holds nothing, unlike Minecraft's
	 * builder, which records each shard into the state it builds.
	 */
	public static class CompositeStateBuilder {
		public CompositeStateBuilder m_173290_(RenderStateShard.EmptyTextureStateShard s) {
			return this;
		}

		public CompositeStateBuilder m_173292_(RenderStateShard.ShaderStateShard s) {
			return this;
		}

		public CompositeStateBuilder m_110685_(RenderStateShard.TransparencyStateShard s) {
			return this;
		}

		public CompositeStateBuilder m_110663_(RenderStateShard.DepthTestStateShard s) {
			return this;
		}

		public CompositeStateBuilder m_110661_(RenderStateShard.CullStateShard s) {
			return this;
		}

		public CompositeStateBuilder m_110671_(RenderStateShard.LightmapStateShard s) {
			return this;
		}

		public CompositeStateBuilder m_110677_(RenderStateShard.OverlayStateShard s) {
			return this;
		}

		public CompositeStateBuilder m_110669_(RenderStateShard.LayeringStateShard s) {
			return this;
		}

		public CompositeStateBuilder m_110687_(RenderStateShard.WriteMaskStateShard s) {
			return this;
		}

		public CompositeState m_110691_(boolean outline) {
			return new CompositeState();
		}
	}
}

// Stand-in for Minecraft: a named piece of render state with setup and clear actions.
package net.minecraft.client.renderer;

import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;

public abstract class RenderStateShard {
	protected final String f_110133_;

	/**
	 * The setup and clear actions are dropped here, so nothing ever runs them, while Minecraft
	 * keeps both and runs them when the state is applied and cleared.
	 */
	public RenderStateShard(String name, Runnable setup, Runnable clear) {
		this.f_110133_ = name;
	}

	protected static final ShaderStateShard f_173085_ = new ShaderStateShard(GameRenderer::m_172829_);
	protected static final ShaderStateShard f_173101_ = new ShaderStateShard(GameRenderer::m_172829_);
	protected static final TransparencyStateShard f_110134_ = new TransparencyStateShard("additive_transparency", () -> {
	}, () -> {
	});
	protected static final TransparencyStateShard f_110135_ = new TransparencyStateShard("lightning_transparency", () -> {
	}, () -> {
	});
	protected static final TransparencyStateShard f_110136_ = new TransparencyStateShard("glint_transparency", () -> {
	}, () -> {
	});
	protected static final TransparencyStateShard f_110139_ = new TransparencyStateShard("translucent_transparency", () -> {
	}, () -> {
	});
	protected static final CullStateShard f_110110_ = new CullStateShard(false);
	protected static final DepthTestStateShard f_110111_ = new DepthTestStateShard("always", 519);
	protected static final DepthTestStateShard f_110113_ = new DepthTestStateShard("<=", 515);
	protected static final WriteMaskStateShard f_110114_ = new WriteMaskStateShard(true, true);
	protected static final WriteMaskStateShard f_110115_ = new WriteMaskStateShard(true, false);
	protected static final LayeringStateShard f_110118_ = new LayeringStateShard("polygon_offset_layering", () -> {
	}, () -> {
	});

	public static class BooleanStateShard extends RenderStateShard {
		/**
		 * The enabled flag is ignored in this stub, where Minecraft stores it.
		 */
		public BooleanStateShard(String name, Runnable setup, Runnable clear, boolean enabled) {
			super(name, setup, clear);
		}
	}

	public static class EmptyTextureStateShard extends RenderStateShard {
		public EmptyTextureStateShard(Runnable setup, Runnable clear) {
			super("texture", setup, clear);
		}
	}

	public static class TextureStateShard extends EmptyTextureStateShard {
		private final ResourceLocation texture;

		/**
		 * Blur and mipmap are ignored, and the texture is never bound.
		 */
		public TextureStateShard(ResourceLocation texture, boolean blur, boolean mipmap) {
			super(() -> {
			}, () -> {
			});
			this.texture = texture;
		}
	}

	public static class ShaderStateShard extends RenderStateShard {
		private final Supplier<ShaderInstance> shader;

		public ShaderStateShard(Supplier<ShaderInstance> shader) {
			super("shader", () -> {
			}, () -> {
			});
			this.shader = shader;
		}
	}

	public static class TransparencyStateShard extends RenderStateShard {
		public TransparencyStateShard(String name, Runnable setup, Runnable clear) {
			super(name, setup, clear);
		}
	}

	public static class CullStateShard extends BooleanStateShard {
		public CullStateShard(boolean cull) {
			super("cull", () -> {
			}, () -> {
			}, cull);
		}
	}

	public static class LightmapStateShard extends BooleanStateShard {
		public LightmapStateShard(boolean lightmap) {
			super("lightmap", () -> {
			}, () -> {
			}, lightmap);
		}
	}

	public static class OverlayStateShard extends BooleanStateShard {
		public OverlayStateShard(boolean overlay) {
			super("overlay", () -> {
			}, () -> {
			}, overlay);
		}
	}

	public static class DepthTestStateShard extends RenderStateShard {
		/**
		 * The comparison function is discarded rather than applied.
		 */
		public DepthTestStateShard(String name, int function) {
			super("depth_test", () -> {
			}, () -> {
			});
		}
	}

	public static class WriteMaskStateShard extends RenderStateShard {
		/**
		 * Both mask flags are ignored.
		 */
		public WriteMaskStateShard(boolean color, boolean depth) {
			super("write_mask_state", () -> {
			}, () -> {
			});
		}
	}

	public static class LayeringStateShard extends RenderStateShard {
		public LayeringStateShard(String name, Runnable setup, Runnable clear) {
			super(name, setup, clear);
		}
	}
}

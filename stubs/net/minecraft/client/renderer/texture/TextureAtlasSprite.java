// Stand-in for Minecraft: a sprite on an atlas with its texture coordinates.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlasSprite {
	private final ResourceLocation name;

	public TextureAtlasSprite(ResourceLocation name) {
		this.name = name;
	}

	/**
	 * Fixed bounds here, unlike Minecraft's per-sprite area on the atlas.
	 */
	public float m_118409_() {
		return 0F;
	}

	public float m_118410_() {
		return 1F;
	}

	public float m_118411_() {
		return 0F;
	}

	public float m_118412_() {
		return 1F;
	}
}

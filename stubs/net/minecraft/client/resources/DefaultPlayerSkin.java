// Stand-in for Minecraft: the default player skins.
package net.minecraft.client.resources;

import java.util.UUID;
import net.minecraft.resources.ResourceLocation;

public class DefaultPlayerSkin {
	private static final ResourceLocation STEVE = new ResourceLocation("textures/entity/player/wide/steve.png");
	private static final ResourceLocation ALEX = new ResourceLocation("textures/entity/player/slim/alex.png");

	public static ResourceLocation m_118626_() {
		return STEVE;
	}

	public static ResourceLocation m_118627_(UUID id) {
		return (id.hashCode() & 1) == 0 ? STEVE : ALEX;
	}

	public static String m_118629_(UUID id) {
		return (id.hashCode() & 1) == 0 ? "default" : "slim";
	}
}

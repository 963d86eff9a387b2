// Stand-in for Minecraft: a post-processing chain, found by its json on the class path; nothing is drawn.
package net.minecraft.client.renderer;

import java.io.FileNotFoundException;
import java.io.IOException;
import net.minecraft.resources.ResourceLocation;

public class PostChain {
	/**
	 * Only checks that the json exists; unlike Minecraft, nothing is parsed.
	 */
	public PostChain(ResourceLocation location) throws IOException {
		if (PostChain.class.getResource("/assets/" + location.m_135827_() + "/" + location.m_135815_()) == null)
			throw new FileNotFoundException(location.toString());
	}
}

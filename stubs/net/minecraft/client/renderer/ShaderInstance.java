// Stand-in for Minecraft: a core shader program, found by its json on the class path; nothing is compiled.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

public class ShaderInstance {
	private final Map<String, Uniform> uniforms = new HashMap<>();

	public ShaderInstance(ResourceProvider provider, ResourceLocation location, VertexFormat format) throws IOException {
		String path = "/assets/" + location.m_135827_() + "/shaders/core/" + location.m_135815_() + ".json";
		if (ShaderInstance.class.getResource(path) == null)
			throw new FileNotFoundException(path);
	}

	/**
	 * Unknown names get a new uniform here, while Minecraft returns null.
	 */
	public Uniform m_173356_(String uniform) {
		return uniforms.computeIfAbsent(uniform, k -> new Uniform());
	}
}

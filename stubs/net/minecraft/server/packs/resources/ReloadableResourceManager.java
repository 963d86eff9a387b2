// Stand-in for Minecraft: the resource manager, reading /assets or /data from the classpath.
package net.minecraft.server.packs.resources;

import java.net.URL;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;

public class ReloadableResourceManager implements ResourceManager {
	private final PackType type;

	public ReloadableResourceManager(PackType type) {
		this.type = type;
	}

	@Override
	public Optional<Resource> m_213713_(ResourceLocation location) {
		URL url = Thread.currentThread().getContextClassLoader()
				.getResource(type.m_10305_() + "/" + location.m_135827_() + "/" + location.m_135815_());
		return Optional.ofNullable(url).map(Resource::new);
	}
}

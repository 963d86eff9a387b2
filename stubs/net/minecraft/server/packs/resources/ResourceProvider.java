// Stand-in for Minecraft: looks resources up by id.
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

@FunctionalInterface
public interface ResourceProvider {
	Optional<Resource> m_213713_(ResourceLocation location);

	default Resource m_215593_(ResourceLocation location) throws FileNotFoundException {
		return m_213713_(location).orElseThrow(() -> new FileNotFoundException(location.toString()));
	}
}

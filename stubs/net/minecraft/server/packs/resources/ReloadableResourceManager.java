// Stand-in for Minecraft: the resource manager, reading /assets or /data from the classpath.
package net.minecraft.server.packs.resources;

import java.net.JarURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;

/**
 * Resources are looked up on the context class loader's classpath rather than in loaded packs, so
 * there is no pack order or pack selection; the first classpath match is returned.
 */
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

	/** Every resource under {@code <pack dir>/<ns>/<path>/}, by id {@code ns:path/...}, as the packs list them. */
	public Map<ResourceLocation, Resource> m_214159_(String path, Predicate<ResourceLocation> filter) {
		Map<ResourceLocation, Resource> found = new TreeMap<>();
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		try {
			for (URL root : Collections.list(loader.getResources(type.m_10305_()))) {
				if ("jar".equals(root.getProtocol())) {
					for (String name : Collections.list(((JarURLConnection) root.openConnection()).getJarFile().entries()).stream().map(e -> e.getName()).toList())
						add(found, name.split("/", 3), path, filter, loader);
				} else {
					Path base = Paths.get(root.toURI());
					try (Stream<Path> files = Files.walk(base)) {
						for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator)
							add(found, (type.m_10305_() + "/" + base.relativize(file).toString().replace('\\', '/')).split("/", 3), path, filter, loader);
					}
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("Could not list " + type.m_10305_() + "/*/" + path, e);
		}
		return found;
	}

	private static void add(Map<ResourceLocation, Resource> found, String[] parts, String path, Predicate<ResourceLocation> filter, ClassLoader loader) {
		if (parts.length < 3 || !parts[2].startsWith(path + "/") || parts[2].endsWith("/"))
			return;
		ResourceLocation id = new ResourceLocation(parts[1], parts[2]);
		if (filter.test(id))
			found.put(id, new Resource(loader.getResource(String.join("/", parts))));
	}
}

// Stand-in for Minecraft: a named tag of a registry; its members are read from data/<ns>/tags/<registry>/<path>.json on the classpath.
package net.minecraft.tags;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Unlike Minecraft, where a tag key is a bare name and the registry holds its members, this stub
 * answers membership itself.
 */
public final class TagKey<T> {
	private static final Map<String, String> FOLDERS = Map.of("item", "items", "block", "blocks", "fluid", "fluids", "entity_type", "entity_types", "game_event", "game_events");
	private final ResourceKey<? extends Registry<T>> registry;
	private final ResourceLocation location;
	private final Set<ResourceLocation> builtin = new HashSet<>();
	private Set<ResourceLocation> members;

	private TagKey(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
		this.registry = registry;
		this.location = location;
	}

	public static <T> TagKey<T> m_203882_(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
		return new TagKey<>(registry, location);
	}

	static <T> TagKey<T> builtin(ResourceKey<? extends Registry<T>> registry, String location, String... vanillaMembers) {
		TagKey<T> tag = new TagKey<>(registry, new ResourceLocation(location));
		for (String m : vanillaMembers) {
			tag.builtin.add(new ResourceLocation(m));
		}
		return tag;
	}

	public ResourceLocation f_203868_() {
		return location;
	}

	public boolean contains(ResourceLocation id) {
		// Members are read once and cached; unlike Minecraft, a later data reload never changes
		// them.
		if (members == null) {
			String path = registry.m_135782_().m_135815_();
			members = read(FOLDERS.getOrDefault(path, path), location, new HashSet<>());
		}
		return members.contains(id) || builtin.contains(id);
	}

	private static Set<ResourceLocation> read(String folder, ResourceLocation tag, Set<ResourceLocation> seen) {
		Set<ResourceLocation> result = new HashSet<>();
		if (!seen.add(tag)) {
			return result;
		}
		try {
			Enumeration<URL> files = Thread.currentThread().getContextClassLoader()
					.getResources("data/" + tag.m_135827_() + "/tags/" + folder + "/" + tag.m_135815_() + ".json");
			while (files.hasMoreElements()) {
				try (InputStreamReader in = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
					// The replace flag is ignored, so every copy on the classpath adds its values;
					// in Minecraft, replace set to true drops lower packs' entries.
					for (JsonElement e : JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("values")) {
						String id = e.isJsonObject() ? e.getAsJsonObject().get("id").getAsString() : e.getAsString();
						if (id.startsWith("#")) {
							result.addAll(read(folder, new ResourceLocation(id.substring(1)), seen));
						} else {
							result.add(new ResourceLocation(id));
						}
					}
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("Could not read tag " + tag, e);
		}
		return result;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof TagKey<?> t && t.registry == registry && t.location.equals(location);
	}

	@Override
	public int hashCode() {
		return Objects.hash(registry, location);
	}

	@Override
	public String toString() {
		return "TagKey[" + registry.m_135782_() + " / " + location + "]";
	}
}

// Stand-in for Minecraft: the advancements read from data/<ns>/advancements/**.json on the classpath.
package net.minecraft.server;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ReloadableResourceManager;

public class ServerAdvancementManager {
	private final Map<ResourceLocation, Advancement> advancements = new LinkedHashMap<>();

	public ServerAdvancementManager(ReloadableResourceManager resources) {
		resources.m_214159_("advancements", id -> id.m_135815_().endsWith(".json")).forEach((file, resource) -> {
			String path = file.m_135815_();
			ResourceLocation id = new ResourceLocation(file.m_135827_(), path.substring("advancements/".length(), path.length() - 5));
			try (InputStream in = resource.m_215507_()) {
				advancements.put(id, parse(id, JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject()));
			} catch (Exception e) {
				// A file that fails to load stops construction here; Minecraft logs the parse
				// error and skips that advancement.
				throw new IllegalStateException("Could not load advancement " + id, e);
			}
		});
	}

	/**
	 * Only criterion names and requirements are read; parent, display, rewards and triggers are
	 * ignored, unlike Minecraft.
	 */
	private static Advancement parse(ResourceLocation id, JsonObject json) {
		Set<String> criteria = new LinkedHashSet<>(json.has("criteria") ? json.getAsJsonObject("criteria").keySet() : Set.of());
		String[][] requirements;
		if (json.has("requirements")) {
			JsonArray groups = json.getAsJsonArray("requirements");
			requirements = new String[groups.size()][];
			for (int i = 0; i < groups.size(); i++) {
				JsonArray group = groups.get(i).getAsJsonArray();
				requirements[i] = new String[group.size()];
				for (int j = 0; j < group.size(); j++) {
					requirements[i][j] = group.get(j).getAsString();
				}
			}
		} else {
			requirements = criteria.stream().map(c -> new String[] {c}).toArray(String[][]::new);
		}
		return new Advancement(id, criteria, requirements);
	}

	public Advancement m_136041_(ResourceLocation id) {
		return advancements.get(id);
	}
}

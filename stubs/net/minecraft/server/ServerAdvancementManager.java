// Stand-in for Minecraft: the advancements read from data/<ns>/advancements/**.json on the classpath.
package net.minecraft.server;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;

public class ServerAdvancementManager {
	private final Map<ResourceLocation, Advancement> advancements = new LinkedHashMap<>();

	public ServerAdvancementManager() {
		try {
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			Enumeration<URL> roots = loader.getResources("data");
			while (roots.hasMoreElements()) {
				URL root = roots.nextElement();
				List<String> names = new ArrayList<>();
				if ("jar".equals(root.getProtocol())) {
					JarFile jar = ((JarURLConnection) root.openConnection()).getJarFile();
					for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements();) {
						names.add(e.nextElement().getName());
					}
				} else if ("file".equals(root.getProtocol())) {
					Path base = Paths.get(root.toURI()).getParent();
					try (Stream<Path> files = Files.walk(base.resolve("data"))) {
						files.forEach(p -> names.add(base.relativize(p).toString().replace('\\', '/')));
					}
				}
				for (String name : names) {
					String[] parts = name.split("/", 4);
					if (parts.length == 4 && parts[0].equals("data") && parts[2].equals("advancements") && name.endsWith(".json")) {
						ResourceLocation id = new ResourceLocation(parts[1], parts[3].substring(0, parts[3].length() - 5));
						try (InputStream in = loader.getResourceAsStream(name)) {
							advancements.put(id, parse(id, JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject()));
						}
					}
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("Could not load advancements", e);
		}
	}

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

// Stand-in for Minecraft: the recipes read from data/<ns>/recipes/**.json through their registered serializers.
package net.minecraft.world.item.crafting;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class RecipeManager {
	private final List<Recipe<?>> recipes = new ArrayList<>();

	public RecipeManager() {
		try {
			for (URL root : Collections.list(Thread.currentThread().getContextClassLoader().getResources("data"))) {
				if (!"file".equals(root.getProtocol()))
					continue;
				Path data = Paths.get(root.toURI());
				try (Stream<Path> files = Files.walk(data)) {
					for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".json"))::iterator) {
						Path rel = data.relativize(file);
						if (rel.getNameCount() < 3 || !rel.getName(1).toString().equals("recipes"))
							continue;
						String path = rel.subpath(2, rel.getNameCount()).toString().replace('\\', '/');
						ResourceLocation id = new ResourceLocation(rel.getName(0).toString(), path.substring(0, path.length() - 5));
						try (InputStreamReader in = new InputStreamReader(Files.newInputStream(file), StandardCharsets.UTF_8)) {
							JsonObject json = JsonParser.parseReader(in).getAsJsonObject();
							RecipeSerializer<?> serializer = ForgeRegistries.RECIPE_SERIALIZERS.getValue(new ResourceLocation(json.get("type").getAsString()));
							if (serializer == null)
								LogUtils.getLogger().error("Parsing error loading recipe {}: Invalid or unsupported recipe type '{}'", id, json.get("type").getAsString());
							else
								recipes.add(serializer.m_6729_(id, json));
						}
					}
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("Could not load recipes", e);
		}
	}

	@SuppressWarnings("unchecked")
	public <C extends Container, T extends Recipe<C>> Optional<T> m_44015_(RecipeType<T> type, C container, Level level) {
		for (Recipe<?> r : recipes)
			if (r.m_6671_() == type && ((T) r).m_5818_(container, level))
				return Optional.of((T) r);
		return Optional.empty();
	}
}

// Stand-in for Minecraft: the recipes read from data/<ns>/recipes/**.json through their registered serializers.
package net.minecraft.world.item.crafting;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ReloadableResourceManager;
import net.minecraft.world.Container;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class RecipeManager {
	private final List<Recipe<?>> recipes = new ArrayList<>();

	public RecipeManager(ReloadableResourceManager resources) {
		resources.m_214159_("recipes", id -> id.m_135815_().endsWith(".json")).forEach((file, resource) -> {
			String path = file.m_135815_();
			ResourceLocation id = new ResourceLocation(file.m_135827_(), path.substring("recipes/".length(), path.length() - 5));
			try (InputStreamReader in = new InputStreamReader(resource.m_215507_(), StandardCharsets.UTF_8)) {
				JsonObject json = JsonParser.parseReader(in).getAsJsonObject();
				RecipeSerializer<?> serializer = ForgeRegistries.RECIPE_SERIALIZERS.getValue(new ResourceLocation(json.get("type").getAsString()));
				if (serializer == null)
					LogUtils.getLogger().error("Parsing error loading recipe {}: Invalid or unsupported recipe type '{}'", id, json.get("type").getAsString());
				else
					recipes.add(serializer.m_6729_(id, json));
			} catch (Exception e) {
				// In this stub any failure other than an unknown type stops the whole load, unlike
				// Minecraft, which logs the bad recipe and goes on with the rest.
				throw new IllegalStateException("Could not load recipe " + id, e);
			}
		});
	}

	@SuppressWarnings("unchecked")
	public <C extends Container, T extends Recipe<C>> Optional<T> m_44015_(RecipeType<T> type, C container, Level level) {
		for (Recipe<?> r : recipes)
			if (r.m_6671_() == type && ((T) r).m_5818_(container, level))
				return Optional.of((T) r);
		return Optional.empty();
	}
}

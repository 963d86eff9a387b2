// Stand-in for Forge: all registries by name, created on first use (vanilla and Forge ones alike).
package net.minecraftforge.registries;

import java.util.*;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class RegistryManager {
	public static final RegistryManager ACTIVE = new RegistryManager();
	private static final List<String> ORDER = List.of("sound_event", "fluid", "mob_effect", "block", "enchantment", "entity_type", "item", "potion",
			"particle_type", "block_entity_type", "menu", "recipe_type", "recipe_serializer", "attribute", "worldgen/feature", "worldgen/structure_piece",
			"worldgen/structure_type", "creative_mode_tab");
	private final Map<ResourceLocation, ForgeRegistry<?>> registries = new LinkedHashMap<>();

	@SuppressWarnings("unchecked")
	public synchronized <V> ForgeRegistry<V> getRegistry(ResourceKey<? extends Registry<V>> key) {
		// Creates an unknown registry on demand; Forge returns null for it.
		return (ForgeRegistry<V>) registries.computeIfAbsent(key.m_135782_(), k -> new ForgeRegistry<>((ResourceKey<Registry<V>>) key));
	}

	public synchronized List<RegisterEvent> registerEvents() {
		ForgeRegistries.init();
		List<ForgeRegistry<?>> all = new ArrayList<>(registries.values());
		all.sort(Comparator.comparingInt(r -> {
			int i = ORDER.indexOf(r.getRegistryKey().m_135782_().m_135815_());
			return i < 0 ? ORDER.size() : i;
		}));
		return all.stream().map(r -> new RegisterEvent(r.getRegistryKey(), r)).toList();
	}
}

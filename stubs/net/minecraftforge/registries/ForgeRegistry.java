// Stand-in for Forge: a registry backed by maps; the single store for vanilla and mod entries.
package net.minecraftforge.registries;

import java.util.*;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class ForgeRegistry<V> implements IForgeRegistry<V> {
	private final ResourceKey<Registry<V>> key;
	private final ResourceLocation defaultKey;
	private final Map<ResourceLocation, V> values = new LinkedHashMap<>();
	private final Map<V, ResourceLocation> keys = new IdentityHashMap<>();

	ForgeRegistry(ResourceKey<Registry<V>> key) {
		this.key = key;
		String name = key.m_135782_().toString();
		this.defaultKey = name.equals("minecraft:item") || name.equals("minecraft:block") ? new ResourceLocation("minecraft", "air")
				: name.equals("minecraft:entity_type") ? new ResourceLocation("minecraft", "pig") : null;
	}

	@Override
	public ResourceKey<Registry<V>> getRegistryKey() { return key; }

	@Override
	public void register(String key, V value) {
		register(new ResourceLocation(key), value);
	}

	@Override
	public synchronized void register(ResourceLocation key, V value) {
		V old = values.put(key, value);
		if (old != null)
			keys.remove(old);
		keys.put(value, key);
	}

	@Override
	public boolean containsKey(ResourceLocation key) { return values.containsKey(key); }

	public V getRaw(ResourceLocation key) { return values.get(key); }

	@Override
	public V getValue(ResourceLocation key) {
		V v = values.get(key);
		return v == null && defaultKey != null ? values.get(defaultKey) : v;
	}

	@Override
	public ResourceLocation getKey(V value) {
		ResourceLocation k = keys.get(value);
		return k == null ? defaultKey : k;
	}

	@Override
	public Collection<V> getValues() { return Collections.unmodifiableCollection(values.values()); }
}

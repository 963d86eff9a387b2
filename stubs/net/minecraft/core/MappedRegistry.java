// Stand-in for Minecraft: a registry view over the Forge store of the same name.
package net.minecraft.core;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.RegistryManager;

public class MappedRegistry<T> implements Registry<T> {
    private static final Map<ResourceKey<?>, MappedRegistry<?>> ALL = new ConcurrentHashMap<>();
    private final ResourceKey<? extends Registry<T>> key;
    private final ForgeRegistry<T> store;
    private final Map<ResourceKey<T>, Holder.Reference<T>> holders = new ConcurrentHashMap<>();

    private MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
        this.store = RegistryManager.ACTIVE.getRegistry(key);
    }

    @SuppressWarnings("unchecked")
    static <T> MappedRegistry<T> of(ResourceKey<? extends Registry<? extends T>> key) {
        return (MappedRegistry<T>) ALL.computeIfAbsent(key, k -> new MappedRegistry<>((ResourceKey<Registry<T>>) k));
    }

    @SuppressWarnings("unchecked")
    public Optional<Holder.Reference<T>> m_203636_(ResourceKey<T> k) {
        T v = store.getRaw(k.m_135782_());
        // A damage type key that is not yet stored is made on the spot (exhaustion 0.1),
        // registered and returned, unlike Minecraft, where a missing key gives an empty result.
        if (v == null && Registries.f_268580_.equals(key)) {
            v = (T) new DamageType(k.m_135782_().m_135815_(), 0.1F);
            store.register(k.m_135782_(), v);
        }
        if (v == null) return Optional.empty();
        Holder.Reference<T> h = holders.get(k);
        if (h == null || h.m_203334_() != v) holders.put(k, h = new Holder.Reference<>(k, v));
        return Optional.of(h);
    }
}

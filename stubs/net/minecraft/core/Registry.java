// Stand-in for Minecraft: a registry of values by key.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;

public interface Registry<T> {
    Optional<Holder.Reference<T>> m_203636_(ResourceKey<T> key);

    default Holder.Reference<T> m_246971_(ResourceKey<T> key) {
        return m_203636_(key).orElseThrow(() -> new IllegalStateException("Missing key in registry: " + key));
    }

    default HolderGetter<T> m_255303_() {
        return this::m_203636_;
    }
}

// Stand-in for Minecraft: access to every registry by its key.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface RegistryAccess {
    RegistryAccess INSTANCE = new RegistryAccess() {
        public <E> Registry<E> m_175515_(ResourceKey<? extends Registry<? extends E>> key) {
            return MappedRegistry.of(key);
        }
    };

    <E> Registry<E> m_175515_(ResourceKey<? extends Registry<? extends E>> key);
}

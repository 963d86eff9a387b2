// Stand-in for Minecraft: picks the biome of a quart position.
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;

public interface BiomeResolver {
    Holder<Biome> m_203406_(int qx, int qy, int qz, Climate.Sampler sampler);
}

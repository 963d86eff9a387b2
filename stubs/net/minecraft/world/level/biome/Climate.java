// Stand-in for Minecraft: climate parameters that place biomes.
package net.minecraft.world.level.biome;

import com.mojang.datafixers.util.Pair;
import java.util.List;

public class Climate {
    public static ParameterPoint m_186788_(float temperature, float humidity, float continentalness, float erosion, float depth,
            float weirdness, float offset) {
        // Arguments are ignored, so every point is equal; Minecraft keeps them in the point.
        return new ParameterPoint();
    }

    public record ParameterPoint() {
    }

    public record Sampler() {
    }

    public static class ParameterList<T> {
        private final List<Pair<ParameterPoint, T>> values;

        public ParameterList(List<Pair<ParameterPoint, T>> values) {
            this.values = values;
        }

        public List<Pair<ParameterPoint, T>> m_186850_() {
            return values;
        }
    }
}

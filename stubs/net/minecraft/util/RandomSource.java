// Stand-in for Minecraft: a source of random numbers backed by java.util.Random.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    static RandomSource m_216327_() {
        // This is seeded from a fresh java.util.Random rather than Minecraft's own unique-seed
        // generator.
        return m_216335_(new Random().nextLong());
    }

    static RandomSource m_216335_(long seed) {
        Random r = new Random(seed);
        return new RandomSource() {
            public Random random() {
                return r;
            }
        };
    }

    Random random();

    default int m_188503_(int bound) {
        return random().nextInt(bound);
    }

    default long m_188505_() {
        return random().nextLong();
    }

    default boolean m_188499_() {
        return random().nextBoolean();
    }

    default float m_188501_() {
        return random().nextFloat();
    }

    default double m_188500_() {
        return random().nextDouble();
    }

    default double m_188583_() {
        return random().nextGaussian();
    }
}

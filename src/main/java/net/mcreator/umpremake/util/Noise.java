/*
 * Builds a seeded 3D value-noise field and reads it as a crack mask. The constructor fills a table
 * of 256 random lattice values and a shuffled index table from the given Random, so the same seed
 * always yields the same field. sample interpolates the values at the eight integer corners around
 * a point with smoothstep weights. getCrackNoise sums several octaves of sample and returns the
 * magnitude of their weighted average.
 */
package net.mcreator.umpremake.util;

import java.util.Random;

import net.minecraft.world.phys.Vec3;

/**
 * Seeded 3D value noise summed over octaves, used to pick which surface blocks crack.
 */
public class Noise {
    /**
     * Holds the shuffle twice, so that perm[a] + b with both at most 255 never runs past index
     * 511.
     */
    private final int[] perm = new int[512];
    private final double[] values = new double[256];
    private final int octaves;

    public Noise(Random random, int octaves) {
        this.octaves = octaves;
        for (int i = 0; i < 256; i++) {
            perm[i] = i;
            // Each lattice value lies in [-1, 1).
            values[i] = random.nextDouble() * 2.0 - 1.0;
        }
        // Fisher-Yates shuffle of 0..255, so each index appears exactly once in the first half.
        for (int i = 255; i > 0; i--) {
            int j = random.nextInt(i + 1);
            int t = perm[i];
            perm[i] = perm[j];
            perm[j] = t;
        }
        for (int i = 0; i < 256; i++)
            perm[i + 256] = perm[i];
    }

    /**
     * Magnitude of the octave sum, 0 to 1; callers keep blocks whose value passes their threshold.
     */
    public double getCrackNoise(Vec3 pos) {
        double sum = 0, amplitude = 1, frequency = 1, total = 0;
        for (int o = 0; o < octaves; o++) {
            sum += sample(pos.f_82479_ * frequency, pos.f_82480_ * frequency, pos.f_82481_ * frequency) * amplitude;
            total += amplitude;
            amplitude *= 0.5;
            frequency *= 2.0;
        }
        // Dividing by the summed amplitudes keeps the result in [0, 1], because each sample is a
        // blend of values in [-1, 1]; with two octaves total is 1 + 0.5 = 1.5. octaves must be at
        // least one, or total stays 0.
        return Math.abs(sum / total);
    }

    private double sample(double x, double y, double z) {
        // Math.floor rather than a cast, so that -0.5 maps to cell -1 and not 0.
        int x0 = (int) Math.floor(x), y0 = (int) Math.floor(y), z0 = (int) Math.floor(z);
        double fx = smooth(x - x0), fy = smooth(y - y0), fz = smooth(z - z0);
        double c00 = lerp(fx, corner(x0, y0, z0), corner(x0 + 1, y0, z0));
        double c10 = lerp(fx, corner(x0, y0 + 1, z0), corner(x0 + 1, y0 + 1, z0));
        double c01 = lerp(fx, corner(x0, y0, z0 + 1), corner(x0 + 1, y0, z0 + 1));
        double c11 = lerp(fx, corner(x0, y0 + 1, z0 + 1), corner(x0 + 1, y0 + 1, z0 + 1));
        return lerp(fz, lerp(fy, c00, c10), lerp(fy, c01, c11));
    }

    private double corner(int x, int y, int z) {
        // The & 255 masks make the field repeat every 256 units on each axis, and the three
        // chained lookups mix x, y and z into one value index.
        return values[perm[perm[perm[x & 255] + (y & 255)] + (z & 255)]];
    }

    private static double smooth(double t) {
        // Smoothstep: t = 0.25 gives 0.0625 × 2.5 = 0.15625, so the weight eases in and out at
        // cell borders.
        return t * t * (3 - 2 * t);
    }

    private static double lerp(double t, double a, double b) {
        return a + t * (b - a);
    }
}

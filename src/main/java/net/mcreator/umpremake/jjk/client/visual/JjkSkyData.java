/*
 * Builds a reproducible sky from one seed: a single Random is drawn from in a fixed order, first
 * for every star, then every galaxy, then every ribbon, so equal counts, seed and palette give
 * equal arrays, and any added or removed draw shifts every value after it. Stars and galaxies get
 * a unit direction on the sphere plus a right/up pair perpendicular to it from basis(). Ribbons
 * get only scalar parameters and a colour taken from the caller's palette. All three arrays are
 * filled once, in the constructor.
 */
package net.mcreator.umpremake.jjk.client.visual;

import java.util.Random;

/**
 * Deterministic, seeded sky dataset: stars, galaxies (each with a direction
 * and a tangent basis on the unit sphere) and ribbons tinted from a caller
 * supplied palette. Pure data, no rendering.
 */
public final class JjkSkyData {
    public static final class Star {
        public float dx, dy, dz;       // direction (unit)
        public float rx, ry, rz;       // tangent
        public float ux, uy, uz;       // bitangent
        /**
         * size is 0.004 plus a small-skewed extra of up to 0.02, phase lies in [0, 6.28), speed in
         * [0.05, 0.25), and r,g,b are one of the four starCols tints.
         */
        public float size, phase, speed, r, g, b;
    }

    public static final class Galaxy {
        public float dx, dy, dz;
        public float rx, ry, rz;
        public float ux, uy, uz;
        public float size, r, g, b;
    }

    public static final class Ribbon {
        public float rho, h, tiltX, tiltZ, phase, speed, arc, width, scroll, uRep, alpha, r, g, b;
    }

    public final Star[] stars;
    public final Galaxy[] galaxies;
    public final Ribbon[] ribbons;

    /**
     * A count of zero gives an empty array. ribbonPal is read only when ribbonCount > 0; it must
     * then hold at least one entry, because nextInt throws on a zero bound, and each entry needs
     * at least three components.
     */
    public JjkSkyData(int starCount, int galaxyCount, int ribbonCount, long seed, float[][] ribbonPal) {
        Random rnd = new Random(seed);
        float[][] starCols = {{1f, 1f, 1f}, {0.8f, 0.9f, 1f}, {1f, 0.9f, 0.75f}, {0.7f, 0.8f, 1f}};
        this.stars = new Star[starCount];
        for (int i = 0; i < starCount; i++) {
            Star s = new Star();
            // A uniform y in [-1, 1) plus a uniform angle gives an even spread over the sphere. q
            // is the ring radius at that height, so the point has length 1; for example, y = 0.6
            // gives q = 0.8.
            double y = rnd.nextDouble() * 2.0 - 1.0;
            double a = rnd.nextDouble() * Math.PI * 2.0, q = Math.sqrt(1.0 - y * y);
            double x = q * Math.cos(a), z = q * Math.sin(a);
            s.dx = (float) x;
            s.dy = (float) y;
            s.dz = (float) z;
            float[] B = basis(x, y, z);
            s.rx = B[0];
            s.ry = B[1];
            s.rz = B[2];
            s.ux = B[3];
            s.uy = B[4];
            s.uz = B[5];
            // The fourth power pushes most sizes toward the minimum: u = 0.5 gives 0.0625 * 0.02 =
            // 0.00125, so size is 0.00525.
            s.size = 0.004f + (float) Math.pow(rnd.nextDouble(), 4) * 0.02f;
            s.phase = rnd.nextFloat() * 6.28f;
            s.speed = 0.05f + rnd.nextFloat() * 0.2f;
            float[] c = starCols[rnd.nextInt(starCols.length)];
            s.r = c[0];
            s.g = c[1];
            s.b = c[2];
            stars[i] = s;
        }

        this.galaxies = new Galaxy[galaxyCount];
        for (int i = 0; i < galaxyCount; i++) {
            Galaxy g = new Galaxy();
            // Galaxy heights are limited to [-0.8, 0.8), which keeps them off the poles.
            double y = rnd.nextDouble() * 1.6 - 0.8;
            double a = rnd.nextDouble() * Math.PI * 2.0, q = Math.sqrt(1.0 - y * y);
            double x = q * Math.cos(a), z = q * Math.sin(a);
            g.dx = (float) x;
            g.dy = (float) y;
            g.dz = (float) z;
            float[] B = basis(x, y, z);
            // Rotating the basis pair by a random angle within its own plane gives each galaxy its
            // own roll, and the rotated pair stays perpendicular and unit length.
            float ang = rnd.nextFloat() * 6.28f;
            float ca = (float) Math.cos(ang), sa = (float) Math.sin(ang);
            g.rx = B[0] * ca + B[3] * sa;
            g.ry = B[1] * ca + B[4] * sa;
            g.rz = B[2] * ca + B[5] * sa;
            g.ux = -B[0] * sa + B[3] * ca;
            g.uy = -B[1] * sa + B[4] * ca;
            g.uz = -B[2] * sa + B[5] * ca;
            g.size = 0.05f + rnd.nextFloat() * 0.09f;
            boolean warm = rnd.nextFloat() < 0.3f;
            g.r = warm ? 1f : 0.8f;
            g.g = warm ? 0.85f : 0.9f;
            g.b = warm ? 0.7f : 1f;
            galaxies[i] = g;
        }

        this.ribbons = new Ribbon[ribbonCount];
        for (int i = 0; i < ribbonCount; i++) {
            Ribbon r = new Ribbon();
            // Ribbons 0, 12, 24 and so on are wide and faint (width 0.03–0.06, fixed alpha 0.18);
            // the rest are thin (0.004–0.014) with alpha 0.5–1. The wide branch skips the alpha
            // draw, so it shifts every later random value.
            boolean wideR = i % 12 == 0;
            r.rho = 0.25f + rnd.nextFloat() * 0.65f;
            r.h = (rnd.nextFloat() - 0.5f) * 0.9f;
            r.tiltX = (rnd.nextFloat() - 0.5f) * 1.8f;
            r.tiltZ = (rnd.nextFloat() - 0.5f) * 1.8f;
            r.phase = rnd.nextFloat() * 6.28f;
            r.speed = (rnd.nextBoolean() ? 1f : -1f) * (0.004f + rnd.nextFloat() * 0.016f);
            r.arc = 0.7f + rnd.nextFloat() * 2.4f;
            r.width = wideR ? 0.03f + rnd.nextFloat() * 0.03f : 0.004f + rnd.nextFloat() * 0.01f;
            r.alpha = wideR ? 0.18f : 0.5f + rnd.nextFloat() * 0.5f;
            r.scroll = (rnd.nextBoolean() ? 1f : -1f) * (0.01f + rnd.nextFloat() * 0.03f);
            r.uRep = 3f + rnd.nextFloat() * 5f;
            float[] c = ribbonPal[rnd.nextInt(ribbonPal.length)];
            r.r = c[0];
            r.g = c[1];
            r.b = c[2];
            ribbons[i] = r;
        }
    }

    // Right/up basis for a unit direction, via cross products with a fixed reference axis.
    public static float[] basis(double x, double y, double z) {
        // When |y| > 0.95 the reference axis switches from +Y to +X, because crossing a
        // near-vertical direction with +Y would give a near-zero right vector before the division
        // by rl.
        double ax = Math.abs(y) > 0.95 ? 1.0 : 0.0;
        double ay = Math.abs(y) > 0.95 ? 0.0 : 1.0, az = 0.0;
        // right = reference × dir. For dir (1,0,0) with reference +Y this gives (0,0,-1).
        double rx = ay * z - az * y, ry = az * x - ax * z, rz = ax * y - ay * x;
        double rl = Math.sqrt(rx * rx + ry * ry + rz * rz);
        rx /= rl;
        ry /= rl;
        rz /= rl;
        // up = dir × right. For a unit dir this is already unit length, because dir and right are
        // perpendicular; for dir (1,0,0) and right (0,0,-1) it gives (0,1,0).
        double ux = y * rz - z * ry, uy = z * rx - x * rz, uz = x * ry - y * rx;
        return new float[]{(float) rx, (float) ry, (float) rz, (float) ux, (float) uy, (float) uz};
    }
}

package net.mcreator.umpremake.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.mcreator.minepiece.init.MinepieceModParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

/**
 * ✶ Stateless visual math for armament / awakening effects: particle "shapes" (rings, spheres, tori,
 * jagged bolts, vertical pillars) built only from parameters, so any emitter can compose them without
 * re-implementing the geometry. Particles are sent server-side through the level.
 *
 * SIN MONOLITOS
 *  - Cada primitiva toma (level, particle, center, params) y emite; no depende de ningún dueño.
 *  - Organizada por "lenguaje visual" (PRIMITIVAS / RAYOS / PATRONES), no por arma — un arma es
 *    composición de patrones.
 *
 * CONVENCIÓN DE AXIS
 *  - "ring" = círculo horizontal (XZ) a un offset Y fijo.
 */
public final class ArmamentVisualMath {

    /** ✶ tau — full turn. */
    private static final double TAU = Math.PI * 2.0;

    private ArmamentVisualMath() {}

    /** ✶ phi — golden angle (radians) — para distribución uniforme de puntos en una esfera. */
    private static final double GOLDEN_ANGLE = Math.PI * (3.0 - Math.sqrt(5.0));

    /** ✶ shorthand — send one particle at world coords with a motion vector and speed. */
    private static void put(ServerLevel level, SimpleParticleType type, double x, double y, double z, double dx, double dy, double dz, double speed) {
        // Sends exactly one particle per call (count 0), so the vector is that particle's motion
        // direction, scaled by speed.
        level.m_8767_(type, x, y, z, 0, dx, dy, dz, speed);
    }

    // ══════════════════════════════════════════════════════════════════════════════════════
    // PRIMITIVAS  — espacial, framework-agnostic
    // ══════════════════════════════════════════════════════════════════════════════════════

    /**
     * PRIMITIVE — a circle/ring on the horizontal XZ plane at a fixed Y offset.
     * `inward`=true moves points toward the center (implosion); false = tangential drift around the ring.
     */
    public static void ring(ServerLevel level, SimpleParticleType type, Vec3 c, double radius, double yOffset, int count, boolean inward, double speed) {
        for (int i = 0; i < count; i++) {
            // Points are spaced evenly from angle 0; with count 12 each step is TAU/12 = 30
            // degrees. A count of 0 emits nothing, and no division takes place.
            double a = TAU * i / count;
            double ca = Math.cos(a);
            double sa = Math.sin(a);
            double vx;
            double vz;
            if (inward) {
                vx = -ca * 0.6;
                vz = -sa * 0.6;
            } else {
                // (-sin, cos) is the counter-clockwise tangent seen from +Y, so every point drifts
                // the same way around the ring.
                vx = -sa * 0.35;
                vz = ca * 0.35; // small tangential drift for a living ring
            }
            put(level, type, c.f_82479_ + ca * radius, c.f_82480_ + yOffset, c.f_82481_ + sa * radius, vx, 0.0, vz, speed);
        }
    }

    /**
     * PRIMITIVE — points spread evenly over a sphere surface (Fibonacci lattice), each drifting outward
     * from the center.
     */
    public static void fibonacciSphere(ServerLevel level, SimpleParticleType type, Vec3 c, double radius, int count, double speed) {
        for (int i = 0; i < count; i++) {
            // The (i + 0.5) offset keeps the first and last points just off the poles. With count
            // 4, yU is 0.75, 0.25, -0.25, -0.75.
            double yU = 1.0 - 2.0 * (i + 0.5) / count; // uniform y sampling (top pole → bottom pole)
            // The clamp to zero stops sqrt from getting a tiny negative value from rounding, which
            // would give NaN.
            double rXZ = Math.sqrt(Math.max(0.0, 1.0 - yU * yU));
            // Stepping by the golden angle keeps neighbouring latitudes from lining up, so the
            // points do not form visible meridian stripes.
            double theta = GOLDEN_ANGLE * i;
            double x = Math.cos(theta) * rXZ;
            double z = Math.sin(theta) * rXZ;
            // The motion is the unit direction scaled by 0.25, so each particle moves straight out
            // from the center.
            put(level, type, c.f_82479_ + x * radius, c.f_82480_ + yU * radius, c.f_82481_ + z * radius, x * 0.25, yU * 0.25, z * 0.25, speed);
        }
    }

    /**
     * PRIMITIVE — a torus (donut) around (c, axis Y) — for ring-within-ring awakening auras.
     */
    public static void torus(ServerLevel level, SimpleParticleType type, Vec3 c, double bigR, double tubeR, int countU, int countV, double speed) {
        for (int iu = 0; iu < countU; iu++) {
            double u = TAU * iu / countU;
            for (int iv = 0; iv < countV; iv++) {
                double v = TAU * iv / countV;
                // u goes around the main ring of radius bigR and v goes around the tube. With bigR
                // 1, tubeR 0.28 and v = 0, the point sits 1.28 from the axis.
                double x = (bigR + tubeR * Math.cos(v)) * Math.cos(u);
                double y = tubeR * Math.sin(v);
                double z = (bigR + tubeR * Math.cos(v)) * Math.sin(u);
                // Horizontal motion is tangent to the main ring, so the whole torus swirls around
                // Y. The small vertical part follows cos(v).
                put(level, type, c.f_82479_ + x, c.f_82480_ + y, c.f_82481_ + z, -Math.sin(u) * 0.3, Math.cos(v) * 0.1, Math.cos(u) * 0.3, speed);
            }
        }
    }

    // ══════════════════════════════════════════════════════════════════════════════════════
    // RAYOS  — chain / bolt / jagged pool
    // ══════════════════════════════════════════════════════════════════════════════════════

    /**
     * RAYO — a jagged lightning bolt between two points built from midpoint-displacement: the path is
     * subdivided `subdivisions` times, each pass nudging every new midpoint up to `jagOffset` blocks
     * along two axes perpendicular to the start→end direction. The offset halves on every pass.
     */
    public static void lightningBolt(ServerLevel level, SimpleParticleType type, Vec3 start, Vec3 end, int subdivisions, double jagOffset, long seed) {
        List<Vec3> pts = new ArrayList<>();
        pts.add(start);
        pts.add(end);
        // A fixed seed gives the same bolt shape for the same inputs, so the same seed can be
        // replayed.
        Random r = new Random(seed);
        Vec3 axis = end.m_82546_(start);
        double axisLen = axis.m_82553_();
        // If start and end coincide (length at most 1e-6), normalizing would fail, so the code
        // falls back to straight up as the direction.
        Vec3 dir = axisLen > 1e-06 ? axis.m_82541_() : new Vec3(0.0, 1.0, 0.0);
        // reference "up" that isn't parallel to the bolt, so the cross products stay valid
        Vec3 up = Math.abs(dir.f_82480_) > 0.9 ? new Vec3(1.0, 0.0, 0.0) : new Vec3(0.0, 1.0, 0.0);
        Vec3 sideA = dir.m_82537_(up).m_82541_();
        // sideA and sideB are both perpendicular to dir and to each other, so nudges never shift a
        // point along the bolt.
        Vec3 sideB = dir.m_82537_(sideA).m_82541_();
        for (int s = 0; s < subdivisions; s++) {
            // Each pass turns n points into 2n-1. Starting from 2 points, 3 passes give 9 points
            // and 4 passes give 17.
            List<Vec3> next = new ArrayList<>(pts.size() * 2);
            for (int i = 0; i < pts.size() - 1; i++) {
                Vec3 a = pts.get(i);
                Vec3 b = pts.get(i + 1);
                next.add(a);
                // perpendicular nudge (random lateral offset on both side axes)
                Vec3 mid = a.m_82549_(b).m_82490_(0.5).m_82549_(sideA.m_82490_((r.nextDouble() * 2.0 - 1.0) * jagOffset))
                        .m_82549_(sideB.m_82490_((r.nextDouble() * 2.0 - 1.0) * jagOffset));
                next.add(mid);
            }
            // The endpoint is added last, outside the loop, so start and end are never displaced.
            next.add(pts.get(pts.size() - 1));
            pts = next;
            // With a starting offset of 0.35 over 4 passes, the offsets are 0.35, 0.175, 0.0875
            // and 0.04375.
            jagOffset *= 0.5; // get finer as the bolt subdivides
        }
        for (Vec3 p : pts) {
            // Zero motion with speed 0.005 keeps the bolt points close to still, so the path stays
            // readable.
            put(level, type, p.f_82479_, p.f_82480_, p.f_82481_, 0.0, 0.0, 0.0, 0.005);
        }
    }

    /**
     * PRIMITIVE — a vertical column of particles centered on a point, spanning `height` below and above it;
     * particles move away from the center vertically.
     */
    public static void verticalPierce(ServerLevel level, SimpleParticleType type, Vec3 base, double height, int count, double speed) {
        for (int i = 0; i < count; i++) {
            // Points go evenly from -height to +height. The max(1, ...) avoids dividing by zero
            // when count is 1, which places that single point at -height.
            double y = -height + 2.0 * height * i / Math.max(1, count - 1);
            // With an odd count, the middle point has y = 0, so signum gives zero vertical motion
            // there.
            put(level, type, base.f_82479_, base.f_82480_ + y, base.f_82481_, 0.0, Math.signum(y) * 0.5, 0.0, speed);
        }
    }

    // ══════════════════════════════════════════════════════════════════════════════════════
    // PATTERNS  — compositions invocables semánticamente (PERFIL DE PODER)
    // ══════════════════════════════════════════════════════════════════════════════════════

    /**
     * PATTERN — the Unlock "awakening bloom". Composite of several primitives.
     * Bloom radius & particle density scale up with `tier`; tier 3+ adds a sphere, tier 4+ a torus.
     */
    public static void unlockBurst(ServerLevel level, Vec3 c, int tier, long seed) {
        // Tier 1 gives base 0.95 and a ring of 20 points. Tier 4 gives base 1.7 and a ring of 38
        // points.
        double base = 0.7 + 0.25 * tier;
        int denseRing = 14 + 6 * tier;
        ring(level, dark(), c, base, 0.0, denseRing, false, 0.02);
        ring(level, dark(), c, base * 0.6, 0.55, denseRing, false, 0.015); // halo 2
        // Integer division means this halo has half the points, rounded down.
        ring(level, black(), c, base * 1.5, -0.35, denseRing / 2, false, 0.015); // halo 3
        if (tier >= 3) {
            fibonacciSphere(level, pale(), c, base * 1.3, 24 + 8 * tier, 0.02);
        }
        if (tier >= 4) {
            torus(level, black(), c, base, 0.28, 16, 4, 0.015);
        }
        verticalPierce(level, dark(), c, 0.6 + 0.3 * tier, 6 + 2 * tier, 0.01);
        // a short jagged arc to make it feel like an electric blow-out, not just glow.
        lightningBolt(level, pale(), c.m_82520_(0, -0.8, 0), c.m_82520_(0, 0.8 + 0.3 * tier, 0), 3, 0.18, seed * 31 + tier);
    }

    /** TINTES DE PARTÍCULA — paleta compartida por los patrones: oscuro, negro y pálido. */
    private static SimpleParticleType dark()  { return MinepieceModParticleTypes.PARTICLE_THUNDER_DARK_BLUE.get(); }
    private static SimpleParticleType black() { return MinepieceModParticleTypes.PARTICLE_THUNDER_BLACK.get(); }
    private static SimpleParticleType pale()  { return MinepieceModParticleTypes.PARTICLE_THUNDER_LIGHT_BLUE.get(); }

    /**
     * PATTERN — the Internal Destruction awakening: rings collapsing inward toward the chest at three
     * heights, two vertical columns through the chest, five jagged arcs fanning out low around the user,
     * two spheres around the chest and a small ring at the feet. `seed` varies the arcs.
     */
    public static void internalDestruction(ServerLevel level, Vec3 centerFeet, long seed) {
        // The chest is set at 1 block above the given feet position.
        Vec3 chest = centerFeet.m_82520_(0, 1.0, 0);
        // Anillos que colapsan HACIA ADENTRO a TRES niveles de altura (pecho/media/baja).
        ring(level, black(), chest, 1.60, 0.0, 24, true, 0.05); // anillo MAYOR en el pecho
        ring(level, dark(),  chest, 1.10, 0.35,  20, true, 0.05); // colapsa al centro (media altura)
        ring(level, dark(),  chest, 0.70, -0.30, 16, true, 0.05); // mucho más chico, más abajo
        verticalPierce(level, pale(),  chest, 1.4, 18, 0.02);     // columna larga
        verticalPierce(level, black(), chest, 0.9, 12, 0.01);     // columna corta en el núcleo
        // five arcs from just below the chest out to a 2.6-block circle at the same height; seed rotates the fan slightly
        for (int i = 0; i < 5; i++) {
            // seed % 100 can be negative for a negative seed, so the rotation falls between about
            // -0.099 and +0.099 rad.
            double a = TAU * i / 5.0 + seed % 100L * 0.001;
            Vec3 start = chest.m_82520_(0, -0.9, 0);
            Vec3 end = new Vec3(chest.f_82479_ + Math.cos(a) * 2.6, chest.f_82480_ - 0.9, chest.f_82481_ + Math.sin(a) * 2.6);
            // A prime multiplier spreads the per-arc seeds apart, so the five arcs do not share a
            // shape.
            lightningBolt(level, black(), start, end, 4, 0.35, seed + i * 7919L);
        }
        // la esfera de inestabilidad (energía contenida a punto de reventar).
        fibonacciSphere(level, dark(),  chest, 0.9, 48, 0.06);
        fibonacciSphere(level, black(), chest, 1.4, 32, 0.04);
        // small ring just above the feet.
        ring(level, black(), centerFeet.m_82520_(0, 0.12, 0), 0.5, 0.0, 28, false, 0.09);
    }

    /** PATTERN — Emission burst, scaling with emission level. */
    public static void emissionPulse(ServerLevel level, Vec3 feet, int emissionLevel, long seed) {
        double dome = 0.9 + 0.3 * emissionLevel;
        torus(level, dark(), feet, dome, 0.3, 18, 5, 0.02);
        ring(level, black(), feet, dome * 1.4, 0.2, 24, false, 0.05);
        // At emissionLevel 0 or below, count is zero or negative and the sphere emits nothing.
        fibonacciSphere(level, pale(), feet, dome, 20 * emissionLevel, 0.04);
        lightningBolt(level, pale(), feet.m_82520_(0, -1, 0), feet.m_82520_(0, 1.6, 0), 3, 0.22, seed);
    }

    /**
     * PATTERN — Conqueror's Coating burst: six black bolts falling from above onto the chest, a ring
     * above and one below the chest, a sphere around the torso, and a vertical column.
     */
    public static void conquerorCoatingBurst(ServerLevel level, Vec3 chest, long seed) {
        // pilares negros de conquista que descienden sobre el pecho.
        for (int i = 0; i < 6; i++) {
            double a = TAU * i / 6.0;
            // Odd-indexed bolts start 0.5 blocks lower, so the six tops alternate between heights
            // of 2.4 and 1.9.
            Vec3 top = new Vec3(chest.f_82479_ + Math.cos(a) * 2.2, chest.f_82480_ + 2.4 - (i % 2) * 0.5, chest.f_82481_ + Math.sin(a) * 2.2);
            lightningBolt(level, black(), top, chest, 4, 0.4, seed + i * 104729L);
        }
        ring(level, black(), chest.m_82520_(0, 0.9, 0), 0.8, 0.0, 24, false, 0.03);
        ring(level, dark(),  chest.m_82520_(0, -0.9, 0), 0.6, 0.0, 30, false, 0.10);
        fibonacciSphere(level, black(), chest, 1.1, 40, 0.05);
        verticalPierce(level, pale(), chest, 1.8, 14, 0.02);
    }

    /**
     * PATTERN — Conqueror's Coating hit crack: a black bolt crossing the body + a small ring.
     * `seed` da la dirección. Ligero (1 bolt + 1 ring).
     */
    public static void conquerorHitCrack(ServerLevel level, Vec3 chest, long seed) {
        // The low 8 bits of the seed choose one of 256 evenly spaced directions. For example, 64
        // maps to a quarter turn.
        double a = TAU * ((seed & 0xFFL) / 256.0);
        Vec3 start = chest.m_82520_(0, 1.2, 0);
        Vec3 end = new Vec3(chest.f_82479_ + Math.cos(a) * 1.8, chest.f_82480_ + 0.2, chest.f_82481_ + Math.sin(a) * 1.8);
        lightningBolt(level, black(), start, end, 3, 0.25, seed);
        ring(level, black(), chest, 0.7, 0.0, 12, false, 0.04);
    }

    /**
     * PATTERN — Emission AURA (cheap): three orbiting rings at fixed heights whose radius breathes,
     * adjacent rings orbiting opposite ways, plus rising motes above the head from emission level 2.
     * `tick` advances the orbit + breath phase. `emissionLevel` scales intensity.
     */
    public static void emissionAura(ServerLevel level, Vec3 feet, int emissionLevel, long tick) {
        double phase = tick * 0.15;
        // Breath swings the radius by ±12% with a period of about 2π/0.08 ≈ 79 ticks.
        double breath = 1.0 + 0.12 * Math.sin(tick * 0.08); // gentle in-out so it feels alive, not static
        double ring = (0.55 + 0.15 * emissionLevel) * breath;
        int perRing = 10 + 4 * emissionLevel;
        // three horizontal bands at different heights around the body.
        double[] heights = { 0.25, 1.0, 1.65 };
        for (int band = 0; band < heights.length; band++) {
            // Each higher band is 12% smaller. Band 2 has 0.76 of the base radius.
            double r = ring * (1.0 - band * 0.12);
            for (int i = 0; i < perRing; i++) {
                // Even bands turn one way and odd bands the other. The band * 0.7 offset staggers
                // the starting angles.
                double a = TAU * i / perRing + phase * (band % 2 == 0 ? 1 : -1) + band * 0.7;
                double dx = Math.cos(a);
                double dz = Math.sin(a);
                put(level, band == 2 ? black() : dark(), feet.f_82479_ + dx * r, feet.f_82480_ + heights[band], feet.f_82481_ + dz * r, -dz * 0.3, 0.0, dx * 0.3, 0.008);
            }
        }
        // a couple of rising motes so the aura bleeds up off the top.
        if (emissionLevel >= 2) {
            for (int i = 0; i < 6 * emissionLevel; i++) {
                // The motes turn 1.6 times faster than the bands and go the opposite way to the
                // even bands.
                double a = TAU * i / (6 * emissionLevel) - phase * 1.6;
                put(level, pale(), feet.f_82479_ + Math.cos(a) * ring * 0.5, feet.f_82480_ + 1.9, feet.f_82481_ + Math.sin(a) * ring * 0.5, 0, 0.12, 0, 0.01);
            }
        }
    }

    /**
     * PATTERN — Emission IMPACT bloom. Heavier than the aura: an implosion ring and a vertical column at
     * the chest, bolts radiating out, a sphere and a ring at the feet, scaled with `emissionLevel`.
     */
    public static void emissionImpact(ServerLevel level, Vec3 feet, int emissionLevel, long seed) {
        Vec3 chest = feet.m_82520_(0, 1.0, 0);
        double s = 0.7 + 0.3 * emissionLevel;
        ring(level, dark(), chest, 1.2 * s, 0.0, 20, true, 0.06); // implosion ring at the chest
        verticalPierce(level, pale(), chest, 1.1 * s, 12, 0.02);
        int bolts = 2 + emissionLevel;
        for (int i = 0; i < bolts; i++) {
            // Golden-angle spacing spreads any number of bolts without overlap. The seed's low
            // byte rotates the whole fan.
            double a = GOLDEN_ANGLE * i + TAU * ((seed & 0xFFL) / 256.0);
            Vec3 bt = new Vec3(chest.f_82479_ + Math.cos(a) * 2.0 * s, chest.f_82480_ + 0.3 * Math.sin(i * 2.1), chest.f_82481_ + Math.sin(a) * 2.0 * s);
            lightningBolt(level, i % 2 == 0 ? black() : dark(), chest, bt, 3, 0.28, seed + i * 7919L);
        }
        fibonacciSphere(level, dark(), chest, 0.8 * s, 16 * emissionLevel, 0.05);
        ring(level, black(), feet.m_82520_(0, 0.12, 0), 0.5 * s, 0.0, 20, false, 0.08);
    }
}

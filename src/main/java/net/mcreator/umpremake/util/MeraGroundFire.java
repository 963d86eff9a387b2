/*
 * Keeps a shared static list of timed fire zones, each tied to one server level, a center, a
 * radius and an expiry tick. add validates input, prunes expired zones, evicts the oldest when 24
 * are held, appends the new zone and plays a double-strength particle burst. tick is meant to be
 * called for each player: it draws particles for live zones in that player's level within 64
 * blocks, and once per second hurts living entities inside them. Expired zones are dropped both
 * during add and while ticking.
 */
package net.mcreator.umpremake.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.mcreator.minepiece.init.MinepieceModParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Ground-locked fire zones: fire blasts over a radius for a few seconds that
 * damage living things standing inside.
 */
public final class MeraGroundFire {
    private MeraGroundFire() {
    }

    /**
     * Immutable record of one fire area; it counts as expired once its own level's game time
     * reaches expiry.
     */
    private static final class Zone {
        final ServerLevel level;
        final Vec3 center;
        final double radius;
        final long expiry; // game time to expire at

        Zone(ServerLevel level, Vec3 center, double radius, long expiry) {
            this.level = level;
            this.center = center;
            this.radius = radius;
            this.expiry = expiry;
        }
    }

    /**
     * Kept in insertion order, oldest first, which the eviction at index 0 in add depends on.
     */
    private static final List<Zone> ZONES = new ArrayList<>();
    private static final int MAX_ZONES = 24;

    /** Mount ground fire at center for `seconds`. */
    public static void add(ServerLevel level, Vec3 center, double radius, int seconds) {
        if (level == null || center == null || radius <= 0 || seconds <= 0)
            return;
        long now = level.m_46467_();
        // Each zone is checked against its own level's time, since the list holds zones from every
        // level.
        ZONES.removeIf(z -> z.level.m_46467_() >= z.expiry);
        // Still full after pruning, so the oldest zone is evicted: with 24 live zones, index 0
        // goes and the new one becomes the 24th.
        if (ZONES.size() >= MAX_ZONES)
            ZONES.remove(0);
        // Seconds become ticks at 20 per second, so 3 seconds added at time 1000 expire at 1060.
        ZONES.add(new Zone(level, center, radius, now + (long) seconds * 20));
        burst(level, center, radius, 2);
    }

    /** Per player tick: render/expire zones on this player's level + deal damage. */
    public static void tick(ServerPlayer sp) {
        if (sp == null || !(sp.m_9236_() instanceof ServerLevel level))
            return;
        long now = level.m_46467_();
        // A sweep across all levels runs only when the low 8 bits of the time are zero, once every
        // 256 ticks; between sweeps, expired zones in this level are removed by the loop below.
        if ((now & 0xFF) == 0)
            ZONES.removeIf(z -> z.level.m_46467_() >= z.expiry);
        Iterator<Zone> it = ZONES.iterator();
        while (it.hasNext()) {
            Zone z = it.next();
            if (z.level != level)
                continue;
            if (now >= z.expiry) {
                it.remove();
                continue;
            }
            // Squared distance avoids a square root; zones over 64 blocks from this player are
            // neither drawn nor damaging on this call.
            if (z.center.m_82557_(sp.m_20182_()) > 64 * 64)
                continue;
            burst(level, z.center, z.radius, 1);
            // Particles are drawn every tick, but damage is applied only on ticks divisible by 20,
            // once per second.
            if (now % 20 == 0)
                burnStanding(level, z);
        }
    }

    /** Ground-snapped fire clusters so it reads as standing flames. */
    private static void burst(ServerLevel level, Vec3 center, double radius, int mult) {
        // Radius 3 gives 16 clusters per tick and 32 on add; radius 10 would give 44 and is capped
        // to 40.
        int clusters = Math.min(40, (4 + (int) (radius * 4)) * mult);
        for (int i = 0; i < clusters; i++) {
            double a = level.m_213780_().m_188500_() * Math.PI * 2;
            // The square root of a uniform sample spreads points evenly over the disc's area
            // instead of bunching them at the center.
            double d = Math.sqrt(level.m_213780_().m_188500_()) * radius;
            double x = center.f_82479_ + Math.cos(a) * d;
            double z = center.f_82481_ + Math.sin(a) * d;
            int top = level.m_6924_(Heightmap.Types.WORLD_SURFACE, Mth.m_14107_(x), Mth.m_14107_(z));
            // Columns whose surface is at or below the level's minimum height get no flames.
            if (top <= level.m_141937_())
                continue;
            double y = top + 0.25;
            level.m_8767_(MinepieceModParticleTypes.PARTICLE_FLAME_YELLOW.get(),
                    x, y, z, 2, 0.2, 0.35, 0.2, 0.015);
            level.m_8767_(MinepieceModParticleTypes.PARTICLE_FLAME_SMALL.get(),
                    x, y, z, 2, 0.2, 0.35, 0.2, 0.015);
            // Every fourth cluster also emits a fire-fly particle, slightly higher.
            if ((i & 3) == 0)
                level.m_8767_(MinepieceModParticleTypes.PARTICLE_FIRE_FLY.get(),
                        x, y + 0.3, z, 1, 0.3, 0.4, 0.3, 0.02);
        }
    }

    /** Damage living, non-fire-immune things standing in the zone. */
    private static void burnStanding(ServerLevel level, Zone z) {
        Vec3 c = z.center;
        double r = z.radius;
        // The box is a square of half-width r, from 2 below to 3 above the center, so entities in
        // its corners beyond the radius are hit too.
        AABB box = new AABB(c.f_82479_ - r, c.f_82480_ - 2, c.f_82481_ - r, c.f_82479_ + r, c.f_82480_ + 3, c.f_82481_ + r);
        final DamageSource heat = level.m_269111_().m_269387_();
        for (LivingEntity e : level.m_6443_(LivingEntity.class, box, le -> le.m_6084_() && !le.m_5825_())) {
            // A failing damage call is swallowed so the remaining entities are still processed and
            // the entity still gets its flame particles.
            try {
                e.m_6469_(heat, 1.5f);
            } catch (Exception ignored) {
            }
            double x = e.m_20185_(), y = e.m_20186_() + e.m_20206_() * 0.5, zz = e.m_20189_();
            level.m_8767_(MinepieceModParticleTypes.PARTICLE_FLAME_YELLOW.get(),
                    x, y, zz, 2, e.m_20205_() * 0.4, e.m_20206_() * 0.3, e.m_20205_() * 0.4, 0.01);
            level.m_8767_(MinepieceModParticleTypes.PARTICLE_FLAME_SMALL.get(),
                    x, y, zz, 2, e.m_20205_() * 0.4, e.m_20206_() * 0.3, e.m_20205_() * 0.4, 0.01);
        }
    }
}

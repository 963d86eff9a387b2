/*
 * Picks an aim target for a server player. A ray from the eye is capped by a horizontal limit,
 * pulled back into loaded chunks and clipped against blocks. Living entities near the ray, up to
 * the block hit, are scored by their distance from the ray plus a small along-ray term, and the
 * lowest score wins. Without an entity, the block hit or ray end is returned, dropped to the
 * ground unless it lies on an upward face. Helpers also blend vectors, measure flat distance and
 * draw a particle reticle.
 */
package net.mcreator.umpremake.gear5;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class Gear5Aim {
    private Gear5Aim() {}

    /**
     * Result of crosshair; entity is null when the point is terrain rather than a target.
     */
    public record Aim(Vec3 point,
                       LivingEntity entity) {
    }

    /**
     * Candidate filter: rejects p itself and entities failing the other checks, and applies two
     * extra checks only when the candidate is a Player.
     */
    private static boolean valid(LivingEntity x,
                                  ServerPlayer p) {
        return x.m_6084_() && x != p
                && !x.m_7307_(p) && (!(x instanceof Player pl) || (!pl.m_5833_() && !pl.m_7500_()));
    }

    public static Aim crosshair(ServerPlayer p,
                                 double range,
                                 double assist,
                                 double maxHoriz) {
        ServerLevel sl = p.m_284548_();
        Vec3 eye = p.m_146892_();
        Vec3 look = p.m_20154_().m_82541_();
        // hl is the horizontal length of the unit look vector, so maxHoriz / hl is the ray length
        // whose flat span equals maxHoriz; looking 60° down, hl = 0.5 and maxHoriz 40 allows 80
        // blocks. Near-vertical looks skip the cap to avoid dividing by almost zero.
        double hl = Math.sqrt(look.f_82479_ * look.f_82479_ + look.f_82481_ * look.f_82481_);
        if (hl > 0.001)
            range = Math.min(range, maxHoriz / hl);
        // pull the end point back until it lies in a loaded chunk
        while (range > 8.0 && !sl.m_46805_(BlockPos.m_274446_(eye.m_82549_(look.m_82490_(range)))))
            range -= 16.0;
        // The 16-block steps can overshoot below zero; e.g. an unloaded 20 becomes 4, the loop
        // stops, and this floor keeps a 4-block ray.
        range = Math.max(range, 4.0);
        Vec3 end = eye.m_82549_(look.m_82490_(range));
        BlockHitResult bh = sl.m_45547_(new ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE,
                p));
        boolean hitBlock = bh.m_6662_() == HitResult.Type.BLOCK;
        double blockDist = hitBlock ? bh.m_82450_().m_82554_(eye) : range;
        LivingEntity best = null;
        double bestScore = Double.MAX_VALUE;
        // Box from eye to the block hit, widened by assist + 4 so side targets are gathered; the
        // exact cylinder test follows.
        AABB area = new AABB(eye, eye.m_82549_(look.m_82490_(blockDist))).m_82400_(assist + 4.0);
        for (LivingEntity e : sl.m_6443_(LivingEntity.class, area, x -> valid(x, p))) {
            Vec3 to = e.m_20191_().m_82399_().m_82546_(eye);
            // along is the distance along the look; targets nearer than 1 block or more than 4
            // past the block hit are skipped, so anything behind a wall only counts within that
            // 4-block margin.
            double along = to.m_82526_(look);
            if (along < 1.0 || along > blockDist + 4.0)
                continue;
            double perp = to.m_82546_(look.m_82490_(along))
                    .m_82553_();
            // Bigger targets are easier to hit: assist 2 with a 0.6-wide, 1.8-tall body gives 2 +
            // 0.3 + 0.45 = 2.75.
            double reach = assist + e.m_20205_() * 0.5 + e.m_20206_() * 0.25;
            if (perp > reach)
                continue;
            // Perpendicular offset dominates and along only breaks near ties: perp 1.0 at 10
            // blocks scores 1.1, beating perp 1.0 at 30 blocks (1.3).
            double score = perp + along * 0.01;
            if (score < bestScore) {
                bestScore = score;
                best = e;
            }
        }
        if (best != null)
            return new Aim(best.m_20182_(), best);
        Vec3 point;
        if (hitBlock) {
            Vec3 loc = bh.m_82450_();
            // A positive vertical component of the hit face keeps the hit point; other faces push
            // it 0.6 out along the face's x and z components and 0.5 up, then drop it to the
            // ground.
            if (bh.m_82434_().m_122430_() > 0)
                point = loc;
            else {
                Vec3 off = loc.m_82520_(bh.m_82434_().m_122429_() * 0.6, 0.5,
                        bh.m_82434_().m_122431_() * 0.6);
                point = dropToGround(sl, p, off);
            }
        } else
            point = dropToGround(sl, p, end);
        return new Aim(point, null);
    }

    /**
     * Clips straight down up to 192 blocks and returns the first collider hit; returns from
     * unchanged if its block isn't loaded or nothing is hit.
     */
    private static Vec3 dropToGround(ServerLevel sl,
                                      ServerPlayer p,
                                      Vec3 from) {
        if (!sl.m_46805_(BlockPos.m_274446_(from)))
            return from;
        BlockHitResult dh = sl.m_45547_(new ClipContext(from, from.m_82520_(0, -192, 0),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
        return dh.m_6662_() == HitResult.Type.BLOCK ? dh.m_82450_() : from;
    }

    /**
     * Linear blend: f = 0 keeps cur, f = 1 gives des; cur 0, des 10, f 0.25 gives 2.5, so repeated
     * calls ease toward des.
     */
    public static Vec3 smooth(Vec3 cur,
                               Vec3 des,
                               double f) {
        return cur.m_82549_(des.m_82546_(cur)
                .m_82490_(f));
    }

    /**
     * Distance ignoring Y; (0,5,0) to (3,0,4) gives 5.
     */
    public static double horizontal(Vec3 a,
                                     Vec3 b) {
        double dx = a.f_82479_ - b.f_82479_;
        double dz = a.f_82481_ - b.f_82481_;
        return Math.sqrt(dx * dx + dz * dz);
    }

    /**
     * Sends particles to p only, on every third tick. The ring turns 0.12 rad per tick; zero
     * points draws no ring but the column still appears.
     */
    public static void reticle(ServerPlayer p,
                                ServerLevel sl,
                                Vec3 c,
                                double radius,
                                boolean locked,
                                int tick,
                                int points) {
        if (tick % 3 != 0)
            return;
        ParticleOptions ring = locked ? ParticleTypes.f_123810_ : ParticleTypes.f_175830_;
        // Unlocked, the radius pulses with sin between 0.76 and 1.0 times radius; locked, it stays
        // fixed.
        double rr = locked ? radius : radius * (0.88 + 0.12 * Math.sin(tick * 0.3));
        double rot = tick * 0.12;
        for (int i = 0; i < points; i++) {
            double ang = rot + i * (Math.PI * 2.0 / points);
            sl.m_8624_(p, ring, true, c.f_82479_ + Math.cos(ang) * rr, c.f_82480_ + 0.25,
                    c.f_82481_ + Math.sin(ang) * rr, 1, 0, 0, 0, 0);
        }
        // Six particles stacked 2.5 apart, from 0.4 to 12.9 above the center.
        for (int h = 0; h < 6; h++)
            sl.m_8624_(p, ParticleTypes.f_123810_, true, c.f_82479_, c.f_82480_ + 0.4 + h * 2.5, c.f_82481_, 1,
                    0.04, 0.04, 0.04, 0);
    }
}

package net.mcreator.umpremake.util;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.mcreator.umpremake.advancement.AwakeningProgression;
import net.mcreator.umpremake.entity.BlockPhysicsEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Terrain manipulation: chunks of real surface blocks are torn out of the
 * ground, orbit around nearby enemies as debris and are put back where they
 * came from once they expire.
 */
public final class CommandedTerrain {
    private CommandedTerrain() {}

    /** Debris lifetime of each launched chunk. */
    private static final int SWARM_TICKS = 26;
    private static final int MAX_CHUNKS = 8;
    private static final int BLOCKS_PER_CHUNK = 4;

    /**
     * Rips up chunks of {@code ground} within {@code radius} of {@code center}
     * and lunges them at {@code caller}'s nearby enemies. {@code maxChunks} is
     * clamped to a safety ceiling. Returns how many chunks actually launched
     * (0 if no usable ground block was found anywhere near center).
     *
     * {@code flair} colors the launch puff independently of {@code ground},
     * so every launch has the same signature particle regardless of what
     * block actually got torn up.
     */
    public static int lunge(ServerLevel level, LivingEntity caller, Vec3 center, double radius,
            Block ground, int maxChunks, double stompDamage, double knockbackForce, SimpleParticleType flair,
            net.minecraft.sounds.SoundEvent launchSound) {
        if (level == null || caller == null || ground == null) return 0;
        if (level.m_5776_()) return 0;

        // Values above MAX_CHUNKS are cut down to 8, and zero or negative requests launch nothing
        // and skip sound, strike and progression.
        maxChunks = Math.min(maxChunks, MAX_CHUNKS);
        if (maxChunks <= 0) return 0;

        // Anchors are collected before targets are looked up, so a spot with no matching ground
        // exits before any entity query.
        List<BlockPos> candidates = anchors(level, center, radius, ground, caller);
        if (candidates.isEmpty()) return 0;

        // The box reaches 2.5 blocks past the radius sideways, 2 blocks below center and 3.5
        // above, so enemies standing just outside the dig area are still targeted; the caller is
        // excluded.
        List<LivingEntity> targets = level.m_6443_(LivingEntity.class,
                new AABB(center.f_82479_ - radius - 2.5, center.f_82480_ - 2,
                        center.f_82481_ - radius - 2.5, center.f_82479_ + radius + 2.5,
                        center.f_82480_ + 3.5, center.f_82481_ + radius + 2.5),
                (e) -> e.m_6084_() && e != caller);

        // Without targets the anchors closest to center go first; with targets
        // the anchors lying about 2.2 blocks from the nearest target are preferred.
        candidates.sort(targets.isEmpty()
                ? Comparator.comparingDouble(p -> Vec3.m_82512_(p).m_82554_(center))
                : Comparator.comparingDouble(p ->
                        Math.abs(distanceToNearest(p, targets) - 2.2)));

        RandomSource rand = level.m_213780_();
        int launched = 0;

        // Candidates are consumed from the front, so each anchor is used at most once and the loop
        // ends early when they run out.
        for (int i = 0; i < maxChunks && !candidates.isEmpty(); i++) {
            BlockPos anchor = candidates.remove(0);

            // Targets are assigned round-robin, for example 5 chunks over 2 targets go A, B, A, B,
            // A.
            LivingEntity target = targets.isEmpty() ? null : targets.get(i % targets.size());
            Vec3 targetPos = target != null
                    ? target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0)
                    : center.m_82520_(rand.m_188500_() - 0.5, 1, rand.m_188500_() - 0.5);

            // The anchor can stop matching ground when an earlier chunk's cluster already took it,
            // which yields an empty list and no launch.
            List<BlockPos> blocks = cluster(level, anchor, ground);
            if (blocks.isEmpty()) continue;

            BlockPhysicsEntity chunk = BlockPhysicsEntity.ofBlocks(level, blocks);
            if (chunk == null) continue;

            // The start angle is the anchor's bearing from the target, so each chunk begins its
            // orbit on the side it was torn from.
            double startAngle = Math.atan2(anchor.m_123343_() + 0.5 - targetPos.f_82481_,
                    anchor.m_123341_() + 0.5 - targetPos.f_82479_);
            chunk.setOrbitCenter(targetPos);
            // Orbit radius falls in 1.6 to 2.4 and the third value in 0.2 to 0.28.
            chunk.setOrbitParams(1.6 + rand.m_188500_() * 0.8, startAngle,
                    0.2 + rand.m_188500_() * 0.08);
            chunk.setRotationSpeed(
                    (float) ((rand.m_188500_() - 0.5) * 10.0),
                    (float) ((rand.m_188500_() - 0.5) * 6.0),
                    (float) ((rand.m_188500_() - 0.5) * 10.0));
            chunk.setDebrisMode(SWARM_TICKS, SWARM_TICKS);
            // The torn-out blocks are put back when the chunk expires.
            chunk.setRestoreOnExpiry(true);

            Vec3 launchPos = Vec3.m_82512_(anchor).m_82520_(0, 0.5, 0);
            level.m_8767_(flair, launchPos.f_82479_, launchPos.f_82480_, launchPos.f_82481_,
                    10, 0.6, 0.45, 0.6, 0.06);
            level.m_8767_(ParticleTypes.f_123796_, launchPos.f_82479_, launchPos.f_82480_, launchPos.f_82481_,
                    4, 0.5, 0.35, 0.5, 0.03);

            launched++;
        }

        // Sound, damage and progression fire once per call, not once per chunk, and only if at
        // least one chunk launched.
        if (launched > 0) {
            try {
                if (launchSound != null) level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_,
                        launchSound, net.minecraft.sounds.SoundSource.PLAYERS, 1.1f, 0.85f);
            } catch (Exception ignored) {}
            // Every collected target is struck, including ones no chunk was sent at.
            strike(level, caller, targets, stompDamage, knockbackForce);
            AwakeningProgression.markSkillTouch(caller);
        }

        return launched;
    }

    /**
     * Surface blocks of {@code ground} (taken from the world-surface heightmap)
     * within {@code radius} of {@code center}, skipping the ones right around
     * the caller's own feet.
     */
    private static List<BlockPos> anchors(ServerLevel level, Vec3 center, double radius,
                                          Block ground, LivingEntity caller) {
        List<BlockPos> out = new ArrayList<>();
        int r = (int) Math.ceil(radius);
        int cx = Mth.m_14107_(center.f_82479_), cz = Mth.m_14107_(center.f_82481_);
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                if (dx * dx + dz * dz > radius * radius) continue;
                int x = cx + dx, z = cz + dz;
                // The heightmap value is the first free Y, so minus one gives the topmost block in
                // the column.
                int sy = level.m_6924_(Heightmap.Types.WORLD_SURFACE, x, z) - 1;
                if (sy <= level.m_141937_()) continue;
                BlockPos p = new BlockPos(x, sy, z);
                if (level.m_8055_(p).m_60734_() != ground) continue;
                // Blocks within 2 horizontally and 3 vertically of the caller are skipped, so the
                // ground under the caller's feet is not torn out.
                if (Math.abs(p.m_123341_() + 0.5 - caller.m_20185_()) < 2.0 &&
                        Math.abs(p.m_123343_() + 0.5 - caller.m_20189_()) < 2.0 &&
                        Math.abs(p.m_123342_() - caller.m_20186_()) <= 3.0) continue;
                out.add(p);
            }
        }
        return out;
    }

    /** Horizontal BFS from the anchor, collecting up to BLOCKS_PER_CHUNK connected blocks of {@code ground} on the same Y level. */
    private static List<BlockPos> cluster(ServerLevel level, BlockPos anchor, Block ground) {
        List<BlockPos> out = new ArrayList<>();
        Set<BlockPos> seen = new HashSet<>();
        ArrayDeque<BlockPos> q = new ArrayDeque<>();
        q.add(anchor);
        seen.add(anchor);
        // The cap is checked before each poll, so at most BLOCKS_PER_CHUNK blocks are returned
        // even when more neighbors are queued.
        while (!q.isEmpty() && out.size() < BLOCKS_PER_CHUNK) {
            BlockPos p = q.poll();
            if (level.m_8055_(p).m_60734_() != ground) continue;
            out.add(p.m_7949_());
            for (BlockPos n : new BlockPos[]{p.m_122012_(), p.m_122019_(), p.m_122029_(), p.m_122024_()}) {
                // The seen set stops the search from revisiting a position, so a loop of blocks
                // cannot make it cycle.
                if (seen.add(n.m_7949_())) q.add(n);
            }
        }
        return out;
    }

    /**
     * This is horizontal distance only. It keeps squared values while searching and takes one
     * square root at the end.
     */
    private static double distanceToNearest(BlockPos p, List<LivingEntity> targets) {
        double best = Double.MAX_VALUE;
        for (LivingEntity e : targets) {
            double dx = e.m_20185_() - (p.m_123341_() + 0.5), dz = e.m_20189_() - (p.m_123343_() + 0.5);
            best = Math.min(best, dx * dx + dz * dz);
        }
        return Math.sqrt(best);
    }

    private static void strike(ServerLevel level, LivingEntity caller, List<LivingEntity> targets,
                               double damage, double knockback) {
        // Zero or negative damage skips knockback as well.
        if (damage <= 0 || targets.isEmpty()) return;
        DamageSource src = level.m_269111_().m_269333_(caller);
        for (LivingEntity e : targets) {
            if (e.m_6673_(src)) continue;
            try {
                e.m_6469_(src, (float) damage);
                Vec3 away = new Vec3(e.m_20185_() - caller.m_20185_(), 0, e.m_20189_() - caller.m_20189_());
                // A target straight above or below the caller gets a zero vector, which stays
                // unnormalized, so it receives only the vertical push.
                if (away.m_82556_() > 1.0E-4) away = away.m_82541_();
                // The vertical push is at least 0.25 even when knockback is small or zero.
                e.m_5997_(away.f_82479_ * knockback * 0.35, Math.max(0.25, knockback * 0.4),
                        away.f_82481_ * knockback * 0.35);
                e.f_19812_ = true;
            } catch (Exception ignored) {}
        }
    }
}

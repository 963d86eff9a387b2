/*
 * Lifts a noisy patch of surface blocks around the cast point and sends them toward a random point
 * above it, on a server level only. selectSurfaceBlocks picks at most one top block per column
 * inside the radius. execute shuffles those positions, groups them five at a time into
 * BlockPhysicsEntity clusters aimed at that point, and registers the point with
 * BlackHoleGravityManager for the caster, with its removal scheduled 600 ticks later. Particle
 * rings, a particle shell, sounds and a count message follow. If no block qualifies, the caster's
 * skill state is reset through endSkill instead.
 */
package net.mcreator.umpremake.procedures;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.umpremake.entity.BlockPhysicsEntity;
import net.mcreator.umpremake.util.ImuFxScheduler;
import net.mcreator.umpremake.util.Noise;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class ZushiBlackHolePullProcedure {

    private static final Random RNG = new Random();
    /**
     * Horizontal reach in blocks, used both for choosing columns and for sizing the particle
     * rings.
     */
    private static final double RADIUS = 30.0D;
    /**
     * A cast makes at most MAX_BATCHES clusters of BATCH_SIZE positions each, so it lifts no more
     * than 150 blocks.
     */
    private static final int MAX_BATCHES = 30;
    private static final int BATCH_SIZE = 5;

    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        if (entity == null || !(entity instanceof Player player)) return;
        if (!(world instanceof ServerLevel serverWorld)) return;

        BlockPos center = BlockPos.m_274561_(x, y, z);
        Vec3 centerVec = new Vec3(center.m_123341_() + 0.5, center.m_123342_() + 0.5, center.m_123343_() + 0.5);

        // The target sits 12 to 16 blocks above the centre block and within one block of it
        // horizontally; draws of 0.75, 0.5 and 0.25 put it at +0.5 x, +14 y and -0.5 z from the
        // block centre.
        Vec3 blackHoleCenter = new Vec3(
                center.m_123341_() + 0.5 + (RNG.nextDouble() - 0.5) * 2,
                center.m_123342_() + 12 + RNG.nextDouble() * 4,
                center.m_123343_() + 0.5 + (RNG.nextDouble() - 0.5) * 2
        );

        Noise craterNoise = new Noise(RNG, 4);

        List<BlockPos> surfaceBlocks = selectSurfaceBlocks(serverWorld, center, RADIUS, craterNoise);
        if (surfaceBlocks.isEmpty()) {
            player.m_5661_(Component.m_237113_("§8§lNo surface blocks to pull!"), true);
            endSkill(entity);
            return;
        }

        // The scan adds positions column by column, so without the shuffle each batch would hold
        // neighbouring columns; shuffling mixes blocks from the whole disc into each cluster.
        Collections.shuffle(surfaceBlocks, RNG);

        int spawned = 0;
        int batchIndex = 0;

        // i advances by BATCH_SIZE even when ofBlocks returns null, so a failed batch still uses
        // up its positions. spawned and batchIndex rise together, so the 30-batch cap ends the
        // loop before the 200 limit can.
        for (int i = 0; i < surfaceBlocks.size() && batchIndex < MAX_BATCHES && spawned < 200; i += BATCH_SIZE) {

            List<BlockPos> batch = new ArrayList<>();
            // The final batch can hold fewer than five positions when the list size is not a
            // multiple of BATCH_SIZE.
            for (int j = 0; j < BATCH_SIZE && (i + j) < surfaceBlocks.size(); j++) {
                batch.add(surfaceBlocks.get(i + j));
            }

            if (!batch.isEmpty()) {
                BlockPhysicsEntity entity2 = BlockPhysicsEntity.ofBlocks(serverWorld, batch);
                if (entity2 != null) {
                    // The starting velocity is the unit vector from the cluster's position to the
                    // target, scaled to between 0.6 and 1.4 blocks per tick.
                    Vec3 direction = blackHoleCenter.m_82546_(entity2.m_20182_()).m_82541_();
                    double strength = 0.6 + RNG.nextDouble() * 0.8;
                    Vec3 velocity = direction.m_82490_(strength);
                    entity2.m_20256_(velocity);

                    entity2.setOrbitCenter(blackHoleCenter);
                    entity2.setPullTarget(blackHoleCenter);
                    // Each axis gets its own random spin between -5 and 5.
                    entity2.setRotationSpeed(
                            (RNG.nextFloat() - 0.5f) * 10f,
                            (RNG.nextFloat() - 0.5f) * 10f,
                            (RNG.nextFloat() - 0.5f) * 10f
                    );

                    spawned++;
                    batchIndex++;
                }
            }
        }

        // The hole is registered only after at least one candidate block was found, because the
        // empty case returned earlier.
        net.mcreator.umpremake.procedures.BlackHoleGravityManager.setPlayerHasBlackHole(player.m_19879_(), blackHoleCenter, true);
        // The pull is over once the clusters age out (600 ticks), so the hole is removed and a later cast can pull again.
        ImuFxScheduler.later(serverWorld, 600, () -> BlackHoleGravityManager.setPlayerHasBlackHole(player.m_19879_(), null, false));

        for (int ring = 0; ring < 3; ring++) {
            // Rings sit at 15, 22.5 and 30 blocks with 30 evenly spaced particles each; the
            // innermost ring uses a different particle type.
            double ringRadius = RADIUS * (0.5 + ring * 0.25);
            for (int i = 0; i < 30; i++) {
                double angle = (i / 30.0) * Math.PI * 2;
                double px = center.m_123341_() + 0.5 + Math.cos(angle) * ringRadius;
                double pz = center.m_123343_() + 0.5 + Math.sin(angle) * ringRadius;
                serverWorld.m_8767_(
                        ring == 0 ? ParticleTypes.f_123813_ : ParticleTypes.f_123762_,
                        px, center.m_123342_() + 0.5, pz, 1, 0.2, 0.3, 0.2, 0.02
                );
            }
        }

        for (int i = 0; i < 50; i++) {
            double theta = RNG.nextDouble() * Math.PI * 2;
            // Taking acos(2u - 1) for the polar angle spreads the points evenly over a spherical
            // shell 1.5 to 3 blocks around the target, instead of bunching them at the poles.
            double phi = Math.acos(2 * RNG.nextDouble() - 1);
            double r = 1.5 + RNG.nextDouble() * 1.5;
            double px = blackHoleCenter.f_82479_ + r * Math.sin(phi) * Math.cos(theta);
            double py = blackHoleCenter.f_82480_ + r * Math.cos(phi);
            double pz = blackHoleCenter.f_82481_ + r * Math.sin(phi) * Math.sin(theta);
            serverWorld.m_8767_(ParticleTypes.f_123760_, px, py, pz, 1, 0, 0, 0, 0.01);
        }

        for (int i = 0; i < 40; i++) {
            // The points are scattered over the square that encloses the disc, so some land
            // outside RADIUS.
            double px = center.m_123341_() + (RNG.nextDouble() - 0.5) * RADIUS * 2;
            double pz = center.m_123343_() + (RNG.nextDouble() - 0.5) * RADIUS * 2;
            serverWorld.m_8767_(ParticleTypes.f_123755_, px, center.m_123342_() + 0.5, pz, 1, 0.1, 0.2, 0.1, 0.01);
        }

        serverWorld.m_5594_(null, center, SoundEvents.f_12563_, SoundSource.PLAYERS, 1.0F, 0.4F);
        serverWorld.m_5594_(null, center, SoundEvents.f_12558_, SoundSource.PLAYERS, 1.2F, 0.6F);
        serverWorld.m_5594_(null, center, SoundEvents.f_11852_, SoundSource.PLAYERS, 0.8F, 0.3F);

        player.m_5661_(Component.m_237113_("§8§lBlack Hole Pull §7- Tearing §8" + spawned + "§7 block clusters!"), true);
    }

    private static List<BlockPos> selectSurfaceBlocks(ServerLevel world, BlockPos center, double radius, Noise noise) {
        List<BlockPos> surfaceBlocks = new ArrayList<>();
        // Rounding up lets the square loop cover the whole disc, and the distance check then trims
        // the corners; for example, column (21, 22) is at about 30.4 and is skipped.
        int r = (int) Math.ceil(radius);

        for (int x = -r; x <= r; x++) {
            for (int z = -r; z <= r; z++) {
                double dist = Math.sqrt(x * x + z * z);
                if (dist > radius) continue;

                BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();

                // Scan downward from the build limit for the topmost block with air or a non-solid,
                // non-liquid block above it
                for (int y = world.m_151558_() - 1; y > world.m_141937_(); y--) {
                    // The scan runs from one below the height limit down to just above the minimum
                    // height, so the lowest layer is never tested.
                    cursor.m_122178_(center.m_123341_() + x, y, center.m_123343_() + z);
                    BlockState current = world.m_8055_(cursor);
                    BlockState above = world.m_8055_(cursor.m_7494_());

                    if (!current.m_60795_() && !current.m_278721_()) {
                        if (current.m_60815_() && (above.m_60795_() || (!above.m_60815_() && !above.m_278721_()))) {
                            // The noise threshold drops towards the centre, so more blocks are taken there
                            Vec3 noisePos = new Vec3(cursor.m_123341_() * 0.08, cursor.m_123342_() * 0.08, cursor.m_123343_() * 0.08);
                            double noiseValue = noise.getCrackNoise(noisePos);
                            // distFactor runs from 1 at the centre to 0 at the edge, so the
                            // threshold goes from 0.10 to 0.25; at 15 blocks the factor is 0.5 and
                            // the threshold is 0.175.
                            double distFactor = 1.0 - (dist / radius);
                            double threshold = 0.25 - distFactor * 0.15;
                            if (noiseValue > threshold) {
                                // The cursor is reused for every y, so an immutable copy has to be
                                // stored.
                                surfaceBlocks.add(cursor.m_7949_());
                            }
                            // The break happens whether or not the noise check passed, so each
                            // column offers only its topmost qualifying block and no lower one.
                            break;
                        }
                    }
                }
            }
        }
        return surfaceBlocks;
    }

    /**
     * Sets the skill counters to 0 and removes the skill and both cooldown effects, so the caster
     * can act again.
     */
    private static void endSkill(Entity entity) {
        entity.getPersistentData().m_128347_("skill", 0);
        entity.getPersistentData().m_128347_("cnt1", 0);
        if (entity instanceof LivingEntity living) {
            living.m_21195_(((MobEffect) MinepieceModMobEffects.SKILL.get()));
            living.m_21195_(((MobEffect) MinepieceModMobEffects.COOLDOWN_TIME.get()));
            living.m_21195_(((MobEffect) MinepieceModMobEffects.COOLDOWN_TIME_COMBAT.get()));
        }
    }
}

/*
 * Lifts patches of terrain around a player into orbiting debris for a limited number of ticks.
 * startTear registers one TerrainTearData per player id in a shared static map. tick, called with
 * a level, advances each entry whose dimension matches that level: it drops entries whose player
 * is gone or whose time ran out, re-aims the orbit centre of each tracked debris entity, and after
 * a random cooldown cuts clusters out of cracked surface blocks and hands them to new
 * BlockPhysicsEntity instances. stopTear, clearAll, clearPlayer and a replacing startTear all go
 * through cleanupDebris, which asks live debris to restore their blocks.
 */
package net.mcreator.umpremake.procedures;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.mcreator.umpremake.entity.BlockPhysicsEntity;
import net.mcreator.umpremake.init.umpremakeSoundEvents;
import net.mcreator.umpremake.util.Noise;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class TerrainSurfaceTearManager {

    /**
     * Keyed by player id, so each player has at most one tear at a time; the map is shared by
     * every level passed to tick, which is why each entry carries its own dimension.
     */
    private static final Map<Integer, TerrainTearData> activeTears = new HashMap<>();
    private static final Random RNG = new Random();
    /**
     * Grows by one for each DebrisInfo created and is not reset by any code here, so ids stay
     * distinct across tears.
     */
    private static int nextDebrisId = 0;

    /**
     * Orbit parameters rolled once per debris at creation: angle anywhere on the circle, radius 3
     * to 15 blocks, speed 0.01 to 0.05 per tick, and a vertical offset of -3 to 3 blocks from the
     * raised player position.
     */
    public static class DebrisInfo {
        public final int id;
        public final BlockPhysicsEntity entity;
        public double orbitAngle;
        public double orbitRadius;
        public double orbitSpeed;
        public double verticalOffset;

        DebrisInfo(BlockPhysicsEntity entity) {
            this.id = nextDebrisId++;
            this.entity = entity;
            this.orbitAngle = RNG.nextDouble() * Math.PI * 2.0;
            this.orbitRadius = 3.0 + RNG.nextDouble() * 12.0;
            this.orbitSpeed = 0.01 + RNG.nextDouble() * 0.04;
            this.verticalOffset = RNG.nextDouble() * 6.0 - 3.0;
        }
    }

    /**
     * State of one player's tear: tick counts up toward duration, breakOffCooldown counts down
     * between break-offs, and debrisList keeps the spawned entities so cleanup can reach them.
     */
    public static class TerrainTearData {
        public final int playerId;
        public final int duration;
        public final double radius;
        public final ResourceKey<Level> dimension;
        public int tick;
        public int breakOffCooldown;
        public boolean active;
        public final List<DebrisInfo> debrisList;

        TerrainTearData(int playerId, int duration, double radius, ResourceKey<Level> dimension) {
            this.playerId = playerId;
            this.duration = duration;
            this.radius = radius;
            this.dimension = dimension;
            this.tick = 0;
            this.breakOffCooldown = 0;
            this.active = true;
            this.debrisList = new ArrayList<>();
        }
    }

    /**
     * Replaces any existing tear for the player; the old tear's debris is restored first, because
     * once the map entry is overwritten nothing else here refers to those entities.
     */
    public static void startTear(int playerId, int duration, double radius, ResourceKey<Level> dimension) {
        TerrainTearData existing = activeTears.get(playerId);
        if (existing != null) {
            cleanupDebris(existing);
        }
        activeTears.put(playerId, new TerrainTearData(playerId, duration, radius, dimension));
    }

    /**
     * Only entities for which m_6084_ returns true are asked to restore their blocks; the rest are
     * simply dropped when the list is cleared. Removing the TerrainTearData from the map is left
     * to the caller.
     */
    private static void cleanupDebris(TerrainTearData data) {
        for (DebrisInfo info : data.debrisList) {
            if (info.entity.m_6084_()) {
                info.entity.restoreBlocksToOriginal();
            }
        }
        data.debrisList.clear();
    }

    public static void stopTear(int playerId) {
        TerrainTearData data = activeTears.remove(playerId);
        if (data != null) {
            cleanupDebris(data);
        }
    }

    /**
     * True only when an entry exists and its active flag is still set; stopped or expired tears
     * have already been taken out of the map.
     */
    public static boolean hasActiveTear(int playerId) {
        TerrainTearData data = activeTears.get(playerId);
        return data != null && data.active;
    }

    /**
     * Entries for other dimensions are skipped untouched, so a tear only ages while its own level
     * is being ticked.
     */
    public static void tick(LevelAccessor world) {
        if (!(world instanceof ServerLevel serverLevel))
            return;
        ResourceKey<Level> worldDim = serverLevel.m_46472_();

        // An explicit iterator is used so finished entries can be removed mid-loop through
        // it.remove() without a ConcurrentModificationException.
        Iterator<Map.Entry<Integer, TerrainTearData>> it = activeTears.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, TerrainTearData> entry = it.next();
            TerrainTearData data = entry.getValue();

            if (!data.dimension.equals(worldDim))
                continue;

            // The player is looked up by integer id among this level's players only, so a player
            // who has left this level counts as missing and the tear ends.
            Player player = null;
            for (Player p : serverLevel.m_6907_()) {
                if (p.m_19879_() == data.playerId) {
                    player = p;
                    break;
                }
            }
            if (!data.active || player == null || !player.m_6084_()) {
                it.remove();
                cleanupDebris(data);
                continue;
            }

            // Example: with duration 100 the tear does work on ticks 1 to 99 and is removed when
            // tick reaches 100.
            data.tick++;

            if (data.tick >= data.duration) {
                it.remove();
                cleanupDebris(data);
                continue;
            }

            // Two blocks above the player, used both as the orbit centre and as the aim point for
            // newly launched debris.
            Vec3 playerPos = player.m_20182_().m_82520_(0, 2, 0);

            // Orbit centres follow the player every tick, even while the cooldown below holds back
            // new break-offs; dead entities are pruned from the list here.
            Iterator<DebrisInfo> debrisIt = data.debrisList.iterator();
            while (debrisIt.hasNext()) {
                DebrisInfo info = debrisIt.next();
                if (!info.entity.m_6084_()) {
                    debrisIt.remove();
                    continue;
                }
                Vec3 orbitCenter = playerPos.m_82520_(0, info.verticalOffset, 0);
                info.entity.setOrbitCenter(orbitCenter);
                info.orbitAngle += info.orbitSpeed;
            }

            // With the cooldown set to c, the next c ticks only decrement it, so break-offs happen
            // every c+1 ticks, which is 4 to 7 ticks given the 3 to 6 roll at the end.
            if (data.breakOffCooldown > 0) {
                data.breakOffCooldown--;
                continue;
            }

            // A new noise seeded from the shared random source on each break-off, so the crack
            // pattern differs from one break-off to the next.
            Noise noise = new Noise(RNG, 3);
            // Fractional radii round up, e.g. a radius of 4.2 scans a disc of radius 5.
            int breakRadius = (int) Math.ceil(data.radius);

            BlockPos centerPos = BlockPos.m_274561_(player.m_20185_(), player.m_20186_(), player.m_20189_());
            List<BlockPos> surfaceBlocks = findSurfaceBlocks(serverLevel, centerPos, breakRadius, noise);

            if (surfaceBlocks.isEmpty())
                continue;

            Collections.shuffle(surfaceBlocks, RNG);
            // One or two platforms are cut per break-off, each centred on a randomly drawn surface
            // block.
            int chunksThisTick = 1 + RNG.nextInt(2);

            for (int c = 0; c < chunksThisTick && !surfaceBlocks.isEmpty(); c++) {
                BlockPos origin = surfaceBlocks.get(RNG.nextInt(surfaceBlocks.size()));
                List<BlockPos> toBreak = getPlatform(serverLevel, origin, RNG);

                if (toBreak.isEmpty())
                    continue;

                // Air positions are skipped, so the level event is only sent where a block is
                // present.
                for (BlockPos pos : toBreak) {
                    BlockState blockState = serverLevel.m_8055_(pos);
                    if (!blockState.m_60795_()) {
                        serverLevel.m_46796_(2001, pos, Block.m_49956_(blockState));
                    }
                }

                // A null result means no entity was made and nothing is tracked for this platform.
                BlockPhysicsEntity debris = BlockPhysicsEntity.ofBlocks(serverLevel, toBreak);
                if (debris != null) {
                    DebrisInfo info = new DebrisInfo(debris);

                    // orbitTicks falls between 80 and 119, and the first debris-mode value between
                    // 200 and 299.
                    int orbitTicks = 80 + RNG.nextInt(40);
                    debris.setDebrisMode(200 + RNG.nextInt(100), orbitTicks);
                    debris.setRestoreOnExpiry(true);

                    // Uses the same centre formula as the per-tick update above, so both agree on
                    // where this debris orbits.
                    Vec3 orbitCenter = playerPos.m_82520_(0, info.verticalOffset, 0);
                    debris.setOrbitCenter(orbitCenter);
                    debris.setOrbitParams(info.orbitRadius, info.orbitAngle, info.orbitSpeed);
                    debris.setRotationSpeed(
                            (RNG.nextFloat() - 0.5f) * 20f,
                            (RNG.nextFloat() - 0.5f) * 20f,
                            (RNG.nextFloat() - 0.5f) * 20f);

                    // Launch velocity: a horizontal pull of 0.4 toward the raised player position
                    // plus up to ±0.15 jitter per axis, and an upward speed of 0.6 to 1.6; the
                    // vertical part of the normalized direction is not used.
                    Vec3 toPlayer = playerPos.m_82546_(debris.m_20182_()).m_82541_();
                    double tossUp = 0.6 + RNG.nextDouble() * 1.0;
                    debris.m_20334_(
                            toPlayer.f_82479_ * 0.4 + (RNG.nextDouble() - 0.5) * 0.3,
                            tossUp,
                            toPlayer.f_82481_ * 0.4 + (RNG.nextDouble() - 0.5) * 0.3);

                    data.debrisList.add(info);
                }
            }

            // Sound and particles play once per break-off at the player's block position, even
            // when every ofBlocks call returned null.
            serverLevel.m_5594_(null, centerPos,
                    (SoundEvent) umpremakeSoundEvents.GRAVITY_SURFACE_TEAR.get(),
                    SoundSource.PLAYERS, 0.5f, 0.7f + RNG.nextFloat() * 0.6f);

            spawnTearParticles(serverLevel, centerPos, data.radius);

            // 3 to 6 ticks of cooldown; see the cooldown check above.
            data.breakOffCooldown = 3 + RNG.nextInt(4);
        }
    }

    /**
     * Finds the topmost exposed block of each column in a horizontal disc around the center,
     * scanning down from centerY + radius, and keeps those passing the crack noise threshold.
     */
    private static List<BlockPos> findSurfaceBlocks(ServerLevel world, BlockPos center, int radius, Noise noise) {
        List<BlockPos> surfaceBlocks = new ArrayList<>();
        int centerY = center.m_123342_();
        // The vertical scan is centerY ± radius, clamped by the level's m_141937_ and m_151558_
        // values.
        int minScanY = Math.max(world.m_141937_(), centerY - radius);
        int maxScanY = Math.min(world.m_151558_(), centerY + radius);

        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                double dist = Math.sqrt(x * x + z * z);
                if (dist > radius)
                    continue;

                BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();

                // The loop stops above minScanY, so the lowest row of the range is never itself a
                // candidate.
                for (int y = maxScanY; y > minScanY; y--) {
                    cursor.m_122178_(center.m_123341_() + x, y, center.m_123343_() + z);
                    BlockState state = world.m_8055_(cursor);
                    BlockState above = world.m_8055_(cursor.m_7494_());

                    // A candidate must be non-air, fail m_278721_, pass m_60815_ and have air
                    // directly above. The first candidate found from the top ends the column
                    // through the break below, whether or not the noise accepts it, so a rejected
                    // top block never lets a deeper block through.
                    if (state.m_60795_() || state.m_278721_() ||
                            !state.m_60815_() || !above.m_60795_()) {
                        continue;
                    }

                    // One noise unit spans 12.5 blocks along each axis.
                    Vec3 noisePos = new Vec3(cursor.m_123341_() * 0.08, cursor.m_123342_() * 0.08, cursor.m_123343_() * 0.08);
                    double noiseValue = noise.getCrackNoise(noisePos);

                    // The threshold falls toward the centre, from 0.2 at the rim to 0.1 at the
                    // centre; e.g. radius 5 and dist 2.5 give distFactor 0.5 and threshold 0.15,
                    // so columns near the player crack more readily.
                    double distFactor = 1.0 - (dist / radius);
                    double threshold = 0.2 - (distFactor * 0.1);

                    if (noiseValue > threshold) {
                        surfaceBlocks.add(cursor.m_7949_());
                    }
                    break;
                }
            }
        }
        return surfaceBlocks;
    }

    /**
     * Collects the non-air blocks passing m_60815_ in a flat disc at center's height, with a
     * radius of 1 to 3 plus 0.5 slack; e.g. size 2 accepts offsets up to 2.5, which includes (2,1)
     * at about 2.24.
     */
    private static List<BlockPos> getIsland(ServerLevel world, BlockPos center, Random random) {
        List<BlockPos> blocks = new ArrayList<>();
        int size = 1 + random.nextInt(3);

        for (int x = -size; x <= size; x++) {
            for (int z = -size; z <= size; z++) {
                double dist = Math.sqrt(x * x + z * z);
                if (dist > size + 0.5)
                    continue;

                BlockPos pos = center.m_7918_(x, 0, z);
                BlockState state = world.m_8055_(pos);
                if (!state.m_60795_() && state.m_60815_()) {
                    blocks.add(pos);
                }
            }
        }
        return blocks;
    }

    /**
     * Walks 3 to 10 steps from start, choosing one of the four horizontal Direction entries
     * (indices 2 to 5) at each step, and stops at the first air or non-m_60815_ block. Start is
     * always included, even if it is not solid, and the walk may step back onto earlier blocks, so
     * the list can hold duplicates.
     */
    private static List<BlockPos> getNoodle(ServerLevel world, BlockPos start, Random random) {
        List<BlockPos> blocks = new ArrayList<>();
        int length = 3 + random.nextInt(8);
        BlockPos.MutableBlockPos cursor = start.m_122032_();

        blocks.add(cursor.m_7949_());

        for (int i = 0; i < length; i++) {
            BlockPos next = cursor.m_5484_(Direction.values()[2 + random.nextInt(4)], 1);
            BlockState state = world.m_8055_(next);

            if (state.m_60795_() || !state.m_60815_())
                break;

            blocks.add(next.m_7949_());
            cursor.m_122190_(next);
        }
        return blocks;
    }

    private static List<BlockPos> getPlatform(ServerLevel world, BlockPos center, Random random) {
        List<BlockPos> blocks = new ArrayList<>();
        // Horizontal radius of 2 to 4 and depth of 1 to 2, so two or three layers are taken from
        // center downward.
        int radiusXZ = 2 + random.nextInt(3);
        int depth = 1 + random.nextInt(2);

        for (int x = -radiusXZ; x <= radiusXZ; x++) {
            for (int z = -radiusXZ; z <= radiusXZ; z++) {
                double dist = Math.sqrt(x * x + z * z);
                // The 0.3 slack keeps cells lying just past the integer radius, e.g. (3,0) at
                // distance 3 when radiusXZ is 3.
                if (dist > radiusXZ + 0.3)
                    continue;

                // Cells in the outer ring beyond radiusXZ - 1 are dropped 30% of the time, giving
                // ragged edges; with radiusXZ 3 the cell (3,0) survives only 70% of the time.
                if (dist > radiusXZ - 1 && random.nextDouble() < 0.3)
                    continue;

                for (int y = 0; y >= -depth; y--) {
                    BlockPos pos = center.m_7918_(x, y, z);
                    BlockState state = world.m_8055_(pos);

                    // Only non-air blocks passing m_60815_ are taken, so gaps inside the cylinder
                    // stay where they are.
                    if (!state.m_60795_() && state.m_60815_()) {
                        blocks.add(pos);
                    }
                }
            }
        }
        return blocks;
    }

    /**
     * Twelve particles scattered over a square of side 2 * radius centred on the block and up to 3
     * blocks above it, plus one particle of a second type at the centre on about half of the
     * calls.
     */
    private static void spawnTearParticles(ServerLevel world, BlockPos center, double radius) {
        for (int i = 0; i < 12; i++) {
            double px = center.m_123341_() + 0.5 + (RNG.nextDouble() - 0.5) * radius * 2;
            double pz = center.m_123343_() + 0.5 + (RNG.nextDouble() - 0.5) * radius * 2;
            double py = center.m_123342_() + RNG.nextDouble() * 3;

            world.m_8767_(ParticleTypes.f_123759_,
                    px, py, pz, 1, 0.2, 0.2, 0.2, 0.03);
        }

        if (RNG.nextInt(2) == 0) {
            world.m_8767_(ParticleTypes.f_123813_,
                    center.m_123341_() + 0.5, center.m_123342_() + 0.5, center.m_123343_() + 0.5,
                    1, 0.5, 0.5, 0.5, 0.01);
        }
    }

    /**
     * Restores the debris of every tear regardless of dimension or player state, then empties the
     * map.
     */
    public static void clearAll() {
        for (Map.Entry<Integer, TerrainTearData> entry : activeTears.entrySet()) {
            cleanupDebris(entry.getValue());
        }
        activeTears.clear();
    }

    /**
     * Behaves exactly like stopTear.
     */
    public static void clearPlayer(int playerId) {
        stopTear(playerId);
    }
}

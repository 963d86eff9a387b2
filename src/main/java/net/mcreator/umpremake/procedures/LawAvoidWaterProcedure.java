/*
 * Relocates a Mob carrying the DEVIL_FRUIT_USER effect while m_20069_ or m_20077_ is true, at most
 * once every sixteen qualifying calls. execute filters the entity, runs a cooldown kept in its
 * persistent data, calls NPCLawSimpleRoomProcedure, then teleports through up to MAX_TELEPORTS
 * spots from exploreDirection. It stops at the first spot where onSolidGround holds. If m_20069_
 * is still true afterwards, buildEmergencyPlatform launches nearby ground blocks as
 * BlockPhysicsEntity pieces toward platform cells around the mob, with RNG shared by its shuffles
 * and launch values.
 */
package net.mcreator.umpremake.procedures;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.umpremake.entity.BlockPhysicsEntity;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

public class LawAvoidWaterProcedure {

    private static final int MAX_TELEPORTS = 20;
    private static final Random RNG = new Random();

    public static void execute(LevelAccessor world, Entity entity) {
        if (entity == null || !(world instanceof ServerLevel serverLevel))
            return;
        if (!(entity instanceof Mob mob))
            return;
        if (!entity.m_6084_())
            return;
        if (!entity.m_20069_() && !entity.m_20077_())
            return;
        if (!hasDevilFruitTag(entity))
            return;

        // Cooldown counter stored on the entity; counts down once per call
        String cdKey = "law_water_cd";
        // A stored value above zero is only decremented; at zero or when absent, the counter
        // resets to 15 and the rest runs. After one action, the next 15 calls return early and the
        // sixteenth acts again.
        if (entity.getPersistentData().m_128441_(cdKey)) {
            double cd = entity.getPersistentData().m_128459_(cdKey);
            if (cd > 0) {
                entity.getPersistentData().m_128347_(cdKey, cd - 1);
                return;
            }
        }
        entity.getPersistentData().m_128347_(cdKey, 15);

        NPCLawSimpleRoomProcedure.execute(world, entity);

        // start stays fixed, so every candidate is offset from the first position, not from the
        // last teleport.
        BlockPos start = entity.m_20183_();
        for (int i = 0; i < MAX_TELEPORTS && entity.m_20069_(); i++) {
            BlockPos target = exploreDirection(serverLevel, start, i);
            entity.m_6021_(target.m_123341_() + 0.5, target.m_123342_(), target.m_123343_() + 0.5);
            // On success the mob faces m_5448_ when that is non-null, and the call ends without
            // building a platform.
            if (onSolidGround(serverLevel, entity)) {
                if (mob.m_5448_() != null)
                    entity.m_7618_(EntityAnchorArgument.Anchor.EYES, mob.m_5448_().m_20182_());
                return;
            }
        }

        if (entity.m_20069_()) {
            buildEmergencyPlatform(serverLevel, entity);
        }

        if (mob.m_5448_() != null)
            entity.m_7618_(EntityAnchorArgument.Anchor.EYES, mob.m_5448_().m_20182_());
    }

    /**
     * Attempts come in rings of four directions 90 degrees apart, and each ring turns the set by
     * 15 degrees and adds 8 blocks of reach. Attempt 0 aims at 15 degrees and 8 blocks, giving dx
     * 7 and dz 2 after truncation; attempt 19 is ring 5 at 40 blocks.
     */
    private static BlockPos exploreDirection(ServerLevel level, BlockPos from, int attempt) {
        int ring = (attempt / 4) + 1;
        int dirIndex = attempt % 4;
        double rad = (dirIndex * 90 + ring * 15) * Math.PI / 180.0;
        int range = ring * 8;

        int dx = (int) (Math.cos(rad) * range);
        int dz = (int) (Math.sin(rad) * range);

        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // The scan runs from 3 above to 5 below and returns the highest spot passing isSafe; if
        // none passes, the offset is returned at the starting height without a check.
        for (int dy = 3; dy >= -5; dy--) {
            pos.m_122178_(from.m_123341_() + dx, from.m_123342_() + dy, from.m_123343_() + dz);
            if (isSafe(level, pos))
                return pos.m_7949_();
        }
        return new BlockPos(from.m_123341_() + dx, from.m_123342_(), from.m_123343_() + dz);
    }

    private static void buildEmergencyPlatform(ServerLevel level, Entity entity) {
        BlockPos center = entity.m_20183_();
        int surfaceY = level.m_6924_(Heightmap.Types.MOTION_BLOCKING, center.m_123341_(), center.m_123343_());
        if (surfaceY < level.m_141937_())
            surfaceY = (int) entity.m_20186_();

        int platformRadius = 3;
        int floorY = surfaceY;

        List<BlockPos> sourceBlocks = new ArrayList<>();
        // Candidates lie in a radius-5 disk of 81 columns and six layers under surfaceY, up to 486
        // blocks. A block is kept when it fails m_60795_, passes m_60815_ and has a non-negative
        // m_60800_.
        for (int dx = -5; dx <= 5; dx++) {
            for (int dz = -5; dz <= 5; dz++) {
                double dist = Math.sqrt(dx * dx + dz * dz);
                if (dist > 5)
                    continue;
                for (int dy = -1; dy >= -6; dy--) {
                    BlockPos pos = new BlockPos(
                            center.m_123341_() + dx,
                            surfaceY + dy,
                            center.m_123343_() + dz
                    );
                    BlockState state = level.m_8055_(pos);
                    if (!state.m_60795_() && state.m_60815_() && state.m_60800_(level, pos) >= 0) {
                        sourceBlocks.add(pos);
                    }
                }
            }
        }

        // With no usable blocks, the entity is only lifted to two above surfaceY.
        if (sourceBlocks.isEmpty()) {
            entity.m_6021_(entity.m_20185_(), surfaceY + 2, entity.m_20189_());
            return;
        }

        List<Vec3> platformPositions = new ArrayList<>();
        // The radius 3.5 cutoff yields 37 cells at floorY, so at most 37 blocks are launched
        // however many sources exist.
        for (int px = -platformRadius; px <= platformRadius; px++) {
            for (int pz = -platformRadius; pz <= platformRadius; pz++) {
                double dist = Math.sqrt(px * px + pz * pz);
                if (dist > platformRadius + 0.5)
                    continue;
                platformPositions.add(new Vec3(
                        center.m_123341_() + px + 0.5,
                        floorY,
                        center.m_123343_() + pz + 0.5
                ));
            }
        }

        // Shuffling both lists pairs random sources with random cells, so the chosen blocks and
        // their landing cells vary per call.
        Collections.shuffle(sourceBlocks, RNG);
        Collections.shuffle(platformPositions, RNG);

        int assignCount = Math.min(sourceBlocks.size(), platformPositions.size());
        for (int ci = 0; ci < assignCount; ci++) {
            List<BlockPos> single = new ArrayList<>();
            single.add(sourceBlocks.get(ci));
            BlockPhysicsEntity physicsEntity = BlockPhysicsEntity.ofBlocks(level, single);
            if (physicsEntity == null)
                continue;

            // Each piece starts 3 blocks higher and is thrown toward the orbit centre at speed 0.6
            // to 1.0 plus 0.4 upward. It gets rotation speeds in [-10, 10) per axis and its
            // platform cell with a value of 30 to 49.
            physicsEntity.m_6034_(physicsEntity.m_20185_(), physicsEntity.m_20186_() + 3, physicsEntity.m_20189_());

            Vec3 orbitCenter = new Vec3(center.m_123341_() + 0.5, floorY + 3, center.m_123343_() + 0.5);
            Vec3 dir = orbitCenter.m_82546_(physicsEntity.m_20182_()).m_82541_();
            physicsEntity.m_20256_(dir.m_82490_(0.6 + RNG.nextDouble() * 0.4).m_82520_(0, 0.4, 0));
            physicsEntity.setOrbitCenter(orbitCenter);
            physicsEntity.setPullTarget(orbitCenter);
            physicsEntity.setRotationSpeed(
                (RNG.nextFloat() - 0.5f) * 20f,
                (RNG.nextFloat() - 0.5f) * 20f,
                (RNG.nextFloat() - 0.5f) * 20f
            );
            physicsEntity.setCageMode(platformPositions.get(ci), 30 + RNG.nextInt(20));
            physicsEntity.f_19812_ = true;
        }

        entity.m_6021_(center.m_123341_() + 0.5, floorY + 3, center.m_123343_() + 0.5);
    }

    private static boolean hasDevilFruitTag(Entity entity) {
        if (entity instanceof LivingEntity living) {
            return living.m_21023_((MobEffect) MinepieceModMobEffects.DEVIL_FRUIT_USER.get());
        }
        return false;
    }

    private static boolean onSolidGround(ServerLevel level, Entity entity) {
        if (entity.m_20069_() || entity.m_20077_())
            return false;
        BlockPos below = entity.m_20183_().m_7495_();
        return !level.m_8055_(below).m_60795_() && level.m_8055_(below).m_60819_().m_76178_();
    }

    private static boolean isSafe(ServerLevel level, BlockPos pos) {
        BlockPos below = pos.m_7495_();
        // The block below must fail m_60795_ and its fluid state must pass m_76178_, the same
        // ground test onSolidGround uses. Both pos and the block above must pass m_60795_.
        boolean hasGround = !level.m_8055_(below).m_60795_() && level.m_8055_(below).m_60819_().m_76178_();
        boolean clear = level.m_8055_(pos).m_60795_() && level.m_8055_(pos.m_7494_()).m_60795_();
        return hasGround && clear;
    }
}

/*
 * Runs a two-mode ability that only works while OpeOpeRoomManager reports an active ROOM for the
 * player. Without sneaking, one call raycasts a center point, launches nearby living entities
 * upward with effects and damage, and then clears the skill state through endSkill. While
 * sneaking, execute is called once per step: each call advances counters in the player's
 * persistent data, raises the charge in "cnt6" while "PRESS_Z" is set, and re-aims a ground
 * target, until the hold count passes 20 and executeTerrainTear tears surface blocks loose as
 * BlockPhysicsEntity fragments, caging one nearby entity if there is one. If the persistent data
 * already holds "tact_foundation_x", a sneaking call instead builds a block cage around the
 * best-scoring enemy from the stored foundation data. All state shared between calls lives in the
 * player's persistent data, and every visual goes through OpeOpeVisualDriver.
 */
package net.mcreator.umpremake.procedures;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.umpremake.entity.BlockPhysicsEntity;
import net.mcreator.umpremake.util.Noise;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Holds only static methods and constants; per-player progress is never kept in fields but read
 * from and written to the entity's persistent data on every call, so RNG is the only mutable
 * static object.
 */
public class OpeOpeTactProcedure {
    
    // Constants for field properties
    private static final double FIELD_RADIUS = 64.0;
    private static final double CHARGE_LEVELS = 5.0;
    private static final int BASE_RADIUS = 5;      // Level 0
    /**
     * With the charge level in "cnt6" running 0 to 5, tearRadius becomes 5, 9, 13, 17 or 21, and
     * executeTerrainTear halves it; charge 3 gives 17 and an 8.5-block selection radius.
     */
    private static final int RADIUS_PER_LEVEL = 4;  // +4 per level
    private static final int MAX_BATCHES = 30;
    /**
     * Debris blocks are grouped by this count, so 23 leftover blocks become five entities holding
     * 5, 5, 5, 5 and 3 blocks.
     */
    private static final int BATCH_SIZE = 5;        // Blocks per entity
    /**
     * One generator shared by every call for shuffles, launch strengths, spin speeds, cage timings
     * and the 5% trap roll.
     */
    private static final Random RNG = new Random();
    
    /**
     * Returns without effect unless the entity is a Player and the world is a ServerLevel, so
     * client-side calls change nothing.
     */
    public static void execute(LevelAccessor world, Entity entity) {
        if (entity == null || !(entity instanceof Player player)) return;
        if (!(world instanceof ServerLevel serverLevel)) return;

        // CONSTRAINT CHECK: Must have ROOM active to use TACT
        if (!OpeOpeRoomManager.hasActiveRoom(player)) {
            // Failing the ROOM check also plays a sound and clears the skill state, so the ability
            // ends at once instead of waiting for another call.
            player.m_5661_(Component.m_237113_("§c§lTACT requires ROOM to be active!"), true);
            serverLevel.m_5594_(null, player.m_20183_(), SoundEvents.f_11937_, SoundSource.PLAYERS, 0.5f, 1.5f);
            endSkill(entity);
            return;
        }

        // The mode is decided again on every call; a non-sneaking call during a charge takes the
        // normal path, whose endSkill resets "cnt1" but leaves "cnt6" and the other counters as
        // they were.
        boolean isSneaking = player.m_6144_();

        if (isSneaking) {
            // SHIFT MODE: Enhanced Terrain Tear
            executeShiftMode(serverLevel, player);
        } else {
            // NORMAL MODE: Original Tact
            // Play TACT voice line
            playTactVoiceLine(serverLevel, player);
            
            // Target point: Player's look end or manipulation_center  
            Vec3 eyePos = player.m_20299_(1.0F);
            Vec3 lookVec = player.m_20154_();
            // The end point lies 64 blocks (FIELD_RADIUS) along the look vector, the farthest
            // point the raycast tests.
            Vec3 endPos = eyePos.m_82549_(lookVec.m_82490_(FIELD_RADIUS));
            
            // Raycast to find surface
            BlockHitResult hitResult = serverLevel.m_45547_(new ClipContext(eyePos, endPos,
                    ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
            
            Vec3 manipulationCenter;
            // A block hit uses the exact hit point; a miss puts the center halfway along the ray,
            // 32 blocks from the eyes, so the cast still gets a target in mid-air.
            if (hitResult.m_6662_() == HitResult.Type.BLOCK) {
                manipulationCenter = hitResult.m_82450_();
            } else {
                manipulationCenter = eyePos.m_82549_(lookVec.m_82490_(FIELD_RADIUS / 2.0));
            }
            
            // CONSTRAINT CHECK: Target must be inside ROOM
            if (!OpeOpeRoomManager.isInsideRoom(player, manipulationCenter.f_82479_, manipulationCenter.f_82480_, manipulationCenter.f_82481_)) {
                // Out-of-ROOM targets end the skill before any visual plays or any entity is
                // touched.
                player.m_5661_(Component.m_237113_("§cTarget must be inside ROOM!"), true);
                endSkill(entity);
                return;
            }
            
            // The surgery visual plays before the entity search, so it shows even when no entity
            // ends up in range.
            OpeOpeVisualDriver.surgery(serverLevel, player, manipulationCenter, lookVec, 4.5);
            
            // Capture and Lift logic
            manipulateEntitiesWithSoulExplosionStyle(serverLevel, player, manipulationCenter);
            // Normal mode is one-shot: every cast that passes both ROOM checks ends here with
            // endSkill.
            endSkill(entity);
        }
    }
    
    /**
     * Looks up the "umpremake:law_tact" sound in the registry and plays it at full volume; if the
     * lookup returns null a vanilla sound plays instead. The final call always layers a quieter
     * copy of that vanilla sound on top, whichever branch ran.
     */
    private static void playTactVoiceLine(ServerLevel serverLevel, Player player) {
        // Play Law's Tact ability sound
        SoundEvent tactSound = ForgeRegistries.SOUND_EVENTS.getValue(new net.minecraft.resources.ResourceLocation("umpremake", "law_tact"));
        if (tactSound != null) {
            serverLevel.m_5594_(null, player.m_20183_(), tactSound, SoundSource.PLAYERS, 1.0f, 1.0f);
        } else {
            // Fallback sound if custom sound not found
            serverLevel.m_5594_(null, player.m_20183_(), SoundEvents.f_11852_, SoundSource.PLAYERS, 0.8f, 0.9f);
        }
        serverLevel.m_5594_(null, player.m_20183_(), SoundEvents.f_11852_, SoundSource.PLAYERS, 0.3f, 0.9f);
    }
    
    /**
     * When foundation data exists the whole call is a launch that ends the skill. Otherwise it is
     * one charging step: "cnt1" and "cnt2" count calls, "cnt5" spaces the charge steps and "cnt6"
     * holds the charge level.
     */
    private static void executeShiftMode(ServerLevel serverLevel, Player player) {
        // Check if we have a charged foundation ready to launch
        if (player.getPersistentData().m_128441_("tact_foundation_x")) {
            // Launch the foundation at a nearby enemy
            launchFoundationToTrapEnemy(serverLevel, player);
            endSkill(player);
        } else {
            // Start hold timer for terrain tear charging
            player.getPersistentData().m_128347_("cnt1", player.getPersistentData().m_128459_("cnt1") + 1.0);
            player.getPersistentData().m_128347_("cnt2", player.getPersistentData().m_128459_("cnt2") + 1.0);
            
            // After 20 ticks of holding, execute the Terrain Tear
            if (player.getPersistentData().m_128459_("cnt1") > 20) {
                // "cnt1" must exceed 20, so starting from 0 the tear fires on the 21st consecutive
                // sneaking call; every call before that only charges and aims.
                executeTerrainTear(serverLevel, player);
            } else {
                // Continue charging
                if (player.getPersistentData().m_128471_("PRESS_Z")) {
                    // Cooldown between charge increases
                    player.getPersistentData().m_128347_("cnt5", player.getPersistentData().m_128459_("cnt5") + 1.0);
                    // The charge grows only on calls where "PRESS_Z" is true, one level per four
                    // such calls: "cnt5" climbs to 4, is reset to 0 and "cnt6" goes up by one.
                    // From zero, level 5 lands on call 20 only if the flag was set on every call,
                    // one call before the tear fires.
                    if (player.getPersistentData().m_128459_("cnt5") >= 4) {
                        player.getPersistentData().m_128347_("cnt5", 0.0);
                        
                        // Increase charge level (0-5)
                        if (player.getPersistentData().m_128459_("cnt6") < 5.0) {
                            // The cap keeps "cnt6" at 5 or below, so after this increment
                            // chargeLevel is 1 to 5 and always indexes one of the six messages.
                            player.getPersistentData().m_128347_("cnt6", player.getPersistentData().m_128459_("cnt6") + 1.0);
                            
                            // Visual feedback with charge level - shows tear radius
                            int chargeLevel = (int)player.getPersistentData().m_128459_("cnt6");
                            String[] chargeMessages = {
                                "§5§lTact Charging...",
                                "§5§lTact: I §7(5 block radius)",
                                "§5§lTact: II §7(9 block radius)", 
                                "§5§lTact: III §7(13 block radius)",
                                "§5§lTact: IV §7(17 block radius)",
                                "§d§lTACT MAX: V §7(21 block radius)"
                            };
                            if (chargeLevel < chargeMessages.length) {
                                player.m_5661_(Component.m_237113_(chargeMessages[chargeLevel]), false);
                            }
                            // Pitch rises 0.1 per level, from 0.9 at level 1 to 1.3 at level 5.
                            serverLevel.m_5594_(null, player.m_20183_(), SoundEvents.f_11739_, SoundSource.NEUTRAL, 1.0f, 0.8f + (chargeLevel * 0.1f));
                        }
                    }
                }
                
                // Update target location for the terrain tear
                updateShiftTactTarget(serverLevel, player);
            }
        }
    }
    
    /**
     * Recomputes the aim point on each charging call and writes it to "tact_target_x/y/z" only
     * when the point lies inside the ROOM; a failed check or an early return leaves any earlier
     * stored values unchanged.
     */
    private static void updateShiftTactTarget(ServerLevel serverLevel, Player player) {
        Vec3 eyePos = player.m_20299_(1.0F);
        Vec3 lookVec = player.m_20154_();
        Vec3 endPos = eyePos.m_82549_(lookVec.m_82490_(FIELD_RADIUS));
        
        // Default target: 32 blocks in front of player, will be projected to ground
        int tx, tz, ty;
        // Same 64-block raycast as normal mode, stopping at block outlines and passing through
        // fluids.
        BlockHitResult hitResult = serverLevel.m_45547_(new ClipContext(eyePos, endPos, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        
        boolean haveTarget = false;
        double tx_d, ty_d, tz_d;
        if (hitResult.m_6662_() == HitResult.Type.BLOCK) {
            Vec3 hitLoc = hitResult.m_82450_();
            // Project to top surface using Heightmap
            ty = serverLevel.m_6924_(Heightmap.Types.MOTION_BLOCKING, (int) Math.floor(hitLoc.f_82479_), (int)Math.floor(hitLoc.f_82481_));
            // Height is the larger of the hit point's y and the column's MOTION_BLOCKING height
            // plus 0.5: hitting a wall side at y 70 in a column whose height is 74 lifts the
            // target to 74.5, while a hit on the top face keeps its own y. x and z stay at the
            // exact hit point.
            tx_d = hitLoc.f_82479_; ty_d = Math.max(hitLoc.f_82480_, ty + 0.5D); tz_d = hitLoc.f_82481_; // keep slight bump over surface
            haveTarget = true;
        } else {
            // On a miss the aim point is 32 blocks along the look vector, snapped to its block
            // column and then dropped to that column's heightmap height.
            Vec3 proj = eyePos.m_82549_(lookVec.m_82490_(32.0D));
            tx = (int) Math.floor(proj.f_82479_);
            tz = (int) Math.floor(proj.f_82481_);
            double dx = proj.f_82479_ - player.m_20185_();
            double dz = proj.f_82481_ - player.m_20189_();
            double horiz = Math.sqrt(dx*dx + dz*dz);
            // The horizontal offset is measured from the player's feet; beyond 64 it is scaled
            // back onto the 64-block circle, so dx 80 and dz 0 would become dx 64 along the same
            // direction.
            if (horiz > FIELD_RADIUS) { // Clamp max radius to 64
                double s = FIELD_RADIUS / horiz;
                tx = (int) Math.floor(player.m_20185_() + dx * s);
                tz = (int) Math.floor(player.m_20189_() + dz * s);
            }
            ty = serverLevel.m_6924_(Heightmap.Types.MOTION_BLOCKING, tx, tz);
            // A height at or below the minimum build height means the column has nothing to stand
            // on, so this call stores no target.
            if (ty <= serverLevel.m_141937_()) {
                return;
            }
            // Column targets are centered in their block with +0.5 on every axis.
            tx_d = tx + 0.5D; ty_d = ty + 0.5D; tz_d = tz + 0.5D;
            haveTarget = true;
        }
        
        // CONSTRAINT CHECK: Target must be inside ROOM
        if (haveTarget && OpeOpeRoomManager.isInsideRoom(player, tx_d, ty_d, tz_d)) {
            // Store for the terrain tear
            player.getPersistentData().m_128347_("tact_target_x", tx_d);
            player.getPersistentData().m_128347_("tact_target_y", ty_d);
            player.getPersistentData().m_128347_("tact_target_z", tz_d);
        }
    }
    
    // Enhanced Terrain Tear - executed after holding for the charge time
    private static void executeTerrainTear(ServerLevel serverLevel, Player player) {
        // Update target location first to ensure it's positioned on valid terrain
        player.getPersistentData().m_128473_("tact_target_x");
        player.getPersistentData().m_128473_("tact_target_y");
        player.getPersistentData().m_128473_("tact_target_z");
        // The stored target is removed before it is recomputed, so the tear uses only a point
        // found now; if that point fails the ROOM check, the missing key routes to the no-target
        // branch below.
        updateShiftTactTarget(serverLevel, player);
        
        // Get charge level (0-5) for dynamic scaling
        int chargeLevel = (int)player.getPersistentData().m_128459_("cnt6");
        
        // Scale parameters based on charge level
        int tearRadius = BASE_RADIUS + (chargeLevel * RADIUS_PER_LEVEL); // 5, 9, 13, 17, 21
        // maxRadius is the selection radius in blocks: charge 0 gives 2.5, charge 5 gives 10.5.
        double maxRadius = tearRadius / 2.0; // Actual radius is half
        
        // Use the established target ground position
        if (!player.getPersistentData().m_128441_("tact_target_x")) {
            player.m_5661_(Component.m_237113_("§5Tact §7- No target ground"), true);
            // Failure paths only set "cnt1" to 100, above the 20-call threshold, and leave
            // "skill", "cnt5" and "cnt6" untouched.
            player.getPersistentData().m_128347_("cnt1", 100);
            return;
        }
        
        double targetX = player.getPersistentData().m_128459_("tact_target_x");
        double targetY = player.getPersistentData().m_128459_("tact_target_y");
        double targetZ = player.getPersistentData().m_128459_("tact_target_z");
        // The target is snapped to its block; the orbit center sits at that block's x/z center and
        // 10 + 2 × charge blocks above it, so charge 4 places it 18 blocks up.
        BlockPos centerPos = BlockPos.m_274561_(targetX, targetY, targetZ);
        Vec3 manipulationCenter = new Vec3(centerPos.m_123341_() + 0.5, centerPos.m_123342_() + (10 + (chargeLevel * 2)), centerPos.m_123343_() + 0.5);
        
        // Execute Terrain Tear across full radius
        player.m_6674_(InteractionHand.MAIN_HAND);
        // A new Noise seeded from the shared RNG per tear makes the pattern of kept columns differ
        // between casts.
        Noise noise = new Noise(RNG, 4);
        
        // Find targets around the orbit center
        AABB searchBox = new AABB(manipulationCenter, manipulationCenter).m_82400_(48.0);
        // Candidates lie in a box reaching 48 blocks in every direction from the orbit center; the
        // caster, entities failing m_6084_ and entities whose m_7307_(player) is true are dropped.
        List<LivingEntity> nearbyEnemies = serverLevel.m_6443_(LivingEntity.class, searchBox, e -> e != player && e.m_6084_() && !e.m_7307_(player));
        
        // Simple single-target cage: choose the first valid target
        LivingEntity cageTarget = nearbyEnemies.isEmpty() ? null : nearbyEnemies.get(0);

        // Get surface blocks - if we have a target, select ALL blocks to ensure enough for cage
        List<BlockPos> surfaceBlocks;
        // The cage target is simply the first entry in query order, not the nearest; with one
        // present, every surface column in range is taken without noise filtering so the cage gets
        // as many fragments as possible.
        if (cageTarget != null) {
            surfaceBlocks = selectAllSurfaceBlocks(serverLevel, centerPos, maxRadius);
        } else {
            surfaceBlocks = selectSurfaceBlocks(serverLevel, centerPos, maxRadius, noise);
        }
        // With no surface block in range nothing is spawned and the skill state is not reset.
        if (surfaceBlocks.isEmpty()) {
            player.m_5661_(Component.m_237113_("§8§lNo surface blocks to tear!"), true);
            player.getPersistentData().m_128347_("cnt1", 100);
            return;
        }
        
        // Shuffling means the cage receives a random subset of the torn blocks when there are more
        // blocks than cage slots.
        Collections.shuffle(surfaceBlocks, RNG);
        // With a cage target, debris comes from a separate noise-filtered selection; without one,
        // the shuffled full list doubles as the debris list.
        List<BlockPos> visualBlocks = (cageTarget != null) ? selectSurfaceBlocks(serverLevel, centerPos, maxRadius, noise) : surfaceBlocks;
        
        // Spawn cluster entities for surface blocks pulled toward the orbit center
        int spawned = 0;

        // === CAGE: assign single-block fragments to cage shell positions ===
        if (cageTarget != null) {
            Vec3 targetPos = cageTarget.m_20182_();
            
            // Dynamic cage size based on charge
            int cageRadius = 2 + (chargeLevel / 2);
            
            // Find ground Y for target
            int targetSurfaceY = serverLevel.m_6924_(Heightmap.Types.MOTION_BLOCKING, (int) targetPos.f_82479_, (int) targetPos.f_82481_);
            // Cage radius is 2 + charge / 2 in integer division: charges 0–1 give 2, 2–3 give 3,
            // 4–5 give 4. The floor layer sits one above the heightmap height of the target's
            // column, found from truncated coordinates.
            int floorY = targetSurfaceY + 1;

            
            // Define ALL cage positions (Walls, Floor, Ceiling)
            List<Vec3> cagePositions = new ArrayList<>();
            // Slots cover columns within cageRadius + 0.5 of the target and layers 0 to 2r. For r
            // = 2 the footprint is the 5×5 square minus its four corners (corner distance 2.83
            // exceeds 2.5), 21 columns across 5 layers.
            for (int x = -cageRadius; x <= cageRadius; x++) {
                for (int y = 0; y <= cageRadius * 2; y++) { // Height is twice the radius
                    for (int z = -cageRadius; z <= cageRadius; z++) {
                        double dist = Math.sqrt(x*x + z*z);
                        if (dist > cageRadius + 0.5) continue;

                        // A column counts as wall when one more step outward along x or along z
                        // leaves the disc: for r = 2, (2,1) gives sqrt(9+1) = 3.16 > 2.5 and is
                        // wall, while (1,1) gives 2.24 both ways and is inside. Wall slots exist
                        // only on layers strictly between floor and top.
                        boolean isWall = (Math.sqrt((Math.abs(x) + 1) * (Math.abs(x) + 1) + z * z) > cageRadius + 0.5 || Math.sqrt(x * x + (Math.abs(z) + 1) * (Math.abs(z) + 1)) > cageRadius + 0.5) && 
                                         (y > 0 && y < cageRadius * 2);
                        boolean isFloor = (y == 0);
                        // The ceiling fills the top two layers (y ≥ 2r − 1) across the whole
                        // footprint, so for r = 2 layers 3 and 4 are solid.
                        boolean isCeiling = (y >= cageRadius * 2 - 1);

                        if (isWall || isFloor || isCeiling) {
                            cagePositions.add(new Vec3(targetPos.f_82479_ + x, floorY + y, targetPos.f_82481_ + z));
                        }
                    }
                }
            }
            
            // Assign cage positions to 1-block fragments
            Collections.shuffle(cagePositions, RNG);
            // Fragments and slots pair one to one up to the shorter list; extra slots stay empty
            // and extra surface blocks are not used in the cage.
            int assignCount = Math.min(cagePositions.size(), surfaceBlocks.size());
            
            for (int ci = 0; ci < assignCount; ci++) {
                List<BlockPos> single = new ArrayList<>();
                single.add(surfaceBlocks.get(ci));
                
                // When ofBlocks returns null the slot is skipped and spawned is not incremented.
                BlockPhysicsEntity e = BlockPhysicsEntity.ofBlocks(serverLevel, single);
                if (e != null) {
                    Vec3 dir = manipulationCenter.m_82546_(e.m_20182_()).m_82541_();
                    // Launch velocity points from the fragment toward the orbit center at 1.4 to
                    // 2.4, plus 0.35 upward.
                    double strength = 1.4 + RNG.nextDouble() * 1.0;
                    e.m_20256_(dir.m_82490_(strength).m_82520_(0, 0.35, 0));
                    e.setOrbitCenter(manipulationCenter);
                    e.setPullTarget(manipulationCenter);
                    // Cage fragments spin up to ±7.5 per axis and each gets its own slot with a
                    // second value of 25 to 39 (25 + nextInt(15)).
                    e.setRotationSpeed((RNG.nextFloat() - 0.5f) * 15.0f,
                                       (RNG.nextFloat() - 0.5f) * 15.0f,
                                       (RNG.nextFloat() - 0.5f) * 15.0f);
                    
                    // Assign to an individual cage position
                    e.setCageMode(cagePositions.get(ci), 25 + RNG.nextInt(15));
                    spawned++;
                }
            }
            // Only cage runs reach this message; the debris-only message is sent after the debris
            // loop.
            player.m_5661_(Component.m_237113_("§5§lTACT! §7- Tore " + assignCount + " blocks — caging §6" + cageTarget.m_7755_().getString() + "§7!"), true);
        }

        // Spawn visual terrain debris for all other blocks (or all blocks if no cage target)
        List<BlockPos> remainingBlocks = (cageTarget != null) ? visualBlocks : surfaceBlocks;
        // The loop takes BATCH_SIZE blocks per entity and stops once spawned, which already counts
        // cage fragments, reaches 200; 150 cage fragments leave room for 50 debris entities
        // holding up to 250 blocks.
        for (int i = 0; i < remainingBlocks.size() && spawned < 200; i += BATCH_SIZE) {
            List<BlockPos> batch = new ArrayList<>();
            for (int j = 0; j < BATCH_SIZE && i + j < remainingBlocks.size(); j++) {
                batch.add(remainingBlocks.get(i + j));
            }
            
            if (!batch.isEmpty()) {
                BlockPhysicsEntity physicsEntity = BlockPhysicsEntity.ofBlocks(serverLevel, batch);
                if (physicsEntity != null) {
                    // Debris uses the same launch formula as cage fragments but spins slower, up
                    // to ±5 per axis.
                    Vec3 dir = manipulationCenter.m_82546_(physicsEntity.m_20182_()).m_82541_();
                    double strength = 1.4 + RNG.nextDouble() * 1.0;
                    physicsEntity.m_20256_(dir.m_82490_(strength).m_82520_(0, 0.35, 0));
                    physicsEntity.setOrbitCenter(manipulationCenter);
                    // Pull toward the orbit center
                    physicsEntity.setPullTarget(manipulationCenter);
                    physicsEntity.setRotationSpeed(
                        (RNG.nextFloat() - 0.5f) * 10.0f,
                        (RNG.nextFloat() - 0.5f) * 10.0f,
                        (RNG.nextFloat() - 0.5f) * 10.0f
                    );
                    spawned++;
                }
            }
        }
        
        // Without a cage target spawned counts debris entities only, so the message reports
        // clusters rather than blocks.
        if (cageTarget == null) {
            player.m_5661_(Component.m_237113_("§5§lTACT! §7- Tore " + spawned + " block clusters into orbit!"), true);
        }
        // The ground visual sits one block above the target block's center; the lift visual uses
        // the raised orbit center and the selection radius.
        OpeOpeVisualDriver.grandTact(serverLevel, player, new Vec3(centerPos.m_123341_() + 0.5, centerPos.m_123342_() + 1, centerPos.m_123343_() + 0.5), maxRadius, false);
        OpeOpeVisualDriver.tactLift(serverLevel, player, manipulationCenter, 6.0, maxRadius);
        serverLevel.m_5594_(null, centerPos, SoundEvents.f_12563_, SoundSource.PLAYERS, 1.0f, 0.4f);
        serverLevel.m_5594_(null, centerPos, SoundEvents.f_12558_, SoundSource.PLAYERS, 1.2f, 0.6f);
        serverLevel.m_5594_(null, centerPos, SoundEvents.f_11852_, SoundSource.PLAYERS, 0.8f, 0.3f);
        
        // Sound effect for cage formation
        if (cageTarget != null) {
            // Caging adds one more sound at the caged entity's block position.
            serverLevel.m_5594_(null, BlockPos.m_274446_(cageTarget.m_20182_()), SoundEvents.f_11668_, SoundSource.PLAYERS, 1.5f, 0.7f);
        }
        
        // Reset skill
        player.getPersistentData().m_128347_("skill", 0);
        // Unlike endSkill, this reset also zeroes "cnt2", "cnt5" and "cnt6", so the next sneaking
        // charge starts again from level 0.
        player.getPersistentData().m_128347_("cnt1", 0);
        player.getPersistentData().m_128347_("cnt2", 0);
        player.getPersistentData().m_128347_("cnt5", 0);
        player.getPersistentData().m_128347_("cnt6", 0);
        player.m_21195_(MinepieceModMobEffects.SKILL.get());
    }
    
    /**
     * For each column within radius, measured in x and z from the center, scans down from the top
     * for the first block that is not air, fails m_278721_, passes m_60815_ and has air above.
     * That block is kept only if its crack noise beats the threshold, and the break ends the
     * column either way, so each column adds at most one block.
     */
    private static List<BlockPos> selectSurfaceBlocks(ServerLevel world, BlockPos center, double radius, Noise noise) {
        List<BlockPos> surfaceBlocks = new ArrayList<>();
        // Rounding the radius up makes the square loop cover the whole disc; 8.5 loops x and z
        // from −9 to 9 and the distance check trims the corners.
        int r = (int) Math.ceil(radius);
        
        for (int x = -r; x <= r; x++) {
            for (int z = -r; z <= r; z++) {
                double dist = Math.sqrt(x * x + z * z);
                if (dist > radius) continue;
                
                // Find surface block at this column
                BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
                // The top-down scan means in a column with overhangs or leaves the highest
                // qualifying block wins over lower ground.
                for (int y = world.m_151558_() - 1; y > world.m_141937_(); y--) {
                    cursor.m_122178_(center.m_123341_() + x, y, center.m_123343_() + z);
                    BlockState state = world.m_8055_(cursor);
                    BlockState above = world.m_8055_(cursor.m_7494_());
                    
                    // Surface block: solid, not fluid, exposed to air above
                    if (!state.m_60795_() && !state.m_278721_() && 
                        state.m_60815_() && above.m_60795_()) {
                        
                        // Noise-based selection for natural look
                        Vec3 noisePos = new Vec3(cursor.m_123341_() * 0.08, cursor.m_123342_() * 0.08, cursor.m_123343_() * 0.08);
                        // Sampling at block coordinates times 0.08 gives neighbouring blocks
                        // similar values, so kept blocks come in patches.
                        double noiseValue = noise.getCrackNoise(noisePos);
                        
                        // More blocks selected toward center
                        double distFactor = 1.0 - (dist / radius);
                        // For radius 8.5 the threshold is 0.10 at the center, 0.175 at distance
                        // 4.25 and 0.25 at the edge, so more central blocks pass.
                        double threshold = 0.25 - (distFactor * 0.15); // 0.1 to 0.25
                        
                        if (noiseValue > threshold) {
                            // The cursor is reused across iterations, so the list must receive a
                            // separate position, not the cursor itself.
                            surfaceBlocks.add(cursor.m_7949_());
                        }
                        break;
                    }
                }
            }
        }
        
        return surfaceBlocks;
    }

    /**
     * Same column scan as selectSurfaceBlocks without the noise filter, returning the top
     * qualifying block of every column within radius.
     */
    private static List<BlockPos> selectAllSurfaceBlocks(ServerLevel world, BlockPos center, double radius) {
        List<BlockPos> surfaceBlocks = new ArrayList<>();
        int r = (int) Math.ceil(radius);
        
        for (int x = -r; x <= r; x++) {
            for (int z = -r; z <= r; z++) {
                double dist = Math.sqrt(x * x + z * z);
                if (dist > radius) continue;
                
                // Find surface block at this column
                BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
                for (int y = world.m_151558_() - 1; y > world.m_141937_(); y--) {
                    cursor.m_122178_(center.m_123341_() + x, y, center.m_123343_() + z);
                    BlockState state = world.m_8055_(cursor);
                    BlockState above = world.m_8055_(cursor.m_7494_());
                    
                    // Surface block: solid, not fluid, exposed to air above
                    if (!state.m_60795_() && !state.m_278721_() && 
                        state.m_60815_() && above.m_60795_()) {
                        surfaceBlocks.add(cursor.m_7949_());
                        break;
                    }
                }
            }
        }
        
        return surfaceBlocks;
    }
    
    /**
     * Gathers living entities other than the caster in a 16-block cube around the center, then
     * lifts the nearest ones inside an 8-block sphere, at most 10, applying velocity, four
     * effects, 2 damage and a 5% trap chance to each.
     */
    private static void manipulateEntitiesWithSoulExplosionStyle(ServerLevel serverLevel, Player player, Vec3 center) {
        // Find entities within an 8-block box around the center
        AABB fieldBox = new AABB(center.f_82479_ - 8, center.f_82480_ - 8, center.f_82481_ - 8,
                                center.f_82479_ + 8, center.f_82480_ + 8, center.f_82481_ + 8);
        
        // All living entities except the player
        List<LivingEntity> targets = serverLevel.m_6443_(LivingEntity.class, fieldBox, e -> e != player && e.m_6084_());
        // With no candidates the lift visual and message still appear, and the caller ends the
        // skill afterwards as usual.
        if (targets.isEmpty()) {
            // No targets: still show the lift visual
            OpeOpeVisualDriver.tactLift(serverLevel, player, center.m_82520_(0, -2, 0), 6.0, 6.0);
            player.m_5661_(Component.m_237113_("§5Tact §7- No targets in range"), true);
            return;
        }
        
        // Sort by distance from center, closest first
        targets.sort(Comparator.comparingDouble(e -> e.m_20238_(center)));
        
        int manipulatedCount = 0;
        
        double radius = 6.0;
        // Targets are sorted nearest first, so once one fails the 64 check every later one fails
        // too and the loop just skips the rest.
        for (LivingEntity target : targets) {
            // Check if entity is actually within the field (8 blocks)
            if (target.m_20238_(center) > 64.0) continue;
            // Give fast upward velocity
            target.m_20334_(0, 2.5 + RNG.nextDouble() * 0.5, 0);
            
            // Effect durations in ticks are 140, 60, 100 at amplifier 1, and 120.
            target.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 140, 0));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19620_, 60, 0));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 100, 1));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 120, 0));
            
            // Light damage
            target.m_6469_(serverLevel.m_269111_().m_269425_(), 2.0f);
            
            // 5% chance to trigger Shipwreck Trap (Surprise!)
            if (RNG.nextDouble() < 0.05) {
                // Rolled separately per lifted target, so with 10 targets the chance of at least
                // one trap is 1 − 0.95^10, about 40%.
                spawnShipwreckTrap(serverLevel, target, player);
            }
            
            // Only entities that passed the distance check are counted, so the final message
            // equals the number actually lifted.
            manipulatedCount++;
            
            // Limit to 10 targets
            if (manipulatedCount >= 10) break;
        }
        
        // === VISUAL EFFECTS ===
        OpeOpeVisualDriver.tactLift(serverLevel, player, center.m_82520_(0, -2, 0), 6.0, 6.0);
        
        player.m_5661_(Component.m_237113_("§5§lTACT! §7- Lifted " + manipulatedCount + " target(s)"), true);
    }
    
    /**
     * Spawns a Shipwreck Trap (Cage) at the target's location.
     */
    private static void spawnShipwreckTrap(ServerLevel serverLevel, LivingEntity target, Player player) {
        // The trap is a box around the target's block: x −3 to 3, y 0 to 4, z −5 to 5, which is 7
        // wide, 5 tall and 11 long.
        Vec3 targetPos = target.m_20182_();
        BlockPos trapBase = BlockPos.m_274561_(targetPos.f_82479_, targetPos.f_82480_, targetPos.f_82481_);
        
        int width = 3;
        int height = 4;
        int length = 5;
        
        // Inform the player about the "Anchor" (Trap)
        if (player != null) {
            // The null check allows a call with no player; nothing else in the method reads
            // player.
            player.m_5661_(Component.m_237113_("§6§l[ANCHOR] SHIPWRECK TRAP SPAWNED!"), true);
        }

        // Sound and effects
        serverLevel.m_5594_(null, trapBase, ForgeRegistries.SOUND_EVENTS.getValue(new net.minecraft.resources.ResourceLocation("block.wood.break")), SoundSource.BLOCKS, 2.0F, 0.8F);
        // Both sounds are looked up by vanilla registry name at each call.
        serverLevel.m_5594_(null, trapBase, ForgeRegistries.SOUND_EVENTS.getValue(new net.minecraft.resources.ResourceLocation("ambient.underwater.enter")), SoundSource.BLOCKS, 1.5F, 1.0F);

        // 1. Build the wooden house frame
        for (int x = -width; x <= width; x++) {
            for (int y = 0; y <= height; y++) {
                for (int z = -length; z <= length; z++) {
                    // Only the box's faces are built: any position on an x or z edge, or on layer
                    // 0 or 4, giving a plank floor and fence walls and roof over a hollow inside.
                    boolean isFrame = (x == -width || x == width || z == -length || z == length || y == 0 || y == height);
                    if (isFrame) {
                        BlockPos pos = trapBase.m_7918_(x, y, z);
                        // Only air positions are filled, so terrain already inside the box
                        // survives.
                        if (serverLevel.m_8055_(pos).m_60795_()) {
                            String blockType = (y == 0) ? "minecraft:oak_planks" : "minecraft:oak_fence";
                            placeBlock(serverLevel, pos, blockType);
                        }
                    }
                }
            }
        }

        // 2. Add "Anchor" items inside
        placeBlock(serverLevel, trapBase.m_7918_(0, 1, 0), "minecraft:barrel");
        // The barrel and chest skip the air check and replace whatever is there, including the
        // space one block above the trap base.
        placeBlock(serverLevel, trapBase.m_7918_(1, 1, 1), "minecraft:chest");

        // 3. Apply heavy effects to the trapped target
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 300, 10));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 300, 3));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 100, 0));
    }

    /**
     * Launch the foundation at the best enemy target
     */
    private static void launchFoundationToTrapEnemy(ServerLevel serverLevel, Player player) {
        // Check if we have stored foundation
        if (!player.getPersistentData().m_128441_("tact_foundation_blocks")) {
            // A missing block list aborts before any change; the foundation keys stay set, so the
            // next sneaking call tries the launch again.
            player.m_5661_(Component.m_237113_("§5Tact §7- No foundation to launch"), true);
            return;
        }
        
        // Get foundation data
        Vec3 foundationCenter = new Vec3(
            player.getPersistentData().m_128459_("tact_foundation_x"),
            player.getPersistentData().m_128459_("tact_foundation_y"),
            player.getPersistentData().m_128459_("tact_foundation_z")
        );
        int foundationSize = player.getPersistentData().m_128451_("tact_foundation_size");
        int chargeLevel = (int)player.getPersistentData().m_128459_("tact_charge_level");
        
        // Find the best enemy to target
        // Priority: 1. Enemies in front of player, 2. Closest enemies
        Vec3 playerLook = player.m_20154_();
        Vec3 playerPos = player.m_20299_(1.0f);
        
        // Enemies are searched within 64 blocks of the foundation center, not of the player.
        AABB searchBox = new AABB(foundationCenter, foundationCenter).m_82400_(FIELD_RADIUS);
        List<LivingEntity> enemies = serverLevel.m_6443_(LivingEntity.class, searchBox, 
            e -> e != player && e.m_6084_() && !e.m_7307_(player));
        
        // With no enemy the launch aborts and the foundation data is kept for a later attempt.
        if (enemies.isEmpty()) {
            player.m_5661_(Component.m_237113_("§5Tact §7- No enemies in range"), true);
            return;
        }
        
        // Score enemies based on position relative to player's look
        LivingEntity target = enemies.stream()
            .sorted(Comparator.comparingDouble(e -> {
                // Lowest score wins: (1 − dot) × 5 plus the m_20238_ value to the foundation
                // divided by 100. A target dead ahead (dot 1) with value 400 scores 4, one at
                // right angles (dot 0) with value 100 scores 6, so facing outweighs nearness.
                // Facing is judged from the eyes, nearness from the foundation.
                Vec3 toTarget = e.m_20182_().m_82546_(playerPos).m_82541_();
                double angleDiff = playerLook.m_82526_(toTarget);
                double distance = e.m_20238_(foundationCenter);
                // Prioritize enemies in front of player and close to foundation
                return ((1.0 - angleDiff) * 5.0) + (distance / 100.0);
            }))
            .findFirst()
            .orElse(null);
        
        // Not null, because the empty case returned above.
        Vec3 targetPos = target.m_20182_();
        
        // Read the stored foundation block types ("x,y,z,block;...")
        String blockData = player.getPersistentData().m_128461_("tact_foundation_blocks");
        // Entries split on ";" and fields on ","; entries with fewer than four fields are dropped
        // and only the fourth is kept, so "1,64,2,minecraft:stone" yields "minecraft:stone" and
        // the coordinates are ignored.
        String[] blockEntries = blockData.split(";");
        List<String> blockTypes = new ArrayList<>();
        for (String entry : blockEntries) {
            if (!entry.isEmpty()) {
                String[] parts = entry.split(",");
                if (parts.length >= 4) {
                    blockTypes.add(parts[3]);
                }
            }
        }
        
        // The foundation stays in place; a new cage is built around the target instead.
        
        // 1. Clear the existing foundation blocks
        for (int x = -foundationSize; x <= foundationSize; x++) {
            // Clears a box around the foundation center spanning ±size in x and z and ±size/2
            // (integer division) in y; size 3 clears 7×3×7, setting every non-air block to air.
            for (int y = -foundationSize/2; y <= foundationSize/2; y++) {
                for (int z = -foundationSize; z <= foundationSize; z++) {
                    BlockPos pos = BlockPos.m_274561_(
                        foundationCenter.f_82479_ + x, 
                        foundationCenter.f_82480_ + y, 
                        foundationCenter.f_82481_ + z
                    );
                    if (!serverLevel.m_8055_(pos).m_60795_()) {
                        serverLevel.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
                    }
                }
            }
        }
        
        // Trap size scales with charge level
        int trapRadius = 2 + (chargeLevel / 2);
        
        // 2. Build the cage shell grounded at the target's surface
        int targetSurfaceY = serverLevel.m_6924_(Heightmap.Types.MOTION_BLOCKING, (int)Math.floor(targetPos.f_82479_), (int)Math.floor(targetPos.f_82481_));
        // The floor sits one above the heightmap height at the target's column, and trapCenter is
        // raised by trapRadius, so the shell spans floorY to floorY + 2r; target surface 63 with r
        // = 3 gives layers 64 to 70 around center y 67.
        int floorY = targetSurfaceY + 1;
        Vec3 trapCenter = new Vec3(targetPos.f_82479_, (double)(floorY + trapRadius), targetPos.f_82481_);
        
        int blocksPlaced = 0;
        String[] blockArray = blockTypes.toArray(new String[0]);
        // Same circular footprint as the terrain-tear cage, |offset| ≤ r + 0.5.
        for (int x = -trapRadius; x <= trapRadius; x++) {
            for (int z = -trapRadius; z <= trapRadius; z++) {
                double dist = Math.sqrt(x * x + z * z);
                if (dist > trapRadius + 0.5) continue; // Circular footprint
                
                // 3. Surface height at this specific X,Z
                int localSurfaceY = serverLevel.m_6924_(Heightmap.Types.MOTION_BLOCKING, (int)Math.floor(trapCenter.f_82479_ + x), (int)Math.floor(trapCenter.f_82481_ + z));

                // worldY works out to floorY + y, since trapCenter's y is floorY + trapRadius.
                for (int y = 0; y <= trapRadius * 2; y++) {
                    // map 0 to trapRadius*2 around the grounded trapCenter
                    int worldY = (int)(trapCenter.f_82480_ - trapRadius + y);
                    
                    // Shell detection: include floor and ceiling
                    boolean isWall = ((Math.abs(x) == trapRadius || Math.abs(x) == trapRadius - 1) || 
                                     (Math.abs(z) == trapRadius || Math.abs(z) == trapRadius - 1)) && 
                                     (y > 0 && y < trapRadius * 2);
                    // Walls here are two blocks thick: any column with |x| or |z| equal to r or r
                    // − 1, leaving only columns with both at most r − 2 open on the middle layers.
                    boolean isFloor = (y == 0);
                    // As in the terrain-tear cage, the top two layers count as ceiling.
                    boolean isCeiling = (y >= trapRadius * 2 - 1);
                    
                    // If it's a shell position and we have blocks to place
                    if ((isWall || isFloor || isCeiling) && blocksPlaced < blockArray.length) {
                        // Placement stops once blocksPlaced reaches the number of stored entries,
                        // filling shell slots in loop order (x, then z, then y) until the supply
                        // runs out; with no entries nothing is placed and the modulo is never
                        // reached.
                        BlockPos trapPos = new BlockPos((int)Math.floor(trapCenter.f_82479_ + x), worldY, (int)Math.floor(trapCenter.f_82481_ + z));
                        
                        // Only place in air to avoid destroying terrain (EXCEPT FLOOR which must follow ground)
                        if (serverLevel.m_8055_(trapPos).m_60795_() || isFloor) {
                            String selectedBlock;
                            
                            // 4. FLOOR: near the local surface, copy the block found at the surface height
                            if (isFloor && localSurfaceY < worldY + 2) {
                                // A floor slot copies the block at the column's heightmap height
                                // when that height is below worldY + 2, at most one above the
                                // floor; its registry key string, such as "minecraft:dirt", goes
                                // straight into setblock. Air there falls back to a stored block.
                                BlockState localState = serverLevel.m_8055_(new BlockPos((int)Math.floor(trapCenter.f_82479_ + x), localSurfaceY, (int)Math.floor(trapCenter.f_82481_ + z)));
                                if (!localState.m_60795_()) {
                                    selectedBlock = ForgeRegistries.BLOCKS.getKey(localState.m_60734_()).toString();
                                } else {
                                    selectedBlock = blockArray[blocksPlaced % blockArray.length];
                                }
                            } else {
                                // Walls and ceiling use the captured foundation blocks
                                selectedBlock = blockArray[blocksPlaced % blockArray.length];
                            }
                            
                            placeBlock(serverLevel, trapPos, selectedBlock);
                            // Every placement, copied floor blocks included, uses up one stored
                            // entry from the budget.
                            blocksPlaced++;
                        }
                    }
                }
            }
        }
        
        // 5. Apply effects scaled by charge level
        int duration = 200 + (chargeLevel * 40);
        // Charge 3 gives duration 320, amplifier 5, 160 ticks for the third effect and 11 damage.
        int amplifier = 2 + chargeLevel;
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, duration, 10));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, duration, amplifier));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 100 + (chargeLevel * 20), 0));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19620_, 40, 0));

        // Damage scaled by charge level
        target.m_6469_(serverLevel.m_269111_().m_269425_(), 5.0f + (chargeLevel * 2));
        
        // Move the target onto the cage floor if more than 2 blocks from its center
        if (target.m_20238_(trapCenter) > 4.0) {
            // If the target's m_20238_ value to the trap center exceeds 4, it is moved to the
            // trap's x/z center at floorY + 1, one layer above the floor.
            target.m_6021_(trapCenter.f_82479_, trapCenter.f_82480_ - trapRadius + 1.0, trapCenter.f_82481_);
        }
        
        // === VISUAL EFFECTS & FEEDBACK ===
        createImprovedTrapVisuals(serverLevel, trapCenter, trapRadius);
        
        // Heavy impact sound at trap location
        serverLevel.m_5594_(null, BlockPos.m_274446_(trapCenter), SoundEvents.f_12558_, SoundSource.PLAYERS, 2.0f, 0.7f);
        serverLevel.m_5594_(null, BlockPos.m_274446_(trapCenter), SoundEvents.f_11668_, SoundSource.PLAYERS, 1.5f, 0.8f);
        
        // Play voice line again as "impact"
        playTactVoiceLine(serverLevel, player);
        
        // The size shown uses 2r + 1 for all three dimensions, so r = 3 reports 7x7x7.
        player.m_5661_(Component.m_237113_("§5§lTRAPPED! §7" + target.m_7755_().getString() + " captured in a " + 
            (trapRadius*2+1) + "x" + (trapRadius*2+1) + "x" + (trapRadius*2+1) + " cage!"), true);
        
        // Clear foundation data after launch
        player.getPersistentData().m_128473_("tact_foundation_x");
        // Keys are removed only after a successful launch, so the next sneaking call starts
        // charging instead of launching.
        player.getPersistentData().m_128473_("tact_foundation_y");
        player.getPersistentData().m_128473_("tact_foundation_z");
        player.getPersistentData().m_128473_("tact_foundation_blocks");
        player.getPersistentData().m_128473_("tact_foundation_size");
        player.getPersistentData().m_128473_("tact_charge_level");
    }
    
    // Improved visual effects for trap
    private static void createImprovedTrapVisuals(ServerLevel serverLevel, Vec3 center, int radius) {
        // Lift visual effect
        OpeOpeVisualDriver.tactLift(serverLevel, null, center, radius * 2.0, radius);
        
        // Grand Tact visual effect at center
        OpeOpeVisualDriver.grandTact(serverLevel, null, center, radius, true);
    }
    
    // Block placement using command execution
    private static void placeBlock(ServerLevel serverLevel, BlockPos pos, String blockType) {
        // Create a temporary command source at the position
        net.minecraft.commands.CommandSourceStack source = new net.minecraft.commands.CommandSourceStack(
            net.minecraft.commands.CommandSource.f_80164_,
            new Vec3(pos.m_123341_(), pos.m_123342_(), pos.m_123343_()),
            Vec2.f_82462_,
            serverLevel,
            4, // Permission level
            "",
            Component.m_237113_(""),
            serverLevel.m_7654_(),
            null
        );
        
        // Execute setblock command
        serverLevel.m_7654_().m_129892_().m_230957_(source, 
            "setblock " + pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_() + " " + blockType);
    }
    
    // Find solid ground near a position
    private static BlockPos findSolidGround(ServerLevel serverLevel, BlockPos start) {
        // First pass walks down at most four blocks from the column's heightmap height and returns
        // the first non-air block whose m_60800_ value is not negative.
        int topY = serverLevel.m_6924_(Heightmap.Types.MOTION_BLOCKING, start.m_123341_(), start.m_123343_());
        BlockPos topPos = new BlockPos(start.m_123341_(), topY, start.m_123343_());
        for (int i = 0; i < 4 && topPos.m_123342_() > serverLevel.m_141937_(); i++) {
            BlockPos below = topPos.m_7495_();
            BlockState state = serverLevel.m_8055_(below);
            if (!state.m_60795_() && state.m_60800_(serverLevel, below) >= 0) {
                return below;
            }
            topPos = below;
        }
        // Second pass starts at the given position itself, scans 20 blocks down and additionally
        // requires m_280296_.
        BlockPos searchPos = start;
        for (int y = 0; y < 20; y++) {
            BlockState state = serverLevel.m_8055_(searchPos);
            if (!state.m_60795_() && state.m_280296_() && state.m_60800_(serverLevel, searchPos) >= 0) {
                return searchPos;
            }
            searchPos = searchPos.m_7495_();
        }
        // Null when both passes find nothing, so any caller must handle a missing result.
        return null;
    }
    
    /**
     * Minimal reset used on every early exit and after normal casts: "skill" and "cnt1" go to 0
     * and living entities lose the SKILL effect, while "cnt2", "cnt5" and "cnt6" keep their
     * values.
     */
    private static void endSkill(Entity entity) {
        entity.getPersistentData().m_128347_("skill", 0);
        entity.getPersistentData().m_128347_("cnt1", 0);
        if (entity instanceof LivingEntity living) {
            living.m_21195_(MinepieceModMobEffects.SKILL.get());
        }
    }
}

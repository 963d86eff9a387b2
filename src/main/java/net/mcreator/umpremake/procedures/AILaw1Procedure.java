/*
 * Runs one step of a Law-style NPC's combat AI each time execute is called, keeping all state in
 * the entity's persistent data under keys such as cnt_x, combat_rhythm, the npc_cd_* cooldowns and
 * the room flags. Each call re-applies status and effect levels chosen by entity class, then
 * either fights a valid target or resets. While fighting it manages a room, counts cooldowns down,
 * may crush a held heart item, and on every ninth targeted call picks a skill id (22 to 27 or 261)
 * through a decision tree. That id then drives the cooldown, duration, handler and weapon tables
 * below. Setting any skill cooldown also starts a shared 50-count global cooldown, which blocks
 * every skill until it runs out.
 */
package net.mcreator.umpremake.procedures;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import net.mcreator.minepiece.entity.TrafalgarDWaterLawGrandLineEntity;
import net.mcreator.minepiece.entity.TrafalgarDWaterLawSevenWarlordsoftheSeaEntity;
import net.mcreator.minepiece.entity.TrafalgarDWaterLawWanoCountryEntity;
import net.mcreator.minepiece.init.MinepieceModItems;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.procedures.AIActiveProcedure;
import net.mcreator.minepiece.procedures.AIDevilFruitUserProcedure;
import net.mcreator.minepiece.procedures.GetDistanceProcedure;
import net.mcreator.minepiece.procedures.LogicStartProcedure;
import net.mcreator.minepiece.procedures.SetStatusProcedure;
import net.mcreator.minepiece.procedures.StartTechniqueEntityProcedure;
import net.mcreator.minepiece.procedures.WeaponRightclickedProcedure;
import net.mcreator.umpremake.entity.BlockPhysicsEntity;
import net.mcreator.umpremake.init.umpremakeModItems;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

public class AILaw1Procedure {
    private static final boolean LOG = false;


    /**
     * Entry point: x, y and z are only passed on to the weapon procedures, and the entity argument
     * drives everything else. Returns at once for a null entity or one failing the m_6084_ check,
     * so nothing below runs for it.
     */
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        if (entity == null || !entity.m_6084_())
            return;
        
        // Basic setup
        AIActiveProcedure.execute(world, entity);
        AIDevilFruitUserProcedure.execute(entity);
        LawAvoidWaterProcedure.execute(world, entity);

        // Variables
        double rnd = 0;
        double tick = 0;
        double level = 0;
        double level_power = 0;
        double level_resistance = 0;
        double distance = 0;
        double old_skill = 0;
        double level_armament = 0;
        double level_observation = 0;

        // Status setup based on NPC type
        if (entity instanceof TrafalgarDWaterLawWanoCountryEntity) {
            // Each branch passes the same four numbers to SetStatusProcedure and to
            // applyHakiAndBuffs, so the two always agree; for example, Wano gives power 29,
            // resistance 3 and armament and observation 8.
            SetStatusProcedure.execute(entity, 29, 3, 8, 8);
            level_power = 29;
            level_resistance = 3;
            level_armament = 8;
            level_observation = 8;
        } else if (entity instanceof TrafalgarDWaterLawSevenWarlordsoftheSeaEntity) {
            SetStatusProcedure.execute(entity, 16, 3, 3, 3);
            level_power = 16;
            level_resistance = 3;
            level_armament = 3;
            level_observation = 3;
        } else {
            // Every other class, including the Grand Line variant, lands here; armament and
            // observation of -1 make applyHakiAndBuffs skip both haki effects, since it only
            // applies values above 0.
            SetStatusProcedure.execute(entity, 12, 2, -1, -1);
            level_power = 12;
            level_resistance = 2;
            level_armament = -1;
            level_observation = -1;
        }

        // Called on every tick with or without a target, so the long-lasting effects are re-added
        // each call rather than once.
        applyHakiAndBuffs(entity, level_armament, level_observation, level_power, level_resistance);

        // Only Mob instances can report a target, so any other entity always takes the reset
        // branch at the bottom.
        LivingEntity target = entity instanceof Mob _mi ? _mi.m_5448_() : null;
        // A target counts only if it passes the m_6084_ check and is a player, a monster, or a mob
        // whose own target is this entity, so a mob that is not hostile to this NPC is never
        // engaged.
        boolean hasValidTarget = target != null && target.m_6084_() && 
            (target instanceof Player || target instanceof Monster || 
             (target instanceof Mob mobTarget && mobTarget.m_5448_() == entity));

        if (hasValidTarget) {
            entity.m_7618_(EntityAnchorArgument.Anchor.EYES, target.m_20182_());
            distance = GetDistanceProcedure.execute(entity);
            // Current over maximum health, for example 10 of 20 gives 0.5; the 0.7, 0.5 and 0.35
            // thresholds below compare against this.
            float targetHealthRatio = target.m_21223_() / target.m_21233_();
            int lawStrength = getStrengthLevel(entity);
            int targetStrength = getStrengthLevel(target);
            // Example: with strength amplifier 29 (+30), the Wano bonus (+15) and a max health of
            // 40 (+8), Law scores 53; a player with 20 max health and no effect scores 4, giving
            // 49, above both the 15 and 10 thresholds used below.
            int strengthDiff = lawStrength - targetStrength;

            // Room handling runs before the cooldowns tick, and on every targeted call, not just
            // on decision calls.
            manageRoomWithCooldown(world, entity, target, distance);
            // Cooldowns fall by one per targeted call, so all cooldown numbers here count calls of
            // this method, while skills are chosen only every ninth call.
            updateSkillCooldowns(entity);

            boolean hasHeartInHand = hasHeartItemInHand(entity);
            if (hasHeartInHand) {
                // Heart crushing is checked on every targeted call, independent of the cnt_x gate,
                // and has its own 200-count cooldown.
                attemptHeartCrush(world, entity, target, strengthDiff);
            }

            // cnt_x counts targeted calls; starting from 0, it reaches 9 on the ninth call, which
            // passes the > 8 test and is reset, so decisions come in nine-call windows.
            entity.getPersistentData().m_128347_("cnt_x", (entity.getPersistentData().m_128459_("cnt_x") + 1));
            
            if (entity.getPersistentData().m_128459_("cnt_x") > 8) {
                entity.getPersistentData().m_128347_("cnt_x", 0);
                rnd = 0;
                level = 0;
                tick = 0;
                
                // If LogicStartProcedure refuses, rnd stays 0 and no skill is chosen, but
                // old_skill is still read and the idle weapon handling below can still run.
                if (LogicStartProcedure.execute(entity)) {
                    // --- COMBAT DECISION TREE ---
                    
                    // 1. PRIORITY: MES against much weaker targets
                    if (canUseSkill(entity, 22) && strengthDiff >= 15 && distance < 15) {
                        // This branch has no random roll: a strength lead of 15 or more within 15
                        // blocks always picks MES when it is ready. Setting the cooldown also
                        // starts the global cooldown.
                        rnd = 22; tick = 40; setSkillCooldown(entity, 22, 160);
                    }
                    // 2. TRAP (Tact Trap) - Low frequency
                    else if (canUseSkill(entity, 261) && Math.random() < 0.15) {
                        // A 15% roll taken only when the trap is ready; the trap's damage boost is
                        // applied in executeSkill.
                        rnd = 261; tick = 50; setSkillCooldown(entity, 261, 300);
                    }
                    // 3. AOE (TACT)
                    else if (canUseSkill(entity, 26) && hasMultipleEnemiesNearby(world, entity) && Math.random() < 0.2) {
                        // hasMultipleEnemiesNearby is itself a 40% roll, so together with the 0.2
                        // roll this branch fires with about 0.4 × 0.2 = 0.08 chance when TACT is
                        // ready.
                        rnd = 26; tick = 40; setSkillCooldown(entity, 26, 200);
                    }
                    // 4. MOBILITY (Shambles when too far or too close)
                    else if (canUseSkill(entity, 27) && (distance > 8 || distance < 3) && Math.random() < 0.25) {
                        // Shambles is considered only outside the 3-to-8 block band; a target at
                        // distance 5 never triggers this branch.
                        rnd = 27; tick = 20; setSkillCooldown(entity, 27, 120);
                    }
                    // 5. MES Slash - If target is below 70% HP
                    else if (canUseSkill(entity, 22) && distance < 10 && targetHealthRatio < 0.7 && Math.random() < 0.15) {
                        // This path to MES needs no strength lead, only a target below 70% health
                        // within 10 blocks and a 15% roll.
                        rnd = 22; tick = 40; setSkillCooldown(entity, 22, 160);
                    }
                    // 6. RANGE / SPACING MANAGEMENT
                    else if (distance < 5) {
                        // Too close: 70% Melee, 30% Burst
                        if (Math.random() < 0.7) {
                            // rnd 0 means a basic attack, so the blade pair is made ready instead
                            // of starting a technique.
                            rnd = 0; ensureWeaponDrawn(world, x, y, z, entity);
                        } else {
                            // The selector may return 0 when nothing is ready. In that case no
                            // weapon is drawn here and tick becomes 0, and the later rhythm and
                            // finisher checks or the final skill == 0 check still apply.
                            rnd = selectCloseRangeBurst(entity, targetHealthRatio, strengthDiff);
                            if (rnd > 0 && !checkGenericCooldown(entity, rnd)) { rnd = 0; ensureWeaponDrawn(world, x, y, z, entity); }
                            if (rnd > 0) {
                                // The cooldown comes from the shared table, for example 261 gives
                                // 300; setSkillCooldown then also starts the 50-count global
                                // cooldown.
                                double cd = getCooldownForSkill(rnd);
                                if (cd > 0) setSkillCooldown(entity, rnd, cd);
                            }
                            tick = getSkillTickTime(rnd);
                        }
                    }
                    else if (distance < 15) {
                        // Mid Range: 50% Shambles/Melee, 50% Pressure skill
                        if (Math.random() < 0.5) {
                            // Within the melee half, Shambles needs a second 50% roll, so at mid
                            // range it is chosen about 25% of the time when ready.
                            if (canUseSkill(entity, 27) && Math.random() < 0.5) {
                                rnd = 27; tick = 20; setSkillCooldown(entity, 27, 120);
                            } else {
                                rnd = 0; ensureWeaponDrawn(world, x, y, z, entity);
                            }
                        } else {
                            // The other half picks a pressure skill from one shared roll; see
                            // selectMidRangePressure.
                            rnd = selectMidRangePressure(entity, targetHealthRatio);
                            if (rnd > 0 && !checkGenericCooldown(entity, rnd)) { rnd = 0; ensureWeaponDrawn(world, x, y, z, entity); }
                            if (rnd > 0) {
                                double cd = getCooldownForSkill(rnd);
                                if (cd > 0) setSkillCooldown(entity, rnd, cd);
                            }
                            tick = getSkillTickTime(rnd);
                        }
                    }
                    else {
                        // Long Range: Trap or Shambles
                        if (canUseSkill(entity, 261) && Math.random() < 0.3) {
                            // At 15 blocks or more, a ready trap wins 30% of the time; otherwise
                            // Shambles wins half the remaining tries, and otherwise the weapon is
                            // drawn.
                            rnd = 261; tick = 50; setSkillCooldown(entity, 261, 300);
                        } else if (canUseSkill(entity, 27) && Math.random() < 0.5) {
                            rnd = 27; tick = 20; setSkillCooldown(entity, 27, 120);
                        } else {
                            rnd = 0; ensureWeaponDrawn(world, x, y, z, entity);
                        }
                    }

                    // --- AI ENHANCEMENTS ---
                    
                    // Combat Rhythm: after many recent abilities, try a counter
                    if (rnd == 0 && distance < 8 && entity.getPersistentData().m_128459_("combat_rhythm") > 0.6) {
                        // Only a decision that ended in melee can become a counter. combat_rhythm
                        // rises by 0.15 per skill used, so from 0 five uses in a row give 0.75,
                        // above 0.6.
                        if (Math.random() < 0.35 && canUseSkill(entity, 24)) { // Counter
                            rnd = 24; tick = 60; setSkillCooldown(entity, 24, 140);
                        }
                    }

                    // Finisher when the target is low on HP
                    if (rnd == 0 && targetHealthRatio < 0.35 && distance < 12) {
                        // A finisher for targets below 35% health within 12 blocks. Any skill
                        // chosen above has already set the global cooldown, so this and the
                        // counter check can only fire when rnd is still 0.
                        if (Math.random() < 0.25 && canUseSkill(entity, 25)) { // Gamma Knife (Execute)
                            rnd = 25; tick = 100; setSkillCooldown(entity, 25, 240);
                        }
                    }
                }

                // Read before the new skill runs, so it reflects the skill state that other
                // procedures left in persistent data.
                old_skill = entity.getPersistentData().m_128459_("skill");

                // --- EXECUTE SELECTED SKILL ---
                if (rnd > 0) {
                    // level is always 0 here, and tick comes from whichever branch set rnd.
                    executeSkill(world, entity, target, level, rnd, tick, distance);
                    updateCombatRhythm(entity, true);
                    handleWeaponForSkill(world, x, y, z, entity, rnd);
                    
                    // Only after MES on a server world: a 40% chance to place a heart item in an
                    // empty hand, which is what later lets attemptHeartCrush fire.
                    if (rnd == 22 && world instanceof ServerLevel) {
                        attemptPickupHeart(world, entity);
                    }
                } else {
                    // Idle behavior - default to melee if nothing else is happening
                    if (rnd == 0 && old_skill > 0) {
                        // Melee is re-drawn and the rhythm decays only when the stored skill value
                        // was positive, so repeated idle decisions with no active skill leave the
                        // rhythm unchanged.
                        ensureWeaponDrawn(world, x, y, z, entity);
                        updateCombatRhythm(entity, false);
                    }
                }
            }
            
            // Final safety check for weapon state if not using a skill
            if (entity.getPersistentData().m_128459_("skill") == 0) {
                // Runs on every targeted call, so the blades are kept drawn whenever no technique
                // is marked active, including after a selector returned 0.
                ensureWeaponDrawn(world, x, y, z, entity);
            }
        } else {
            // Reset when no target
            entity.getPersistentData().m_128347_("cnt_x", 0);
            // Losing the target clears the decision counter and the rhythm, but skill cooldowns
            // keep their values and only tick down again once a target is found.
            entity.getPersistentData().m_128347_("combat_rhythm", 0);
            if (entity.getPersistentData().m_128459_("skill") == 0) {
                // The sheathe is skipped while a technique is marked active, so it waits for a
                // later call.
                ensureWeaponSheathed(world, x, y, z, entity);
            }
            cleanupRoom(entity);
        }
    }

    // --- HELPER METHODS ---

    private static void executeSkill(LevelAccessor world, Entity entity, LivingEntity target, double level, double rnd, double tick, double distance) {
        // Requires a non-null target, which the caller guarantees through hasValidTarget. Nothing
        // happens on a world that is not a ServerLevel. Any exception in a special handler falls
        // back to the generic technique start.
        entity.m_7618_(EntityAnchorArgument.Anchor.EYES, target.m_20182_());
        
        boolean isShambles = rnd == 27;
        boolean isTact = rnd == 26;
        boolean isTactTrap = rnd == 261;
        boolean isMes = rnd == 22;
        
        if (world instanceof ServerLevel serverLevel) {
            try {
                if (isTactTrap) {
                    // Tact Trap with 10x damage
                    NPCTactProcedure.execute(serverLevel, entity, true);
                    
                    // Apply 10x damage to target
                    float baseDamage = 8.0F;
                    // 8 × 10 = 80 damage, dealt in addition to whatever the trap procedure itself
                    // does.
                    float boostedDamage = baseDamage * 10.0F;
                    target.m_6469_(serverLevel.m_269111_().m_269425_(), boostedDamage);
                    
                    // Visual effect for trap
                    serverLevel.m_8767_(ParticleTypes.f_123812_,
                            target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_(),
                            5, 0.5, 0.5, 0.5, 0.3);
                } else if (isTact) {
                    // Regular Tact
                    NPCTactProcedure.execute(serverLevel, entity, false);
                } else if (isShambles) {
                    // If the dedicated Shambles procedure throws, the generic technique start runs
                    // instead, so the skill still begins.
                    try {
                        NPCShamblesProcedure.execute(world, entity);
                    } catch (Exception e) {
                        StartTechniqueEntityProcedure.execute(world, entity, level, rnd, tick);
                    }
                } else if (isMes) {
                    // MES runs the generic technique, then tears up terrain, then draws the slash
                    // toward the look vector and a heart at the target's mid-height.
                    StartTechniqueEntityProcedure.execute(world, entity, level, rnd, tick);
                    
                    // Terrain Tear: scan for blocks in a cone and launch them
                    performMesTerrainTear(serverLevel, entity, target);
                    
                    // Visual effects
                    OpeOpeVisualDriver.slash(serverLevel, entity, entity.m_20182_().m_82520_(0, 1, 0), entity.m_20154_(), 10);
                    OpeOpeVisualDriver.heart(serverLevel, entity, target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0), 2.2);
                } else {
                    // Stone (23), counter (24) and Gamma Knife (25) share the generic start; only
                    // 24 and 25 add extra visuals, and the counter dash uses the current target
                    // distance as its length.
                    StartTechniqueEntityProcedure.execute(world, entity, level, rnd, tick);
                    if (rnd == 24) {
                        OpeOpeVisualDriver.counterDash(serverLevel, entity, entity.m_20182_().m_82520_(0, 1, 0), entity.m_20154_(), distance);
                        OpeOpeVisualDriver.counterBlast(serverLevel, entity, target.m_20182_().m_82520_(0, 1, 0), 8);
                    } else if (rnd == 25) {
                        OpeOpeVisualDriver.gammaBlade(serverLevel, entity, entity.m_20182_().m_82520_(0, 1.2, 0), entity.m_20154_(), 10);
                    }
                }
            } catch (Exception e) {
                StartTechniqueEntityProcedure.execute(world, entity, level, rnd, tick);
            }
        }
    }

    /**
     * One shared generator for block scatter, spin and particle placement.
     */
    private static final Random MES_RNG = new Random();

    /**
     * Samples 21 yaw offsets (-20 to 20 in steps of 2) × 13 distances (2.0 to 11.6 in steps of
     * 0.8) × 5 heights, so 1365 probes. A HashSet removes repeated block positions, and the
     * matching blocks are then launched as physics entities of up to three blocks each.
     */
    private static void performMesTerrainTear(ServerLevel serverLevel, Entity entity, LivingEntity target) {
        Vec3 start = entity.m_20299_(1.0F);
        Vec3 look = entity.m_20154_();
        Set<BlockPos> cutBlocks = new HashSet<>();
        
        // Simulate a wide slash cone
        for (int slash = -20; slash <= 20; slash += 2) {
            // The offset is added to the entity's yaw in degrees; x uses the sine and z the cosine
            // of the angle, scaled by distance.
            double radYaw = Math.toRadians(entity.m_146908_() + slash);
            for (double dist = 2; dist < 12; dist += 0.8) {
                double x = start.f_82479_ + Math.sin(radYaw) * dist;
                double z = start.f_82481_ + Math.cos(radYaw) * dist;
                // Scan vertical axis
                for (int dy = -2; dy <= 2; dy++) {
                    BlockPos pos = BlockPos.m_274561_(x, start.f_82480_ + dy, z);
                    BlockState state = serverLevel.m_8055_(pos);
                    // A block is kept only if the m_60795_ check fails for its state and its
                    // m_60800_ value lies between 0 and 10 inclusive; the same call is made twice
                    // for each candidate.
                    if (!state.m_60795_() && state.m_60800_(serverLevel, pos) >= 0 && state.m_60800_(serverLevel, pos) <= 10) {
                        cutBlocks.add(pos);
                    }
                }
            }
        }
        
        // Returns early when nothing qualified, which also skips the particle ring around the
        // target.
        if (cutBlocks.isEmpty()) return;
        
        // Use ofBlocks for batching groups of nearby blocks into single entities with scatter
        List<BlockPos> blockList = new ArrayList<>(cutBlocks);
        int launched = 0;
        
        // Takes three positions per step, in the HashSet's iteration order. launched counts only
        // non-null spawns, so at most 60 entities and 180 blocks are launched, although failed
        // batches let the loop step further through the list.
        for (int bi = 0; bi < blockList.size() && launched < 60; bi += 3) {
            int end = Math.min(bi + 3, blockList.size());
            List<BlockPos> batch = blockList.subList(bi, end);
            
            BlockPhysicsEntity physicsEntity = BlockPhysicsEntity.ofBlocks(serverLevel, batch);
            if (physicsEntity != null) {
                // The spawned entity is moved 3 blocks up from where ofBlocks placed it before
                // launch.
                physicsEntity.m_6034_(physicsEntity.m_20185_(), physicsEntity.m_20186_() + 3, physicsEntity.m_20189_());
                
                // Launch upward along the look direction with random scatter
                Vec3 force = new Vec3(
                    look.f_82479_ * 0.8 + (MES_RNG.nextDouble() - 0.5) * 0.4,
                    0.8 + MES_RNG.nextDouble() * 0.6,
                    look.f_82481_ * 0.8 + (MES_RNG.nextDouble() - 0.5) * 0.4
                );
                // Example: for a look x component of 1.0, the x push is 0.8 plus a scatter between
                // -0.2 and 0.2, and the upward push is between 0.8 and 1.4.
                physicsEntity.m_20256_(force);
                physicsEntity.setRotationSpeed(
                    (MES_RNG.nextFloat() - 0.5f) * 30, 
                    (MES_RNG.nextFloat() - 0.5f) * 30, 
                    (MES_RNG.nextFloat() - 0.5f) * 30
                );
                physicsEntity.f_19812_ = true;
                launched++;
            }
        }
        
        // Destruction particles around the target
        BlockPos centerPos = target.m_20183_();
        // 12 particle bursts at random points up to 4 blocks from the target's block; the int
        // casts truncate toward zero, and each burst sits on the heightmap surface of its column.
        for (int i = 0; i < 12; i++) {
            double angle = MES_RNG.nextDouble() * Math.PI * 2;
            double r = MES_RNG.nextDouble() * 4;
            int px = centerPos.m_123341_() + (int)(Math.cos(angle) * r);
            int pz = centerPos.m_123343_() + (int)(Math.sin(angle) * r);
            int surfaceY = serverLevel.m_6924_(Heightmap.Types.MOTION_BLOCKING, px, pz);
            serverLevel.m_8767_(ParticleTypes.f_123759_,
                px + 0.5, surfaceY + 0.3, pz + 0.5, 2, 0.2, 0.1, 0.2, 0.02);
        }
    }

    /**
     * True when either hand holds MESS_HEART; non-living entities never count as holding it.
     */
    private static boolean hasHeartItemInHand(Entity entity) {
        if (entity instanceof LivingEntity livingEntity) {
            ItemStack mainHand = livingEntity.m_21205_();
            ItemStack offHand = livingEntity.m_21206_();
            return (mainHand.m_41720_() == umpremakeModItems.MESS_HEART.get() ||
                    offHand.m_41720_() == umpremakeModItems.MESS_HEART.get());
        }
        return false;
    }

    /**
     * Returns early during the global or heart cooldown. Otherwise a strength lead of at least 10
     * and a target below half of maximum health trigger the crush. Both cooldowns are set before
     * the ServerLevel check, so on any other world they are spent with no effect.
     */
    private static void attemptHeartCrush(LevelAccessor world, Entity entity, LivingEntity target, int strengthDiff) {
        if (isOnGlobalCooldown(entity)) return;
        if (entity.getPersistentData().m_128441_("npc_cd_heart") && entity.getPersistentData().m_128459_("npc_cd_heart") > 0) return;
        
        // Needs a significant strength advantage and target below 50% HP
        if (strengthDiff >= 10 && target.m_21223_() < target.m_21233_() * 0.5) {
            entity.getPersistentData().m_128347_("npc_cd_heart", 200);
            entity.getPersistentData().m_128347_("npc_cd_global", 50);
            if (world instanceof ServerLevel serverLevel) {
                // A fixed 500 damage; the heart is then consumed, with the main hand checked
                // before the off hand.
                target.m_6469_(serverLevel.m_269111_().m_269425_(), 500);
                OpeOpeVisualDriver.heart(serverLevel, entity, target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0), 2.5);
                serverLevel.m_8767_(ParticleTypes.f_123812_,
                        target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_(), 10, 1.0, 1.0, 1.0, 0.5);
                if (entity instanceof LivingEntity livingEntity) {
                    ItemStack mainHand = livingEntity.m_21205_();
                    ItemStack offHand = livingEntity.m_21206_();
                    if (mainHand.m_41720_() == umpremakeModItems.MESS_HEART.get()) {
                        livingEntity.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
                    } else if (offHand.m_41720_() == umpremakeModItems.MESS_HEART.get()) {
                        livingEntity.m_21008_(InteractionHand.OFF_HAND, ItemStack.f_41583_);
                    }
                }
            }
        }
    }

    /**
     * On a 40% roll, a new heart goes into the main hand if it is empty, otherwise into an empty
     * off hand; with both hands full, nothing happens.
     */
    private static void attemptPickupHeart(LevelAccessor world, Entity entity) {
        if (Math.random() < 0.4 && entity instanceof LivingEntity livingEntity) {
            ItemStack mainHand = livingEntity.m_21205_();
            ItemStack offHand = livingEntity.m_21206_();
            
            if (mainHand.m_41619_() || offHand.m_41619_()) {
                ItemStack heartItem = new ItemStack(umpremakeModItems.MESS_HEART.get());
                if (mainHand.m_41619_()) {
                    livingEntity.m_21008_(InteractionHand.MAIN_HAND, heartItem);
                } else if (offHand.m_41619_()) {
                    livingEntity.m_21008_(InteractionHand.OFF_HAND, heartItem);
                }
            }
        }
    }

    /**
     * Score = Strength amplifier + 1 (if the effect is present) + a class bonus of 15, 8 or 5 +
     * max health / 5 truncated, with a floor of 1. Non-living entities score 0, which makes any
     * Law NPC's lead equal to its own score.
     */
    private static int getStrengthLevel(Entity entity) {
        if (entity instanceof LivingEntity livingEntity) {
            int strength = 0;
            
            // Vanilla Strength Effect
            if (livingEntity.m_21023_(MobEffects.f_19600_)) {
                strength += livingEntity.m_21124_(MobEffects.f_19600_).m_19564_() + 1;
            }
            
            // Base strength based on entity type
            if (entity instanceof TrafalgarDWaterLawWanoCountryEntity) strength += 15;
            else if (entity instanceof TrafalgarDWaterLawSevenWarlordsoftheSeaEntity) strength += 8;
            else if (entity instanceof TrafalgarDWaterLawGrandLineEntity) strength += 5;
            
            // Add max HP bonus
            strength += (int)(livingEntity.m_21233_() / 5);
            
            return Math.max(1, strength);
        }
        return 0;
    }

    /**
     * Ignores both arguments and counts nothing: it simply returns true with 40% probability.
     */
    private static boolean hasMultipleEnemiesNearby(LevelAccessor world, Entity entity) {
        // Simplified check: no enemies are counted
        return Math.random() < 0.4; // 40% chance to simulate crowd management
    }

    /**
     * One roll serves every test, and the checks run in order, so a skill that is not ready passes
     * the turn down the list. Example: roll 0.3, lead 5, health 0.8 gives MES if ready, else the
     * trap, else the counter. During the global cooldown every check fails, so it returns 0.
     */
    private static double selectCloseRangeBurst(Entity entity, float targetHealthRatio, int strengthDiff) {
        double roll = Math.random();
        if (strengthDiff >= 10 && roll < 0.5 && canUseSkill(entity, 22)) return 22; // MES with a large strength advantage
        if (targetHealthRatio < 0.5 && roll < 0.4 && canUseSkill(entity, 25)) return 25; // Gamma for execution
        if (roll < 0.25 && canUseSkill(entity, 24)) return 24;  // Counter
        if (roll < 0.5 && canUseSkill(entity, 22)) return 22;  // MES
        if (roll < 0.75 && canUseSkill(entity, 261)) return 261; // Tact Trap (Heavy hitter)
        if (canUseSkill(entity, 24)) return 24;
        return 0;
    }

    /**
     * One roll falls through a ladder: a roll of 0.6 skips the trap and TACT and picks Stone if
     * ready, otherwise MES. It returns 0 only when MES is not ready either.
     */
    private static double selectMidRangePressure(Entity entity, float targetHealthRatio) {
        double roll = Math.random();
        if (roll < 0.3 && canUseSkill(entity, 261)) return 261; // Tact Trap
        if (roll < 0.5 && canUseSkill(entity, 26)) return 26; // TACT
        if (roll < 0.7 && canUseSkill(entity, 23)) return 23; // Stone
        if (canUseSkill(entity, 22)) return 22; // MES Slash
        return 0;
    }

    private static String getSkillName(double skillId) {
        switch ((int)skillId) {
            case 22: return "MES (Scalpel)";
            case 23: return "Stone";
            case 24: return "Counter Shock";
            case 25: return "Gamma Knife";
            case 26: return "TACT";
            case 27: return "Shambles";
            case 261: return "Trap TACT (10x DAMAGE)";
            default: return "Physical Attack";
        }
    }

    /**
     * Same durations as the inline tick values in the decision tree; ids outside the table,
     * including 0, give 0.
     */
    private static double getSkillTickTime(double skillId) {
        switch ((int)skillId) {
            case 22: return 40; // MES
            case 23: return 30; // Stone
            case 24: return 60; // Counter Shock
            case 25: return 100; // Gamma Knife
            case 26: return 40; // TACT
            case 27: return 20; // Shambles
            case 261: return 50; // Tact Trap
            default: return 0;
        }
    }

    /**
     * After a skill: MES tries the hand swap with 70% chance, Stone, TACT and the trap with 50%,
     * and counter, Gamma and Shambles always re-draw; any other id leaves the hands as they are.
     */
    private static void handleWeaponForSkill(LevelAccessor world, double x, double y, double z, Entity entity, double skillId) {
        if (skillId == 22) { // MES
            if (Math.random() < 0.7) handleWeaponSheathing(world, x, y, z, entity);
        } else if (skillId == 23 || skillId == 26 || skillId == 261) { // Stone, TACT, Tact Trap
            if (Math.random() < 0.5) handleWeaponSheathing(world, x, y, z, entity);
        } else if (skillId == 24 || skillId == 25 || skillId == 27) { // Counter, Gamma Knife, Shambles - KEEP WEAPON DRAWN
            ensureWeaponDrawn(world, x, y, z, entity);
        }
    }

    /**
     * The rhythm rises by 0.15 up to 1.0 after a skill and falls by 0.05 down to 0.0 otherwise.
     * recent_actions rises by 1 up to 20 either way, and updateSkillCooldowns drains it by 0.2 per
     * call.
     */
    private static void updateCombatRhythm(Entity entity, boolean usedAbility) {
        double rhythm = entity.getPersistentData().m_128459_("combat_rhythm");
        if (usedAbility) rhythm = Math.min(rhythm + 0.15, 1.0);
        else rhythm = Math.max(rhythm - 0.05, 0.0);
        entity.getPersistentData().m_128347_("combat_rhythm", rhythm);
        double recentActions = entity.getPersistentData().m_128459_("recent_actions");
        recentActions = Math.min(recentActions + 1, 20);
        entity.getPersistentData().m_128347_("recent_actions", recentActions);
    }

    /**
     * While room_cooldown is above 0, this only counts it down and returns, so the room timer also
     * pauses. Failures in the room procedure are swallowed, which leaves npc_room_active unset so
     * activation is retried on a later call.
     */
    private static void manageRoomWithCooldown(LevelAccessor world, Entity entity, LivingEntity target, double distance) {
        double roomCooldown = entity.getPersistentData().m_128459_("room_cooldown");
        if (roomCooldown > 0) { entity.getPersistentData().m_128347_("room_cooldown", roomCooldown - 1); return; }
        boolean shouldActivateRoom = !entity.getPersistentData().m_128471_("npc_room_active") && distance < 25;
        if (shouldActivateRoom) {
            // Activation happens within 25 blocks and arms a 30-count cooldown; the timer step
            // below still runs in this same call.
            try { NPCLawSimpleRoomProcedure.execute(world, entity); entity.getPersistentData().m_128379_("npc_room_active", true); entity.getPersistentData().m_128347_("room_cooldown", 30);
            } catch (Exception e) {}
        }
        if (entity.getPersistentData().m_128471_("npc_room_active")) {
            double roomTimer = entity.getPersistentData().m_128459_("npc_room_timer");
            entity.getPersistentData().m_128347_("npc_room_timer", roomTimer + 1);
            // The check reads the count before the increment, so the room procedure runs again
            // once the stored count has reached 600, and the count is then reset to 0.
            if (roomTimer >= 600) { try { NPCLawSimpleRoomProcedure.execute(world, entity); entity.getPersistentData().m_128347_("npc_room_timer", 0); } catch (Exception e) {} }
        }
    }

    /**
     * Clears the room flag and timer before calling cleanupNPC; any exception is swallowed, and
     * room_cooldown is left as it is.
     */
    private static void cleanupRoom(Entity entity) {
        try {
            if (entity.getPersistentData().m_128471_("npc_room_active")) {
                entity.getPersistentData().m_128379_("npc_room_active", false);
                entity.getPersistentData().m_128347_("npc_room_timer", 0);
                NPCLawSimpleRoomProcedure.cleanupNPC(entity);
            }
        } catch (Exception e) {}
    }

    /**
     * Counts as drawn only when the blade is in one hand and the sheath in the other, in either
     * order; anything else goes to handleWeaponDrawing.
     */
    private static void ensureWeaponDrawn(LevelAccessor world, double x, double y, double z, Entity entity) {
        ItemStack mainHand = getMainHand(entity);
        ItemStack offHand = getOffHand(entity);
        boolean properlyDrawn = (mainHand.m_41720_() == MinepieceModItems.KIKOKU_BLADE.get() && offHand.m_41720_() == MinepieceModItems.KIKOKU_SHEATH.get()) ||
                                (mainHand.m_41720_() == MinepieceModItems.KIKOKU_SHEATH.get() && offHand.m_41720_() == MinepieceModItems.KIKOKU_BLADE.get());
        if (!properlyDrawn) handleWeaponDrawing(world, x, y, z, entity);
    }

    /**
     * Acts only if the main hand holds the blade, the sheath or KIKOKU, by right-clicking that
     * item; with anything else in the main hand, nothing happens.
     */
    private static void handleWeaponDrawing(LevelAccessor world, double x, double y, double z, Entity entity) {
        ItemStack mainHand = getMainHand(entity);
        if (mainHand.m_41720_() == MinepieceModItems.KIKOKU_BLADE.get() || mainHand.m_41720_() == MinepieceModItems.KIKOKU_SHEATH.get() || mainHand.m_41720_() == MinepieceModItems.KIKOKU.get())
            WeaponRightclickedProcedure.execute(world, x, y, z, entity, mainHand);
    }

    /**
     * With KIKOKU in the main hand and an empty off hand, a one-item copy moves to the off hand,
     * the main hand is emptied, and the off-hand item is right-clicked. With the hands the other
     * way round, the off-hand item is right-clicked directly; in every other case nothing happens.
     */
    private static void handleWeaponSheathing(LevelAccessor world, double x, double y, double z, Entity entity) {
        ItemStack mainHand = getMainHand(entity);
        ItemStack offHand = getOffHand(entity);
        if (mainHand.m_41720_() == MinepieceModItems.KIKOKU.get() && offHand.m_41720_() == ItemStack.f_41583_.m_41720_()) {
            if (entity instanceof LivingEntity livingEntity) { 
                ItemStack offCopy = mainHand.m_41777_();
                offCopy.m_41764_(1);
                livingEntity.m_21008_(InteractionHand.OFF_HAND, offCopy); 
                if (livingEntity instanceof Player player) player.m_150109_().m_6596_(); 
            }
            if (entity instanceof LivingEntity livingEntity) { 
                ItemStack mainCopy = ItemStack.f_41583_.m_41777_();
                mainCopy.m_41764_(1);
                livingEntity.m_21008_(InteractionHand.MAIN_HAND, mainCopy); 
                if (livingEntity instanceof Player player) player.m_150109_().m_6596_(); 
            }
            WeaponRightclickedProcedure.execute(world, x, y, z, entity, getOffHand(entity));
        } else if (offHand.m_41720_() == MinepieceModItems.KIKOKU.get() && mainHand.m_41720_() == ItemStack.f_41583_.m_41720_()) {
            WeaponRightclickedProcedure.execute(world, x, y, z, entity, offHand);
        }
    }

    /**
     * Right-clicks the main-hand item only when the blade and sheath pair is held; otherwise
     * nothing happens.
     */
    private static void ensureWeaponSheathed(LevelAccessor world, double x, double y, double z, Entity entity) {
        ItemStack mainHand = getMainHand(entity);
        ItemStack offHand = getOffHand(entity);
        boolean weaponDrawn = (mainHand.m_41720_() == MinepieceModItems.KIKOKU_BLADE.get() && offHand.m_41720_() == MinepieceModItems.KIKOKU_SHEATH.get()) ||
                             (mainHand.m_41720_() == MinepieceModItems.KIKOKU_SHEATH.get() && offHand.m_41720_() == MinepieceModItems.KIKOKU_BLADE.get());
        if (weaponDrawn) WeaponRightclickedProcedure.execute(world, x, y, z, entity, mainHand);
    }

    /**
     * Non-living entities get the shared empty stack, so the item comparisons above need no null
     * checks.
     */
    private static ItemStack getMainHand(Entity entity) { return entity instanceof LivingEntity le ? le.m_21205_() : ItemStack.f_41583_; }
    private static ItemStack getOffHand(Entity entity) { return entity instanceof LivingEntity le ? le.m_21206_() : ItemStack.f_41583_; }
    
    /**
     * Works only when the m_5776_ check on the entity's world is false. Observation haki is
     * applied only together with armament haki. Strength is added only when power exceeds the
     * current amplifier, or -1 when the effect is absent, so a higher existing amplifier is kept.
     */
    private static void applyHakiAndBuffs(Entity entity, double armament, double observation, double power, double resistance) {
        if (entity instanceof LivingEntity livingEntity && !livingEntity.m_9236_().m_5776_()) {
            // Apply Haki effects
            if (armament > 0) {
                // The amplifier is the passed level as given, for example 8 for Wano, with
                // effectively unlimited duration; the two false flags are the same for every
                // effect added here.
                livingEntity.m_7292_(new MobEffectInstance(MinepieceModMobEffects.ARMAMENT_HAKI.get(), Integer.MAX_VALUE, (int)armament, false, false));
                if (observation > 0) livingEntity.m_7292_(new MobEffectInstance(MinepieceModMobEffects.OBSERVATION_HAKI.get(), Integer.MAX_VALUE, (int)observation, false, false));
            }
            
            // Only raise the vanilla Strength effect, never lower an existing higher amplifier
            int currentStr = livingEntity.m_21023_(MobEffects.f_19600_) ? livingEntity.m_21124_(MobEffects.f_19600_).m_19564_() : -1;
            if (power > currentStr) {
                livingEntity.m_7292_(new MobEffectInstance(MobEffects.f_19600_, Integer.MAX_VALUE, (int)power, false, false));
            }
        }
    }

    private static boolean checkGenericCooldown(Entity entity, double skillId) { return canUseSkill(entity, skillId); }

    /**
     * Every listed key that is present drops by 1 per call while positive, except recent_actions,
     * which drops by 0.2 and is floored at 0; absent keys stay absent.
     */
    private static void updateSkillCooldowns(Entity entity) {
        String[] cooldowns = {"npc_cd_shambles", "npc_cd_tact", "npc_cd_tact_trap", "npc_cd_mes", "npc_cd_stone", "npc_cd_counter", "npc_cd_gamma", "npc_cd_global", "npc_cd_heart", "recent_actions"};
        for (String cd : cooldowns) {
            if (entity.getPersistentData().m_128441_(cd)) {
                double currentCd = entity.getPersistentData().m_128459_(cd);
                if (currentCd > 0 && !cd.equals("recent_actions")) entity.getPersistentData().m_128347_(cd, currentCd - 1);
                else if (cd.equals("recent_actions") && currentCd > 0) entity.getPersistentData().m_128347_(cd, Math.max(currentCd - 0.2, 0));
            }
        }
    }

    /**
     * An absent key counts as no global cooldown.
     */
    private static boolean isOnGlobalCooldown(Entity entity) {
        return entity.getPersistentData().m_128441_("npc_cd_global") && entity.getPersistentData().m_128459_("npc_cd_global") > 0;
    }

    /**
     * The global cooldown blocks every positive id. A skill with no stored cooldown key is ready,
     * and any id outside the table, including 0, is always usable.
     */
    private static boolean canUseSkill(Entity entity, double skillId) {
        if (skillId > 0 && isOnGlobalCooldown(entity)) return false;
        switch ((int)skillId) {
            case 22: return !entity.getPersistentData().m_128441_("npc_cd_mes") || entity.getPersistentData().m_128459_("npc_cd_mes") <= 0;
            case 23: return !entity.getPersistentData().m_128441_("npc_cd_stone") || entity.getPersistentData().m_128459_("npc_cd_stone") <= 0;
            case 24: return !entity.getPersistentData().m_128441_("npc_cd_counter") || entity.getPersistentData().m_128459_("npc_cd_counter") <= 0;
            case 25: return !entity.getPersistentData().m_128441_("npc_cd_gamma") || entity.getPersistentData().m_128459_("npc_cd_gamma") <= 0;
            case 26: return !entity.getPersistentData().m_128441_("npc_cd_tact") || entity.getPersistentData().m_128459_("npc_cd_tact") <= 0;
            case 27: return !entity.getPersistentData().m_128441_("npc_cd_shambles") || entity.getPersistentData().m_128459_("npc_cd_shambles") <= 0;
            case 261: return !entity.getPersistentData().m_128441_("npc_cd_tact_trap") || entity.getPersistentData().m_128459_("npc_cd_tact_trap") <= 0;
            default: return true;
        }
    }



    /**
     * The same values as the inline cooldowns in the decision tree, for example 261 gives 300; ids
     * outside the table give 0, so callers skip setting a cooldown.
     */
    private static double getCooldownForSkill(double skillId) {
        // Cooldowns in ticks (20 ticks = 1 second)
        switch ((int)skillId) {
            case 22: return 160;  // MES: 8 seconds
            case 23: return 100;  // Stone: 5 seconds
            case 24: return 140;  // Counter Shock: 7 seconds
            case 25: return 240;  // Gamma Knife: 12 seconds
            case 26: return 200;  // TACT: 10 seconds
            case 27: return 120;  // Shambles: 6 seconds
            case 261: return 300; // Tact Trap: 15 seconds
            default: return 0;
        }
    }

    /**
     * Each known id writes its own npc_cd_* key and also resets the global cooldown to 50, so one
     * skill use blocks every skill for 50 calls. Ids outside the table change nothing.
     */
    private static void setSkillCooldown(Entity entity, double skillId, double cooldownTicks) {
        switch ((int)skillId) {
            case 22: entity.getPersistentData().m_128347_("npc_cd_mes", cooldownTicks); break;
            case 23: entity.getPersistentData().m_128347_("npc_cd_stone", cooldownTicks); break;
            case 24: entity.getPersistentData().m_128347_("npc_cd_counter", cooldownTicks); break;
            case 25: entity.getPersistentData().m_128347_("npc_cd_gamma", cooldownTicks); break;
            case 26: entity.getPersistentData().m_128347_("npc_cd_tact", cooldownTicks); break;
            case 27: entity.getPersistentData().m_128347_("npc_cd_shambles", cooldownTicks); break;
            case 261: entity.getPersistentData().m_128347_("npc_cd_tact_trap", cooldownTicks); break;
        }
        if (skillId == 22 || skillId == 23 || skillId == 24 || skillId == 25 || skillId == 26 || skillId == 27 || skillId == 261) 
            entity.getPersistentData().m_128347_("npc_cd_global", 50);
    }
}

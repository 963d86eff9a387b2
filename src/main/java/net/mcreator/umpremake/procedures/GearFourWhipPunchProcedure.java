package net.mcreator.umpremake.procedures;

import java.util.List;
import java.util.UUID;

import net.mcreator.minepiece.entity.EntityGomuArmEntity;
import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.mcreator.minepiece.init.MinepieceModEntities;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.procedures.GetDistanceIteratorProcedure;
import net.mcreator.minepiece.procedures.PlayAnimationEntity2Procedure;
import net.mcreator.minepiece.procedures.ReturnEntitySizeProcedure;
import net.mcreator.minepiece.procedures.RotateEntityProcedure;
import net.mcreator.minepiece.procedures.SetRangedAmmoProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Whip Punch: fires a chain of rubber arms. Each waypoint spawns an
 * EntityGomuArmEntity at the current tip position and records its UUID in a
 * comma-separated string on the caster.
 *
 * On the first tick the nearest living entity within AUTO_TARGET_RANGE is
 * locked as the target (or a point along the look vector), and the tip
 * starts at the user. Intermediate waypoints swing around the look direction;
 * each new arm starts where the previous one aimed. The last waypoint
 * aims at the locked target. Once that final arm is gone or its cnt1
 * exceeds 18, `finish` removes every arm in the list and resets the
 * skill state.
 */
public class GearFourWhipPunchProcedure {

	/**
	 * Number of waypoints; the last one (index WAYPOINT_COUNT - 1) aims at the locked target
	 * instead of swinging.
	 */
	private static final int WAYPOINT_COUNT = 8;
	// Ticks between two waypoint spawns.
	private static final int TICKS_PER_WAYPOINT = 3;
	// Search radius for the target of the final waypoint.
	private static final double AUTO_TARGET_RANGE = 22.0;

	/**
	 * Called once per tick while the skill is active. State between ticks lives in the caster's
	 * persistent data under the "g4_" keys, and the first tick is detected by both counters
	 * reading 0.
	 */
	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
		if (entity == null)
			return;
		if (entity instanceof LivingEntity user) {
			if (world instanceof ServerLevel serverLevel) {
				// ── Per-waypoint tick ───────────────────────────────────
				double wp = entity.getPersistentData().m_128459_("g4_wp");
				double wpLife = entity.getPersistentData().m_128459_("g4_wp_life");

				// First tick of the chain.
				if (wp == 0 && wpLife == 0) {
					// Nearest living entity; without one, aim along the look vector.
					LivingEntity target = findNearestEnemy(world, user, AUTO_TARGET_RANGE);
					double tx, ty, tz;
					if (target != null) {
						tx = target.m_20185_();
						ty = target.m_20186_() + target.m_20206_() * 0.5;
						tz = target.m_20189_();
					} else {
						// With no target the point is 20 blocks per unit of size along the full
						// look vector, starting no lower than three quarters of the user's height.
						double reach = 20.0 * ReturnEntitySizeProcedure.execute(entity);
						tx = x + user.m_20154_().f_82479_ * reach;
						ty = Math.max(y, user.m_20186_() + user.m_20206_() * 0.75)
								+ user.m_20154_().f_82480_ * reach;
						tz = z + user.m_20154_().f_82481_ * reach;
					}
					entity.getPersistentData().m_128347_("g4_target_x", tx);
					entity.getPersistentData().m_128347_("g4_target_y", ty);
					entity.getPersistentData().m_128347_("g4_target_z", tz);
					// Tip anchor begins at three quarters of the user's height.
					double startX = user.m_20185_();
					double startY = user.m_20186_() + user.m_20206_() * 0.75;
					double startZ = user.m_20189_();
					entity.getPersistentData().m_128347_("g4_tip_x", startX);
					entity.getPersistentData().m_128347_("g4_tip_y", startY);
					entity.getPersistentData().m_128347_("g4_tip_z", startZ);
				}

				// Advance to the next waypoint when the waypoint timer has run out.
				if (wpLife <= 0 && !entity.getPersistentData().m_128471_("g4_landing")) {
					boolean isFinal = ((int) wp) >= (WAYPOINT_COUNT - 1);
					double aimX, aimY, aimZ;
					if (isFinal) {
						aimX = entity.getPersistentData().m_128459_("g4_target_x");
						aimY = entity.getPersistentData().m_128459_("g4_target_y");
						aimZ = entity.getPersistentData().m_128459_("g4_target_z");
					} else {
						// Intermediate waypoint: offset the look direction by a
						// sinusoidal side swing (up to 60°) and vertical bob
						// (up to 30°), both driven by `wp`.
						double size = ReturnEntitySizeProcedure.execute(entity);
						double reach = 6.0 * size;
						// t runs from 1/9 to 7/9 over the intermediate waypoints. Example: wp 0
						// gives t ≈ 0.111, so the swing is 60° * sin(0.389π) ≈ 56°.
						double t = ((int) wp + 1.0) / (WAYPOINT_COUNT + 1);
						double swing = Math.toRadians(60.0) * Math.sin(t * Math.PI * 3.5);
						double vert = Math.toRadians(30.0) * Math.cos(t * Math.PI * 2.5);
						Vec3 look = user.m_20154_();
						// Horizontal perpendicular for side swing
						double rx = look.f_82481_;
						double rz = -look.f_82479_;
						double len = Math.sqrt(rx * rx + rz * rz);
						// When looking straight up or down the perpendicular has no length, so
						// world X is used instead to avoid dividing by zero.
						if (len < 1e-4) {
							rx = 1.0;
							rz = 0.0;
							len = 1.0;
						}
						rx /= len;
						rz /= len;
						// The direction is the look vector plus sine offsets; it is not a true
						// rotation, so it is normalised below to keep the step length equal to
						// reach.
						double dx = look.f_82479_ + rx * Math.sin(swing);
						double dy = look.f_82480_ + Math.sin(vert);
						double dz = look.f_82481_ + rz * Math.sin(swing);
						double dl = Math.sqrt(dx * dx + dy * dy + dz * dz);
						if (dl < 1e-4)
							dl = 1.0;
						dx /= dl;
						dy /= dl;
						dz /= dl;
						double tipX = entity.getPersistentData().m_128459_("g4_tip_x");
						double tipY = entity.getPersistentData().m_128459_("g4_tip_y");
						double tipZ = entity.getPersistentData().m_128459_("g4_tip_z");
						// Waypoints chain from the previous tip, so the path wanders outward step
						// by step instead of fanning out from the user.
						aimX = tipX + dx * reach;
						aimY = tipY + dy * reach;
						aimZ = tipZ + dz * reach;
						// Particle marker at the waypoint.
						serverLevel.m_8767_(ParticleTypes.f_123766_, aimX, aimY, aimZ, 1, 0.2, 0.2, 0.2, 0.01);
					}
					// The arm spawns at the current tip anchor.
					double spawnX = entity.getPersistentData().m_128459_("g4_tip_x");
					double spawnY = entity.getPersistentData().m_128459_("g4_tip_y");
					double spawnZ = entity.getPersistentData().m_128459_("g4_tip_z");
					Entity armSpawn = ((EntityType<?>) MinepieceModEntities.ENTITY_GOMU_ARM.get()).m_262451_(serverLevel,
							null, null,
							BlockPos.m_274561_(spawnX, spawnY, spawnZ), MobSpawnType.MOB_SUMMONED, false, false);
					if (armSpawn != null) {
						// Setting the previous-position fields to the spawn point stops the client
						// from interpolating from the origin on the first frame.
						armSpawn.m_6034_(spawnX, spawnY, spawnZ);
						armSpawn.f_19854_ = spawnX;
						armSpawn.f_19855_ = spawnY;
						armSpawn.f_19856_ = spawnZ;
						// Copy ammo, main-hand item and chestplate from the user.
						SetRangedAmmoProcedure.execute(user, armSpawn);
						if (armSpawn instanceof LivingEntity _ent) {
							if (!user.m_21205_().m_41619_())
								_ent.m_21008_(InteractionHand.MAIN_HAND, user.m_21205_().m_41777_());
							if (!user.m_6844_(EquipmentSlot.CHEST).m_41619_())
								_ent.m_8061_(EquipmentSlot.CHEST, user.m_6844_(EquipmentSlot.CHEST).m_41777_());
						}
						// Aim the arm model (rotates to face its aim point).
						RotateEntityProcedure.execute(aimX, aimY, aimZ, armSpawn);
						// Store the resulting aim rotation.
						armSpawn.getPersistentData().m_128347_("g4_aim_yaw", armSpawn.m_146908_());
						armSpawn.getPersistentData().m_128347_("g4_aim_pitch", armSpawn.m_146909_());
						// Scale the arm to the user's width.
						if (armSpawn instanceof LivingEntity _livEntGomuArm
								&& _livEntGomuArm.m_21204_().m_22171_(MinepieceModAttributes.SIZE.get()))
							_livEntGomuArm.m_21051_(MinepieceModAttributes.SIZE.get()).m_22100_(user.m_20205_() * 1.66);
						// Permanent Gear effect.
						if (armSpawn instanceof LivingEntity _livEntGomuArmP && !_livEntGomuArmP.m_9236_().m_5776_())
							_livEntGomuArmP.m_7292_(new MobEffectInstance(MinepieceModMobEffects.GEAR.get(), 2147483647, 3, false, false));
						if (armSpawn instanceof EntityGomuArmEntity _pipeEntEntity)
							_pipeEntEntity.setTexture("armament_haki");
						// Mark the arm as part of the chain.
						armSpawn.getPersistentData().m_128359_("OWNER_UUID", user.m_20149_());
						armSpawn.getPersistentData().m_128347_("g4_chain_arm", 1);
						armSpawn.getPersistentData().m_128347_("g4_spawn_x", spawnX);
						armSpawn.getPersistentData().m_128347_("g4_spawn_y", spawnY);
						armSpawn.getPersistentData().m_128347_("g4_spawn_z", spawnZ);
						armSpawn.getPersistentData().m_128347_("cnt1", 0);
						armSpawn.getPersistentData().m_128347_("cnt2", 0);
						armSpawn.getPersistentData().m_128347_("cnt_life", 1);
						PlayAnimationEntity2Procedure.execute(armSpawn, "punch_gomu_pistol");
						serverLevel.m_7967_(armSpawn);
						// Latest arm, checked during the landing phase.
						entity.getPersistentData().m_128359_("g4_arm_uuid", armSpawn.m_20149_());
						// Append to the list of all arms so finish() can remove them.
						{
							// A missing key reads as an empty string, so the first arm starts the
							// list with no leading comma.
							String _accum = entity.getPersistentData().m_128461_("g4_all_arm_uuids");
							if (_accum.isEmpty())
								_accum = armSpawn.m_20149_();
							else
								_accum = _accum + "," + armSpawn.m_20149_();
							entity.getPersistentData().m_128359_("g4_all_arm_uuids", _accum);
						}
						// Slide the tip anchor to this arm's aim point so
						// the next waypoint starts from there.
						entity.getPersistentData().m_128347_("g4_tip_x", aimX);
						entity.getPersistentData().m_128347_("g4_tip_y", aimY);
						entity.getPersistentData().m_128347_("g4_tip_z", aimZ);
					}
					if (!isFinal) {
						// Non-final waypoint: sweep sound, restart the timer
						// and advance to the next waypoint.
						playSound(world, user, "entity.player.attack.sweep", 0.5f, 1.6f);
						entity.getPersistentData().m_128347_("g4_wp_life", TICKS_PER_WAYPOINT);
						entity.getPersistentData().m_128347_("g4_wp", wp + 1);
					} else if (armSpawn == null) {
						// The final arm could not be created, so end the chain here.
						finish(user, entity);
					} else {
						// Final waypoint: reset the arm's counters, give it a skill
						// if it has none, and enter the landing phase.
						armSpawn.getPersistentData().m_128347_("cnt1", 0);
						armSpawn.getPersistentData().m_128347_("cnt2", 0);
						if (armSpawn.getPersistentData().m_128459_("skill") == 0)
							armSpawn.getPersistentData().m_128347_("skill", 1);
						// The index is set past the last waypoint so isFinal stays true in later
						// checks.
						entity.getPersistentData().m_128347_("g4_wp", WAYPOINT_COUNT + 1);
						entity.getPersistentData().m_128379_("g4_landing", true);
						playSound(world, user, "entity.wither.shoot", 1.0f, 0.8f);
					}
				} else {
					// Counts down between spawns. With TICKS_PER_WAYPOINT = 3, each later waypoint
					// spawns four ticks after the previous one: 3, 2, 1, 0, then spawn.
					entity.getPersistentData().m_128347_("g4_wp_life", wpLife - 1);
				}

				// Landing: finish once the final arm is gone or its cnt1 exceeds 18.
				if (entity.getPersistentData().m_128471_("g4_landing")) {
					String armUuid = entity.getPersistentData().m_128461_("g4_arm_uuid");
					// If the final arm never spawned, g4_arm_uuid may be empty, and landing then
					// never calls finish from here.
					if (!armUuid.isEmpty()) {
						Entity arm = findArm(serverLevel, armUuid);
						if (arm == null || !arm.m_6084_()
								|| arm.getPersistentData().m_128459_("cnt1") > 18) {
							finish(user, entity);
						}
					}
				}
			}
		}
	}

	/**
	 * Returns null for an empty string, a malformed UUID, or an entity not loaded in this level.
	 */
	private static Entity findArm(ServerLevel serverLevel, String uuidString) {
		if (uuidString == null || uuidString.isEmpty())
			return null;
		try {
			return serverLevel.m_8791_(UUID.fromString(uuidString));
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/**
	 * Removes every arm recorded in g4_all_arm_uuids on the server, then clears all chain keys so
	 * the next use starts at the first tick again.
	 */
	private static void finish(LivingEntity user, Entity entity) {
		// Despawn every arm the chain has spawned. The accumulator string
		// is comma-separated UUIDs appended on each fire. Some may already be
		// gone — the lookup returns null for those and the guard skips them.
		if (!user.m_9236_().m_5776_() && user.m_9236_() instanceof ServerLevel _sl) {
			String _accum = entity.getPersistentData().m_128461_("g4_all_arm_uuids");
			if (!_accum.isEmpty()) {
				// Blank entries and malformed UUIDs are skipped, so a damaged list still removes
				// the arms it can parse.
				for (String _uuidStr : _accum.split(",")) {
					if (_uuidStr.isEmpty())
						continue;
					try {
						Entity _arm = _sl.m_8791_(UUID.fromString(_uuidStr));
						if (_arm != null)
							_arm.m_146870_();
					} catch (IllegalArgumentException ignored) {
					}
				}
			}
		}
		// Reset the skill state.
		entity.getPersistentData().m_128347_("skill", 0);
		entity.getPersistentData().m_128347_("g4_active", 0);
		entity.getPersistentData().m_128347_("g4_active_skill", 0);
		entity.getPersistentData().m_128347_("g4_wp", 0);
		entity.getPersistentData().m_128347_("g4_wp_life", 0);
		entity.getPersistentData().m_128379_("g4_landing", false);
		entity.getPersistentData().m_128359_("g4_arm_uuid", "");
		entity.getPersistentData().m_128359_("g4_all_arm_uuids", "");
		// The tip keys are removed rather than zeroed; the first tick rewrites them before they
		// are read.
		entity.getPersistentData().m_128473_("g4_tip_x");
		entity.getPersistentData().m_128473_("g4_tip_y");
		entity.getPersistentData().m_128473_("g4_tip_z");
		if (!user.m_9236_().m_5776_())
			user.m_21195_(MinepieceModMobEffects.SKILL.get());
	}

	/**
	 * Same nearest search as the one used by Rhino Schneider: a cube of half-size range, skipping
	 * creative-flagged players and dead entities.
	 */
	private static LivingEntity findNearestEnemy(LevelAccessor world, LivingEntity user, double range) {
		if (world instanceof Level level) {
			BlockPos center = BlockPos.m_274561_(user.m_20185_(), user.m_20186_(), user.m_20189_());
			AABB searchBox = new AABB(center, center).m_82400_(range);
			List<Entity> nearby = level.m_6443_(Entity.class, searchBox,
					e -> e != user);
			LivingEntity best = null;
			double bestDist = Double.MAX_VALUE;
			for (Entity c : nearby) {
				if (!(c instanceof LivingEntity))
					continue;
				// Treat creative players as invalid.
				if (c instanceof Player p && p.m_150110_().f_35937_)
					continue;
				if (!c.m_6084_())
					continue;
				double d = GetDistanceIteratorProcedure.execute(user, c);
				if (d < bestDist) {
					bestDist = d;
					best = (LivingEntity) c;
				}
			}
			return best;
		}
		return null;
	}

	private static void playSound(LevelAccessor world, Entity entity, String soundId, float volume, float pitch) {
		if (world instanceof Level level) {
			SoundEvent sound = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation(soundId));
			if (sound == null)
				return;
			BlockPos pos = BlockPos.m_274561_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_());
			// On the server the sound is broadcast to nearby players; on the client it plays only
			// locally.
			if (!level.m_5776_())
				level.m_5594_(null, pos, sound, SoundSource.NEUTRAL, volume, pitch);
			else
				level.m_7785_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), sound, SoundSource.NEUTRAL, volume, pitch, false);
		}
	}
}

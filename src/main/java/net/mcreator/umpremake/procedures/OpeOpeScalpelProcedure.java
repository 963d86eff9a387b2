package net.mcreator.umpremake.procedures;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.procedures.PlayAnimationProcedure;
import net.mcreator.umpremake.entity.BlockPhysicsEntity;
import net.mcreator.umpremake.init.umpremakeModItems;
import net.mcreator.umpremake.init.umpremakeSoundEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Ope Ope Scalpel - Operation Room Skills
 *
 * MAIN ATTACK (no shift):
 * - Curtain: Surgical slash with no terrain destruction
 *   Block breaking requires ROOM
 *
 * SHIFT ATTACK (shift):
 * - MES: Strength-based heart extraction
 *
 *
 * PHYSICS LOGIC:
 * -  Curtain + Room = Solid blocks become physics entities (flying debris)
 */
public class OpeOpeScalpelProcedure {

	// Timing constants
	private static final int WAIT = 5; // Delay before effect
	private static final int TOTAL_TICKS = 10; // Total duration

	// Curtain constants
	private static final float ARMOR_PIERCING_DAMAGE = 120f;

	private static final Random RANDOM = new Random();

	public static void execute(LevelAccessor world, Entity entity) {
		if (entity == null || !(entity instanceof LivingEntity))
			return;
		LivingEntity player = (LivingEntity) entity;
		boolean isShifting = entity.m_6144_();

		if (isShifting) {
			// MES - Strength-based Heart Extraction
			executeMesDash(world, entity, player);
		} else {
			// Curtain - no terrain changes unless inside ROOM
			executeSweepAttack(world, entity, player);
		}
	}

	// CURTAIN - Sweep Slash / Flashing Surgical Slash
	// Block breaking only inside an active ROOM
	private static void executeSweepAttack(LevelAccessor world, Entity entity, LivingEntity player) {
		// cnt1 is the tick counter for both skills. It is read as a double and truncated, and it
		// advances by one per call until endSkill resets it to 0.
		int currentTick = (int) entity.getPersistentData().m_128459_("cnt1");
		boolean roomActive = OpeOpeRoomManager.hasActiveRoom(player);

		// INITIALIZE: Setup
		if (currentTick == 0) {
			if (entity instanceof LivingEntity livingEntity) {
				if (livingEntity.m_21204_().m_22171_(MinepieceModAttributes.ANIMATION_1.get()))
					livingEntity.m_21051_(MinepieceModAttributes.ANIMATION_1.get()).m_22100_(-5);
				if (livingEntity.m_21204_().m_22171_(MinepieceModAttributes.ANIMATION_2.get()))
					livingEntity.m_21051_(MinepieceModAttributes.ANIMATION_2.get()).m_22100_(1);
			}

			PlayAnimationProcedure.execute(world, entity);
		}

		// Reapplied every tick with a 2-tick duration, so the effect lasts only while the skill
		// keeps running. endSkill removes it at the end.
		player.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 2, 99, false, false));

		// Wind-up sound
		if (currentTick == 1 && world instanceof Level lvl) {
			lvl.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_12317_,
					SoundSource.PLAYERS, 1.0f, 1.0f);
		}

		// Save center position
		entity.getPersistentData().m_128347_("x_center", player.m_20185_());
		// Center is at the top of the player's bounding box. It is rewritten every tick, but only
		// its value at tick WAIT is read by the slash.
		entity.getPersistentData().m_128347_("y_center", player.m_20186_() + player.m_20206_());
		entity.getPersistentData().m_128347_("z_center", player.m_20189_());

		// EXECUTE: Slash effect at WAIT delay
		if (currentTick >= WAIT) {
			// The slash fires only once, exactly at tick WAIT. Later ticks up to TOTAL_TICKS are
			// only recovery time.
			if (currentTick == WAIT) {
				player.m_21011_(InteractionHand.MAIN_HAND, true);

				if (world instanceof Level lvl) {
					lvl.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
							(SoundEvent) umpremakeSoundEvents.LAW_CURTAIN.get(),
							SoundSource.PLAYERS, 1.2f, 1.0f);
				}

				if (world instanceof Level lvl2) {
					lvl2.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
							(SoundEvent) ForgeRegistries.SOUND_EVENTS
									.getValue(new ResourceLocation("minepiece:sword_sweep")),
							SoundSource.PLAYERS, 1, 1);
				}

				// Execute slash (terrain only affected inside ROOM)
				executeArmorPiercingSlash(world, entity, player, roomActive);
			}
		} else {
			// Before WAIT the player is held in place: velocity is zeroed and the on-ground flag
			// cleared each tick.
			player.m_20256_(Vec3.f_82478_);
			player.f_19812_ = false;
		}

		// END SKILL
		if (currentTick >= TOTAL_TICKS) {
			endSkill(entity);
		} else {
			entity.getPersistentData().m_128347_("cnt1", currentTick + 1);
		}

	}

	// Curtain - Spherical Expanding Slash
	// Inside ROOM, cut blocks are launched as physics entities
	private static void executeArmorPiercingSlash(LevelAccessor world, Entity entity, LivingEntity player,
			boolean roomActive) {
		double xCenter = entity.getPersistentData().m_128459_("x_center");
		double yCenter = entity.getPersistentData().m_128459_("y_center");
		double zCenter = entity.getPersistentData().m_128459_("z_center");

		// Calculate angles
		entity.getPersistentData().m_128347_("ZANGEKI_r", player.m_146908_() + 45);
		entity.getPersistentData().m_128347_("rad_now", Math.toRadians(player.m_146909_()));
		entity.getPersistentData().m_128347_("yaw_now", Math.toRadians(player.m_146908_()));

		// Visual curtain arc
		if (world instanceof ServerLevel slvl) {
			OpeOpeVisualDriver.slash(
					slvl, entity,
					new Vec3(xCenter, yCenter, zCenter),
					player.m_20154_(),
					roomActive ? 18.0 : 10.0);
		}

		// Track cut blocks for physics entity creation (ROOM mode only)
		Set<BlockPos> cutBlocks = new HashSet<>();
		int expansionMax = 60;

		// Create circular slash pattern
		for (int slashIndex = 0; slashIndex < 90; slashIndex++) {
			// Arc angle is the base angle from yaw plus 45 degrees, advanced by cnt3. cnt3 grows 2
			// degrees per outer step, so the 90 steps sweep 180 degrees from that base.
			double rad = Math.toRadians(entity.getPersistentData().m_128459_("ZANGEKI_r")
					+ entity.getPersistentData().m_128459_("cnt3"));
			double dis = 1.7;

			for (int expansion = 0; expansion < expansionMax; expansion++) {
				// Horizontal radius mixes the pitch cosine with the absolute yaw-weighted pitch
				// sine, so the ring is not flattened to nothing when the player looks steeply up
				// or down.
				double xPos = xCenter + Math.cos(rad) * (Math.cos(entity.getPersistentData().m_128459_("rad_now"))
						+ Math.abs(Math.sin(entity.getPersistentData().m_128459_("yaw_now"))
								* Math.sin(entity.getPersistentData().m_128459_("rad_now"))))
						* dis;
				// Vertical offset scales with the sine of the current arc angle and the pitch, so
				// a level look gives a flat ring and looking up or down tilts the ring around the
				// player.
				double yPos = yCenter + Math.sin(Math.toRadians(entity.getPersistentData().m_128459_("cnt3"))) *
						Math.sin(entity.getPersistentData().m_128459_("rad_now")) * -1 * dis;
				double zPos = zCenter + Math.sin(rad) * (Math.cos(entity.getPersistentData().m_128459_("rad_now"))
						+ Math.abs(Math.cos(entity.getPersistentData().m_128459_("yaw_now"))
								* Math.sin(entity.getPersistentData().m_128459_("rad_now"))))
						* dis;

				// Armor-piercing entity damage
				applyArmorPiercingDamage(world, player, xPos, yPos, zPos, ARMOR_PIERCING_DAMAGE);

				// ROOM mode: collect blocks at slash location for physics entities
				if (roomActive && OpeOpeRoomManager.isInsideRoom(player, xPos, yPos, zPos)) {
					BlockPos pos = BlockPos.m_274561_(xPos, yPos, zPos);
					collectCutBlocks(world, pos, cutBlocks);
				}

				// Each outward step widens the radius by 0.3. Over 60 steps it runs from 1.7 to
				// about 19.4 blocks from the center.
				dis += 0.3;
			}
			// cnt3 is shared persistent state and is only cleared in endSkill. The arc therefore
			// depends on endSkill running before the next cast starts.
			entity.getPersistentData().m_128347_("cnt3", entity.getPersistentData().m_128459_("cnt3") + 2);
		}

		// ROOM mode: Create physics entities from collected blocks!
		if (roomActive && !cutBlocks.isEmpty() && world instanceof ServerLevel serverLevel) {
			// Limit blocks for performance
			List<BlockPos> blockList = new ArrayList<>(cutBlocks);
			// The cut is taken in set iteration order before the shuffle. Above 500 blocks, which
			// blocks survive depends on hash order, not on distance or on the slash path.
			if (blockList.size() > 500) {
				blockList = new ArrayList<>(blockList.subList(0, 500));
			}

			// Shuffle for variety
			Collections.shuffle(blockList, RANDOM);

			// Group blocks into chunks and launch as entities
			Vec3 playerLook = player.m_20154_();
			int launched = 0;

			// Steps by three and makes one entity per group of up to three blocks. `launched`
			// counts only non-null results, so at most 200 entities are created. That cap is
			// reached only when the 500-block list is nearly full.
			for (int i = 0; i < blockList.size() && launched < 200; i += 3) {
				// Group up to 3 blocks per entity
				int end = Math.min(i + 3, blockList.size());
				// subList is a view into blockList. blockList must not be changed while a batch is
				// in use.
				List<BlockPos> batch = blockList.subList(i, end);

				BlockPhysicsEntity physEntity = BlockPhysicsEntity.ofBlocks(serverLevel, batch);
				// ofBlocks may return null. Such a batch is skipped and does not count toward the
				// 200 limit.
				if (physEntity != null) {
					// Elevate slightly
					physEntity.m_6034_(physEntity.m_20185_(), physEntity.m_20186_() + 3.0, physEntity.m_20189_());

					// Launch in player look direction with spread
					Vec3 slashForce = new Vec3(
							playerLook.f_82479_ * 1.2 + (RANDOM.nextDouble() - 0.5) * 0.5,
							1.5 + RANDOM.nextDouble() * 1.0,
							playerLook.f_82481_ * 1.2 + (RANDOM.nextDouble() - 0.5) * 0.5);
					physEntity.m_20256_(slashForce);

					// Random spin
					physEntity.setRotationSpeed(
							(RANDOM.nextFloat() - 0.5f) * 30f,
							(RANDOM.nextFloat() - 0.5f) * 30f,
							(RANDOM.nextFloat() - 0.5f) * 30f);

					// Marked as moved so the new velocity is sent to clients right away.
					physEntity.f_19812_ = true;
					launched++;
				}
			}
		}

		// Player feedback
		if (entity instanceof Player _player) {
			if (roomActive) {
				_player.m_5661_(Component.m_237113_(
						"§b§lCURTAIN! §7- Surgical slash inside ROOM"), true);
			} else {
				_player.m_5661_(Component.m_237113_(
						"§b§lCURTAIN! §c(No terrain destruction - ROOM required)"),
						true);
			}
		}
	}

	// Apply damage that ignores armor
	private static void applyArmorPiercingDamage(LevelAccessor world, LivingEntity source, double x, double y, double z,
			float damage) {
		if (world instanceof Level level) {
			AABB area = new AABB(x - 3, y - 3, z - 3, x + 3, y + 3, z + 3);
			List<LivingEntity> entities = level.m_6443_(LivingEntity.class, area,
					e -> e != source && e.m_6084_());

			for (LivingEntity target : entities) {
				double distance = target.m_20275_(x, y, z);
				// distance is squared (compared against 9.0), so this keeps only targets within a
				// true 3-block sphere inside the cubic query box.
				if (distance <= 9.0) { // 3 block radius
					// Direct damage (armor piercing)
					target.m_6469_(level.m_269111_().m_269425_(), damage);

					// Small knockback
					Vec3 knockback = new Vec3(
							target.m_20185_() - x,
							target.m_20186_() - y,
							target.m_20189_() - z).m_82541_().m_82490_(0.2);
					target.m_20256_(target.m_20184_().m_82549_(knockback));
					// Forces a velocity sync so the small knockback shows on clients.
					target.f_19864_ = true;
				}
			}
		}
	}

	// MES - Strength-based Heart Extraction
	// Chance to teleport behind target based on strength advantage
	// Heart extraction depends on strength difference with debuff effects
	// Room raises the teleport chance
	private static void executeMesDash(LevelAccessor world, Entity entity, LivingEntity player) {
		int currentTick = (int) entity.getPersistentData().m_128459_("cnt1");
		boolean roomActive = OpeOpeRoomManager.hasActiveRoom(player);

		// INITIALIZE: Setup
		if (currentTick == 0) {
			if (entity instanceof LivingEntity livingEntity) {
				if (livingEntity.m_21204_().m_22171_(MinepieceModAttributes.ANIMATION_1.get()))
					livingEntity.m_21051_(MinepieceModAttributes.ANIMATION_1.get()).m_22100_(-17);
				if (livingEntity.m_21204_().m_22171_(MinepieceModAttributes.ANIMATION_2.get()))
					livingEntity.m_21051_(MinepieceModAttributes.ANIMATION_2.get()).m_22100_(3);
			}

			PlayAnimationProcedure.execute(world, entity);

			// Find target
			Entity target = getTargetInSight(world, player, 20.0);
			if (target != null && target instanceof LivingEntity livingTarget) {
				entity.getPersistentData().m_128405_("mes_target_id", target.m_19879_());

				// Calculate teleport chance based on STRENGTH
				// Room = +15%
				int playerStrength = getStrengthLevel(player);
				int targetStrength = getStrengthLevel(livingTarget);
				int strengthDiff = playerStrength - targetStrength;

				double baseTeleportChance = 0.05; // 5% base
				double strengthBonus = Math.max(0, strengthDiff) * 0.02; // +2% per level advantage
				double roomBonus = roomActive ? 0.15 : 0.0;
				// Chance is capped at 80%. Example: 5 strength ahead with a room gives 0.05 + 0.10
				// + 0.15 = 30%. Being weaker never goes below the 5% base.
				double teleportChance = Math.min(0.80, baseTeleportChance + strengthBonus + roomBonus);

				entity.getPersistentData().m_128347_("teleport_chance", teleportChance);
				entity.getPersistentData().m_128405_("player_strength", playerStrength);
				entity.getPersistentData().m_128405_("target_strength", targetStrength);

				// Dash direction
				Vec3 direction = new Vec3(
						target.m_20185_() - player.m_20185_(),
						0,
						target.m_20189_() - player.m_20189_()).m_82541_();

				entity.getPersistentData().m_128347_("x_power", direction.f_82479_ * 3.5);
				entity.getPersistentData().m_128347_("y_power", 0);
				entity.getPersistentData().m_128347_("z_power", direction.f_82481_ * 3.5);

				if (player instanceof Player _player) {
					String roomText = roomActive ? " §a+ROOM" : "";
					_player.m_5661_(Component.m_237113_(
							"§c§lMES! §7Str: §c" + playerStrength + "§7 vs §c" + targetStrength +
									" §8| §dTeleport: §c" + String.format("%.1f", teleportChance * 100) + "%" + roomText),
							true);
				}
			} else {
				// No target - dash forward
				Vec3 lookVec = player.m_20154_();
				entity.getPersistentData().m_128347_("x_power", lookVec.f_82479_ * 3.5);
				entity.getPersistentData().m_128347_("y_power", 0);
				entity.getPersistentData().m_128347_("z_power", lookVec.f_82481_ * 3.5);
				// Zero chance, together with no mes_target_id, means tick 4 always takes the
				// normal dash branch.
				entity.getPersistentData().m_128347_("teleport_chance", 0);

				if (player instanceof Player _player) {
					_player.m_5661_(
							Component.m_237113_("§c§lMES! §7- No target, dashing forward"), true);
				}
			}

			if (world instanceof Level lvl) {
				lvl.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
						(SoundEvent) umpremakeSoundEvents.LAW_MES.get(),
						SoundSource.PLAYERS, 1.5f, 1.0f);
			}
		}

		// Slow the player during windup
		if (currentTick >= 1 && currentTick <= 3) {
			player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 2, 5, false, false));
		}

		// EXECUTE: Dash/Teleport at tick 4
		if (currentTick == 4) {
			player.m_21011_(InteractionHand.MAIN_HAND, true);

			double teleportChance = entity.getPersistentData().m_128459_("teleport_chance");
			// The roll happens at tick 4, not at setup. The target can move or die in between, so
			// the id is looked up again.
			boolean shouldTeleport = RANDOM.nextDouble() < teleportChance;

			if (shouldTeleport && entity.getPersistentData().m_128441_("mes_target_id")) {
				int targetId = entity.getPersistentData().m_128451_("mes_target_id");
				Entity targetEntity = findEntityById(world, targetId);

				// If the roll succeeds but the target is gone, neither branch runs. There is no
				// dash, and did_teleport stays unset, which reads as false.
				if (targetEntity != null && targetEntity.m_6084_()) {
					// TELEPORT BEHIND TARGET!
					Vec3 oldPos = player.m_20182_();
					Vec3 targetPos = targetEntity.m_20182_();
					Vec3 targetLook = targetEntity.m_20154_();

					// Position behind target (opposite of their look direction)
					Vec3 teleportPos = targetPos.m_82546_(targetLook.m_82490_(1.5));
					teleportPos = new Vec3(teleportPos.f_82479_, player.m_20182_().f_82480_, teleportPos.f_82481_);

					// Teleport
					player.m_6021_(teleportPos.f_82479_, teleportPos.f_82480_, teleportPos.f_82481_);

					// Sync packet
					if (player instanceof ServerPlayer serverPlayer) {
						// The server position must be sent to the client connection, or the client
						// keeps its old position.
						serverPlayer.f_8906_.m_9774_(teleportPos.f_82479_, teleportPos.f_82480_, teleportPos.f_82481_,
								player.m_146908_(), player.m_146909_());
					}

					// Face target
					Vec3 lookDir = targetPos.m_82546_(player.m_20182_()).m_82541_();
					// atan2 gives degrees from the +X axis. Subtracting 90 converts that to the
					// game's yaw, where 0 faces +Z.
					float yaw = (float) Math.toDegrees(Math.atan2(lookDir.f_82481_, lookDir.f_82479_)) - 90;
					player.m_146922_(yaw);

					// Visual teleport effect
					if (world instanceof ServerLevel slvl) {
						OpeOpeVisualDriver.swap(slvl, player, oldPos, teleportPos);
					}

					// Teleport sound
					if (world instanceof Level lvl) {
						lvl.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
								SoundEvents.f_11852_, SoundSource.PLAYERS, 1.5f, 0.8f);
					}

					entity.getPersistentData().m_128379_("did_teleport", true);

					if (player instanceof Player _player) {
						_player.m_5661_(Component.m_237113_(
								"§d§l!! TELEPORT SUCCESS! !!"), true);
					}
				}
			} else {
				// Normal dash (no teleport)
				entity.getPersistentData().m_128379_("did_teleport", false);

				// Stored power is 3.5 times a unit vector. Multiplying by 4 gives a horizontal
				// speed of 14.
				double xPower = entity.getPersistentData().m_128459_("x_power") * 4;
				double yPower = 0;
				double zPower = entity.getPersistentData().m_128459_("z_power") * 4;

				player.m_20256_(new Vec3(xPower, yPower, zPower));

				if (entity instanceof LivingEntity livingEntity) {
					livingEntity.m_7292_(new MobEffectInstance(MinepieceModMobEffects.HIGH_SPEED.get(), 5, 0, false,
							false));
				}

				if (world instanceof Level lvl) {
					lvl.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
							SoundEvents.f_11893_, SoundSource.PLAYERS, 1.5f, 1.5f);
				}

				// Dash slash trail
				if (world instanceof ServerLevel slvl) {
					OpeOpeVisualDriver.slash(
							slvl, player,
							player.m_20182_().m_82520_(0, 1, 0),
							player.m_20154_(),
							6.0);
				}
			}
		}

		// EXECUTE: Heart Extraction at tick 7
		if (currentTick == 7) {
			// With no stored id, getInt returns 0, which may resolve to an unrelated entity.
			// Otherwise the fallback picks the nearest living entity within 3 blocks.
			int targetId = entity.getPersistentData().m_128451_("mes_target_id");
			Entity targetEntity = findEntityById(world, targetId);

			if (targetEntity instanceof LivingEntity target && target.m_6084_()) {
				double distance = player.m_20270_(target);
				// Only a target within 6 blocks is cut. A farther target only gets the message,
				// and the fallback search does not run.
				if (distance <= 6.0) {
					boolean didTeleport = entity.getPersistentData().m_128471_("did_teleport");
					performMesExtraction(world, player, target, roomActive, didTeleport);
				} else {
					if (player instanceof Player _player) {
						_player.m_5661_(Component.m_237113_(
								"§c§lTarget out of range!"), true);
					}
				}
			} else {
				AABB hitArea = new AABB(
						player.m_20185_() - 3, player.m_20186_() - 3, player.m_20189_() - 3,
						player.m_20185_() + 3, player.m_20186_() + 3, player.m_20189_() + 3);

				if (world instanceof Level level) {
					List<LivingEntity> nearbyTargets = level.m_6443_(LivingEntity.class, hitArea,
							e -> e != player && e.m_6084_());

					if (!nearbyTargets.isEmpty()) {
						LivingEntity nearestTarget = nearbyTargets.stream()
								.min(Comparator.comparingDouble(e -> e.m_20270_(player)))
								.orElse(null);

						if (nearestTarget != null) {
							boolean didTeleport = entity.getPersistentData().m_128471_("did_teleport");
							performMesExtraction(world, player, nearestTarget, roomActive, didTeleport);
						}
					}
				}
			}
		}

		// END SKILL
		if (currentTick >= 12) {
			endSkill(entity);
		} else {
			entity.getPersistentData().m_128347_("cnt1", currentTick + 1);
		}
	}

	// Perform cut and chance to extract heart (strength-based)
	private static void performMesExtraction(LevelAccessor world, LivingEntity player, LivingEntity target,
			boolean roomActive, boolean didTeleport) {
		// Deal damage
		float damage = didTeleport ? 90f : 60f; // More damage if teleported
		// Uses the level's damage source when a Level is present, else the target's own damage
		// sources. Both pick the same kind of source.
		target.m_6469_(world instanceof Level level ? level.m_269111_().m_269425_()
				: target.m_269291_().m_269425_(), damage);

		// Calculate extraction chance based on STRENGTH difference
		int playerStrength = getStrengthLevel(player);
		int targetStrength = getStrengthLevel(target);
		int strengthDiff = playerStrength - targetStrength;

		// Base chance: 22%
		// Teleport bonus: +8%
		// Room bonus: +25%
		double baseChance = didTeleport ? 0.30 : 0.22;
		double strengthBonus = strengthDiff * 0.015; // +1.5% per level difference
		double roomBonus = roomActive ? 0.25 : 0.0;
		// Clamped to 10% to 95%. Being weaker lowers the chance here, unlike the teleport bonus.
		// Example: diff −4, no teleport, no room gives 0.22 − 0.06 = 16%.
		double extractionChance = Math.max(0.10, Math.min(0.95, baseChance + strengthBonus + roomBonus));

		if (player instanceof Player _player) {
			String teleportText = didTeleport ? " §d[TELEPORT]" : "";
			String roomText = roomBonus > 0 ? " §a[ROOM]" : "";
			_player.m_5661_(Component.m_237113_(
					"§c§lMES! §6" + (int) damage + " DMG §8| §7Extract: §c"
							+ String.format("%.1f", extractionChance * 100) + "%" + teleportText + roomText),
					true);
		}

		// Heart extraction attempt
		if (RANDOM.nextDouble() < extractionChance) {
			// SUCCESS - Heart extracted!
			if (world instanceof ServerLevel slvl) {
				// Visual: heart extraction effect at the target
				OpeOpeVisualDriver.heart(slvl, player, target.m_20182_().m_82520_(0, 1, 0), 2.2);
			}
			extractHeart(world, player, target, strengthDiff, roomActive, didTeleport);
		} else {
			// FAILED - Visual: stun effect
			if (world instanceof ServerLevel slvl) {
				OpeOpeVisualDriver.stun(
						slvl, player,
						target.m_20182_().m_82520_(0, 1, 0),
						player.m_20154_());
			}

			if (player instanceof Player _player2) {
				_player2.m_5661_(Component.m_237113_(
						"§e§lExtraction failed! Target resisted!"), true);
			}

			// Still apply temporary debuff on failed extraction
			target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 100, 1, false, true));
			target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100, 1, false, true));
		}

		// Attack sound
		if (world instanceof Level lvl) {
			lvl.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
					SoundEvents.f_12313_, SoundSource.PLAYERS, 2.0f, 0.6f);
		}
	}

	// Get strength level from entity (potions + attack damage + base health)
	private static int getStrengthLevel(LivingEntity entity) {
		int strengthLevel = 0;

		// Strength potion effect
		if (entity.m_21023_(MobEffects.f_19600_)) {
			strengthLevel += entity.m_21124_(MobEffects.f_19600_).m_19564_() + 1;
		}

		// Attack damage attribute
		if (entity.m_21204_().m_22171_(Attributes.f_22281_)) {
			double attackDamage = entity.m_21133_(Attributes.f_22281_);
			// Adds one level per two points of this attribute value, rounded toward zero.
			strengthLevel += (int) (attackDamage / 2);
		}

		// Max health factor (higher health = likely stronger/higher level)
		strengthLevel += (int) (entity.m_21233_() / 10);

		// Never returns less than 1, so strength differences are computed from values of at least
		// 1.
		return Math.max(1, strengthLevel); // Minimum strength of 1
	}

	// Extract heart from target (strength difference affects debuff duration and
	// intensity)
	// Room makes debuffs even more intense
	private static void extractHeart(LevelAccessor world, LivingEntity extractor, LivingEntity target,
			int strengthDiff, boolean roomActive, boolean didTeleport) {
		// Each target yields at most one heart. The persistent flag is never cleared here, so
		// later successful extractions on that entity give nothing.
		if (extractor instanceof Player player && !target.getPersistentData().m_128471_("heart_extracted")) {
			// Create heart item
			ItemStack heartItem = new ItemStack(umpremakeModItems.MESS_HEART.get());
			CompoundTag tag = heartItem.m_41784_();
			tag.m_128405_("target_entity_id", target.m_19879_());
			tag.m_128359_("target_name", target.m_7755_().getString());
			tag.m_128356_("extraction_time", System.currentTimeMillis());
			tag.m_128405_("strength_difference", strengthDiff);
			tag.m_128405_("extractor_strength", getStrengthLevel(player));
			tag.m_128405_("target_strength", getStrengthLevel(target));
			tag.m_128379_("extracted_in_room", roomActive);
			tag.m_128379_("teleport_extraction", didTeleport);

			// Mark as extracted
			target.getPersistentData().m_128379_("heart_extracted", true);
			target.getPersistentData().m_128405_("heart_extractor", player.m_19879_());

			// Strength-based debuff duration and intensity
			// Base: 400 ticks (20 seconds)
			// Each level of strength advantage adds 15 ticks
			// Room increases duration by 50% AND intensity
			// Teleport also increases duration
			int debuffDuration = 400 + (strengthDiff * 15);
			if (roomActive)
				debuffDuration = (int) (debuffDuration * 1.5); // +50% longer with Room
			if (didTeleport)
				debuffDuration = (int) (debuffDuration * 1.2); // +20% longer with Teleport
			// Integer division truncates toward zero. A negative diff gives 0, and the cap is 5
			// before the room adds 1.
			int debuffAmplifier = Math.max(0, Math.min(5, strengthDiff / 4)); // Stronger advantage = higher amplifier
			if (roomActive)
				debuffAmplifier += 1; // +1 amplifier with Room

			// Weakness from the shock of losing their heart
			target.m_7292_(new MobEffectInstance(
					MobEffects.f_19613_,
					debuffDuration,
					debuffAmplifier,
					false,
					true));

			// Slowness from being in shock
			target.m_7292_(new MobEffectInstance(
					MobEffects.f_19597_,
					debuffDuration,
					Math.min(3, debuffAmplifier),
					false,
					true));

			// Wither for half the duration
			target.m_7292_(new MobEffectInstance(
					MobEffects.f_19615_,
					debuffDuration / 2,
					1,
					false,
					true));

			// Give heart item to player
			if (!player.m_150109_().m_36054_(heartItem)) {
				player.m_36176_(heartItem, false);
			}

			// Sound effects
			if (world instanceof ServerLevel slvl) {
				slvl.m_5594_(null, target.m_20183_(),
						SoundEvents.f_12557_, SoundSource.HOSTILE,
						2.0f, 0.5f);

				slvl.m_5594_(null, player.m_20183_(),
						SoundEvents.f_11736_, SoundSource.PLAYERS,
						1.5f, 1.8f);
			}

			// Messages with strength comparison
			String strengthText = strengthDiff > 10 ? "§4(Overwhelming)"
					: strengthDiff > 5 ? "§c(Strong)"
							: strengthDiff > 0 ? "§6(Advantage)"
									: strengthDiff < -10 ? "§a(Miracle!)"
											: strengthDiff < -5 ? "§2(Underdog)" : "§e(Equal)";

			String teleportText = didTeleport ? " §d[TELEPORT BACKSTAB]" : "";
			String roomText = roomActive ? " §a[ROOM]" : "";

			player.m_5661_(Component.m_237113_(
					"§4§l!! MES! HEART EXTRACTED! !! §r" + target.m_7755_().getString()
							+ " " + strengthText + teleportText + roomText),
					true);

			if (target instanceof Player targetPlayer) {
				targetPlayer.m_5661_(Component.m_237113_(
						"§4§l[/3] YOUR HEART WAS EXTRACTED BY " + player.m_7755_().getString() + "! [/3]"),
						true);
			}
		}
	}

	// Get target in player's line of sight
	private static Entity getTargetInSight(LevelAccessor world, LivingEntity source, double range) {
		if (world instanceof Level level) {
			Vec3 eyePos = source.m_20299_(1.0F);
			Vec3 lookVec = source.m_20154_();
			Vec3 endPos = eyePos.m_82549_(lookVec.m_82490_(range));

			Entity target = null;
			double closestDistance = range + 1;

			// Search the box spanned by the sight line
			AABB searchBox = new AABB(eyePos, endPos).m_82400_(3.0);
			// The box is grown by 3 so entities near the ray are found. Each one is then tested
			// for a real hit against its own box grown by 1.
			List<Entity> entities = level.m_6249_(source, searchBox,
					e -> e instanceof LivingEntity && e != source && e.m_6084_());

			for (Entity entity : entities) {
				AABB entityBox = entity.m_20191_().m_82400_(1.0);
				if (entityBox.m_82335_(eyePos, endPos)) {
					// Distance is measured to the entity's feet, not its hit point. The nearest
					// one by that measure wins, within the given range.
					double distance = eyePos.m_82554_(entity.m_20182_());
					if (distance < closestDistance) {
						closestDistance = distance;
						target = entity;
					}
				}
			}

			return target;
		}
		return null;
	}

	// Collect blocks for physics entity creation
	private static void collectCutBlocks(LevelAccessor world, BlockPos center, Set<BlockPos> cutBlocks) {
		if (world instanceof Level level) {
			// Check a vertical column of 5 blocks around the slash point
			for (int dy = -2; dy <= 2; dy++) {
				BlockPos pos = center.m_7918_(0, dy, 0);
				// Checking the set first avoids a repeat block-state read for positions already
				// collected by overlapping sample points.
				if (!cutBlocks.contains(pos)) {
					BlockState state = level.m_8055_(pos);
					// Skips air and any block whose hardness is negative or above 10. Unbreakable
					// blocks report negative hardness, so they are never launched.
					if (!state.m_60795_() && state.m_60800_(level, pos) >= 0 &&
							state.m_60800_(level, pos) <= 10) {
						cutBlocks.add(pos);
					}
				}
			}

			// Also check adjacent blocks for wider swath
			for (int dx = -1; dx <= 1; dx++) {
				for (int dz = -1; dz <= 1; dz++) {
					if (dx == 0 && dz == 0)
						continue;
					BlockPos pos = center.m_7918_(dx, 0, dz);
					if (!cutBlocks.contains(pos)) {
						BlockState state = level.m_8055_(pos);
						if (!state.m_60795_() && state.m_60800_(level, pos) >= 0 &&
								state.m_60800_(level, pos) <= 10) {
							cutBlocks.add(pos);
						}
					}
				}
			}
		}
	}

	private static Entity findEntityById(LevelAccessor world, int entityId) {
		if (world instanceof Level level) {
			return level.m_6815_(entityId);
		}
		return null;
	}

	/**
	 * Resets every key the two skills store, so the next cast starts from tick 0 with no leftover
	 * target, chance or slash angle.
	 */
	private static void endSkill(Entity entity) {
		entity.getPersistentData().m_128347_("cnt3", 0);
		entity.getPersistentData().m_128347_("cnt1", 0);
		entity.getPersistentData().m_128347_("cnt6", 0);
		entity.getPersistentData().m_128347_("skill", 0);

		if (entity instanceof LivingEntity livingEntity)
			livingEntity.m_21195_(MobEffects.f_19603_);

		entity.getPersistentData().m_128473_("x_center");
		entity.getPersistentData().m_128473_("y_center");
		entity.getPersistentData().m_128473_("z_center");
		entity.getPersistentData().m_128473_("ZANGEKI_r");
		entity.getPersistentData().m_128473_("rad_now");
		entity.getPersistentData().m_128473_("yaw_now");
		entity.getPersistentData().m_128473_("mes_target_id");
		entity.getPersistentData().m_128473_("teleport_chance");
		entity.getPersistentData().m_128473_("player_strength");
		entity.getPersistentData().m_128473_("target_strength");
		entity.getPersistentData().m_128473_("did_teleport");
		entity.getPersistentData().m_128473_("x_power");
		entity.getPersistentData().m_128473_("y_power");
		entity.getPersistentData().m_128473_("z_power");
	}
}

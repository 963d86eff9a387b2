package net.mcreator.umpremake.procedures;

import java.util.List;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.umpremake.init.umpremakeSoundEvents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class OpeOpeShamblesProcedure {

	private static final double SHAMBLES_RANGE = 40.0;
	private static final double TELEPORT_DISTANCE = 3.0;
	private static final int STUN_DURATION = 20;

	public static void execute(LevelAccessor world, Entity entity) {
		if (entity == null || !(entity instanceof Player player))
			return;

		// === REQUIREMENT: Must have active ROOM ===
		if (!OpeOpeRoomManager.hasActiveRoom(player)) {
			player.m_5661_(Component.m_237113_("§c§lSHAMBLES requires ROOM to be active!"), true);
			// The refusal sound is played only on the server; the message above is sent either
			// way.
			if (world instanceof ServerLevel)
				world.m_5594_(null, player.m_20183_(), net.minecraft.sounds.SoundEvents.f_11937_, net.minecraft.sounds.SoundSource.PLAYERS, 0.6f, 1.5f);
			endSkill(entity);
			return;
		}

		double roomRadius = OpeOpeRoomManager.getRoomRadius(player);
		Vec3 roomCenter = OpeOpeRoomManager.getRoomCenter(player);
		// A missing center or a non-positive radius stops the cast before any target search.
		if (roomCenter == null || roomRadius <= 0) {
			player.m_5661_(Component.m_237113_("§cRoom not properly initialized!"), true);
			endSkill(entity);
			return;
		}

		// === COOLDOWN CHECK ===
		if (entity.getPersistentData().m_128459_("cnt1") != 0) {
			endSkill(entity);
			return;
		}

		// === GET INPUT STATES ===
		Vec3 eyePos = player.m_146892_();
		Vec3 lookDir = player.m_20154_();
		
		boolean isShiftPressed = player.m_6144_();
		boolean isLeftClickPressed = player.m_6117_();

		// Find all valid targets within ROOM area
		AABB searchBox = new AABB(
			player.m_20185_() - SHAMBLES_RANGE, player.m_20186_() - SHAMBLES_RANGE, player.m_20189_() - SHAMBLES_RANGE,
			player.m_20185_() + SHAMBLES_RANGE, player.m_20186_() + SHAMBLES_RANGE, player.m_20189_() + SHAMBLES_RANGE
		);

		// The cube reaches SHAMBLES_RANGE (40) from the player on each axis. The room check below
		// only narrows this set, so room parts beyond the cube are never searched.
		List<LivingEntity> targets = world.m_6443_(LivingEntity.class, searchBox, e ->
			e != player && e.m_6084_() && e.m_6087_()
		);
		
		// Filter targets to only those in direction player is looking and within ROOM
		targets.removeIf(target -> {
			// Room membership is tested at the target's feet, but the cone test below uses its eye
			// position.
			if (!OpeOpeRoomManager.isInsideRoom(player, target.m_20185_(), target.m_20186_(), target.m_20189_())) {
				return true;
			}
			Vec3 targetPos = target.m_146892_();
			Vec3 toTarget = targetPos.m_82546_(eyePos).m_82541_();
			double dot = lookDir.m_82526_(toTarget);
			// lookDir is a unit vector and toTarget is normalized, so the dot product is the
			// cosine of the angle between them. A target at 45° gives about 0.71 and stays; one at
			// 70° gives about 0.34 and is dropped.
			return dot < 0.5; // Within about 60 degrees of the look direction
		});
		
		// Sort by distance (closest first)
		targets.sort(java.util.Comparator.comparingDouble(e -> e.m_20238_(eyePos)));

		// === USING ITEM: Swap player with enemy ===
		if (isLeftClickPressed) {
			executePlayerSwapWithEnemy(world, player, targets, roomCenter, roomRadius);
		} 
		// === SHIFT: Stronger player-enemy swap ===
		else if (isShiftPressed) {
			executeShiftSwapWithEnemy(world, player, targets, roomCenter, roomRadius);
		}
		// === STANDARD SHAMBLES ===
		else {
			executeNormalShambles(world, player, targets, roomCenter, roomRadius);
		}

		// Every path through execute ends in endSkill, so the skill flag and SKILL effect are
		// cleared whether the cast hits, misses or is refused.
		endSkill(entity);
	}

	/**
	 * While using an item: Swap player position with nearest enemy
	 */
	private static void executePlayerSwapWithEnemy(LevelAccessor world, Player player, List<LivingEntity> targets, 
			Vec3 roomCenter, double roomRadius) {
		
		if (targets.isEmpty()) {
			executeMiss(world, player);
			return;
		}

		// Play Shambles voice line for skill activation
		playShamblesVoiceLine(world, player);

		// Get nearest enemy
		LivingEntity target = targets.get(0);

		// Store positions before swap
		Vec3 playerPos = player.m_20182_();
		// Both positions and rotations are captured before either teleport, because moving the
		// player first would otherwise lose its original spot.
		Vec3 targetPos = target.m_20182_();
		float playerYRot = player.m_146908_();
		float playerXRot = player.m_146909_();
		float targetYRot = target.m_146908_();
		float targetXRot = target.m_146909_();

		// === SWAP POSITIONS - THE CORE SHAMBLES EFFECT ===
		player.m_6021_(targetPos.f_82479_, targetPos.f_82480_, targetPos.f_82481_);
		// The target goes to the saved player position, not the player's current one, which
		// already equals the target's.
		target.m_6021_(playerPos.f_82479_, playerPos.f_82480_, playerPos.f_82481_);

		// Swap facing as well - disorienting
		player.m_146922_(targetYRot);
		player.m_146926_(targetXRot);
		target.m_146922_(playerYRot);
		target.m_146926_(playerXRot);

		// === DEBUFFS ON TARGET ===
		// Nausea - disorientation
		target.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 100, 2, false, true));
		
		// Slowness
		target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 1, false, true));

		// Player gets a short Speed boost
		player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 40, 1, false, false));

		// === VISUAL EFFECTS ===
		if (world instanceof ServerLevel serverLevel) {
			OpeOpeVisualDriver.swap(serverLevel, player, playerPos, targetPos);
		}

		// === SOUND EFFECTS ===
		// Dramatic swap sound
		world.m_5594_(null, player.m_20183_(), net.minecraft.sounds.SoundEvents.f_11852_, net.minecraft.sounds.SoundSource.PLAYERS, 1.5f, 0.9f);
		// Secondary sound at target location
		world.m_5594_(null, target.m_20183_(), net.minecraft.sounds.SoundEvents.f_11852_, net.minecraft.sounds.SoundSource.PLAYERS, 1.5f, 1.1f);
		// Additional layered sound
		world.m_5594_(null, player.m_20183_(), net.minecraft.sounds.SoundEvents.f_11757_, net.minecraft.sounds.SoundSource.PLAYERS, 1.0f, 0.8f);

		// === FEEDBACK MESSAGE ===
		player.m_5661_(Component.m_237113_("§b§lSHAMBLES SWAP! §7- Swapped positions with §c" + target.m_7755_().getString()), true);
	}

	/**
	 * Shift: Player-enemy position swap
	 * Stronger version with heavier debuffs on the target and buffs for the player
	 */
	private static void executeShiftSwapWithEnemy(LevelAccessor world, Player player, List<LivingEntity> targets,
			Vec3 roomCenter, double roomRadius) {
		
		// Unlike the other modes, an empty list here shows a message only, with no miss sound.
		if (targets.isEmpty()) {
			player.m_5661_(Component.m_237113_("§cShambles §7- No target to swap with"), true);
			return;
		}

		// Play Shambles voice line for skill activation
		playShamblesVoiceLine(world, player);

		// Get nearest enemy
		LivingEntity target = targets.get(0);

		// Store positions before swap
		Vec3 playerPos = player.m_20182_();
		Vec3 targetPos = target.m_20182_();
		float playerYRot = player.m_146908_();
		float playerXRot = player.m_146909_();
		float targetYRot = target.m_146908_();
		float targetXRot = target.m_146909_();

		// === SWAP POSITIONS ===
		player.m_6021_(targetPos.f_82479_, targetPos.f_82480_, targetPos.f_82481_);
		target.m_6021_(playerPos.f_82479_, playerPos.f_82480_, playerPos.f_82481_);

		// Swap facing as well - disorienting
		player.m_146922_(targetYRot);
		player.m_146926_(targetXRot);
		target.m_146922_(playerYRot);
		target.m_146926_(playerXRot);

		// === DEBUFFS ON TARGET ===
		// Nausea - disorientation
		target.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 140, 2, false, true));
		// Slowness
		target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100, 2, false, true));
		// Weakness
		target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 100, 1, false, true));
		// Blindness
		target.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 60, 0, false, true));

		// Player gets Speed, Resistance and Regeneration
		player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 60, 1, false, false));
		player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 60, 0, false, false));
		player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 40, 0, false, false));

		// === VISUAL EFFECTS ===
		if (world instanceof ServerLevel serverLevel) {
			OpeOpeVisualDriver.swap(serverLevel, player, playerPos, targetPos);
			OpeOpeVisualDriver.roomPulse(serverLevel, roomCenter, roomRadius, player.f_19797_);
		}

		// === SOUND EFFECTS ===
		world.m_5594_(null, player.m_20183_(), net.minecraft.sounds.SoundEvents.f_11852_, net.minecraft.sounds.SoundSource.PLAYERS, 1.5f, 0.8f);
		world.m_5594_(null, target.m_20183_(), net.minecraft.sounds.SoundEvents.f_11852_, net.minecraft.sounds.SoundSource.PLAYERS, 1.5f, 1.2f);
		world.m_5594_(null, player.m_20183_(), net.minecraft.sounds.SoundEvents.f_11757_, net.minecraft.sounds.SoundSource.PLAYERS, 1.2f, 0.7f);
		world.m_5594_(null, target.m_20183_(), net.minecraft.sounds.SoundEvents.f_12323_, net.minecraft.sounds.SoundSource.PLAYERS, 0.8f, 0.5f);

		// === FEEDBACK MESSAGE ===
		player.m_5661_(Component.m_237113_("§b§lSHAMBLES SWAP! §7- Swapped positions with §c" + target.m_7755_().getString() + "§7 (Shift)"), true);
	}

	/**
	 * Standard Shambles - swap enemies or stun single target
	 */
	private static void executeNormalShambles(LevelAccessor world, Player player, List<LivingEntity> targets,
			Vec3 roomCenter, double roomRadius) {
		
		if (targets.isEmpty()) {
			executeMiss(world, player);
			return;
		}

		// Play Shambles voice line for skill activation
		playShamblesVoiceLine(world, player);

		// With two or more targets, only the two nearest are swapped; the rest are left alone.
		if (targets.size() >= 2) {
			// === MODE A: DUAL TARGET SWAP ===
			executeDualSwap(world, player, targets.get(0), targets.get(1), roomCenter, roomRadius);
		} else {
			// === MODE B: SINGLE TARGET STUN ===
			executeSingleTargetStun(world, player, targets.get(0));
		}
	}

	/**
	 * DUAL TARGET SWAP - The core Shambles effect
	 * Two enemies swap positions and become stunned
	 */
	private static void executeDualSwap(LevelAccessor world, Player player, 
			LivingEntity target1, LivingEntity target2, Vec3 roomCenter, double roomRadius) {
		
		// Store positions before swap
		Vec3 pos1 = target1.m_20182_();
		Vec3 pos2 = target2.m_20182_();
		
		// === SWAP POSITIONS ===
		target1.m_6021_(pos2.f_82479_, pos2.f_82480_, pos2.f_82481_);
		target2.m_6021_(pos1.f_82479_, pos1.f_82480_, pos1.f_82481_);
		
		// === STUN BOTH TARGETS ===
		// Nausea and Slowness on both
		target1.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 120, 2, false, true));
		target2.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 120, 2, false, true));
		target1.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 80, 3, false, true));
		target2.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 80, 3, false, true));
		
		// Visual effects
		if (world instanceof ServerLevel serverLevel) {
			OpeOpeVisualDriver.swap(serverLevel, player, pos1, pos2);
			serverLevel.m_5594_(null, player.m_20183_(), 
				net.minecraft.sounds.SoundEvents.f_11893_, 
				net.minecraft.sounds.SoundSource.PLAYERS, 1.5f, 0.7f);
		}
		
		// Sound effect
		world.m_5594_(null, player.m_20183_(), 
			net.minecraft.sounds.SoundEvents.f_11852_, 
			net.minecraft.sounds.SoundSource.PLAYERS, 1.2f, 1.0f);
		
		// Secondary sound
		world.m_5594_(null, player.m_20183_(), 
			net.minecraft.sounds.SoundEvents.f_11757_, 
			net.minecraft.sounds.SoundSource.PLAYERS, 1.0f, 0.8f);
		
		// Feedback message
		player.m_5661_(Component.m_237113_("§e§lSHAMBLES! §7- Swapped §6" + target1.m_7755_().getString() + "§7 with §6" + target2.m_7755_().getString()), true);
	}

	/**
	 * SINGLE TARGET STUN
	 * Teleport target directly in front of the devil fruit user and stun them
	 */
	private static void executeSingleTargetStun(LevelAccessor world, Player player, LivingEntity target) {
		// Calculate position directly in front of the devil fruit user
		Vec3 teleportPos = player.m_20182_().m_82549_(player.m_20154_().m_82490_(TELEPORT_DISTANCE)).m_82520_(0, 0.5, 0);

		// The position is used as-is, without checking the destination
		Vec3 originalPos = target.m_20182_();
		
		// Teleport the target to the new position
		target.m_6021_(teleportPos.f_82479_, teleportPos.f_82480_, teleportPos.f_82481_);
		
		// Turn them to face away from the player
		Vec3 awayDir = target.m_20182_().m_82546_(player.m_20182_()).m_82541_();
		// atan2(z, x) measures from +X, while yaw 0 faces +Z, hence the 90° offset. For awayDir
		// (0, 0, 1): atan2(1, 0) = 90°, minus 90 gives yaw 0, facing +Z.
		float lookAwayYaw = (float)Math.toDegrees(Math.atan2(awayDir.f_82481_, awayDir.f_82479_)) - 90f;
		target.m_146922_(lookAwayYaw);

		// === STUN EFFECTS ===
		
		// Heavy Slowness - near immobilization for 1 second
		target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 20, 10, false, true));
		
		// Weakness for 1 second
		target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 20, 2, false, true));
		
		// Nausea for 2 seconds
		target.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 40, 1, false, true));
		
		// Blindness for 1 second
		target.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 20, 0, false, true));
		
		// Visual effects for teleport
		if (world instanceof ServerLevel serverLevel) {
			OpeOpeVisualDriver.swap(serverLevel, player, originalPos, teleportPos);
			OpeOpeVisualDriver.stun(serverLevel, player, teleportPos, player.m_20154_());
		}
		
		// Sound effects
		world.m_5594_(null, player.m_20183_(), 
			net.minecraft.sounds.SoundEvents.f_11852_, 
			net.minecraft.sounds.SoundSource.PLAYERS, 1.5f, 0.9f);
		world.m_5594_(null, target.m_20183_(), 
			net.minecraft.sounds.SoundEvents.f_12323_, 
			net.minecraft.sounds.SoundSource.PLAYERS, 0.8f, 0.5f);
		
		// Feedback message
		player.m_5661_(Component.m_237113_("§e§lSHAMBLES! §7- Teleported §6" + target.m_7755_().getString() + "§7 in front (stunned)"), true);
	}

	/**
	 * Play Shambles voice line for skill activation feedback
	 */
	private static void playShamblesVoiceLine(LevelAccessor world, Player player) {
		// Returns on the client side, so the voice line is only played by the server.
		if (world.m_5776_()) return;
		
		// Play Shambles voice at player's location
		world.m_5594_(null, player.m_20183_(), 
			umpremakeSoundEvents.LAW_SHAMBLES.get(), 
			net.minecraft.sounds.SoundSource.PLAYERS, 1.0f, 1.0f);
	}

	/**
	 * Feedback for when skill misses / no targets
	 */
	private static void executeMiss(LevelAccessor world, Player player) {
		world.m_5594_(null, player.m_20183_(), net.minecraft.sounds.SoundEvents.f_11937_, 
			net.minecraft.sounds.SoundSource.PLAYERS, 0.7f, 1.3f);
		
		player.m_5661_(Component.m_237113_("§cShambles §7- No valid targets in 64-block ROOM"), true);
	}

	/**
	 * Clean up skill state
	 */
	private static void endSkill(Entity entity) {
		// Resets both the skill flag and cnt1, then removes the SKILL effect from living entities
		// only.
		entity.getPersistentData().m_128347_("skill", 0);
		entity.getPersistentData().m_128347_("cnt1", 0);
		if (entity instanceof LivingEntity livingEntity)
			livingEntity.m_21195_(MinepieceModMobEffects.SKILL.get());
	}
}

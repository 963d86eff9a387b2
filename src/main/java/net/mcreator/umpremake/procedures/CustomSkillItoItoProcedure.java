package net.mcreator.umpremake.procedures;

import net.mcreator.minepiece.entity.BulletEntity;
import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.mcreator.minepiece.init.MinepieceModEntities;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.network.MinepieceModVariables;
import net.mcreator.minepiece.procedures.PlayAnimationEntity2Procedure;
import net.mcreator.minepiece.procedures.PlayAnimationProcedure;
import net.mcreator.umpremake.entity.DoflamingoEntity;
import net.mcreator.umpremake.entity.StringCloneEntity;
import net.mcreator.umpremake.init.umpremakeModParticleTypes;
import net.mcreator.umpremake.init.umpremakeSoundEvents;
import net.mcreator.umpremake.util.GameRuleHelper;
import net.mcreator.umpremake.util.StringFruitHelper;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

public class CustomSkillItoItoProcedure {
	public static void execute(LevelAccessor world, Entity entity) {
		if (!GameRuleHelper.isItoItoEnabled(world))
			return; // Ito Ito disabled by game rule
		if (entity == null)
			return;
		boolean isClone = entity instanceof StringCloneEntity;
		// NPC casters: the string clone and Doflamingo. These get client-free visuals.
		boolean isNpcItoUser = isClone || entity instanceof DoflamingoEntity;
		// The stored skill id is reduced modulo 50, so ids 21 and 71 run the same case.
		double slot = (entity.getPersistentData().m_128459_("skill") % 50);
		String cloneAnim = "";
		switch ((int) slot) {
			case 21 -> {
				// Cannon (crouch = Cage)
				if (entity.m_6144_()) {
					// The crouch check comes first, so an NPC that is crouching casts the cage
					// instead of firing a bullet.
					playAnimationPeriodic(world, entity, -4, 2, 6);
					StringCageProcedure.execute(world, entity, true);
				} else if (isNpcItoUser) {
					// NPC casters fire a real bullet entity with animation, thread trail and sound
					PlayAnimationEntity2Procedure.execute(entity, entity instanceof DoflamingoEntity ? "right_arm_front" : "speed_attack_punch");
					spawnItoBullet(world, entity);
					endSkill(entity);
					// Returns before the switch ends; endSkill has already cleared the state.
					return;
				} else {
					playAnimationPeriodic(world, entity, -10, 1, 4);
					StringBulletProcedure.execute(world, entity);
				}
			}
			case 22 -> {
				if (isClone) {
					// clones only cast the instant cage
					StringCageProcedure.execute(world, entity, false);
					PlayAnimationEntity2Procedure.execute(entity, "right_arm_front");
					endSkill(entity);
					return;
				}
				playAnimationPeriodic(world, entity, -19, 0, 6);
				if (entity.m_6144_()) {
					// crouching: instant cage
					StringCageProcedure.execute(world, entity, true);
					// Returns without endSkill, so the slot stays set and this case runs again on
					// the next call.
					return;
				}
				// The cast tick counter only grows past 0 here, so the cage and shift-count reset
				// happen once per cast.
				if (entity.getPersistentData().m_128459_("ito_cast_tick") == 0) {
					StringCageProcedure.execute(world, entity, false); // first tick only, not every cast tick
					StringCageProcedure.resetShiftCount((LivingEntity) entity);
				}
				double castTicks = entity.getPersistentData().m_128459_("ito_cast_tick");
				entity.getPersistentData().m_128347_("ito_cast_tick", castTicks + 1);
				// The counter is checked before the increment takes effect, so the cast ends on
				// the call where the stored count was 14, the 15th call.
				if (castTicks >= 14)
					endSkill(entity);
			}
			case 23 -> {
				// visual, then the prison logic
				if (isClone) {
					PlayAnimationEntity2Procedure.execute(entity, "both_arm_up");
				} else {
					playAnimationPeriodic(world, entity, -4, 2, 6);
				}
				StringCagePrisonProcedure.execute(world, entity, false);
				endSkill(entity);
			}
			case 24 -> {
				// visual, then the overheat logic
				if (isClone) {
					PlayAnimationEntity2Procedure.execute(entity, "both_arm_up");
				} else {
					playAnimationPeriodic(world, entity, -4, 2, 6);
				}
				playArmamentSound(world, entity);
				StringOverheatProcedure.execute(world, entity, 2);
				endSkill(entity);
			}
			case 25 -> {
				if (isClone) {
					endSkill(entity);
					return;
				}
				playAnimationPeriodic(world, entity, -19, 3, 6);
				StringCloneProcedure.execute(world, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), entity);
				endSkill(entity);
			}
			case 26 -> {
				if (isClone) {
					PlayAnimationEntity2Procedure.execute(entity, "both_arm_up");
				} else {
					playAnimationPeriodic(world, entity, -4, 2, 6);
				}
				playArmamentSound(world, entity);
				StringScorchingWaveProcedure.execute(world, entity, 2);
				endSkill(entity);
			}
			case 27 -> {
				// Goshikito: hold to charge, release to cast at the charge level
				if (entity.getPersistentData().m_128471_("ito_goshikito_active"))
					break; // already active
				if (!handleCharge(world, entity, "ito_goshikito")) {
					playAnimationPeriodic(world, entity, -19, 3, 6);
					break; // still charging
				}
				// The level must be read before resetCharge zeroes the counter, or it would always
				// be 1.
				int goshLevel = getChargeLevel(entity, "ito_goshikito");
				resetCharge(entity, "ito_goshikito");
				// The skill slot is not cleared here, unlike the other cases.
				StringGoshikitoProcedure.execute(world, entity, goshLevel);
			}
			case 28 -> {
				// Scorching wave, level 3
				playAnimationPeriodic(world, entity, -4, 2, 6);
				playArmamentSound(world, entity);
				StringScorchingWaveProcedure.execute(world, entity, 3);
				endSkill(entity);
			}
			case 29 -> {
				// Cage prison variant
				if (isClone) {
					PlayAnimationEntity2Procedure.execute(entity, "both_arm_up");
				} else {
					playAnimationPeriodic(world, entity, -4, 2, 6);
				}
				StringCagePrisonProcedure.execute(world, entity, true);
				endSkill(entity);
			}
			case 30 -> {
				// Web blocks
				if (isClone) {
					PlayAnimationEntity2Procedure.execute(entity, "guard");
				} else {
					playAnimationPeriodic(world, entity, -9, 0, 6);
				}
				StringWebBlockProcedure.execute(world, entity);
				endSkill(entity);
			}
			// Unknown slots, including 0, end the skill so no stale state is left.
			default -> {
				endSkill(entity);
			}
		}
	}

	// ===== Hold-to-charge helpers =====

	private static String chargeKey(String id) {
		return id + "_charge";
	}

	private static String chargingKey(String id) {
		return id + "_charging";
	}

	private static boolean isCharging(Entity entity, String id) {
		return entity != null && entity.getPersistentData().m_128471_(chargingKey(id));
	}

	/**
	 * Accumulates charge while Z is held and the entity is crouching, and plays the
	 * armament sound on each level step. Returns true when the skill should fire.
	 */
	private static boolean handleCharge(LevelAccessor world, Entity entity, String id) {
		if (entity == null)
			return false;
		boolean holding = entity.getPersistentData().m_128471_("PRESS_Z");
		boolean stillCrouching = entity.m_6144_();
		if (holding && stillCrouching) {
			entity.getPersistentData().m_128379_(chargingKey(id), true);
			// Charge counts one per call while Z is held and the entity crouches. Releasing either
			// one fires on the next call.
			double charge = entity.getPersistentData().m_128459_(chargeKey(id)) + 1;
			entity.getPersistentData().m_128347_(chargeKey(id), charge);
			playAnimationPeriodic(world, entity, -19, 3, 6); // winding-pose loop
			int newLevel = (int) Math.ceil(charge / 20.0);
			// The sound plays when a new level is reached: charge 40, 60 and 80 (levels 2, 3, 4).
			// It does not play at 20, where level 1 begins.
			if (newLevel > 1 && newLevel <= 4 && charge % 20 == 0)
				playArmamentSound(world, entity);
			return false; // do not fire while charging
		}
		// This also returns true on the first call if the player was never charging, so Goshikito
		// can fire at once at level 1.
		return true; // not charging this tick → fire now
	}

	/** Charge level 1..4, one step per 20 ticks of charge. */
	private static int getChargeLevel(Entity entity, String id) {
		if (entity == null)
			return 1;
		double charge = entity.getPersistentData().m_128459_(chargeKey(id));
		int level = (int) Math.ceil(charge / 20.0);
		// Clamped to 1..4: charge 0 gives 1, 61 gives ceil(3.05) = 4, and 200 is capped at 4.
		return Math.max(1, Math.min(4, level));
	}

	/** Armament activation sound at the entity, server side only. */
	private static void playArmamentSound(LevelAccessor world, Entity entity) {
		if (!(world instanceof ServerLevel level))
			return;
		if (umpremakeSoundEvents.ARMAMENT_HAKI_ACTIVATE == null)
			return;
		level.m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
				umpremakeSoundEvents.ARMAMENT_HAKI_ACTIVATE.get(), SoundSource.PLAYERS, 1f, 1f);
	}

	/**
	 * Pays an extra energy cost. Returns false when the entity can't afford it;
	 * errors let the cast through.
	 */
	private static boolean drainExtraEnergy(Entity entity, double amount) {
		if (entity == null)
			return true;
		try {
			MinepieceModVariables.PlayerVariables vars = entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null)
					.orElse(new MinepieceModVariables.PlayerVariables());
			if (vars.PlayerEnergy < amount)
				return false;
			vars.PlayerEnergy -= amount;
			vars.syncPlayerVariables(entity);
			return true;
		} catch (Exception e) {
			// treat failures as affordable
			return true;
		}
	}

	/** Fire the attack animation on the first tick, then re-trigger it every `interval` ticks. */
	private static void playAnimationPeriodic(LevelAccessor world, Entity entity, double anim1, double anim2, int interval) {
		double t = entity.getPersistentData().m_128459_("ito_anim_timer") + 1;
		entity.getPersistentData().m_128347_("ito_anim_timer", t);
		// The timer is shared across every Ito case and reset only by endSkill or cleanupPlayer.
		// With interval 6 it fires at t = 1, 6, 12 and so on.
		if (t == 1 || t % interval == 0)
			playAnimation(world, entity, anim1, anim2);
	}

	private static void playAnimation(LevelAccessor world, Entity entity, double anim1, double anim2) {
		if (entity instanceof LivingEntity living) {
			// Each attribute is set only if the entity has it, so entities without those
			// attributes skip that value but still run PlayAnimationProcedure.
			if (living.m_21204_().m_22171_(MinepieceModAttributes.ANIMATION_1.get()))
				living.m_21051_(MinepieceModAttributes.ANIMATION_1.get()).m_22100_(anim1);
			if (living.m_21204_().m_22171_(MinepieceModAttributes.ANIMATION_2.get()))
				living.m_21051_(MinepieceModAttributes.ANIMATION_2.get()).m_22100_(anim2);
			PlayAnimationProcedure.execute(world, entity);
		}
	}

	/**
	 * Client-free slot-21 cannon for NPC casters: fires a BulletEntity (base damage 7,
	 * scaled by StringFruitHelper), aims it at a mob's current target if there is one,
	 * and adds an 8-particle thread trail and a firing sound.
	 */
	private static void spawnItoBullet(LevelAccessor world, Entity entity) {
		if (!(world instanceof ServerLevel level))
			return;
		if (!(entity instanceof LivingEntity living))
			return;
		if (MinepieceModEntities.BULLET.get() == null)
			return;
		double bulletDamage = StringFruitHelper.scaleDamage(living, 7.0);
		BulletEntity bullet = BulletEntity.shoot(level, living, RandomSource.m_216327_(), 1.6f, bulletDamage, 0);
		if (bullet == null)
			return;
		LivingEntity target = living instanceof Mob mob ? mob.m_5448_() : null;
		// A bullet without a live mob target keeps the direction BulletEntity.shoot gave it. With
		// a target it aims from the shooter's mid-height to the target's mid-height.
		if (target != null && target.m_6084_()) {
			double dx = target.m_20185_() - living.m_20185_();
			double dy = (target.m_20186_() + target.m_20206_() * 0.5) - (living.m_20186_() + living.m_20206_() * 0.5);
			double dz = target.m_20189_() - living.m_20189_();
			bullet.m_6686_(dx, dy, dz, 1.6f, 0f);
		}
		level.m_7967_(bullet);
		SimpleParticleType strand = StringFruitHelper.getStringParticle(living,
				(SimpleParticleType) umpremakeModParticleTypes.STRING_PARTICLE.get());
		Vec3 eye = living.m_146892_();
		Vec3 look = living.m_20154_();
		for (int i = 1; i <= 8; i++) { // 8 particles down the firing line
			// Particles sit at 0.9-block steps along the look vector, from 0.9 to 7.2 blocks from
			// the eyes.
			Vec3 at = eye.m_82549_(look.m_82490_(i * 0.9));
			level.m_8767_(strand, at.f_82479_, at.f_82480_, at.f_82481_, 2, 0.12, 0.12, 0.12, 0.02);
		}
		level.m_6263_(null, living.m_20185_(), living.m_20186_(), living.m_20189_(),
				SoundEvents.f_12087_, SoundSource.PLAYERS, 1.0f, 0.7f);
	}

	/** End the current move: clear the slot + animation/cast state, drop the visual effect. */
	private static void endSkill(Entity entity) {
		entity.getPersistentData().m_128347_("skill", 0);
		entity.getPersistentData().m_128347_("ito_anim_timer", 0);
		entity.getPersistentData().m_128347_("ito_cast_tick", 0);
		// clear any in-progress charges so holding a key never leaves a stale level
		resetCharge(entity, "ito_overheat");
		resetCharge(entity, "ito_wave");
		resetCharge(entity, "ito_goshikito");
		if (entity instanceof LivingEntity living)
			living.m_21195_(MinepieceModMobEffects.SKILL.get());
	}

	/**
	 * Resets the skill slot, animation/cast state and charges so nothing stays
	 * stuck for the player.
	 */
	public static void cleanupPlayer(Entity player) {
		if (player == null)
			return;
		player.getPersistentData().m_128347_("skill", 0);
		player.getPersistentData().m_128347_("ito_anim_timer", 0);
		player.getPersistentData().m_128347_("ito_cast_tick", 0);
		resetCharge(player, "ito_overheat");
		resetCharge(player, "ito_wave");
		resetCharge(player, "ito_goshikito");
		if (player instanceof LivingEntity living)
			living.m_21195_(MinepieceModMobEffects.SKILL.get());
	}

	private static void resetCharge(Entity entity, String id) {
		if (entity == null)
			return;
		entity.getPersistentData().m_128347_(chargeKey(id), 0);
		entity.getPersistentData().m_128379_(chargingKey(id), false);
	}
}

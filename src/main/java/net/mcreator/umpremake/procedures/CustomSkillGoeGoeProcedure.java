package net.mcreator.umpremake.procedures;

import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.mcreator.minepiece.network.MinepieceModVariables;
import net.mcreator.minepiece.procedures.PlayAnimationProcedure;
import net.mcreator.umpremake.entity.GoeBarrierEntity;
import net.mcreator.umpremake.entity.GoeBeamEntity;
import net.mcreator.umpremake.entity.GoeShockwaveEntity;
import net.mcreator.umpremake.util.GameRuleHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

/**
 * Goe Goe custom moveset, base slots 21–24.
 *
 *  • 21 — beam    — voice beam along the look direction.
 *  • 22 — nova    — shockwave burst around the caster.
 *  • 23 — barrier — barrier around the caster.
 *  • 24 — cry     — cycles the voice power stage.
 *
 * VOICE POWER — three stages: I → II → III. The cry advances the stage (III wraps back to I).
 * The beam, nova and barrier scale with the stage and cost PlayerEnergy (base cost × stage).
 */
public class CustomSkillGoeGoeProcedure {
	public static final String POWER_TAG = "goe_power"; // 1..3 = voice power stage

	private static final double BEAM_BASE_COST = 50.0; /* slot 21: beam */
	private static final double NOVA_BASE_COST = 80.0; /* slot 22: nova */
	private static final double BARRIER_BASE_COST = 60.0; /* slot 23: barrier */
	private static final double CRY_COST = 0.0; /* slot 24: cry is free */

	public static void execute(LevelAccessor world, Entity entity) {
		if (!GameRuleHelper.isGoeGoeEnabled(world))
			return;
		if (entity == null)
			return;
		double skill = (entity.getPersistentData().m_128459_("skill"));
		// Base slots 21–24. Case key: skill % 50.0.
		switch ((int) (skill % 50.0)) {
			case 21 -> castBeam(world, entity);
			case 22 -> castNova(world, entity);
			case 23 -> castBarrier(world, entity);
			case 24 -> castCry(world, entity);
			default -> endSkill(entity);
		}
	}

	/** Current voice-power stage (1..3). Public so summons can scale by it. */
	public static int getPower(Entity entity) {
		int p = entity.getPersistentData().m_128451_(POWER_TAG);
		// Missing or out-of-range tags read as 0 or garbage, so anything outside 1..3 is treated
		// as stage 1; this keeps costs and scaling from ever multiplying by zero or a large
		// number.
		return (p >= 1 && p <= 3) ? p : 1;
	}

	/**
	 * Records the world tick of the latest Goe cast so that delayed animation calls from older
	 * summons can tell they have been superseded.
	 */
	public static void stampGoeCast(Entity entity) {
		try {
			entity.getPersistentData().m_128356_("goe_last_cast", entity.m_9236_().m_46467_());
		} catch (Exception ignored) {
		}
	}

	public static void holdGoeAnim(ServerLevel sl, LivingEntity owner, long spawnTick, double anim1) {
		// A cast made after this summon spawned owns the animation now; returning here keeps an
		// older beam or nova from overwriting the newer pose.
		if (owner.getPersistentData().m_128454_("goe_last_cast") > spawnTick)
			return;
		playGoeAnim(sl, owner, anim1);
	}

	public static void endGoeAnim(ServerLevel sl, LivingEntity owner, long spawnTick) {
		// Same ownership check as holdGoeAnim: only the summon from the most recent cast may reset
		// the animation attributes.
		if (owner.getPersistentData().m_128454_("goe_last_cast") > spawnTick)
			return;
		try {
			if (owner.m_21204_().m_22171_(MinepieceModAttributes.ANIMATION_1.get()))
				owner.m_21051_(MinepieceModAttributes.ANIMATION_1.get()).m_22100_(0);
			if (owner.m_21204_().m_22171_(MinepieceModAttributes.ANIMATION_2.get()))
				owner.m_21051_(MinepieceModAttributes.ANIMATION_2.get()).m_22100_(0);
		} catch (Exception ignored) {
		}
		// Runs even if the attribute reset threw, so the animation state is always pushed after
		// the reset attempt.
		PlayAnimationProcedure.execute(sl, owner);
	}

	/**
	 * Sets ANIMATION_1 to the given pose id and clears ANIMATION_2; only living entities with
	 * those attributes are affected, others are silently skipped.
	 */
	public static void playGoeAnim(LevelAccessor world, Entity entity, double anim1) {
		if (entity instanceof LivingEntity living) {
			try {
				if (living.m_21204_().m_22171_(MinepieceModAttributes.ANIMATION_1.get()))
					living.m_21051_(MinepieceModAttributes.ANIMATION_1.get()).m_22100_(anim1);
				if (living.m_21204_().m_22171_(MinepieceModAttributes.ANIMATION_2.get()))
					living.m_21051_(MinepieceModAttributes.ANIMATION_2.get()).m_22100_(0);
			} catch (Exception ignored) {
			}
			PlayAnimationProcedure.execute(world, entity);
		}
	}

	// ================= Slot 21 — beam =================
	private static void castBeam(LevelAccessor world, Entity entity) {
		if (!(world instanceof ServerLevel sl) || !(entity instanceof LivingEntity living)) {
			endSkill(entity);
			return;
		}
		int power = getPower(entity);
		// Cost scales with stage, e.g. stage 3 beam costs 50 × 3 = 150 energy; a failed charge
		// clears the skill so the slot does not retry every tick.
		if (!drainVoiceCost(entity, BEAM_BASE_COST * power)) {
			endSkill(entity);
			return;
		}
		// Stamped only after the charge succeeds, so a refused cast does not cancel the animation
		// of an earlier summon still in flight.
		stampGoeCast(entity);
		// Normalised so the beam direction has unit length regardless of the look vector's scale.
		Vec3 shootDir = living.m_20154_().m_82541_();
		GoeBeamEntity.spawnBeam(sl, living, shootDir, power, false);
		playGoeAnim(world, entity, -16.0);
		endSkill(entity);
	}

	// ================= Slot 22 — nova =================
	private static void castNova(LevelAccessor world, Entity entity) {
		if (!(world instanceof ServerLevel sl) || !(entity instanceof LivingEntity living)) {
			endSkill(entity);
			return;
		}
		int power = getPower(entity);
		// Stage 3 nova costs 80 × 3 = 240 energy.
		if (!drainVoiceCost(entity, NOVA_BASE_COST * power)) {
			endSkill(entity);
			return;
		}
		stampGoeCast(entity);
		GoeShockwaveEntity.spawnNova(sl, living, power);
		playGoeAnim(world, entity, -19.0);
		endSkill(entity);
	}

	// ================= Slot 23 — barrier =================
	private static void castBarrier(LevelAccessor world, Entity entity) {
		if (!(world instanceof ServerLevel sl) || !(entity instanceof LivingEntity living)) {
			endSkill(entity);
			return;
		}
		int power = getPower(entity);
		// Stage 3 barrier costs 60 × 3 = 180 energy.
		if (!drainVoiceCost(entity, BARRIER_BASE_COST * power)) {
			endSkill(entity);
			return;
		}
		stampGoeCast(entity);
		GoeBarrierEntity.spawnBarrier(sl, living, power);
		// No animation is played for the barrier.
		endSkill(entity);
	}

	// ================= Slot 24 — cry =================
	// Advances the voice-power stage, shows it to the player and plays a harmless
	// shockwave and sound at chest height.
	private static void castCry(LevelAccessor world, Entity entity) {
		// The cry is free and has no server-side guard, so it runs on any side and always advances
		// the stage.
		stampGoeCast(entity);
		int next = (getPower(entity) % 3) + 1; // 1 -> 2 -> 3 -> 1 cycle
		entity.getPersistentData().m_128405_(POWER_TAG, next);
		String label = next == 1 ? "I" : next == 2 ? "II" : "III — MAXIMUM";
		if (entity instanceof Player _player) {
			_player.m_5661_(Component.m_237113_("§e§lGOE! §6Voice power " + label), true);
		}
		// Harmless shockwave scaled by the new stage; pitch rises with the stage.
		if (world instanceof ServerLevel sl) {
			// Effect origin is 60% of the entity's height above its feet, roughly chest level.
			Vec3 p = entity.m_20182_().m_82520_(0, entity.m_20206_() * 0.6, 0);
			GoeShockwaveEntity.spawnHarmless(sl, p, next);
			// Pitch 0.75, 0.9 and 1.05 for stages 1, 2 and 3.
			sl.m_6263_(null, p.f_82479_, p.f_82480_, p.f_82481_, SoundEvents.f_215772_,
					SoundSource.PLAYERS, 1.2f, 0.6f + next * 0.15f);
		}
		playGoeAnim(world, entity, -7.0);
		endSkill(entity);
	}

	// ================= Shared helpers =================
	private static void endSkill(Entity entity) {
		// Clearing skill to 0 ends the move; every cast path ends here, including failed ones, so
		// the slot fires only once per trigger.
		entity.getPersistentData().m_128347_("skill", 0.0);
	}

	/**
	 * Charges the cost from the player's PlayerEnergy. If the player lacks enough, shows a
	 * message, plays a buzz and returns false. Non-players always pass.
	 */
	private static boolean drainVoiceCost(Entity entity, double cost) {
		// Zero or negative costs skip the capability lookup entirely.
		if (cost <= 0)
			return true;
		if (entity instanceof Player player) {
			try {
				MinepieceModVariables.PlayerVariables vars = entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null)
						.orElse(new MinepieceModVariables.PlayerVariables());
				if (vars.PlayerEnergy < cost) {
					// The roman numeral is built by repeating "I" clamped to 0..3, so stage 3
					// shows "III".
					player.m_5661_(Component.m_237113_("§cNot enough energy! §7Need " + (int) cost + " (voice " + "I".repeat(Math.max(0, Math.min(3, getPower(entity)))) + ")"), true);
					player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12347_, SoundSource.PLAYERS, 0.6f, 1.0f);
					return false;
				}
				vars.PlayerEnergy -= cost;
				// Syncs the reduced energy to the client after deduction.
				vars.syncPlayerVariables(entity);
				return true;
			} catch (Exception ignored) {
				// A capability failure does not block the cast.
				return true;
			}
		}
		return true;
	}
}

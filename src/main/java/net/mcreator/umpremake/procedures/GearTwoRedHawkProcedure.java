package net.mcreator.umpremake.procedures;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.umpremake.redhawk.RedHawkArmEntity;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

public class GearTwoRedHawkProcedure {
	/**
	 * Tracks which arms have already had the animation triggered,
	 * so we never fire PlayAnimationProcedure twice for the same entity.
	 */
	private static final Set<Integer> ANIM_STARTED = ConcurrentHashMap.newKeySet();

	/**
	 * Fires ONE Red Hawk fist from the entity's main arm while the skill effect is active and
	 * no earlier arm is still out. Requires Gear 2 and the 1.5B bounty advancement.
	 */
	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
		if (!(entity instanceof LivingEntity living))
			return;

		if (world.m_5776_()) {
			// Client: keep the Gear 2 pistol-punch pose while an arm is out. The arm itself is
			// spawned server-side (RedHawkArmEntity.fire).
			RedHawkArmEntity arm = findArm(entity);
			if (arm != null) {
				setPistolPose(living, world, entity, false);
				// add returns false for an arm id already seen, so the animation starts once per
				// arm rather than every tick.
				if (ANIM_STARTED.add(arm.m_19879_())) {
					try {
						net.mcreator.minepiece.procedures.PlayAnimationProcedure.execute(world, entity);
					} catch (Exception e) {
					}
				}
			} else {
				// arm ended/released — clean up animation tracking
				ANIM_STARTED.removeIf(id -> !(entity.m_9236_().m_6815_(id) instanceof RedHawkArmEntity));
			}
			return;
		}

		// ── SERVER ──────────────────────────────────────────────────────────────────────
		if (!living.m_21023_(MinepieceModMobEffects.SKILL.get())) {
			net.mcreator.umpremake.util.SkillSlots.endCast(entity, 23);
			entity.getPersistentData().m_128347_("redhawk_on", 0.0);
			return;
		}
		// While an earlier arm is still out, just keep the hold pose.
		if (hasActiveArm(entity)) {
			setPistolPose(living, world, entity, false);
			return;
		}
		MobEffectInstance pi = living.m_21124_((MobEffect) MinepieceModMobEffects.GEAR.get());
		// Amplifier 1 is Gear 2; non-player casters always fail here since the advancement check
		// needs a ServerPlayer.
		if (pi == null || pi.m_19564_() != 1 || !(entity instanceof ServerPlayer sp)
				|| !net.mcreator.umpremake.advancement.AwakeningProgression.hasAdvancement(sp, "minepiece:grade_1500_m")) {
			if (entity instanceof Player ply)
				ply.m_5661_(net.minecraft.network.chat.Component.m_237113_("\u00a7cRed Hawk requires Gear 2 and 1.5B bounty."), true);
			net.mcreator.umpremake.util.SkillSlots.endCast(entity, 23);
			entity.getPersistentData().m_128347_("redhawk_on", 0.0);
			return;
		}
		setPistolPose(living, world, entity, true);
		boolean right2 = true;
		try {
			// Defaults to the right arm if main-arm lookup throws.
			right2 = living.m_5737_() == HumanoidArm.RIGHT;
		} catch (Exception e) {
		}
		net.mcreator.umpremake.redhawk.RedHawkArmEntity.fire(living, right2);
		entity.getPersistentData().m_128347_("redhawk_on", 1.0);
	}

	/** True while one of this entity's arms exists nearby. */
	public static boolean hasActiveArm(Entity entity) {
		return findArm(entity) != null;
	}

	/**
	 * The first arm owned by this entity within 80 blocks, or null. Shared by client pose and
	 * server re-hold.
	 */
	private static net.mcreator.umpremake.redhawk.RedHawkArmEntity findArm(Entity entity) {
		if (!(entity instanceof LivingEntity living))
			return null;
		try {
			// Searches an 80-block box around the owner; an arm farther away counts as gone, so a
			// new one may fire.
			List<net.mcreator.umpremake.redhawk.RedHawkArmEntity> arms = living.m_9236_()
					.m_6443_(net.mcreator.umpremake.redhawk.RedHawkArmEntity.class, living.m_20191_().m_82400_(80),
							a -> a.ownerId() == living.m_19879_());
			return arms.isEmpty() ? null : arms.get(0);
		} catch (Throwable t) {
			return null;
		}
	}

	/**
	 * Gear 2 pistol-punch pose (ANIMATION_1 = -7, ANIMATION_2 = 1), only written when it differs.
	 * {@code full} also plays the pistol punch animation once.
	 */
	private static void setPistolPose(LivingEntity living, LevelAccessor world, Entity entity, boolean full) {
		try {
			Attribute reg1 = MinepieceModAttributes.ANIMATION_1.get();
			if (reg1 != null && living.m_21204_().m_22171_(reg1)) {
				AttributeInstance a1 = living.m_21051_(reg1);
				// Writing only on change avoids resending the same attribute value every tick.
				if (a1 != null && a1.m_22115_() != -7)
					a1.m_22100_(-7);
			}
			Attribute reg2 = MinepieceModAttributes.ANIMATION_2.get();
			if (reg2 != null && living.m_21204_().m_22171_(reg2)) {
				AttributeInstance a2 = living.m_21051_(reg2);
				if (a2 != null && a2.m_22115_() != 1)
					a2.m_22100_(1);
			}
			if (full) { // one-shot on cast
				net.mcreator.minepiece.procedures.PlayAnimationProcedure.execute(world, entity);
				net.mcreator.minepiece.procedures.PlayAnimationEntity2Procedure.execute(entity, "punch_gomu_pistol");
			}
		} catch (Exception e) {
		}
	}
}

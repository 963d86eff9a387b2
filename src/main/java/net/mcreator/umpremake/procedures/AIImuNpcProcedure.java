/*
 * Runs one AI tick for the Imu NPC, and only for a living UmpImuEntity. It counts how long the Imu
 * has held a target and runs the shared AI procedures. It then tops up its passive effects, blade
 * and aura before any combat logic. With no target it resets its counters and removes the wings.
 * With a target it faces it and ticks cooldowns, haki, flight and dark-step, and every sixth tick
 * it may pick a skill by distance, target health and cooldowns, record it and start it. The steps
 * share state through the entity's persistent data, under keys such as skill, cnt_x,
 * imu_last_skill and imu_cd_<id>.
 */
package net.mcreator.umpremake.procedures;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.init.MinepieceModParticleTypes;
import net.mcreator.minepiece.procedures.AIActiveProcedure;
import net.mcreator.minepiece.procedures.AIDevilFruitUserProcedure;
import net.mcreator.minepiece.procedures.AIFlyActiveProcedure;
import net.mcreator.minepiece.procedures.GetDistanceProcedure;
import net.mcreator.minepiece.procedures.LogicStartProcedure;
import net.mcreator.minepiece.procedures.SetStatusProcedure;
import net.mcreator.minepiece.procedures.StartTechniqueEntityProcedure;
import net.mcreator.umpremake.entity.ImuFxEntity;
import net.mcreator.umpremake.entity.UmpImuEntity;
import net.mcreator.umpremake.init.ImuItems;
import net.mcreator.umpremake.item.ImuBladeItem;
import net.mcreator.umpremake.obs.init.ModMobEffects;
import net.mcreator.umpremake.util.GameRuleHelper;
import net.mcreator.umpremake.util.ImuCombat;
import net.mcreator.umpremake.util.ImuDomiReversi;
import net.mcreator.umpremake.util.ImuSfx;
import net.mcreator.umpremake.util.ImuVfx;
import net.mcreator.umpremake.wings.ImuWings;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

/**
 * AI của NPC Imu: chọn mục tiêu, hiệu ứng thụ động, bay đuổi, dark-step,
 * nổ cận chiến và chọn chiêu theo khoảng cách + cooldown riêng từng chiêu.
 */
public class AIImuNpcProcedure {

	/**
	 * These stat values are passed unchanged to SetStatusProcedure on every call that gets past
	 * the entity checks, even when the Imu is under water or has no target.
	 */
	private static final double POWER = 34, RESISTANCE = 3, ARMAMENT = 9, OBSERVATION = 9;

	/**
	 * Persistent data stores skill codes as doubles, but the switches and cooldown keys cast them
	 * to int, so each code must be a distinct whole number.
	 */
	private static final double SKILL_NEMESIS = 2156, SKILL_NEMESIS_DASH = 2163, SKILL_DOMINION = 2157,
			SKILL_OMEN = 2158, SKILL_ECLIPSE = 2159, SKILL_GRAM = 2160;
	private static final double SKILL_GUARD = 2161, SKILL_SWEEP = 2162;
	private static final double SKILL_DOMI = 2164; // Domi Reversi

	/**
	 * Holds the code of the skill picked last, which canUse refuses so no skill is chosen twice in
	 * a row; it is reset to 0 when the fight ends.
	 */
	private static final String LAST_SKILL = "imu_last_skill";
	// cooldown dash (đơn vị tick)
	private static final String DARKSTEP_CD = "imu_cd_darkstep";

	public static void execute(LevelAccessor world, Entity entity) {
		// A null entity, one for which m_6084_ is false, or one that is not an UmpImuEntity leaves
		// every stored value untouched.
		if (entity == null || !entity.m_6084_())
			return;
		if (!(entity instanceof UmpImuEntity imu))
			return;

		// đếm số tick đang có mục tiêu; mỗi 20 tick đẩy lên tối thiểu 20
		LivingEntity rsTarget = (entity instanceof Mob rm) ? rm.m_5448_() : null;
		if (rsTarget != null && rsTarget.m_6084_()) {
			entity.getPersistentData().m_128347_("cnt_target", entity.getPersistentData().m_128459_("cnt_target") + 1);
			// On ticks where the age modulo 20 is 10, the counter is raised to at least 20; for
			// example, a target held for 3 ticks reads 20 after that tick instead of 3.
			if (entity.f_19797_ % 20 == 10)
				entity.getPersistentData().m_128347_("cnt_target",
						Math.max(entity.getPersistentData().m_128459_("cnt_target"), 20));
		} else {
			// Losing the target, or the target no longer passing the liveness check, resets the
			// counter to 0.
			entity.getPersistentData().m_128347_("cnt_target", 0.0);
		}

		// The shared procedures run before the water and no-target exits, so they still act in
		// both of those cases.
		AIActiveProcedure.execute(world, entity);
		AIDevilFruitUserProcedure.execute(entity);
		SetStatusProcedure.execute(entity, POWER, RESISTANCE, ARMAMENT, OBSERVATION);

		refreshHalo(imu); // hào quang (buff ẩn)
		refreshSovereign(imu); // Haoshoku Sovereign
		refreshRegen(imu); // hồi máu vĩnh viễn (Regeneration III)
		refreshBackstep(imu); // giữ hiệu ứng COOLDOWN_TIME_BACK_STEP
		ensureBlade(imu); // đảm bảo luôn cầm ImuBladeItem
		// The aura is drawn only on a server level; the last argument is true when health is below
		// 35% of max, for example under 70 of 200.
		if (world instanceof ServerLevel asl)
			ImuVfx.aura(asl, imu, ImuVfx.Tint.SHADOW, imu.f_19797_, imu.m_21223_() < imu.m_21233_() * 0.35f);
		// dưới nước: tắt cánh, gỡ skill/bay và bỏ lượt
		if (entity.m_5842_()) {
			neutralizeInWater(entity);
			return;
		}

		// không có mục tiêu → đánh trả kẻ vừa gây sát thương (trừ demon)
		LivingEntity imuLast = (entity instanceof Mob lm) ? lm.m_21188_() : null;
		LivingEntity target = (entity instanceof Mob m) ? m.m_5448_() : null;
		if (target == null || !target.m_6084_()) {
			// The fallback target must pass the liveness check, must not be the Imu itself and
			// must not be a demon by ImuDomiReversi; it is also set as the mob's target, so later
			// ticks keep it.
			if (imuLast != null && imuLast.m_6084_() && imuLast != entity && !ImuDomiReversi.isDemon(imuLast)) {
				if (entity instanceof Mob m)
					m.m_6710_(imuLast);
				target = imuLast;
			}
		}
		boolean hasTarget = (target != null && target.m_6084_());
		// chạy nhanh khi đuổi mục tiêu ở xa
		imu.m_6858_(hasTarget && GetDistanceProcedure.execute(entity) > 6);
		if (!hasTarget) { // hết trận: reset bộ đếm và chiêu cuối
			entity.getPersistentData().m_128347_("cnt_x", 0.0);
			entity.getPersistentData().m_128347_(LAST_SKILL, 0.0);
			landImu(imu); // hết địch → tắt cánh
			return;
		}

		// Facing is updated every tick that has a target, before any skill logic.
		entity.m_7618_(EntityAnchorArgument.Anchor.EYES, target.m_20182_());
		// Mỗi skill code có cooldown riêng, tránh lặp liên tục cùng 1 chiêu.
		tickSkillCooldowns(entity);
		clearStaleSlow(imu);
		tickHaoshoku(world, imu);
		tickFlight(world, imu); // bay đuổi địch — flap, glide khi lao xuống
		// Dark-step is tried only while no skill code is set, so a teleport cannot cut into a
		// running technique.
		if (entity.getPersistentData().m_128459_("skill") == 0)
			tickDarkStep(imu, target);
		// chiêu treo quá 300 tick → gỡ skill
		if (entity.getPersistentData().m_128459_("skill") != 0) {
			// imu_skill_age counts consecutive ticks with a non-zero skill; on the 301st such tick
			// the skill is forced back to 0, so a technique that never clears itself cannot freeze
			// the AI.
			int sa = entity.getPersistentData().m_128451_("imu_skill_age") + 1;
			entity.getPersistentData().m_128405_("imu_skill_age", sa);
			if (sa > 300) {
				entity.getPersistentData().m_128347_("skill", 0.0);
				entity.getPersistentData().m_128405_("imu_skill_age", 0);
			}
		} else
			entity.getPersistentData().m_128405_("imu_skill_age", 0);

		{
			// cnt_x throttles decisions: it rises by one per tick, and only when it passes 5 (the
			// sixth tick) is it reset and a choice attempted.
			entity.getPersistentData().m_128347_("cnt_x", entity.getPersistentData().m_128459_("cnt_x") + 1);
			if (entity.getPersistentData().m_128459_("cnt_x") > 5) {
				entity.getPersistentData().m_128347_("cnt_x", 0.0);
				// The gamerule is checked after the reset, so a disabled rule still uses up the
				// slot and the next try comes six ticks later.
				if (!GameRuleHelper.isImuEnabled(world))
					return;
				if (LogicStartProcedure.execute(entity)) {
					if (entity.getPersistentData().m_128459_("skill") != 0)
						return;
					double distance = GetDistanceProcedure.execute(entity);
					// Backstep and edict both return early while a skill is set, so here they act
					// only when the Imu is idle, and chooseSkill still runs after them on the same
					// tick.
					tickBackstep(imu, distance); // bị áp sát → aiJump
					tickEdict(world, imu, target, distance); // địch sát bên → nổ bóng tối quanh Imu
					double skill = chooseSkill(entity, distance, target);
					if (skill == 0) { // không có chiêu → trả animation về empty khi pose xong hoặc bị kẹt
						if (!imu.animationprocedure.equals("empty") && (imu.isPoseFinished() || imu.isAnimStuck()))
							imu.setAnimation("empty");
						return;
					}
					snapFace(imu, target); // quay mặt hẳn về target trước khi ra đòn
					playSkillAnimation(imu, skill);
					// The cooldown and LAST_SKILL are written before the technique starts, so the
					// next choice already skips this code; the same cooldownTicks value is passed
					// to StartTechniqueEntityProcedure.
					setSkillCooldown(entity, skill);
					entity.getPersistentData().m_128347_(LAST_SKILL, skill);
					StartTechniqueEntityProcedure.execute(world, entity, 0.0, skill, cooldownTicks(skill));
				}
			}
		}
	}

	// =====================================================================
	// DARK-STEP: địch cách 12..32 block → dịch chuyển tới cạnh địch (2.5 block,
	// phía Imu), bóng tối ở hai đầu, hồi 200 tick.
	// =====================================================================
	private static void tickDarkStep(UmpImuEntity imu, LivingEntity target) {
		if (imu.m_9236_().m_5776_())
			return;
		// This countdown only advances on calls made while skill is 0 and a target exists, so the
		// 200-tick wait stretches while skills run or between fights.
		double cd = imu.getPersistentData().m_128459_(DARKSTEP_CD);
		if (cd > 0) {
			imu.getPersistentData().m_128347_(DARKSTEP_CD, cd - 1);
			return;
		}
		double distance = GetDistanceProcedure.execute(imu);
		if (distance < 12 || distance > 32)
			return;
		// In range and off cooldown, each call dashes with a 35% chance, so on average a dash
		// comes after about three calls.
		if (Math.random() > 0.35)
			return; // không dash mỗi nhịp

		if (imu.m_9236_() instanceof ServerLevel sl) {
			Vec3 from = imu.m_20182_();
			// The direction runs from the target toward the Imu with its height dropped, so the
			// Imu lands on its own side; for example, Imu at x=20 and target at x=0 on the same z
			// gives dir (1,0,0) and a landing x of 2.5.
			Vec3 dir = from.m_82546_(target.m_20182_());
			dir = new Vec3(dir.f_82479_, 0, dir.f_82481_);
			// When both stand at the same x and z, the vector is too short to normalise, so +x is
			// used instead.
			if (dir.m_82556_() < 1.0E-6)
				dir = new Vec3(1, 0, 0);
			dir = dir.m_82541_();
			Vec3 to = target.m_20182_().m_82549_(dir.m_82490_(2.5));
			// The height passed is the target's own, which matches to because dir has no vertical
			// part.
			imu.m_6021_(to.f_82479_, target.m_20186_(), to.f_82481_);
			imu.m_20256_(Vec3.f_82478_);
			imu.f_19864_ = true;
			snapFace(imu, target);
			// A failure while looking up or spawning particles skips only the smoke at both ends;
			// the sound and cooldown still follow.
			try {
				sl.m_8767_((SimpleParticleType) MinepieceModParticleTypes.PARTICLE_DARK.get(), from.f_82479_, from.f_82480_ + 1, from.f_82481_, 30, 0.4, 0.8, 0.4, 0.3);
				sl.m_8767_((SimpleParticleType) MinepieceModParticleTypes.PARTICLE_DARK.get(), to.f_82479_, to.f_82480_ + 1, to.f_82481_, 30, 0.4, 0.8, 0.4, 0.3);
			} catch (Throwable ignored) {
			}
			ImuSfx.play(sl, to, "minepiece:unlimited_void", SoundEvents.f_11860_, 1.0f, 1.1f);
			imu.getPersistentData().m_128347_(DARKSTEP_CD, 200.0); // 10 giây
		}
	}

	/** Quay mặt và thân thẳng về target ngay trong tick. */
	private static void snapFace(UmpImuEntity imu, LivingEntity target) {
		// atan2 of the z and x differences gives the angle from +x in degrees, and subtracting 90
		// gives yaw where 0 faces +z; for example, a target straight along +z gives 90 - 90 = 0.
		float yaw = (float) (Math.atan2(target.m_20189_() - imu.m_20189_(), target.m_20185_() - imu.m_20185_()) * (180 / Math.PI)) - 90;
		// The yaw is written to every rotation setter and field here so the turn completes within
		// this tick.
		imu.m_146922_(yaw);
		imu.f_19859_ = yaw;
		imu.m_5618_(yaw);
		imu.f_20884_ = yaw;
		imu.m_5616_(yaw);
	}

	// =====================================================================
	// CHỌN CHIÊU: theo khoảng cách, máu địch và cooldown; không lặp chiêu vừa dùng.
	// =====================================================================
	private static double chooseSkill(Entity entity, double distance, LivingEntity target) {
		// Rules are tried in fixed priority and the first match wins, so an earlier random roll
		// can pre-empt later rules; for example, at distance 10 with all cooldowns clear and
		// healthy target, Domi Reversi wins half the time if canCastMore allows, else Eclipse on a
		// 20% roll, else Dominion.
		double last = entity.getPersistentData().m_128459_(LAST_SKILL);
		// For example, 24 of 100 health gives 0.24, below 0.3, which gives Eclipse first priority
		// when it is in range and usable.
		float targetHealthRatio = target.m_21223_() / target.m_21233_();
		// địch máu thấp (< 30%) trong 6..30 block → ưu tiên ECLIPSE
		if (targetHealthRatio < 0.3 && canUse(entity, SKILL_ECLIPSE, last) && distance >= 6 && distance <= 30)
			return SKILL_ECLIPSE;
		if (distance >= 5 && distance <= 24 && ImuDomiReversi.canCastMore(entity) && canUse(entity, SKILL_DOMI, last)
				&& Math.random() < 0.5)
			return SKILL_DOMI;
		if (distance >= 14 && distance < 48 && canUse(entity, SKILL_OMEN, last))
			return SKILL_OMEN;
		if (distance >= 6 && distance <= 30 && canUse(entity, SKILL_ECLIPSE, last) && Math.random() < 0.2)
			return SKILL_ECLIPSE;
		if (distance >= 4 && distance < 14 && canUse(entity, SKILL_DOMINION, last))
			return SKILL_DOMINION;
		if (distance >= 6 && distance < 14 && entity.m_20096_() && canUse(entity, SKILL_NEMESIS_DASH, last))
			return SKILL_NEMESIS_DASH;
		if (distance < 8 && entity.m_20096_() && canUse(entity, SKILL_NEMESIS, last))
			return SKILL_NEMESIS;
		if (distance < 10 && canUse(entity, SKILL_GRAM, last))
			return SKILL_GRAM;
		if (distance < 8 && canUse(entity, SKILL_SWEEP, last))
			return SKILL_SWEEP;
		// Guard: 35%, khi địch ở gần.
		if (distance < 8 && canUse(entity, SKILL_GUARD, last) && Math.random() < 0.35)
			return SKILL_GUARD;
		// 0 means no skill, and execute then only resets the animation.
		return 0;
	}

	private static boolean canUse(Entity entity, double skillId, double lastSkill) {
		if (skillId == lastSkill)
			return false; // không lặp LIÊN TIẾP cùng 1 chiêu
		return canUseSkill(entity, skillId);
	}

	private static void playSkillAnimation(UmpImuEntity imu, double skill) {
		// Codes are cast to int to match the int-cast case labels; an unknown code gives null and
		// leaves the current animation as it is.
		String anim = switch ((int) skill) {
			case (int) SKILL_NEMESIS -> "punch_overhead";
			case (int) SKILL_NEMESIS_DASH -> "sword_to_right";
			case (int) SKILL_DOMINION -> "sword_rotate";
			case (int) SKILL_OMEN -> "right_arm_front";
			case (int) SKILL_ECLIPSE -> "both_arm_up";
			case (int) SKILL_GRAM -> "sword_overhead";
			case (int) SKILL_GUARD -> "guard";
			case (int) SKILL_SWEEP -> (Math.random() < 0.5) ? "sword_to_right" : "sword_to_left"; // đảo bên ngẫu nhiên
			case (int) SKILL_DOMI -> "both_arm_up";
			default -> null;
		};
		if (anim != null)
			imu.setAnimation(anim);
	}

	private static boolean canUseSkill(Entity entity, double skillId) {
		String key = cooldownKey((int) skillId);
		// A missing key counts as ready, as does a value at or below 0, so a new entity can use
		// every skill at once.
		return !entity.getPersistentData().m_128441_(key) || entity.getPersistentData().m_128459_(key) <= 0.0;
	}

	private static void setSkillCooldown(Entity entity, double skillId) {
		// The full cooldown goes under imu_cd_<id>, and tickSkillCooldowns then removes one per
		// tick.
		entity.getPersistentData().m_128347_(cooldownKey((int) skillId), cooldownTicks(skillId));
	}

	private static void tickSkillCooldowns(Entity entity) {
		// Only codes in this list count down, and only on ticks that reach this call, with a
		// target and out of water, so cooldowns freeze between fights; a code missing from this
		// list would never become usable again after first use.
		for (int id : new int[]{(int) SKILL_NEMESIS, (int) SKILL_DOMINION, (int) SKILL_OMEN,
				(int) SKILL_ECLIPSE, (int) SKILL_GRAM, (int) SKILL_GUARD, (int) SKILL_SWEEP,
				(int) SKILL_NEMESIS_DASH, (int) SKILL_DOMI}) {
			String key = cooldownKey(id);
			double remaining = entity.getPersistentData().m_128459_(key);
			// Whole-number cooldowns stop at exactly 0 and never go below it.
			if (remaining > 0)
				entity.getPersistentData().m_128347_(key, remaining - 1);
		}
	}

	private static String cooldownKey(int skillId) {
		// For example, Gram gives the key imu_cd_2160.
		return "imu_cd_" + skillId;
	}

	private static double cooldownTicks(double skillId) {
		// Ticks until reuse; for example, Eclipse's 320 is 16 seconds at 20 ticks per second. Any
		// unlisted code falls back to 30.
		return switch ((int) skillId) {
			case (int) SKILL_ECLIPSE -> 320;
			case (int) SKILL_GRAM -> 130;
			case (int) SKILL_NEMESIS -> 140;
			case (int) SKILL_OMEN -> 90;
			case (int) SKILL_DOMINION -> 110;
			case (int) SKILL_NEMESIS_DASH -> 30;
			case (int) SKILL_GUARD -> 160;
			case (int) SKILL_SWEEP -> 50;
			case (int) SKILL_DOMI -> 300;
			default -> 30;
		};
	}

	// Gán lại IMU_HALO khi còn dưới 30 tick.
	private static void refreshHalo(UmpImuEntity imu) {
		// The hidden halo is reapplied for 100 ticks whenever under 30 remain, so it stays
		// continuous without being replaced every tick; if it is unregistered or lookup fails,
		// nothing happens.
		if (imu.m_9236_().m_5776_())
			return;
		try {
			if (ModMobEffects.IMU_HALO == null
					|| !ModMobEffects.IMU_HALO.isPresent())
				return;
			MobEffect halo = ModMobEffects.IMU_HALO.get();
			MobEffectInstance cur = imu.m_21124_(halo);
			if (cur == null || cur.m_19557_() < 30)
				imu.m_7292_(new MobEffectInstance(halo, 100, 0, false, false, false));
		} catch (Throwable ignored) {
		}
	}

	private static void refreshRegen(UmpImuEntity imu) {
		try {
			MobEffectInstance cur = imu.m_21124_(MobEffects.f_19605_);
			// Amplifier 2 is level III; the effect is reapplied when missing, weaker than 2, or
			// under 200 ticks, and the new instance lasts Integer.MAX_VALUE ticks.
			if (cur == null || cur.m_19564_() < 2 || cur.m_19557_() < 200)
				imu.m_7292_(new MobEffectInstance(
						MobEffects.f_19605_, Integer.MAX_VALUE, 2, false, false));
		} catch (Throwable ignored) {
		}
	}

	private static void refreshSovereign(UmpImuEntity imu) {
		if (imu.m_9236_().m_5776_())
			return;
		try {
			if (MinepieceModMobEffects.SOVEREIGN_HAKI == null)
				return;
			MobEffect sov = MinepieceModMobEffects.SOVEREIGN_HAKI.get();
			if (sov == null)
				return;
			MobEffectInstance cur = imu.m_21124_(sov);
			// This uses the halo's refresh pattern with amplifier 12; because the duration starts
			// at Integer.MAX_VALUE, in practice it is reapplied only when missing.
			if (cur == null || cur.m_19557_() < 30)
				imu.m_7292_(new MobEffectInstance(sov, Integer.MAX_VALUE, 12, false, false, false));
		} catch (Throwable ignored) {
		}
	}

	private static void refreshBackstep(UmpImuEntity imu) {
		if (imu.m_9236_().m_5776_())
			return;
		try {
			if (MinepieceModMobEffects.COOLDOWN_TIME_BACK_STEP == null)
				return;
			MobEffect backstep = MinepieceModMobEffects.COOLDOWN_TIME_BACK_STEP.get();
			if (backstep == null)
				return;
			MobEffectInstance cur = imu.m_21124_(backstep);
			// tickBackstep returns whenever this effect is present, so keeping it applied here
			// governs whether the backstep jump can fire.
			if (cur == null || cur.m_19557_() < 30)
				imu.m_7292_(new MobEffectInstance(backstep, Integer.MAX_VALUE, 9, false, false, false));
		} catch (Throwable ignored) {
		}
	}

	private static void ensureBlade(UmpImuEntity imu) {
		if (imu.m_9236_().m_5776_())
			return;
		try {
			if (ImuItems.IMU_BLADE == null || !ImuItems.IMU_BLADE.isPresent())
				return;
			ItemStack held = imu.m_21205_();
			// Any ImuBladeItem already in the main hand is kept as it is, whatever its tags.
			if (held.m_41720_() instanceof ImuBladeItem)
				return;
			ItemStack blade = new ItemStack(ImuItems.IMU_BLADE.get());
			// A newly made blade gets the Unbreakable and Range 3.0 tags before going into the
			// main hand.
			blade.m_41784_().m_128379_("Unbreakable", true);
			blade.m_41784_().m_128347_("Range", 3.0);
			imu.m_8061_(EquipmentSlot.MAINHAND, blade);
			imu.m_21409_(EquipmentSlot.MAINHAND, 0.0f);
		} catch (Throwable ignored) {
		}
	}

	// ngoài chiêu thì gỡ Slowness còn sót
	private static void clearStaleSlow(UmpImuEntity imu) {
		try {
			// Slowness is removed only between skills, so a skill that slows the Imu keeps that
			// effect while it runs.
			if (imu.getPersistentData().m_128459_("skill") != 0)
				return;
			if (imu.m_21023_(MobEffects.f_19597_))
				imu.m_21195_(MobEffects.f_19597_);
		} catch (Throwable ignored) {
		}
	}

	// Haoshoku (skill 255) khi rảnh, cách nhau 300 tick; gỡ skill 255 treo khi đã hết hiệu ứng SKILL.
	private static void tickHaoshoku(LevelAccessor world, UmpImuEntity imu) {
		// A haki skill (code 255) left set after the SKILL effect ends is cleared here, which lets
		// this method and the idle-only actions run again.
		if (imu.getPersistentData().m_128459_("skill") == 255
				&& !imu.m_21023_(MinepieceModMobEffects.SKILL.get()))
			imu.getPersistentData().m_128347_("skill", 0.0);
		if (imu.getPersistentData().m_128459_("skill") != 0)
			return;
		// cnt_haki starts at 0, so the first idle tick makes it 1 and fires at once; it is then
		// set to -300, so the next firing comes 301 idle ticks later.
		double haki = imu.getPersistentData().m_128459_("cnt_haki") + 1;
		imu.getPersistentData().m_128347_("cnt_haki", haki);
		if (haki <= 0)
			return;
		imu.getPersistentData().m_128347_("cnt_haki", -300.0);
		try {
			// Haki starts with 1.0 and a 0 cooldown, unlike the 0.0 and cooldownTicks used for
			// chosen skills.
			StartTechniqueEntityProcedure.execute(world, imu, 1.0, 255.0, 0.0);
		} catch (Throwable ignored) {
		}
	}

	// Bay chỉ khi không có chiêu; cánh FLAP khi bay, GLIDE khi lao xuống, tắt khi chạm đất.
	private static void tickFlight(LevelAccessor world, UmpImuEntity imu) {
		if (imu.m_9236_().m_5776_())
			return;
		if (imu.m_20069_()) {
			landImu(imu);
			return;
		}
		// The flight effect is not topped up during a skill, so it can run out during a long
		// technique.
		if (imu.getPersistentData().m_128459_("skill") != 0)
			return;
		try {
			if (MinepieceModMobEffects.FLY_EFFECT == null)
				return;
			MobEffect fly = MinepieceModMobEffects.FLY_EFFECT.get();
			// Each call adds 20 ticks up to a cap of 109; for example, 100 left becomes 109, and
			// at 109 or more it is left alone.
			int current = imu.m_21023_(fly) ? imu.m_21124_(fly).m_19557_() : 0;
			if (current < 109)
				imu.m_7292_(new MobEffectInstance(fly, Math.min(current + 20, 109), 21, false, false));
		} catch (Throwable ignored) {
			// A failure here also skips the fly procedure and all wing handling for this tick.
			return;
		}
		AIFlyActiveProcedure.execute(world, imu);
		LivingEntity chased = imu.m_5448_();
		boolean hasTarget = chased != null && chased.m_6084_();
		// PRESS_SPACE is read after AIFlyActiveProcedure has run, so it reflects that call.
		boolean flying = hasTarget && imu.getPersistentData().m_128471_("PRESS_SPACE");
		if (flying && world instanceof ServerLevel) {
			Vec3 dm = imu.m_20184_();
			if (hasTarget && imu.getPersistentData().m_128471_("PRESS_W"))
				dm = boostChase(imu, chased, dm);
			double vy = dm.f_82480_;
			// Wings glide when falling faster than 0.1 per tick and flap otherwise; they are
			// equipped on first use and only switched mode after that.
			ImuWings.Mode pose = vy < -0.1 ? ImuWings.Mode.GLIDE : ImuWings.Mode.FLAP;
			if (!ImuWings.isEquipped(imu))
				ImuWings.equip(imu, pose);
			else
				ImuWings.setMode(imu, pose);
		} else {
			// imu_air counts consecutive ticks off the ground and out of water; only after more
			// than 8 do the wings switch to AUTO, so short hops remove them instead.
			int air = imu.getPersistentData().m_128451_("imu_air");
			air = !imu.m_20096_() && !imu.m_20069_() ? air + 1 : 0;
			imu.getPersistentData().m_128405_("imu_air", air);
			if (air > 8 && world instanceof ServerLevel)
				ImuWings.setMode(imu, ImuWings.Mode.AUTO);
			else
				landImu(imu);
		}
	}

	// Tăng tốc ngang/dọc khi bay đuổi mục tiêu cách hơn 4 block.
	private static Vec3 boostChase(UmpImuEntity imu, LivingEntity target, Vec3 dm) {
		// Horizontal speed is raised toward min(1.55, 0.62 + 0.075 * dist) by at most 1.35 times
		// per call; for example, at dist 10 the target is 1.37 and 0.8 becomes 1.08. Near-zero
		// speed is left alone because it has no direction to scale.
		double dist = imu.m_20182_().m_82554_(target.m_20182_());
		if (dist <= 4.0)
			return dm;
		Vec3 out = dm;
		double horiz = Math.sqrt(out.f_82479_ * out.f_82479_ + out.f_82481_ * out.f_82481_);
		double want = Math.min(1.55, 0.62 + dist * 0.075);
		if (horiz > 0.001 && horiz < want) {
			double f = Math.min(want / horiz, 1.35);
			out = new Vec3(out.f_82479_ * f, out.f_82480_, out.f_82481_ * f);
		}
		// dy compares body centres; beyond 1.5 blocks the vertical speed toward the target becomes
		// min(0.62, 0.16 + 0.05 * |dy|), for example 0.46 at dy 6, unless the current vertical
		// speed is already larger in size.
		double dy = target.m_20186_() + target.m_20206_() * 0.5 - (imu.m_20186_() + imu.m_20206_() * 0.5);
		if (Math.abs(dy) > 1.5) {
			double wantY = Math.copySign(Math.min(0.62, 0.16 + Math.abs(dy) * 0.05), dy);
			if (Math.abs(out.f_82480_) < Math.abs(wantY))
				out = new Vec3(out.f_82479_, wantY, out.f_82481_);
		}
		// This is a reference comparison, so velocity is written only when a new Vec3 was built.
		if (out != dm)
			imu.m_20256_(out);
		return out;
	}

	/**
	 * Stores a world time rather than a countdown, so the lock expires by game time even on ticks
	 * when tickEdict is not reached.
	 */
	private static final String EDICT_LOCK = "imu_edict_lock";

	// Địch trong 6 block → nổ bóng tối quanh Imu, khoá 380 tick.
	private static void tickEdict(LevelAccessor world, UmpImuEntity imu, LivingEntity target, double distance) {
		if (imu.m_9236_().m_5776_())
			return;
		if (distance >= 6.0) return;
		if (imu.getPersistentData().m_128459_("skill") != 0) return;
		long now = imu.m_9236_().m_46467_();
		if (imu.getPersistentData().m_128454_(EDICT_LOCK) > now) return;
		// The lock is set before any effects, so the burst fires at most once per 380 ticks; for
		// example, a trigger at time 1000 locks until 1380.
		imu.getPersistentData().m_128356_(EDICT_LOCK, now + 380L);
		if (world instanceof ServerLevel sl) {
			Vec3 p = imu.m_20182_();
			ImuFxEntity.spawn(sl, ImuFxEntity.Kind.SHADOW_BURST,
					p.f_82479_, p.f_82480_ + 0.6, p.f_82481_, imu.m_146908_(), 2.2f);
			ImuCombat.blast(sl, imu, p, 7.0, 12.0f, 1.7, 45);
			ImuSfx.impact(sl, p, 0.8f);
			ImuVfx.megaImpact(sl, imu, p, 9.0f, ImuVfx.Tint.SHADOW, false);
			try {
				sl.m_8767_((SimpleParticleType) MinepieceModParticleTypes.PARTICLE_DARK.get(), p.f_82479_, p.f_82480_ + 1, p.f_82481_, 40, 1.5, 1.0, 1.5, 0.2);
			} catch (Throwable ignored) {
			}
		}
	}

	// =====================================================================
	// BACK STEP: địch trong 6 block, không có chiêu, không bị Slowness và không
	// có COOLDOWN_TIME_BACK_STEP → nhảy qua aiJump().
	// =====================================================================
	private static void tickBackstep(UmpImuEntity imu, double distance) {
		if (imu.m_9236_().m_5776_()) return;
		if (distance > 6.0) return;
		if (imu.getPersistentData().m_128459_("skill") != 0) return;
		if (imu.m_21023_(MobEffects.f_19597_)) return;
		try {
			if (MinepieceModMobEffects.COOLDOWN_TIME_BACK_STEP == null) return;
			if (imu.m_21023_(MinepieceModMobEffects.COOLDOWN_TIME_BACK_STEP.get())) return;
		} catch (Throwable ignored) {}
		// A failure while checking the cooldown effect falls through to here, so the jump still
		// fires.
		imu.m_6862_(true);
		imu.aiJump();
	}

	/** Tháo cánh nếu đang đeo. */
	private static void landImu(UmpImuEntity imu) {
		try {
			if (ImuWings.isEquipped(imu))
				ImuWings.unequip(imu);
		} catch (Throwable ignored) {}
	}

	/** Dưới nước: tháo cánh, gỡ hiệu ứng SKILL và bay, reset bộ đếm cnt_x. */
	private static void neutralizeInWater(Entity entity) {
		if (!(entity instanceof LivingEntity le))
			return;
		if (entity instanceof UmpImuEntity wimu)
			landImu(wimu);
		try {
			// Both removals share one try, so a failure on the SKILL line also skips removing
			// flight.
			if (le.m_21023_(MinepieceModMobEffects.SKILL.get()))
				le.m_21195_(MinepieceModMobEffects.SKILL.get());
			if (MinepieceModMobEffects.FLY_EFFECT != null
					&& le.m_21023_(MinepieceModMobEffects.FLY_EFFECT.get()))
				le.m_21195_(MinepieceModMobEffects.FLY_EFFECT.get());
		} catch (Throwable ignored) {}
		// Resetting cnt_x restarts the six-tick decision count after the Imu leaves water.
		entity.getPersistentData().m_128347_("cnt_x", 0.0);
	}
}

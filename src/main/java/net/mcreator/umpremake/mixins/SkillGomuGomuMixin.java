package net.mcreator.umpremake.mixins;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.procedures.CalculateAttackProcedure;
import net.mcreator.minepiece.procedures.GetDistanceProcedure;
import net.mcreator.minepiece.procedures.SkillGomuGomuProcedure;
import net.mcreator.umpremake.advancement.AwakeningProgression;
import net.mcreator.umpremake.events.NpcGearFourHandler;
import net.mcreator.umpremake.gear5.Gear5Skills;
import net.mcreator.umpremake.procedures.AILuffy1Procedure;
import net.mcreator.umpremake.procedures.GearFourKingCobraProcedure;
import net.mcreator.umpremake.procedures.GearFourPythonBarrageProcedure;
import net.mcreator.umpremake.procedures.GearFourPythonProcedure;
import net.mcreator.umpremake.procedures.GearTwoRedHawkProcedure;
import net.mcreator.umpremake.util.GameRuleHelper;
import net.mcreator.umpremake.util.GearFourTargetRules;
import net.mcreator.umpremake.util.NikaFruit;
import net.mcreator.umpremake.util.SkillSlots;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Intercepts MinePiece's Gomu Gomu procedure for Nika holders and Luffy NPCs. It covers Gear Five
 * dispatch, Gear Four slot routing, Red Hawk, and the cooldown rebate.
 */
@Mixin(value = SkillGomuGomuProcedure.class, remap = false, priority = 2000)
public class SkillGomuGomuMixin {

	@Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false)
	private static void onExecute(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
		if (!(entity instanceof LivingEntity npc)) return;
		if (!NikaFruit.has(npc) && !NpcGearFourHandler.isLuffy(npc)) return;
		// Runs before the game rule check, so sparks roll even with Gomu handling disabled.
		AwakeningProgression.rollSpark(entity, 5);
		if (!GameRuleHelper.isGomuEnabled(world)) return;

		MobEffect gearEffect = MinepieceModMobEffects.GEAR.get();
		MobEffectInstance gearInst = npc.m_21124_(gearEffect);
		// g is -1 without the GEAR effect. 3 and up counts as Gear Four; 10 and up takes the Gear
		// Five branch first.
		int g = gearInst == null ? -1 : gearInst.m_19564_();
		boolean inGearFour = g >= 3;

		// Every path in this branch returns, so the Gear Four code below never sees g >= 10. Slot
		// 25 and unlisted slots go to the original. Slots 21-24 and 26-30 are cleared and
		// cancelled.
		if (g >= 10) {
			CompoundTag ndg5 = entity.getPersistentData();
			double d50g5 = ndg5.m_128459_("skill");
			double m50g5 = d50g5 % 50;
			if (Gear5Skills.dispatch(world, entity, d50g5)) {
				SkillSlots.removeSkillEffect(entity);
				ci.cancel();
				return;
			}
			if (m50g5 == 25) {
				return;
			}
			if (m50g5 == 21 || m50g5 == 22 || m50g5 == 23 || m50g5 == 24
					|| m50g5 == 26 || m50g5 == 27 || m50g5 == 28 || m50g5 == 29 || m50g5 == 30) {
				ndg5.m_128347_("skill", 0);
				SkillSlots.removeSkillEffect(entity);
				ci.cancel();
				return;
			}
			return;
		}

		// An active Python Barrage advances one beat per call; leaving Gear Four stops it.
		double barrage = entity.getPersistentData().m_128459_("g4_barrage");
		// While a barrage is active, every call is consumed by it, whatever skill is set.
		if (barrage > 0) {
			if (!inGearFour) GearFourPythonBarrageProcedure.stop(world, entity);
			else GearFourPythonBarrageProcedure.drive(world, entity);
			ci.cancel();
			return;
		}

		CompoundTag nd = entity.getPersistentData();
		double rawSkill = nd.m_128459_("skill");
		double d50 = rawSkill % 50;

		// Outside Gear Four, slot 23 casts Red Hawk; checked before the Gear Four
		// gate below rejects the lower gears.
		if (!inGearFour && d50 == 23) {
			GearTwoRedHawkProcedure.execute(world, x, y, z, entity);
			ci.cancel();
			return;
		}
		if (!inGearFour) return;

		// A raw skill of 255 is left to the original procedure.
		if (rawSkill == 255) return;

		// Luffy NPCs get their Gear Four slot picked by the router.
		if (NpcGearFourHandler.isLuffy(npc)) {
			// d50 is re-read because routing may have rewritten skill.
			routeGearFourSlot(npc, d50, rawSkill);
			d50 = SkillSlots.slotOf(entity);
		}

		// skill is cleared before the procedure runs, so the cast cannot fire twice.
		if (d50 == 21) {
			nd.m_128347_("skill", 0);
			grantCastImmunity(npc);
			GearFourPythonProcedure.execute(world, x, y, z, entity);
			ci.cancel();
			return;
		}
		if (d50 == 26) {
			nd.m_128347_("skill", 0);
			grantCastImmunity(npc);
			GearFourKingCobraProcedure.execute(world, x, y, z, entity);
			ci.cancel();
			return;
		}
		// Unlike 21 and 26, skill is not cleared here.
		if (d50 == 27) {
			grantCastImmunity(npc);
			GearFourPythonBarrageProcedure.trigger(world, entity);
			ci.cancel();
			return;
		}
		// Slot 25 is left to the original procedure.
		if (d50 == 25) {
			return;
		}
		// Any other slot is cleared and the original skipped. Only 0 reaches the original.
		if (d50 != 0) {
			nd.m_128347_("skill", 0);
			SkillSlots.removeSkillEffect(entity);
			ci.cancel();
		}
	}

	/**
	 * RETURN injections do not run on calls cancelled at HEAD. So um_g4_cast set by park waits for
	 * the next call that reaches the original's end.
	 */
	@Inject(method = "execute", at = @At("RETURN"), remap = false)
	private static void afterExecute(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
		if (!(entity instanceof LivingEntity npc)) return;
		CompoundTag pd = entity.getPersistentData();

		// Cooldown rebate for routed casts. Runs at RETURN so the original
		// procedure's cooldown is already applied and can be halved.
		if (pd.m_128459_("um_g4_cast") > 0) {
			pd.m_128473_("um_g4_cast");
			rebateCooldown(npc);
		}
		// Re-arm the rebate once the cast has resolved.
		if (pd.m_128459_("um_g4_rebated") > 0 && pd.m_128459_("skill") == 0
				&& pd.m_128459_("g4_barrage") <= 0) {
			pd.m_128473_("um_g4_rebated");
		}

		// A requested return to base form happens once the handler allows it.
		if (pd.m_128459_("um_g4_base") <= 0) return;
		NpcGearFourHandler.requestBase(npc);
		if (!NpcGearFourHandler.canDropForm(npc)) return;
		pd.m_128473_("um_g4_base");
		NpcGearFourHandler.forceBase(npc);
	}

	/** Set when the router parks a cast; consumed at RETURN to trigger the cooldown rebate. */
	private static final String KEY_CAST = "um_g4_cast";
	/** Marks that the current cast's cooldown has already been halved. */
	private static final String KEY_REBATED = "um_g4_rebated";

	/** True while a skill cast is still running. */
	private static boolean castLive(LivingEntity npc) {
		if (SkillSlots.busy(npc)) return true;
		return npc.m_21124_(MinepieceModMobEffects.SKILL.get()) != null;
	}

	/** Puts the given slot into the skill value, keeping the block part, and flags the cast for a rebate. */
	private static void park(CompoundTag pd, double rawSkill, double slot) {
		// Example: rawSkill 1372 with slot 26 gives 1372 - 22 + 26 = 1376.
		pd.m_128347_("skill", rawSkill - (rawSkill % 50) + slot);
		pd.m_128347_(KEY_CAST, 1.0);
	}

	/** Brief invulnerability and Resistance while a Gear Four cast starts; failures are ignored. */
	private static void grantCastImmunity(LivingEntity caster) {
		try {
			// Raises f_19802_ to at least 20 and never lowers a larger value.
			caster.f_19802_ = Math.max(caster.f_19802_, 20);
			// 20 ticks at amplifier 2, not ambient and not visible.
			caster.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 20, 2, false, false));
		} catch (Throwable e) {
		}
	}

	/** Clears the parked skill, its rebate marker and the skill effect. */
	private static void dropCast(CompoundTag pd, LivingEntity living) {
		pd.m_128347_("skill", 0);
		pd.m_128473_(KEY_REBATED);
		SkillSlots.removeSkillEffect(living);
	}

	/** Distance within which a Python slot may turn into a plain melee swing. */
	private static final double MELEE_RANGE = 3.0;

	/**
	 * Picks the Gear Four slot for a Luffy NPC. Without a worthy target it asks
	 * to return to base form and drops the cast; otherwise it parks King Cobra
	 * at range and rotates Python, Python Barrage and King Cobra up close, with
	 * an occasional melee swing.
	 */
	private static void routeGearFourSlot(LivingEntity npc, double d50, double rawSkill) {
		CompoundTag pd = npc.getPersistentData();
		// An active AILuffy1 skips the worthiness test. The base request is set even mid-cast, but
		// the drop waits for the cast to end.
		if (!AILuffy1Procedure.isActive(npc) && !GearFourTargetRules.worthy(npc, GearFourTargetRules.targetOf(npc))) {
			pd.m_128347_("um_g4_base", 1.0);
			if (castLive(npc)) return;
			dropCast(pd, npc);
			return;
		}
		// A running cast is never rerouted.
		if (castLive(npc)) return;

		double dist = GetDistanceProcedure.execute(npc);
		// Example: distance 100 leaves the slot alone, 50 parks King Cobra, and 10 picks by slot.
		if (dist > 90) return; // too far away: leave the slot alone
		if (dist > 24) {
			park(pd, rawSkill, 26); // King Cobra at range
			return;
		}
		if (d50 == 22) {
			park(pd, rawSkill, 26);
			return;
		}
		if (d50 == 24) {
			park(pd, rawSkill, 27); // Python Barrage
			return;
		}
		if (d50 == 21) {
			// 15% chance within MELEE_RANGE.
			if (dist <= MELEE_RANGE && npc.m_217043_().m_188500_() < 0.15) {
				meleeSwing(npc, pd);
				return;
			}
			// Rotate Python, Python Barrage and King Cobra.
			int turn = (int) (pd.m_128459_("um_g4_rot") % 3);
			pd.m_128347_("um_g4_rot", pd.m_128459_("um_g4_rot") + 1);
			park(pd, rawSkill, turn == 1 ? 27 : turn == 2 ? 26 : 21);
			return;
		}
		// Default to Python.
		park(pd, rawSkill, 21);
	}

	/**
	 * Clears the parked skill, performs a normal attack through
	 * {@link CalculateAttackProcedure} and applies a 12-tick cooldown.
	 */
	private static void meleeSwing(LivingEntity npc, CompoundTag pd) {
		pd.m_128347_("skill", 0);
		SkillSlots.removeSkillEffect(npc);
		CalculateAttackProcedure.execute(npc.m_9236_(), npc);
		npc.m_7292_(new MobEffectInstance(
				MinepieceModMobEffects.COOLDOWN_TIME.get(), 12, 0, false, false));
	}

	/**
	 * Once per cast, halves the remaining duration of both cooldown effects,
	 * never going below 8 ticks.
	 */
	private static void rebateCooldown(LivingEntity npc) {
		CompoundTag pd = npc.getPersistentData();
		// Set before halving, so a second call within the same cast does nothing.
		if (pd.m_128459_(KEY_REBATED) > 0) return;
		pd.m_128347_(KEY_REBATED, 1.0);
		for (MobEffect cd : new MobEffect[]{
				MinepieceModMobEffects.COOLDOWN_TIME.get(),
				MinepieceModMobEffects.COOLDOWN_TIME_COMBAT.get()}) {
			MobEffectInstance inst = npc.m_21124_(cd);
			if (inst == null) continue;
			// Timers at or below the 8-tick floor are left alone.
			int left = inst.m_19557_();
			// Example: 30 ticks becomes 15 and 12 becomes 8. The replacement keeps the amplifier
			// and both flags.
			if (left <= 8) continue;
			npc.m_7292_(new MobEffectInstance(
					cd, Math.max(8, (int) (left * 0.5)), inst.m_19564_(),
					inst.m_19571_(), inst.m_19572_()));
		}
	}

}

package net.mcreator.umpremake.events;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.procedures.LogicCooldownCombatProcedure;
import net.mcreator.minepiece.procedures.LogicStartProcedure;
import net.mcreator.minepiece.procedures.ResetCounterProcedure;
import net.mcreator.minepiece.procedures.ReturnCharactorDevilFrutiProcedure;
import net.mcreator.umpremake.init.umpremakeModItems;
import net.mcreator.umpremake.procedures.AILuffy1Procedure;
import net.mcreator.umpremake.procedures.CustomGearChangeProcedure;
import net.mcreator.umpremake.util.GameRuleHelper;
import net.mcreator.umpremake.util.GearFourTargetRules;
import net.mcreator.umpremake.util.NpcLuffyForms;
import net.mcreator.umpremake.util.SkillSlots;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * NPC Gear Four automation for Luffy. While his target is judged worth it
 * ({@link net.mcreator.umpremake.util.GearFourTargetRules#evaluate}) he climbs one gear per
 * cycle; when it is not, he steps down one gear, or from Gear Four asks for the Base form,
 * which is honoured on a later tick. Leaving Gear Four starts a rest window during which he
 * does not climb. Busy skill slots ({@link net.mcreator.umpremake.util.SkillSlots#busy})
 * are never interrupted.
 */
@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.FORGE, modid = "umpremake")
public class NpcGearFourHandler {

	/**
	 * Spacing between gear changes in ticks; with one change per cycle, Base to Gear Four takes at
	 * least three cycles, 60 ticks.
	 */
	private static final int GEAR_PERIOD = 20;
	private static final int TARGET_POLL_BASE = 20;   // below Gear Four: poll for a worthy target
	private static final int TARGET_POLL_GEARED = 60; // at Gear Four: check the fight is still worth it
	private static final int FORM_REST_TICKS = 100;   // rest after leaving Gear Four before climbing again

	private static final String KEY_GEAR_GATE = "um_g4_gear";
	private static final String KEY_POLL_GATE = "um_g4_poll";
	private static final String KEY_FORM_START = "um_g4_form";
	private static final String KEY_REST_UNTIL = "um_g4_rest";
	private static final String KEY_EXIT_REQUEST = "um_g4_exit";

	@SubscribeEvent
	public static void onLivingTick(LivingEvent.LivingTickEvent event) {
		LivingEntity npc = event.getEntity();
		if (npc.m_9236_().m_5776_())
			return;
		if (!isLuffy(npc))
			return;
		// Game-rule gates.
		if (!GameRuleHelper.isGearFourEnabled(npc.m_9236_()))
			return;
		if (!GameRuleHelper.isGomuEnabled(npc.m_9236_()))
			return;
		// Stay out of the way while AILuffy1Procedure drives him.
		if (AILuffy1Procedure.isActive(npc))
			return;
		if (ReturnCharactorDevilFrutiProcedure.execute(npc).m_41720_() != umpremakeModItems.ITEM_DEVIL_FRUIT_NIKA.get())
			return;

		// All timing state sits in persistent data as absolute game times, so it survives save and
		// reload; a missing key reads as 0, which every gate treats as open.
		CompoundTag pd = npc.getPersistentData();
		long now = npc.m_9236_().m_46467_();
		int amp = gearAmplifier(npc); // 3 = Gear Four

		// A Gear Four form that has ended still carries its form-start stamp; close it out
		// here before any early return below strands it.
		if (amp < 3)
			noteFormEnded(npc, pd, now);

		// A pending Base request is honoured before the rest check, as soon as the form may
		// be dropped (canDropForm); otherwise the request stays until it can be.
		if (amp >= 3 && pd.m_128459_(KEY_EXIT_REQUEST) > 0 && canDropForm(npc)) {
			// Passing true starts the rest window and drops the gear effect in one step rather
			// than stepping down through lower gears.
			exitGearFour(npc, amp, true);
			return;
		}

		// Resting: shed any leftover gear one level at a time and do nothing else.
		if (resting(pd, now)) {
			// While resting, each tick removes one gear level; a Gear Three left behind reaches
			// Base in three ticks, and reaching Base clears the rest window early.
			if (amp > 0)
				exitGearFour(npc, amp, false);
			return;
		}

		// Minepiece combat-logic gates and busy skill slots.
		if (!LogicStartProcedure.execute(npc))
			return;
		if (LogicCooldownCombatProcedure.execute(npc))
			return;
		if (SkillSlots.busy(npc))
			return;

		// Poll gate: every TARGET_POLL_BASE ticks below Gear Four, every TARGET_POLL_GEARED at it.
		if (!targetPollReady(pd, now, amp))
			return;

		// At most one gear change per GEAR_PERIOD.
		if (now < pd.m_128454_(KEY_GEAR_GATE))
			return;
		// The gate is pushed forward before the verdict is known, so a step down or a Base request
		// also uses up the period.
		pd.m_128356_(KEY_GEAR_GATE, now + GEAR_PERIOD);

		LivingEntity target = npc instanceof Mob mob ? mob.m_5448_() : null;
		GearFourTargetRules.Verdict verdict = GearFourTargetRules.evaluate(npc, target);
		if (verdict.worthwhile()) {
			if (amp < 3)
				climbOneGear(npc, pd);
		} else {
			// Not worth it: ask for Base from Gear Four, or step down one gear.
			if (amp >= 3)
				requestBase(npc);
			else if (amp > 0)
				exitGearFour(npc, amp, false);
		}
	}

	private static void climbOneGear(LivingEntity npc, CompoundTag pd) {
		ResetCounterProcedure.execute(npc);
		// Setting the skill number and zeroing its counter, plus the SKILL effect below, starts
		// the gear-change skill; the effect has no set end, so something else has to remove it.
		pd.m_128347_("skill", 25.0);
		pd.m_128347_("cnt1", 0.0); // start the gear-change skill
		npc.m_7292_(new MobEffectInstance(MinepieceModMobEffects.SKILL.get(), Integer.MAX_VALUE, 0, false, false));
		// Climbing into Gear Four: stamp the form start and re-arm the transform heal.
		if (gearAmplifier(npc) >= 2) {
			pd.m_128356_(KEY_FORM_START, npc.m_9236_().m_46467_());
			CustomGearChangeProcedure.armGear4TransformHeal(npc);
		}
	}

	/** Target poll throttle: every TARGET_POLL_BASE ticks below Gear Four, every TARGET_POLL_GEARED at Gear Four. */
	private static boolean targetPollReady(CompoundTag pd, long now, int amp) {
		if (now < pd.m_128454_(KEY_POLL_GATE))
			return false;
		// The next interval depends on the gear at poll time; a poll at amp 3 waits 60 ticks, so a
		// change to not worth it can go unnoticed for up to 60 ticks.
		pd.m_128356_(KEY_POLL_GATE, now + (amp >= 3 ? TARGET_POLL_GEARED : TARGET_POLL_BASE));
		return true;
	}

	/**
	 * A Gear Four form has ended: drop its stamps and any pending Base request, start the
	 * rest window and remove the Gear Four modifiers.
	 */
	private static void noteFormEnded(LivingEntity npc, CompoundTag pd, long now) {
		// Without a form-start stamp there is nothing to close, so this runs only once for each
		// Gear Four form.
		if (pd.m_128454_(KEY_FORM_START) <= 0L)
			return;
		pd.m_128473_(KEY_FORM_START);
		pd.m_128473_(KEY_EXIT_REQUEST); // nothing left to exit from
		pd.m_128473_(KEY_GEAR_GATE);
		pd.m_128473_(KEY_POLL_GATE);
		// The rest ends FORM_REST_TICKS after the form is seen to have ended; for example at tick
		// 1000 it runs until 1100.
		pd.m_128356_(KEY_REST_UNTIL, now + FORM_REST_TICKS);
		CustomGearChangeProcedure.removeGear4Modifiers(npc);
	}

	private static boolean resting(CompoundTag pd, long now) {
		long until = pd.m_128454_(KEY_REST_UNTIL);
		// A cleared key reads as 0, so 0 means no rest window at all, not a window that has
		// already ended.
		return until > 0 && now < until;
	}

	/**
	 * Drops the gear. Leaving Gear Four removes the gear effect and starts the rest window;
	 * lower gears step down one level, and reaching Base clears the rest window.
	 */
	private static void exitGearFour(LivingEntity npc, int amp, boolean wasGearFour) {
		CompoundTag pd = npc.getPersistentData();
		MobEffect gear = MinepieceModMobEffects.GEAR.get();
		pd.m_128473_(KEY_FORM_START);
		pd.m_128473_(KEY_EXIT_REQUEST); // just honoured
		// Only leaving Gear Four clears the gates; a step down below it keeps the ones just set,
		// so the next step waits a full period.
		if (wasGearFour) {
			pd.m_128473_(KEY_GEAR_GATE);
			pd.m_128473_(KEY_POLL_GATE);
			// Rest is counted from when the form is dropped, so a later noteFormEnded finds no
			// stamp and does not restart it.
			pd.m_128356_(KEY_REST_UNTIL, npc.m_9236_().m_46467_() + FORM_REST_TICKS);
			CustomGearChangeProcedure.removeGear4Modifiers(npc);
			npc.m_21195_(gear);
			return;
		}
		npc.m_21195_(gear);
		int next = amp - 1;
		if (next >= 1)
			npc.m_7292_(new MobEffectInstance(gear, 3000, next, true, true));
		else
			pd.m_128473_(KEY_REST_UNTIL); // back at Base: clear the rest window
	}

	/** Whether the entity is an NPC Luffy. */
	public static boolean isLuffy(LivingEntity entity) {
		return NpcLuffyForms.isLuffy(entity);
	}

	/**
	 * Asks for the Base form. The request is honoured on a later tick once the form may be
	 * dropped ({@link #canDropForm}), which also starts the rest window.
	 */
	public static void requestBase(LivingEntity npc) {
		// This only sets a flag; a flag set below Gear Four is cleared the next time a form ends
		// or the handler drops a gear.
		npc.getPersistentData().m_128347_(KEY_EXIT_REQUEST, 1.0);
	}

	/**
	 * Clears the rest window, the gear and poll gates and any pending Base request, so the
	 * next tick may climb right away.
	 */
	public static void forceEscalate(LivingEntity npc) {
		CompoundTag pd = npc.getPersistentData();
		pd.m_128473_(KEY_REST_UNTIL);
		pd.m_128473_(KEY_GEAR_GATE);
		pd.m_128473_(KEY_POLL_GATE);
		pd.m_128473_(KEY_EXIT_REQUEST);
	}

	/**
	 * Whether Luffy's Gear Four may be dropped right now: no busy skill slot and no SKILL
	 * effect on him.
	 */
	public static boolean canDropForm(LivingEntity npc) {
		return !SkillSlots.busy(npc) && npc.m_21124_(MinepieceModMobEffects.SKILL.get()) == null;
	}

	/**
	 * Drops Gear Four to Base this instant and starts the rest window. No-op unless he is
	 * at Gear Four.
	 */
	public static void forceBase(LivingEntity npc) {
		int amp = gearAmplifier(npc);
		if (amp < 3)
			return;
		CompoundTag pd = npc.getPersistentData();
		pd.m_128356_(KEY_REST_UNTIL, npc.m_9236_().m_46467_() + FORM_REST_TICKS);
		pd.m_128473_(KEY_FORM_START);
		pd.m_128473_(KEY_GEAR_GATE);
		pd.m_128473_(KEY_POLL_GATE);
		pd.m_128473_(KEY_EXIT_REQUEST);
		CustomGearChangeProcedure.removeGear4Modifiers(npc);
		npc.m_21195_(MinepieceModMobEffects.GEAR.get());
	}

	/** Current gear amplifier; 3 = Gear Four. */
	public static int gearAmplifier(LivingEntity npc) {
		return NpcLuffyForms.gearAmplifier(npc);
	}

	/** Starts the Gear Four rest window now. No-op for a null entity. */
	public static void beginRest(Entity npc) {
		// Catches every Throwable, so a failed write leaves the rest window unset and gives no
		// sign of it.
		if (npc == null) return;
		try {
			npc.getPersistentData().m_128356_(KEY_REST_UNTIL,
					npc.m_9236_().m_46467_() + FORM_REST_TICKS);
		} catch (Throwable ignored) {
		}
	}
}

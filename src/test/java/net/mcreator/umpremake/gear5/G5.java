package net.mcreator.umpremake.gear5;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.network.MinepieceModVariables;
import net.mcreator.minepiece.procedures.SkillGomuGomuProcedure;
import net.mcreator.umpremake.TestGame;
import net.mcreator.umpremake.init.umpremakeModItems;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/** Gear 5 test set-up: the Nika fruit eaten, the GEAR effect at amplifier 10, skill presses as the base mod's key makes them. */
final class G5 {
	/**
	 * The ItemStack is made fresh for each call, so no two tests share the same fruit stack.
	 */
	static ServerPlayer nika() {
		ServerPlayer p = TestGame.player();
		p.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(v -> v.PlayerDevilFruit = new ItemStack(umpremakeModItems.ITEM_DEVIL_FRUIT_NIKA.get()));
		return p;
	}

	static void gear(LivingEntity e, int amp) {
		// A duration of 20000 ticks outlasts every test here, so the form never runs out on its
		// own during a test.
		e.m_7292_(new MobEffectInstance(MinepieceModMobEffects.GEAR.get(), 20000, amp));
	}

	/** The base mod's technique key: stores the slot in "skill" and runs the fruit's skill procedure. */
	static void press(LivingEntity e, int slot) {
		// The slot has to be in "skill" before the procedure runs. Tests read it back as 0 to see
		// that a press was consumed.
		e.getPersistentData().m_128347_("skill", slot);
		SkillGomuGomuProcedure.execute(e.m_9236_(), e.m_20185_(), e.m_20186_(), e.m_20189_(), e);
	}

	/** Ends every running move and cooldown so each test starts fresh. */
	static void reset(ServerPlayer p) {
		Gear5Skills.cancelAll(p);
		Gear5Giant.forceEnd(p);
		// The keys are copied to an array first, so removing them does not change the set the loop
		// walks over.
		for (String k : p.getPersistentData().m_128431_().toArray(new String[0]))
			if (k.startsWith("g5_cd_"))
				p.getPersistentData().m_128473_(k);
		// This undoes what creativeHasNoCooldown sets. Otherwise later tests would skip their
		// cooldowns.
		p.m_150110_().f_35937_ = false;
	}
}

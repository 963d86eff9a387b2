/*
 * Checks fruit awakening end to end with one shared player. fresh resets position, health and hit
 * cooldown and grants the 1.5B bounty grade. eat swaps the fruit in the base mod's player
 * variables, and beatenDown leaves the player at 2 HP from a zombie hit. Awakening tests light a
 * spark by command or by skill casts, drop the player to death's door, and then read the
 * advancements, AwakeningProgression state, messages and blocks left by the cinematic.
 */
package net.mcreator.umpremake.advancement;

import static org.junit.jupiter.api.Assertions.*;

import net.mcreator.minepiece.init.MinepieceModItems;
import net.mcreator.minepiece.network.MinepieceModVariables;
import net.mcreator.minepiece.procedures.DevilFruitSkill1Procedure;
import net.mcreator.minepiece.procedures.RangeAttackProcedure;
import net.mcreator.minepiece.procedures.SkillMeraMeraProcedure;
import net.mcreator.umpremake.TestGame;
import net.mcreator.umpremake.client.cinematic.AwakeningClientCinematic;
import net.mcreator.umpremake.init.umpremakeModBlocks;
import net.mcreator.umpremake.init.umpremakeModItems;
import net.minecraft.advancements.Advancement;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Fruit awakening: spark, the 15%-HP awakening with its advancements and cinematic, the bounty gate, the reset, generic fruits. */
class AwakeningTest {
	private ServerPlayer p;

	@BeforeAll
	static void boot() {
		TestGame.boot();
	}

	@BeforeEach
	void fresh() {
		p = TestGame.player();
		p.m_7678_(0.5, 64, 0.5, 0, 0);
		p.m_21153_(p.m_21233_());
		// Zeroes the hit-cooldown timer so that beatenDown's damage is not ignored.
		p.f_19802_ = 0;
		// The grade is on by default; tests that need it off turn it off after fresh.
		gate(true);
	}

	static Advancement adv(String id) {
		// Looks the advancement up by id on the server's advancement list.
		return TestGame.player().f_8924_.m_129889_().m_136041_(new ResourceLocation(id));
	}

	static boolean has(String id) {
		// True once every criterion of the advancement is done.
		return TestGame.player().m_8960_().m_135996_(adv(id)).m_8193_();
	}

	/** The base mod's 1.5B bounty grade advancement. */
	static void gate(boolean on) {
		ServerPlayer p = TestGame.player();
		if (on)
			p.m_8960_().m_135988_(adv("minepiece:grade_1500_m"), "granted");
		else
			p.m_8960_().m_135998_(adv("minepiece:grade_1500_m"), "granted");
	}

	static void eat(Item fruit) {
		TestGame.player().getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(v -> v.PlayerDevilFruit = new ItemStack(fruit));
	}

	/** A mob's hit down to 2 HP, the "death door". */
	void beatenDown() {
		Monster z = TestGame.spawn(EntityType.f_20501_, 3.5, 64, 0.5);
		// Damage equal to health minus 2 leaves exactly 2 HP, whatever the health was.
		p.m_6469_(p.m_269291_().m_269333_(z), p.m_21223_() - 2);
		// Removes the zombie so it cannot hit the player again during later ticks.
		z.m_146870_();
	}

	@Test
	void sparkedFruitAwakensAtDeathsDoorWithItsCinematic() {
		eat(umpremakeModItems.ITEM_DEVIL_FRUIT_ITO_ITO.get());
		// The command returns 1 on success.
		assertEquals(1, TestGame.command("umpremake awakening spark"));
		assertTrue(AwakeningProgression.hasSpark(p, AwakeningProgression.FRUIT_ITO));
		beatenDown();
		TestGame.ticks(1);
		assertTrue(has("umpremake:awakening/ito/awakened") && has("umpremake:awakening/ito/root"));
		assertTrue(AwakeningProgression.isActive(p, AwakeningProgression.FRUIT_ITO));
		assertFalse(AwakeningProgression.hasSpark(p, AwakeningProgression.FRUIT_ITO));
		// At least 12 health, from the cinematic's heal of half the max health.
		assertTrue(p.m_21223_() >= 12, "the cinematic heals half the max health");
		assertTrue(AwakeningCinematic.isRunning(p));
		assertTrue(AwakeningClientCinematic.isActive(), "the client plays the cinematic");
		// 130 ticks lets the cinematic run out.
		TestGame.ticks(130);
		assertFalse(AwakeningCinematic.isRunning(p));
		int strings = 0;
		// Counts string blocks in a 17 × 13 × 17 box around the landing spot.
		for (BlockPos b : BlockPos.m_121940_(new BlockPos(-8, 60, -8), new BlockPos(8, 72, 8)))
			if (TestGame.level().m_8055_(b).m_60734_() == umpremakeModBlocks.STRING_BLOCK.get())
				strings++;
		assertTrue(strings > 0, "the Ito finale strings up the ground");
	}

	@Test
	void noAwakeningBelowTheBountyGate() {
		eat(MinepieceModItems.ITEM_DEVIL_FRUIT_MOCHI_MOCHI.get());
		TestGame.command("umpremake awakening spark");
		gate(false);
		beatenDown();
		TestGame.ticks(2);
		assertFalse(AwakeningProgression.isAwakened(p, AwakeningProgression.FRUIT_MOCHI));
		assertTrue(AwakeningProgression.hasSpark(p, AwakeningProgression.FRUIT_MOCHI), "the spark waits");
	}

	@Test
	void sparkRollsOncePerSkillValueBehindTheGate() {
		eat(MinepieceModItems.ITEM_DEVIL_FRUIT_MERA_MERA.get());
		// Clears the marker so the first roll in this test is not blocked by an earlier one.
		p.getPersistentData().m_128473_("umpremake_awaken_rolled");
		gate(false);
		p.getPersistentData().m_128347_("skill", 21);
		SkillMeraMeraProcedure.execute(p.m_9236_(), p.m_20185_(), p.m_20186_(), p.m_20189_(), p);
		assertFalse(p.getPersistentData().m_128441_("umpremake_awaken_rolled"), "no roll without the 1.5B grade");
		gate(true);
		SkillMeraMeraProcedure.execute(p.m_9236_(), p.m_20185_(), p.m_20186_(), p.m_20189_(), p);
		// The marker stores the skill value that was rolled for, here 21.
		assertEquals(21, p.getPersistentData().m_128459_("umpremake_awaken_rolled"));
		p.getPersistentData().m_128347_("skill", 0);
		// A tick with skill 0 clears the marker so the next cast can roll again.
		TestGame.ticks(1);
		assertFalse(p.getPersistentData().m_128441_("umpremake_awaken_rolled"), "skill 0 re-arms the roll");
	}

	@Test
	void guraSkillCastsLightTheSpark() {
		eat(MinepieceModItems.ITEM_DEVIL_FRUIT_GURA_GURA.get());
		// Alternates slots 21 and 22 for up to 3000 steps and stops as soon as the spark is lit.
		for (int i = 0; i < 3000 && !AwakeningProgression.hasSpark(p, AwakeningProgression.FRUIT_GURA); i++) {
			p.getPersistentData().m_128347_("skill", 21 + i % 2);
			DevilFruitSkill1Procedure.execute(p.m_9236_(), p.m_20185_(), p.m_20186_(), p.m_20189_(), p);
		}
		// Ends the cast so the loop's skill value does not carry into later tests.
		p.getPersistentData().m_128347_("skill", 0);
		assertTrue(AwakeningProgression.hasSpark(p, AwakeningProgression.FRUIT_GURA));
	}

	@Test
	void resetCommandPutsTheFruitToSleep() {
		eat(MinepieceModItems.ITEM_DEVIL_FRUIT_GURA_GURA.get());
		// The cinematic command makes Gura active without a spark or a near-death hit.
		TestGame.command("umpremake awakening cinematic");
		assertTrue(AwakeningProgression.isActive(p, AwakeningProgression.FRUIT_GURA));
		TestGame.ticks(130);
		assertEquals(1, TestGame.command("umpremake awakening reset"));
		assertFalse(AwakeningProgression.isActive(p, AwakeningProgression.FRUIT_GURA));
		assertFalse(has("umpremake:awakening/gura/awakened"));
		assertTrue(TestGame.messages().contains("§7[test] Awakening reset for Gura."));
		TestGame.ticks(100);
		// The 100 extra ticks must not awaken the fruit again.
		assertFalse(AwakeningProgression.isAwakened(p, AwakeningProgression.FRUIT_GURA), "stays reset");
	}

	@Test
	void anotherGenericFruitStaysAsleepAfterTheFirstAwakens() {
		eat(MinepieceModItems.ITEM_DEVIL_FRUIT_SUNA_SUNA.get());
		TestGame.command("umpremake awakening cinematic");
		TestGame.ticks(130);
		assertTrue(GenericFruitAwakening.isActive(p));
		// Swapping to a new fruit after Suna awakened must not carry the awakened state over.
		eat(MinepieceModItems.ITEM_DEVIL_FRUIT_HIE_HIE.get());
		TestGame.ticks(100);
		assertFalse(GenericFruitAwakening.isActive(p), "the new fruit needs its own spark and near-death");
	}

	@Test
	void genericFruitAwakensAndHitsHarder() {
		eat(MinepieceModItems.ITEM_DEVIL_FRUIT_MERO_MERO.get());
		TestGame.command("umpremake awakening spark");
		beatenDown();
		TestGame.ticks(1);
		assertTrue(TestGame.messages().contains("§6§lMero Mero no Mi has AWAKENED! §7+15% damage on all its skills."));
		assertTrue(has("umpremake:awakening/generic/awakened"));
		TestGame.ticks(130);
		Monster z = TestGame.spawn(EntityType.f_20501_, 2.5, 64, 0.5);
		z.m_21051_(net.minecraft.world.entity.ai.attributes.Attributes.f_22276_).m_22100_(100);
		z.m_21153_(100);
		p.getPersistentData().m_128347_("skill", 21);
		// Damage 20 and Range 4 reach the zombie 2 blocks away.
		p.getPersistentData().m_128347_("Damage", 20);
		p.getPersistentData().m_128347_("Range", 4);
		RangeAttackProcedure.execute(p.m_9236_(), p.m_20185_(), p.m_20186_(), p.m_20189_(), p);
		// 100 - 20 × 1.15 = 77, the +15% damage of the awakened fruit.
		assertEquals(77, z.m_21223_(), 1e-3);
		z.m_146870_();
	}
}

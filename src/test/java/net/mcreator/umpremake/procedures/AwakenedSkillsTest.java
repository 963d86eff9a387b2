/*
 * Checks that awakening a fruit adds bonus effects to its skills. Each test awakens a fruit
 * through awaken(), places a dummy at a known spot, and sets up the skill state in the player's
 * persistent data or through start(). It then drives the base mod's skill step once or in a loop,
 * and checks the dummy's health, blocks near the hit, or the player's effect and cooldown
 * afterwards.
 */
package net.mcreator.umpremake.procedures;

import static net.mcreator.umpremake.TestGame.*;
import static net.mcreator.umpremake.procedures.SkillKit.*;
import static org.junit.jupiter.api.Assertions.*;

import net.mcreator.minepiece.init.MinepieceModItems;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.mochi.MochiWorldVfxEntity;
import net.mcreator.minepiece.procedures.DevilFruitSkill1Procedure;
import net.mcreator.minepiece.procedures.SkillMeraMeraProcedure;
import net.mcreator.umpremake.init.umpremakeModBlocks;
import net.mcreator.umpremake.init.umpremakeModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Awakened bonuses on the fruits' skills and awakened Mochi's world opened through the awakening. */
class AwakenedSkillsTest {
	/**
	 * Calls TestGame.boot() fully qualified, because an unqualified boot() here would call this
	 * method itself instead of the statically imported one.
	 */
	@BeforeAll
	static void boot() {
		net.mcreator.umpremake.TestGame.boot();
	}

	@BeforeEach
	void reset() {
		fresh();
	}

	/** Eats the fruit and awakens it with the admin command, letting the cinematic play out. */
	static void awaken(Item fruit) {
		// The order matters: eat the fruit, run the command (which must return 1), wait 130 ticks
		// for the cinematic, call fresh(), then eat the fruit again so the player holds it when
		// the test's skill runs.
		fruit(fruit);
		assertEquals(1, command("umpremake awakening cinematic"));
		ticks(130);
		fresh();
		fruit(fruit);
	}

	/**
	 * Makes one call of the base mod's fruit skill step at the player's current position.
	 */
	static void fruitStep() {
		DevilFruitSkill1Procedure.execute(level(), player().m_20185_(), player().m_20186_(), player().m_20189_(), player());
	}

	/**
	 * Counts blocks of one type in the cube from c - r to c + r on each axis; with r = 4 that is 9
	 * * 9 * 9 = 729 positions.
	 */
	static int blocks(Block block, BlockPos c, int r) {
		int n = 0;
		for (BlockPos p : BlockPos.m_121940_(c.m_7918_(-r, -r, -r), c.m_7918_(r, r, r)))
			if (level().m_8055_(p).m_60713_(block))
				n++;
		return n;
	}

	@Test
	void awakenedMeraKageroAddsABurningBeamHit() {
		awaken(MinepieceModItems.ITEM_DEVIL_FRUIT_MERA_MERA.get());
		// The dummy stands 3 blocks along z from the cast point, and skill 21 with cnt1 at 12
		// selects the step under test; the bonus hit of 15 * 0.25 = 3.75 must leave exactly 96.25
		// of 100.
		Mob target = dummy(0.5, 64, 3.5, 100);
		player().getPersistentData().m_128347_("skill", 21);
		player().getPersistentData().m_128347_("cnt1", 12);
		SkillMeraMeraProcedure.execute(level(), 0.5, 64, 0.5, player());
		assertEquals(100 - 15 * 0.25, target.m_21223_(), 0.01);
	}

	@Test
	void awakenedGuraSweepAddsAShockHitWhereTheSweepLands() {
		awaken(MinepieceModItems.ITEM_DEVIL_FRUIT_GURA_GURA.get());
		Mob target = dummy(0.5, 64, 4.5, 100);
		player().getPersistentData().m_128347_("skill", 21);
		player().getPersistentData().m_128347_("cnt2", 1);
		// The sweep's landing point is written onto the dummy's own position (0.5, 64, 4.5), so
		// the shock lands on it: 100 - 12 * 0.25 = 97.
		player().getPersistentData().m_128347_("x_pos", 0.5);
		player().getPersistentData().m_128347_("y_pos", 64);
		player().getPersistentData().m_128347_("z_pos", 4.5);
		fruitStep();
		assertEquals(100 - 12 * 0.25, target.m_21223_(), 0.01);
	}

	@Test
	void awakenedItoSkillsAddAStringBurst() {
		awaken(umpremakeModItems.ITEM_DEVIL_FRUIT_ITO_ITO.get());
		player().m_7678_(20.5, 64, 0.5, 0, 0);
		Mob target = dummy(20.5, 64, 3.6, 100);
		start(23);
		fruitStep();
		// The dummy must lose at least 11.5 of its 100, so the check is "at most 88.5" rather than
		// an exact value.
		assertTrue(target.m_21223_() <= 100 - 11.5, "bonus hit: " + target.m_21223_());
		assertTrue(blocks(umpremakeModBlocks.STRING_BLOCK.get(), new BlockPos(20, 64, 3), 4) > 0);
		// 401 ticks is one tick past the 400 after which no string block may remain in the 9x9x9
		// cube around (20, 64, 3).
		ticks(401);
		assertEquals(0, blocks(umpremakeModBlocks.STRING_BLOCK.get(), new BlockPos(20, 64, 3), 4), "the strings revert after 400 ticks");
	}

	@Test
	void awakenedMochiSlot22AddsABonusHitAndMochiBlocks() {
		awaken(MinepieceModItems.ITEM_DEVIL_FRUIT_MOCHI_MOCHI.get());
		player().m_7678_(-19.5, 64, 0.5, 0, 0);
		Mob target = dummy(-19.5, 64, 4.1, 100);
		start(22);
		fruitStep();
		// Here the loss must be exactly 11.5, so 88.5 within 0.01.
		assertEquals(100 - 11.5, target.m_21223_(), 0.01);
		assertTrue(blocks(umpremakeModBlocks.MOCHI_BLOCK.get(), new BlockPos(-20, 64, 4), 4) > 0);
	}

	@Test
	void awakenedMochiWorldOpensOnceAndEndsOnCooldown() {
		awaken(MinepieceModItems.ITEM_DEVIL_FRUIT_MOCHI_MOCHI.get());
		start(25);
		// Steps the skill once per tick and leaves the loop as soon as the SKILL effect is gone,
		// capped at 110 rounds.
		for (int i = 0; i < 110 && player().m_21023_(MinepieceModMobEffects.SKILL.get()); i++) {
			fruitStep();
			ticks(1);
		}
		// Exactly one live world entity in the 200 x 300 x 200 box shows that the world opened
		// once across many steps; the effect must be off and COOLDOWN_TICKS must read 1400.
		assertEquals(1, level().m_6443_(MochiWorldVfxEntity.class, new AABB(-100, 0, -100, 100, 300, 100), e -> e.m_6084_()).size());
		assertFalse(player().m_21023_(MinepieceModMobEffects.SKILL.get()));
		assertEquals(1400, player().getPersistentData().m_128459_("COOLDOWN_TICKS"));
	}
}

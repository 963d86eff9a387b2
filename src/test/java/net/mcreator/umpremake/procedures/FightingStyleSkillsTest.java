/*
 * Checks the swordsman fighting-style skills that run through the base mod's per-tick step. Each
 * test selects a skill number with start() and sets the main hand with hold() where the style
 * checks the held item. It then calls indigo() once, or many times through run(), and inspects a
 * dummy's health, spawned entities, the last chat message and the skill value left in persistent
 * data. fresh() runs before every test.
 */
package net.mcreator.umpremake.procedures;

import static net.mcreator.umpremake.TestGame.*;
import static net.mcreator.umpremake.procedures.SkillKit.*;
import static org.junit.jupiter.api.Assertions.*;

import net.mcreator.minepiece.init.MinepieceModItems;
import net.mcreator.minepiece.procedures.SkillIndigoProcedure;
import net.mcreator.umpremake.gaban.GabanMantisEntity;
import net.mcreator.umpremake.jjk.JjkDomainEntity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The fighting-style kits the base mod's swordsman step hands to the mod (skills 2100-2499). */
class FightingStyleSkillsTest {
	@BeforeAll
	static void boot() {
		// Fully qualified so that it does not call this class's own boot().
		net.mcreator.umpremake.TestGame.boot();
	}

	@BeforeEach
	void reset() {
		fresh();
	}

	/** The base mod's per-tick swordsman skill step. */
	static void indigo() {
		SkillIndigoProcedure.execute(level(), player().m_20185_(), player().m_20186_(), player().m_20189_(), player());
	}

	static void hold(net.minecraft.world.item.Item item) {
		// Replaces the main-hand stack with a new one-item stack of the given item.
		player().m_8061_(EquipmentSlot.MAINHAND, new ItemStack(item));
	}

	@Test
	void imuGramCutsWhatIsInFront() {
		Mob target = dummy(0.5, 64, 3.5, 500);
		start(2110);
		// The return value of run() is read as the number of steps taken, so fewer than 60 counts
		// as the skill ending on its own.
		int ran = run(60, FightingStyleSkillsTest::indigo);
		assertTrue(target.m_21223_() <= 500 - 40, "Gram's cone slash hit: " + target.m_21223_());
		assertTrue(ran < 60, "Gram ends by itself");
	}

	@Test
	void gabanMantisPlumSummonsTheMantisAndStrikes() {
		hold(MinepieceModItems.BIG_AXE.get());
		Mob target = dummy(0.5, 64, 3.0, 500);
		start(2205);
		run(3, FightingStyleSkillsTest::indigo);
		// After three steps, the first mantis in the box is taken; get(0) throws and fails the
		// test if none spawned. It must sit more than one block lower on z than the player, on the
		// side away from the dummy.
		GabanMantisEntity mantis = level().m_6443_(GabanMantisEntity.class, new AABB(-10, 54, -10, 10, 80, 10), m -> true).get(0);
		assertTrue(mantis.m_20189_() < player().m_20189_() - 1, "the mantis rises behind the wielder");
		run(60, FightingStyleSkillsTest::indigo);
		assertEquals(0, player().getPersistentData().m_128459_("skill"), "the cast ended");
		assertTrue(target.m_21223_() <= 500 - 30, "strikes and finisher landed: " + target.m_21223_());
		// 220 ticks with no further skill steps give the mantis time to go.
		ticks(220);
		assertFalse(mantis.m_6084_(), "the mantis fades");
	}

	@Test
	void gabanNeedsAnAxe() {
		// With Items.f_41852_ in hand, a single step must clear skill to 0 and leave "require an
		// axe" as the last message.
		hold(Items.f_41852_);
		start(2205);
		indigo();
		assertEquals(0, player().getPersistentData().m_128459_("skill"));
		assertTrue(messages().get(messages().size() - 1).contains("require an axe"));
	}

	@Test
	void rayleighBlackThunderDragonBitesTheTargetAhead() {
		hold(MinepieceModItems.SABER.get());
		Mob target = dummy(0.5, 64, 6.5, 500);
		start(2306);
		run(200, FightingStyleSkillsTest::indigo);
		assertEquals(0, player().getPersistentData().m_128459_("skill"));
		assertTrue(target.m_21223_() < 500, "the dragon hit: " + target.m_21223_());
	}

	@Test
	void jjkDomainOpensOncePerOwner() {
		start(2405);
		indigo();
		// The second cast of 2405 must add no domain: only one owned by the player within 64
		// blocks, with an "already open" message and skill back at 0.
		start(2405);
		indigo();
		assertEquals(1, level().m_6443_(JjkDomainEntity.class, player().m_20191_().m_82400_(64), d -> d.isOwner(player())).size());
		assertTrue(messages().get(messages().size() - 1).contains("already open"));
		assertEquals(0, player().getPersistentData().m_128459_("skill"));
	}
}

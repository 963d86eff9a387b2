/*
 * Tests the Zushi rework skills (rubble pull, gravity flight, terrain tear, and the gamerule
 * switch) and El Thor's sneak charge. Surface tests fill the y = 63 layer with refill(), cast
 * through start() and fruitStep(), and then count lifted BlockPhysicsEntity clusters with count()
 * and air cells with airAtSurface(). Most Zushi tests end by discarding every cluster in the 80 x
 * 80 column, or stopping the tear, and refilling, so the layer is solid again for later tests. The
 * El Thor tests call ElThorProcedure directly while sneak() holds or releases the crouch, and read
 * the energy and charge keys left behind.
 */
package net.mcreator.umpremake.procedures;

import static net.mcreator.umpremake.TestGame.*;
import static net.mcreator.umpremake.procedures.SkillKit.*;
import static org.junit.jupiter.api.Assertions.*;

import net.mcreator.minepiece.init.MinepieceModItems;
import net.mcreator.minepiece.procedures.DevilFruitSkill1Procedure;
import net.mcreator.minepiece.procedures.ElThorProcedure;
import net.mcreator.umpremake.entity.BlockPhysicsEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Zushi (with the Noise-driven terrain tears) and charged El Thor; the Ito kit is cast in FruitSkillEntitiesTest. */
class FruitKitsTest {
	@BeforeAll
	static void boot() {
		net.mcreator.umpremake.TestGame.boot();
	}

	@BeforeEach
	void reset() {
		fresh();
	}

	/** The base mod's per-tick devil fruit skill step. */
	static void fruitStep() {
		DevilFruitSkill1Procedure.execute(level(), player().m_20185_(), player().m_20186_(), player().m_20189_(), player());
	}

	/**
	 * Counts only live entities of the type, inside a square column of half-width r around the
	 * origin, from y 0 to 200.
	 */
	static <T extends Entity> int count(Class<T> type, double r) {
		return level().m_6443_(type, new AABB(-r, 0, -r, r, 200, r), e -> e.m_6084_()).size();
	}

	/**
	 * Counts air cells in the y = 63 layer over a (2r+1) x (2r+1) square; r = 31 covers 63 * 63 =
	 * 3969 cells.
	 */
	static int airAtSurface(int r) {
		int n = 0;
		for (int x = -r; x <= r; x++)
			for (int z = -r; z <= r; z++)
				if (level().m_8055_(new BlockPos(x, 63, z)).m_60795_())
					n++;
		return n;
	}

	/**
	 * Sets every cell of the same y = 63 square to Blocks.f_50069_ with flag 3, so torn cells are
	 * filled back.
	 */
	static void refill(int r) {
		for (int x = -r; x <= r; x++)
			for (int z = -r; z <= r; z++)
				level().m_7731_(new BlockPos(x, 63, z), net.minecraft.world.level.block.Blocks.f_50069_.m_49966_(), 3);
	}

	/**
	 * Sets the sneaking flag and the pose together, so the two stay in step.
	 */
	static void sneak(boolean on) {
		player().m_20260_(on);
		player().m_20124_(on ? Pose.CROUCHING : Pose.STANDING);
	}

	@Test
	void zushiRubbleSlotPullsNoiseChosenSurfaceBlocksIntoABlackHole() {
		refill(31);
		fruit(MinepieceModItems.ITEM_DEVIL_FRUIT_ZUSHI_ZUSHI.get());
		start(25);
		fruitStep();
		int clusters = count(BlockPhysicsEntity.class, 40);
		int torn = airAtSurface(31);
		assertTrue(clusters > 0 && clusters <= 30, "clusters: " + clusters);
		// The torn count must be 1 to 150 and also below 61 * 61 / 2 = 1860 in integer division,
		// so only part of the surface goes.
		assertTrue(torn > 0 && torn <= 150 && torn < 61 * 61 / 2, "only the noise-picked surface is torn: " + torn);
		assertTrue(BlackHoleGravityManager.hasActiveBlackHole(player().m_19879_()));
		for (Entity e : level().m_6443_(BlockPhysicsEntity.class, new AABB(-40, 0, -40, 40, 200, 40), e -> true))
			e.m_146870_();
		refill(31);
	}

	@Test
	void zushiRubbleSlotPullsAgainOnALaterCast() {
		refill(31);
		fruit(MinepieceModItems.ITEM_DEVIL_FRUIT_ZUSHI_ZUSHI.get());
		start(25);
		fruitStep();
		// 601 ticks separate the two casts, and another 601 ticks after the second cast must leave
		// no black hole for the player.
		ticks(601);
		refill(31);
		start(25);
		fruitStep();
		assertTrue(count(BlockPhysicsEntity.class, 40) > 0, "the second cast lifts clusters again");
		ticks(601);
		assertFalse(BlackHoleGravityManager.hasActiveBlackHole(player().m_19879_()), "the pull is over");
		refill(31);
	}

	@Test
	void zushiGravityFlightLiftsTheGroundUnderThePlayer() {
		refill(3);
		fruit(MinepieceModItems.ITEM_DEVIL_FRUIT_ZUSHI_ZUSHI.get());
		start(27);
		fruitStep();
		// 21 matches a 5x5 square with its four corners cut off; the cell under the player's feet
		// must be air afterwards.
		assertEquals(21, count(BlockPhysicsEntity.class, 5), "the 5x5 disc under the feet");
		assertTrue(level().m_8055_(new BlockPos(0, 63, 0)).m_60795_());
		sneak(true);
		ticks(2);
		sneak(false);
		for (Entity e : level().m_6443_(BlockPhysicsEntity.class, new AABB(-40, 0, -40, 40, 200, 40), e -> true))
			e.m_146870_();
		refill(3);
	}

	@Test
	void zushiTerrainTearBreaksOffSurfaceChunksOverTime() {
		refill(26);
		fruit(MinepieceModItems.ITEM_DEVIL_FRUIT_ZUSHI_ZUSHI.get());
		start(28);
		fruitStep();
		// Skill at 0 right after the cast means the tear runs on without holding the caster;
		// stopTear ends it before the refill.
		assertEquals(0, player().getPersistentData().m_128459_("skill"), "the caster is free at once");
		ticks(60);
		assertTrue(count(BlockPhysicsEntity.class, 30) > 0, "debris orbit the caster");
		assertTrue(airAtSurface(26) > 0);
		TerrainSurfaceTearManager.stopTear(player().m_19879_());
		refill(26);
	}

	@Test
	void zushiSkillsAreTheBaseModsWhileTheRuleIsOff() {
		refill(3);
		command("gamerule umpremake_zushiZushiReworkEnabled false");
		fruit(MinepieceModItems.ITEM_DEVIL_FRUIT_ZUSHI_ZUSHI.get());
		start(27);
		fruitStep();
		// The rule is turned back on before the assertion, so a failing check cannot leave it off
		// for later tests.
		command("gamerule umpremake_zushiZushiReworkEnabled true");
		assertEquals(0, count(BlockPhysicsEntity.class, 5));
	}

	@Test
	void sneakingChargesElThorAndReleasingScalesIt() {
		fruit(MinepieceModItems.ITEM_DEVIL_FRUIT_GORO_GORO.get());
		vars(player()).PlayerEnergy = 1000;
		player().getPersistentData().m_128347_("skill", 22);
		sneak(true);
		for (int i = 0; i < 80; i++)
			ElThorProcedure.execute(level(), 0.5, 64, 0.5, player());
		// Starting from 1000 energy, 80 sneaking calls buy levels 1 and 2 for 200 + 500, leaving
		// 300. Release then records range scale 2.0, cnt6 16 and 4 extra cycles.
		assertEquals(300, vars(player()).PlayerEnergy, 0.01, "levels 1 and 2 cost 200 + 500");
		sneak(false);
		ElThorProcedure.execute(level(), 0.5, 64, 0.5, player());
		assertEquals(2.0, player().getPersistentData().m_128459_("chargedElThorRangeScale"));
		assertEquals(16, player().getPersistentData().m_128459_("cnt6"));
		assertEquals(4, player().getPersistentData().m_128459_("chargedElThorExtraCycles"));
	}

	@Test
	void elThorChargeStopsWhenEnergyRunsOut() {
		fruit(MinepieceModItems.ITEM_DEVIL_FRUIT_GORO_GORO.get());
		// With 300 energy, level 1 costs 200 and leaves 100, short of level 2's 500. The charge
		// stops there, is released at scale 1.5, and a "Not enough energy" message is printed.
		vars(player()).PlayerEnergy = 300;
		player().getPersistentData().m_128347_("skill", 22);
		sneak(true);
		for (int i = 0; i < 80; i++)
			ElThorProcedure.execute(level(), 0.5, 64, 0.5, player());
		sneak(false);
		assertEquals(100, vars(player()).PlayerEnergy, 0.01);
		assertTrue(player().getPersistentData().m_128471_("chargedElThorReleased"), "released at level 1");
		assertEquals(1.5, player().getPersistentData().m_128459_("chargedElThorRangeScale"));
		assertTrue(messages().stream().anyMatch(m -> m.contains("Not enough energy")));
	}
}

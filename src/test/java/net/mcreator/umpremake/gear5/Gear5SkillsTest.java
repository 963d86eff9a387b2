/*
 * Exercises the Gear 5 moves on slots 21 to 30 through G5.press, and the Pistol procedure. It
 * checks their hits and the persistent-data counters that mark a running move (g5_gat, g5_kam,
 * g5_fist, g5_whip, g5_rocket). It also checks the refusals: one move at a time, cooldowns outside
 * creative, open sky for Kaminari, and nothing outside Gear 5. Before each test the player moves
 * 400 blocks further along x, enters Gear 5 and is reset and healed. After each test the Monsters
 * around that spot are removed and GEAR is taken away.
 */
package net.mcreator.umpremake.gear5;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.procedures.GomuGomunoPistolProcedure;
import net.mcreator.umpremake.TestGame;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import virtuoel.pehkui.api.ScaleTypes;

/** The Gear 5 skill wheel (slots 21-30 of the Gomu Gomu skill procedure) and the Pistol punch, with their refusals and cooldowns. */
class Gear5SkillsTest {
	/** Each test plays on fresh ground: the moves dig craters and throw blocks around. */
	private static double ox;
	private ServerPlayer p;

	@BeforeAll
	static void boot() {
		TestGame.boot();
	}

	@BeforeEach
	void gearFive() {
		p = G5.nika();
		// The offset grows by 400 per test, so the first test plays at x 400.5, the next at 800.5,
		// and so on.
		ox += 400;
		p.m_7678_(ox + 0.5, 64, 0.5, 0, 0);
		p.m_20256_(net.minecraft.world.phys.Vec3.f_82478_);
		G5.gear(p, 10);
		TestGame.ticks(1);
		G5.reset(p);
		p.m_21153_(p.m_21233_());
	}

	@AfterEach
	void clear() {
		// The cleanup box reaches 200 blocks either side of ox, half the 400-block spacing, so one
		// test's cleanup never reaches another's ground.
		for (LivingEntity e : TestGame.level().m_6443_(Monster.class, new AABB(ox - 200, -64, -200, ox + 200, 400, 200), e -> true))
			e.m_146870_();
		p.m_21195_(MinepieceModMobEffects.GEAR.get());
		TestGame.ticks(2);
	}

	private static Monster zombie(double x, double z) {
		// x is relative to the test's ground; z is absolute.
		Monster m = TestGame.spawn(EntityType.f_20501_, ox + x, 64, z);
		return m;
	}

	/** Turns the player's crosshair onto the entity, as the user aims with the mouse. */
	private static void lookAt(ServerPlayer p, LivingEntity t) {
		// d points from the eyes to the target's box centre. Yaw is atan2(-dx, dz), so a target
		// straight along +z gives yaw 0. Pitch is minus atan2(dy, horizontal distance), so a
		// higher target gives a negative pitch.
		net.minecraft.world.phys.Vec3 d = t.m_20191_().m_82399_().m_82546_(p.m_146892_());
		p.m_146922_((float) Math.toDegrees(Math.atan2(-d.f_82479_, d.f_82481_)));
		p.m_146926_((float) Math.toDegrees(-Math.atan2(d.f_82480_, Math.hypot(d.f_82479_, d.f_82481_))));
	}

	private static String last() {
		List<String> m = TestGame.messages();
		// Returns an empty string when there are no messages, so comparing it against a message
		// fails instead of throwing.
		return m.isEmpty() ? "" : m.get(m.size() - 1);
	}

	@Test
	void pistolFiresAFistThatHitsAhead() {
		Monster z = zombie(0.5, 8.5);
		// The skill value is set by hand, and its return to 0 after the hit shows the press was
		// consumed.
		p.getPersistentData().m_128347_("skill", 1);
		GomuGomunoPistolProcedure.execute(p.m_9236_(), p.m_20185_(), p.m_20186_(), p.m_20189_(), p);
		// Exactly one hand entity exists within 8 blocks right after the cast.
		assertEquals(1, TestGame.level().m_6443_(Gear5HandEntity.class, p.m_20191_().m_82400_(8), h -> true).size());
		TestGame.ticks(10);
		assertTrue(z.m_21223_() < z.m_21233_());
		assertEquals(0, p.getPersistentData().m_128459_("skill"));
	}

	@Test
	void grabSqueezesTheTarget() {
		Monster z = zombie(0.5, 10.5);
		G5.press(p, 21);
		TestGame.ticks(80);
		// Either outcome passes, since the squeeze may kill the zombie outright.
		assertTrue(z.m_21223_() < z.m_21233_() || z.m_21224_());
	}

	@Test
	void stompGrowsGiantAndSlamsDown() {
		Monster z = zombie(4.5, 0.5);
		Monster far = zombie(0.5, 18.5);
		G5.press(p, 23);
		TestGame.ticks(20);
		// Twenty ticks into the stomp the base scale is 5, within 0.2.
		assertEquals(5.0, ScaleTypes.BASE.getScaleData(p).getScale(), 0.2);
		TestGame.ticks(80);
		assertTrue(z.m_21224_() || z.m_21223_() < z.m_21233_());
		assertTrue(far.m_21223_() < far.m_21233_(), "the ground shockwave reaches beyond the blast");
		TestGame.ticks(20);
		assertEquals(1.0, ScaleTypes.BASE.getScaleData(p).getScale(), 1e-3, "the stomp's growth shrinks back");
	}

	@Test
	void slamDropsAHandOnTheTarget() {
		Monster z = zombie(0.5, 8.5);
		G5.press(p, 24);
		TestGame.ticks(80);
		assertTrue(z.m_21224_() || z.m_21223_() < z.m_21233_());
	}

	@Test
	void gatlingVolleysHitAhead() {
		Monster z = zombie(0.5, 6.5);
		// Max health and health are set to 500 so the zombie survives the volleys and its loss can
		// be counted. Two volleys of 3 take at least 6.
		z.m_21051_(net.minecraft.world.entity.ai.attributes.Attributes.f_22276_).m_22100_(500);
		z.m_21153_(500);
		G5.press(p, 26);
		TestGame.ticks(50);
		assertTrue(z.m_21223_() <= 500 - 3 * 2, "volleys of 3 every other tick: " + z.m_21223_());
		assertEquals(0, p.getPersistentData().m_128451_("g5_gat"));
	}

	@Test
	void rocketDashesAlongTheLook() {
		G5.press(p, 27);
		TestGame.ticks(8);
		// Eight ticks of dash must pass z 10, while x stays within 0.5 of the start.
		assertTrue(p.m_20189_() > 10, "flew forward: " + p.m_20189_());
		assertEquals(ox + 0.5, p.m_20185_(), 0.5, "straight along the look");
	}

	@Test
	void whipSweepsLegsAround() {
		Monster z = zombie(-5.5, 0.5);
		G5.press(p, 28);
		TestGame.ticks(6);
		assertFalse(TestGame.level().m_6443_(Gear5LegEntity.class, p.m_20191_().m_82400_(16), l -> true).isEmpty());
		TestGame.ticks(20);
		assertTrue(z.m_21224_() || z.m_21223_() < z.m_21233_());
	}

	@Test
	void kaminariStrikesTheAimedPoint() {
		Monster z = zombie(0.5, 14.5);
		// Aim is set before the press and renewed each tick while the target lives, over 260
		// ticks.
		lookAt(p, z);
		G5.press(p, 29);
		assertTrue(p.getPersistentData().m_128451_("g5_kam") > 0);
		for (int i = 0; i < 260; i++) {
			if (z.m_6084_())
				lookAt(p, z);
			TestGame.ticks(1);
		}
		assertEquals(0, p.getPersistentData().m_128451_("g5_kam"));
		assertTrue(z.m_21224_(), "70 damage at the impact");
		int scorched = 0;
		// Counts scorched blocks in a box 31 wide, from y 55 to 63, and from z -15 to 29 around
		// the impact.
		for (BlockPos b : BlockPos.m_121940_(new BlockPos((int) ox - 15, 55, -15), new BlockPos((int) ox + 15, 63, 29)))
			if (TestGame.level().m_8055_(b).m_60734_() == Blocks.f_50134_)
				scorched++;
		assertTrue(scorched > 20, "the impact shatters and scorches the ground: " + scorched);
	}

	@Test
	void kaminariNeedsOpenSky() {
		// A block six blocks above the player closes the sky. The finally clause clears it even
		// when an assertion fails.
		TestGame.level().m_7731_(new BlockPos((int) ox, 70, 0), Blocks.f_50069_.m_49966_(), 3);
		try {
			G5.press(p, 29);
			assertEquals(0, p.getPersistentData().m_128451_("g5_kam"));
			assertEquals("§7Kaminari needs an open sky", last());
		} finally {
			TestGame.level().m_7731_(new BlockPos((int) ox, 70, 0), Blocks.f_50016_.m_49966_(), 3);
		}
	}

	@Test
	void fistCannonRisesAndCrashesDown() {
		Monster z = zombie(0.5, 12.5);
		G5.press(p, 30);
		TestGame.ticks(30);
		// In 30 ticks the player rises above y 90, more than 26 blocks over the ground.
		assertTrue(p.m_20186_() > 90, "rose: " + p.m_20186_());
		for (int i = 0; i < 250; i++) {
			if (z.m_6084_())
				lookAt(p, z);
			TestGame.ticks(1);
		}
		assertTrue(z.m_21224_());
		assertEquals(0, p.getPersistentData().m_128451_("g5_fist"));
		int dug = 0;
		// Checks the ground layer at y 63 over a 61 by 66 area for positions the fist left empty.
		for (BlockPos b : BlockPos.m_121940_(new BlockPos((int) ox - 30, 63, -20), new BlockPos((int) ox + 30, 63, 45)))
			if (TestGame.level().m_8055_(b).m_60795_())
				dug++;
		assertTrue(dug > 0, "the fist digs a crater");
	}

	@Test
	void oneMoveAtATime() {
		G5.press(p, 26);
		// The whip press comes while the gatling from slot 26 is still running, so it must be
		// refused.
		G5.press(p, 28);
		assertEquals(0, p.getPersistentData().m_128451_("g5_whip"));
		assertEquals("§7Finish your current Gear 5 move first", last());
		assertEquals(0, p.getPersistentData().m_128459_("skill"), "the refused press is consumed");
	}

	@Test
	void cooldownRefusesUntilItRunsOut() {
		G5.press(p, 27);
		TestGame.ticks(20);
		// Twenty ticks after the first rocket the cooldown still shows 2 s. Forty more ticks are
		// enough for a press to start again.
		G5.press(p, 27);
		assertEquals(0, p.getPersistentData().m_128451_("g5_rocket"));
		assertEquals("§cRecharging §7(2s)", last());
		TestGame.ticks(40);
		G5.press(p, 27);
		assertTrue(p.getPersistentData().m_128451_("g5_rocket") > 0);
	}

	@Test
	void creativeHasNoCooldown() {
		p.m_150110_().f_35937_ = true;
		G5.press(p, 27);
		TestGame.ticks(20);
		G5.press(p, 27);
		assertTrue(p.getPersistentData().m_128451_("g5_rocket") > 0);
	}

	@Test
	void outsideGearFiveNothingStarts() {
		p.m_21195_(MinepieceModMobEffects.GEAR.get());
		TestGame.ticks(1);
		// GEAR level 3 gives the player GEAR without Gear 5.
		G5.gear(p, 3);
		G5.press(p, 28);
		assertEquals(0, p.getPersistentData().m_128451_("g5_whip"));
	}
}

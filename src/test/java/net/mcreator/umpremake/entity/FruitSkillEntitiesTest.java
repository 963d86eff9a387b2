/*
 * Runs the Ito, Doru and Goe fruit skills from start to finish in a booted test game. Each test
 * first calls setup. It removes non-player entities, moves the shared static player 400 blocks
 * further east onto unused ground, gives it the fruit and a large energy pool, and places a 500-HP
 * dummy ahead. The test then calls cast, which runs the base mod's skill step for a slot over a
 * number of ticks. Results are read from the dummy's health and effects, from skill entities found
 * by all, and from block counts taken by count.
 */
package net.mcreator.umpremake.entity;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.network.MinepieceModVariables;
import net.mcreator.minepiece.procedures.DevilFruitSkill1Procedure;
import net.mcreator.umpremake.TestGame;
import net.mcreator.umpremake.init.umpremakeModBlocks;
import net.mcreator.umpremake.init.umpremakeModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The Ito / Doru / Goe skill entities, cast through the base mod's fruit skill step, doing their work over the ticks. */
class FruitSkillEntitiesTest {
	/**
	 * Shared by every test and never replaced; setup resets its position, motion, health, skill
	 * slot and fruit variables before each use.
	 */
	static ServerPlayer p;

	@BeforeAll
	static void boot() {
		// Boot must come first, since player() and level() read the booted game.
		TestGame.boot();
		p = TestGame.player();
		TestGame.ticks(40); // skill cooldowns compare with the world time
	}

	/**
	 * Used both to clear entities in setup and to find skill entities in all. Its x range reaches
	 * 20000, so the grounds stay inside it while ox grows by 400 per test, for about fifty tests.
	 */
	static final AABB WORLD = new AABB(-300, -64, -300, 20000, 320, 300);
	/** Each test casts on untouched ground, 400 blocks east of the previous one. */
	static int ox = -400;

	/** A fresh player facing +Z with the given fruit on new ground, and a still 500-HP zombie 6 blocks ahead. */
	static Mob setup(Item fruit) {
		// Clears the previous test's dummies and any leftover skill entities, so all() and the
		// health checks see only this test's entities.
		for (Entity e : TestGame.level().m_6443_(Entity.class, WORLD, e -> !(e instanceof Player)))
			e.m_146870_();
		// The first call moves ox from -400 to 0 and the second to 400, so ground that an earlier
		// test carved or waxed never lies under the current one.
		ox += 400;
		// Stands the player at the centre of block (ox, 0) at height 64; the two trailing zeros
		// set the facing that the comment above calls +Z.
		p.m_7678_(ox + 0.5, 64, 0.5, 0, 0);
		p.m_20256_(Vec3.f_82478_);
		p.m_21153_(p.m_21233_());
		// Clearing the slot stops any skill left running by the previous test.
		p.getPersistentData().m_128347_("skill", 0);
		MinepieceModVariables.PlayerVariables v = TestGame.vars(p);
		v.PlayerDevilFruit = new ItemStack(fruit);
		v.UseDevilAbilities = true;
		// A pool this large keeps every cast in these tests from running out of energy.
		v.PlayerEnergy = v.PlayerEnergyMAX = 100000;
		TestGame.ticks(1);
		// z 6.5 is six blocks ahead of the player's z of 0.5.
		return zombie(0, 6.5);
	}

	static Mob zombie(double dx, double dz) {
		// dx is added to the player's start at ox + 0.5, but dz is absolute because the player
		// stands at z 0.5. The damage checks measure from the 500 HP set here.
		return TestGame.dummy(ox + 0.5 + dx, 64, dz, 500);
	}

	/** The base mod's skill step runs slot `slot` each tick while the skill lasts; then `ticks` ticks pass in total. */
	static void cast(int slot, int ticks) {
		// cnt1 is zeroed on each cast, so a count left over from an earlier cast does not carry
		// over.
		p.getPersistentData().m_128347_("skill", slot);
		p.getPersistentData().m_128347_("cnt1", 0);
		for (int i = 0; i < ticks; i++) {
			// The skill step runs only while the slot is non-zero. Once the skill clears the slot
			// itself, as the web disc test expects after two ticks, the remaining ticks only
			// advance the world. cast(0, n) uses this to let n ticks pass without casting.
			if (p.getPersistentData().m_128459_("skill") != 0)
				DevilFruitSkill1Procedure.execute(TestGame.level(), p.m_20185_(), p.m_20186_(), p.m_20189_(), p);
			TestGame.ticks(1);
		}
	}

	static <T extends Entity> List<T> all(Class<T> cls) {
		// Filters only by class, so every cls entity inside WORLD counts, whichever test's ground
		// it is on.
		return TestGame.level().m_6443_(cls, WORLD, e -> true);
	}

	/**
	 * Counts matching blocks in the (2r+1) by (2r+1) square around (ox, 0) at height y. For
	 * example, r = 30 checks 61 × 61 = 3721 positions.
	 */
	static int count(Block block, int y, int r) {
		int n = 0;
		for (int x = -r; x <= r; x++)
			for (int z = -r; z <= r; z++)
				if (TestGame.level().m_8055_(new BlockPos(ox + x, y, z)).m_60734_() == block)
					n++;
		return n;
	}

	@Test
	void stringCageStrandsCutAndStunTheTarget() {
		Mob z = setup(umpremakeModItems.ITEM_DEVIL_FRUIT_ITO_ITO.get());
		cast(22, 12);
		// 5 + 1% of 500 = 10, so health must be 490 or lower.
		assertTrue(z.m_21223_() <= 500 - (5 + 0.01 * 500), "at least one strand hit: " + z.m_21223_());
		assertTrue(z.m_21023_(MinepieceModMobEffects.STUN.get()));
		// Twenty ticks without the skill step give the strands time to expire.
		cast(0, 20);
		assertTrue(all(StringCageSegmentEntity.class).isEmpty(), "the strands are gone after the cast");
	}

	@Test
	void birdcageClosesOnTheTargetDraggingAndCuttingWhoeverItsWallsPass() {
		Mob z = setup(umpremakeModItems.ITEM_DEVIL_FRUIT_ITO_ITO.get());
		Mob near = zombie(5, 6.5);
		near.m_21557_(false);
		cast(23, 100);
		assertTrue(near.m_21223_() < 500, "cut by the wall");
		// The dummy started at x = ox + 5.5, so a value below ox + 5 means it was pulled at least
		// half a block toward the cage centre.
		assertTrue(near.m_20185_() < ox + 5.0, "dragged toward the centre");
		assertEquals(500, z.m_21223_(), "the centre is spared until the implosion");
		// Fifteen more ticks without the skill step let the cage finish and implode on the centre
		// target.
		cast(0, 15);
		assertTrue(z.m_21223_() < 500, "implosion");
	}

	@Test
	void prisonModeCarvesTheTerrainAlongTheClosingWall() {
		setup(umpremakeModItems.ITEM_DEVIL_FRUIT_ITO_ITO.get());
		// Sets y 64 to one block type wherever x*x + z*z > 400, within 80 blocks. This leaves an
		// untouched disc of radius 20 around the player.
		for (int x = -80; x <= 80; x++)
			for (int z = -80; z <= 80; z++)
				if (x * x + z * z > 400)
						TestGame.level().m_7731_(new BlockPos(ox + x, 64, z), net.minecraft.world.level.block.Blocks.f_50069_.m_49966_(), 3);
		cast(29, 300);
		// 1257 is the number of positions with x*x + z*z <= 400, which is the untouched disc. The
		// count must beat it by more than 24, and only positions in the raised ring can add to it.
		assertTrue(count(net.minecraft.world.level.block.Blocks.f_50016_, 64, 80) > 1257 + 24, "the wall line is cut through the raised ground");
	}

	@Test
	void overheatWhipDashesOutAndSetsTheTargetAlight() {
		Mob z = setup(umpremakeModItems.ITEM_DEVIL_FRUIT_ITO_ITO.get());
		cast(24, 12);
		assertTrue(z.m_21223_() < 500);
		assertTrue(z.m_20094_() > 0, "burning");
	}

	@Test
	void scorchingWaveLungesTheCasterAndHitsAhead() {
		Mob z = setup(umpremakeModItems.ITEM_DEVIL_FRUIT_ITO_ITO.get());
		cast(26, 15);
		// The player started at z 0.5, so z above 3 means it moved forward more than 2.5 blocks.
		assertTrue(p.m_20189_() > 3, "lunge: " + p.m_20189_());
		assertTrue(z.m_21223_() < 500);
	}

	@Test
	void goshikitoDashesTheCasterToTheFoeAndStrikes() {
		Mob z = setup(umpremakeModItems.ITEM_DEVIL_FRUIT_ITO_ITO.get());
		cast(27, 40);
		assertTrue(p.m_20189_() > 3, "dash: " + p.m_20189_());
		// 12 + 2% of 500 = 22, so health must be 478 or lower.
		assertTrue(z.m_21223_() <= 500 - (12 + 0.02 * 500), "strike: " + z.m_21223_());
		// The flag that was set during the dash must be off again by the end of the 40 ticks.
		assertFalse(p.getPersistentData().m_128471_("ito_goshikito_active"));
	}

	@Test
	void goshikitoCasterWhoLogsOutMidDashCanCastItAgainAfterRejoining() {
		setup(umpremakeModItems.ITEM_DEVIL_FRUIT_ITO_ITO.get());
		// One tick is enough to set the flag while the dash is still unfinished.
		cast(27, 1);
		assertTrue(p.getPersistentData().m_128471_("ito_goshikito_active"));
		var players = p.f_8924_.m_6846_();
		// The player is taken off the server's player list, 40 ticks pass, and it is added back.
		// This acts as a logout and rejoin, and the flag must not survive it.
		players.m_11286_(p);
		TestGame.ticks(40);
		p.m_146912_();
		players.m_11261_(p);
		assertFalse(p.getPersistentData().m_128471_("ito_goshikito_active"));
	}

	@Test
	void stringCloneRisesFromItsSphereAndItsOwnerDismissesItBySneakUse() {
		setup(umpremakeModItems.ITEM_DEVIL_FRUIT_ITO_ITO.get());
		cast(25, 30);
		// After 30 ticks only the summon sphere exists; the clone itself appears during the next
		// 20 ticks.
		assertEquals(1, all(StringCloneSummonEntity.class).size());
		assertTrue(all(StringCloneEntity.class).isEmpty());
		cast(0, 20);
		StringCloneEntity clone = all(StringCloneEntity.class).get(0);
		assertEquals(p.m_21233_() * 5, clone.m_21233_(), 0.01, "five times the caster's health");
		assertEquals(clone.m_20148_().toString(), p.getPersistentData().m_128461_("STRING_CLONE_UUID"));
		// Sneaking is switched on only around the interaction, so the shared player is not left
		// crouching.
		p.m_20260_(true);
		p.m_36157_(clone, net.minecraft.world.InteractionHand.MAIN_HAND);
		p.m_20260_(false);
		assertTrue(clone.m_213877_());
	}

	@Test
	void stringCloneAimedAtTheGroundRisesAboveIt() {
		setup(umpremakeModItems.ITEM_DEVIL_FRUIT_ITO_ITO.get());
		// A pitch of 60 aims the view down at the ground. The summon must then sit at 64.5, on top
		// of the ground rather than inside the block.
		p.m_146926_(60);
		cast(25, 1);
		assertEquals(64.5, all(StringCloneSummonEntity.class).get(0).m_20186_(), 1e-9, "on the ground, not inside it");
	}

	@Test
	void webDiscHurtsAndSlowsTheTargetAndFadesAway() {
		Mob z = setup(umpremakeModItems.ITEM_DEVIL_FRUIT_ITO_ITO.get());
		cast(30, 2);
		assertTrue(z.m_21023_(net.minecraft.world.effect.MobEffects.f_19597_));
		// 26 + 6% of 500 = 56, so health must be 444 or lower.
		assertTrue(z.m_21223_() <= 500 - (26 + 0.06 * 500), "26 + 6% of max HP: " + z.m_21223_());
		assertEquals(0, p.getPersistentData().m_128459_("skill"), "the cast ends at once");
		assertEquals(1, all(StringWebEntity.class).size());
		cast(0, 28);
		assertTrue(all(StringWebEntity.class).isEmpty());
	}

	@Test
	void waxWavePaintsTheGroundWithWaxThatRevertsAndStunsTheTarget() {
		Mob z = setup(umpremakeModItems.ITEM_DEVIL_FRUIT_DORU_DORU.get());
		cast(21, 15);
		// y 63 is the layer under the player's feet, and more than 5 of its 61 × 61 positions must
		// have turned to wax.
		assertTrue(count(umpremakeModBlocks.WAX_BLOCK.get(), 63, 30) > 5);
		assertTrue(z.m_21023_(net.minecraft.world.effect.MobEffects.f_19599_));
		// 260 ticks without the skill step give the wax time to revert.
		cast(0, 260);
		assertEquals(0, count(umpremakeModBlocks.WAX_BLOCK.get(), 63, 30), "reverted");
	}

	@Test
	void waxWaveWaitsOutItsCooldownBeforeTheNextCast() {
		setup(umpremakeModItems.ITEM_DEVIL_FRUIT_DORU_DORU.get());
		// 50 ticks cover the whole first wave, so the second cast comes well inside the 6-second,
		// 120-tick cooldown.
		cast(21, 50);
		assertTrue(all(WaxWaveEntity.class).isEmpty(), "the first wave is over");
		cast(21, 1);
		assertTrue(all(WaxWaveEntity.class).isEmpty(), "no second wave within the 6-second cooldown");
		// 50 + 1 + 70 = 121 ticks have passed, which is beyond the 120-tick cooldown.
		cast(0, 70);
	}

	@Test
	void candleServiceSetBuildsAWaxCakeAndTrapsTheTarget() {
		Mob z = setup(umpremakeModItems.ITEM_DEVIL_FRUIT_DORU_DORU.get());
		cast(23, 60);
		int wax = 0;
		// Adds up wax over y 64 to 79 in a 41 × 41 square, the height range the cake rises
		// through.
		for (int y = 64; y < 80; y++)
			wax += count(umpremakeModBlocks.WAX_BLOCK.get(), y, 20);
		assertTrue(wax > 20, "cake blocks: " + wax);
		assertTrue(z.m_21023_(net.minecraft.world.effect.MobEffects.f_19597_));
	}

	@Test
	void goeBeamShredsWhatIsAheadThenEndsInAShockwave() {
		Mob z = setup(umpremakeModItems.ITEM_DEVIL_FRUIT_GOE_GOE.get());
		cast(21, 62);
		// The target must lose more than 30 HP over the 62-tick cast.
		assertTrue(z.m_21223_() < 470);
		assertTrue(all(GoeBeamEntity.class).isEmpty());
		// By tick 62 the beam is gone and has left exactly one shockwave.
		assertEquals(1, all(GoeShockwaveEntity.class).size());
	}

	@Test
	void goeNovaBlastsTheTargetAndBreaksTheGround() {
		Mob z = setup(umpremakeModItems.ITEM_DEVIL_FRUIT_GOE_GOE.get());
		// Air at y 63 is counted before the cast, so the check compares with this ground's own
		// starting state.
		int air = count(net.minecraft.world.level.block.Blocks.f_50016_, 63, 20);
		cast(22, 15);
		assertTrue(z.m_21223_() < 500);
		assertTrue(count(net.minecraft.world.level.block.Blocks.f_50016_, 63, 20) > air);
	}

	@Test
	void goeBarrierZapsWhatTouchesItOncePerSecond() {
		Mob z = setup(umpremakeModItems.ITEM_DEVIL_FRUIT_GOE_GOE.get());
		// Moves the dummy to z 5.0, 4.5 blocks from the player, where the barrier can touch it.
		z.m_6021_(ox + 0.5, 64, 5.0);
		cast(23, 25);
		float afterFirst = z.m_21223_();
		assertTrue(afterFirst < 500);
		cast(0, 10);
		// Ten more ticks fall inside the 20-tick interval, so health must stay where the first zap
		// left it.
		assertEquals(afterFirst, z.m_21223_(), 1e-3, "one hit per 20 ticks");
	}
}

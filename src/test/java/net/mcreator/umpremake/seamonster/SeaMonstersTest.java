/*
 * Checks sea monster behaviour and sky creature taming in one game booted once, through TestGame's
 * level, player and message log. The pool helper floods water around the player and spawns a
 * monster a set distance east. The player and level carry over between tests, so each test
 * discards its spawns and undoes any health or effect changes, and the water tests use separate x
 * positions.
 */
package net.mcreator.umpremake.seamonster;

import static org.junit.jupiter.api.Assertions.*;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.umpremake.TestGame;
import net.mcreator.umpremake.init.umpremakeModEntities;
import net.mcreator.umpremake.init.umpremakeModItems;
import net.mcreator.umpremake.kaidovfx.net.VfxId;
import net.mcreator.umpremake.kaidovfx.net.VfxNet;
import net.mcreator.umpremake.kaidovfx.net.VfxPacket;
import net.mcreator.umpremake.skycreature.SkyCreatureEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Sea monsters (regional strength, bites on swimmers, the storm eel's roar, fear of strong Conqueror's Haki) and taming a sky creature. */
class SeaMonstersTest {
	@BeforeAll
	static void boot() {
		TestGame.boot();
	}

	/** Floods a 16x16 pool (y 56..63) around (x, z), puts the player in it and a piranha 4 blocks away. */
	static SeaMonsterEntity poolWithPiranha(int x, int z) {
		return pool(x, z, umpremakeModEntities.PIRANHA.get(), 4);
	}

	static SeaMonsterEntity pool(int x, int z, net.minecraft.world.entity.EntityType<SeaMonsterEntity> type, int away) {
		// Water fills x from x-8 to x+7+away, z from z-8 to z+7 and y 56 to 63, which reaches past
		// the monster's spawn point; with away 4 that is 20 by 16 columns.
		for (int dx = -8; dx < 8 + away; dx++)
			for (int dz = -8; dz < 8; dz++)
				for (int y = 56; y < 64; y++)
					TestGame.level().m_7731_(new BlockPos(x + dx, y, z + dz), Blocks.f_49990_.m_49966_(), 3);
		ServerPlayer p = TestGame.player();
		p.m_6021_(x + 0.5, 58, z + 0.5);
		// Full health is needed because the bite test waits for health to fall below the maximum.
		p.m_21153_(p.m_21233_());
		p.m_20301_(p.m_6062_());
		return TestGame.spawn(type, x + away + 0.5, 58, z + 0.5);
	}

	@Test
	void newWorldMonstersAreTougherThanEastBlueOnes() {
		SeaMonsterEntity eastBlue = TestGame.spawn(umpremakeModEntities.MEGA_SHARK.get(), 0, 40, 5000);
		SeaMonsterEntity newWorld = TestGame.spawn(umpremakeModEntities.MEGA_SHARK.get(), 500, 40, 0);
		TestGame.ticks(1);
		// The same kind spawned at (500, 0) is expected to get 1.6 times the maximum health of one
		// at (0, 5000).
		assertEquals(eastBlue.m_21233_() * 1.6, newWorld.m_21233_(), 0.01);
		assertEquals(2, newWorld.m_21124_(MinepieceModMobEffects.ARMAMENT_HAKI.get()).m_19564_());
		assertEquals(0, eastBlue.m_21124_(MinepieceModMobEffects.OBSERVATION_HAKI.get()).m_19564_());
		float nw = newWorld.m_21223_(), eb = eastBlue.m_21223_();
		// Both take the same 100 damage. A 35% cut loses at most 65 (65.01 allows float slack) and
		// a 15% cut loses 85, so East Blue loses more.
		newWorld.m_6469_(TestGame.level().m_269111_().m_269425_(), 100);
		eastBlue.m_6469_(TestGame.level().m_269111_().m_269425_(), 100);
		assertTrue(nw - newWorld.m_21223_() <= 65.01, "New World monsters shrug off 35%");
		assertTrue(eb - eastBlue.m_21223_() > nw - newWorld.m_21223_(), "East Blue ones only 15%");
		eastBlue.m_146870_();
		newWorld.m_146870_();
	}

	@Test
	void aPiranhaBitesAPlayerSwimmingNearby() {
		SeaMonsterEntity piranha = poolWithPiranha(300, 5000);
		ServerPlayer p = TestGame.player();
		// Ticks up to 200 times and stops on the first tick that health falls below the maximum,
		// so the assert sees a single bite.
		for (int i = 0; i < 200 && p.m_21223_() == p.m_21233_(); i++)
			TestGame.ticks(1);
		// Losing exactly 4 means 15% of this player's maximum is at most 4; at a maximum of 20
		// that is 3, which is raised to 4.
		assertEquals(p.m_21233_() - 4, p.m_21223_(), 0.01, "an East Blue bite takes 15% of max health, at least 4");
		piranha.m_146870_();
		p.m_21153_(p.m_21233_());
	}

	@Test
	void strongConquerorsHakiKeepsItAway() {
		SeaMonsterEntity piranha = poolWithPiranha(340, 5000);
		ServerPlayer p = TestGame.player();
		// Amplifier 4 for 400 ticks covers the whole 200-tick wait.
		p.m_7292_(new MobEffectInstance(MinepieceModMobEffects.SOVEREIGN_HAKI.get(), 400, 4));
		TestGame.ticks(200);
		assertEquals(p.m_21233_(), p.m_21223_());
		assertTrue(piranha.m_20270_(p) > 6, "it swims off");
		p.m_21195_(MinepieceModMobEffects.SOVEREIGN_HAKI.get());
		piranha.m_146870_();
	}

	@Test
	void aStormEelRoarsAShockwaveCueThatSlowsItsTarget() {
		SeaMonsterEntity eel = pool(380, 5000, umpremakeModEntities.STORM_EEL.get(), 10);
		ServerPlayer p = TestGame.player();
		boolean slammed = false;
		// Rechecks the visuals channel's sent list after each tick until a GI_SLAM packet appears.
		for (int i = 0; i < 200 && !slammed; i++) {
			TestGame.ticks(1);
			slammed = VfxNet.CH.sent.stream().anyMatch(m -> m instanceof VfxPacket v && v.id == VfxId.GI_SLAM);
		}
		assertTrue(slammed, "the roar's GI_SLAM cue went out on the visuals channel");
		// Only checks that a GI_CHARGE packet is present, not that it came first.
		assertTrue(VfxNet.CH.sent.stream().anyMatch(m -> m instanceof VfxPacket v && v.id == VfxId.GI_CHARGE), "after its charge cues");
		assertTrue(p.m_21023_(MobEffects.f_19597_), "the shockwave slows the target");
		eel.m_146870_();
	}

	@Test
	void meatTamesOnlyAStunnedSkyCreatureAndTheOwnerCanRideIt() {
		ServerPlayer p = TestGame.player();
		p.m_6021_(0.5, 64, 0.5);
		SkyCreatureEntity coo = TestGame.spawn(umpremakeModEntities.NEWS_COO.get(), 2.5, 65, 0.5);
		ItemStack meat = new ItemStack(umpremakeModItems.SEA_MONSTER_MEAT.get(), 3);
		p.m_21008_(InteractionHand.MAIN_HAND, meat);
		// An unstunned creature refuses with a message, and no meat is used.
		p.m_36157_(coo, InteractionHand.MAIN_HAND);
		assertEquals("News Coo: Stun it first.", last());
		assertEquals(3, meat.m_41613_());
		p.m_7292_(new MobEffectInstance(MinepieceModMobEffects.SOVEREIGN_HAKI.get(), 200, 13));
		TestGame.ticks(2);
		assertTrue(coo.isStunned());
		p.m_36157_(coo, InteractionHand.MAIN_HAND);
		assertEquals("News Coo: Tamed!", last(), "amplifier 13 makes taming certain");
		assertEquals(2, meat.m_41613_());
		assertSame(p, coo.tamer());
		p.m_21195_(MinepieceModMobEffects.SOVEREIGN_HAKI.get());
		// With an empty hand, the owner's interaction mounts the creature rather than feeding it.
		p.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
		p.m_36157_(coo, InteractionHand.MAIN_HAND);
		assertSame(coo, p.m_20202_());
		p.m_8127_();
		coo.m_146870_();
	}

	static String last() {
		var m = TestGame.messages();
		// Throws if no message has been logged, because get(-1) is out of range.
		return m.get(m.size() - 1);
	}
}

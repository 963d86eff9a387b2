/*
 * Casts Imu techniques through the base mod's SkillIndigoProcedure and checks the spawned entities
 * and the damage they do, then tests the Imu NPC's rebirth and Doflamingo's targeting. setup
 * clears every non-player entity in WORLD, moves the player 400 blocks further along X to
 * untouched ground, resets health, skill and energy, and returns a still 500-HP dummy 6 blocks
 * ahead. cast writes the technique number into the player's persistent data and steps it tick by
 * tick, so tests count ticks to check when a hit lands or an entity is gone.
 */
package net.mcreator.umpremake.entity;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.network.MinepieceModVariables;
import net.mcreator.minepiece.procedures.SkillIndigoProcedure;
import net.mcreator.umpremake.TestGame;
import net.mcreator.umpremake.init.umpremakeModEntities;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Imu's skill entities (fx, projectiles, guard beast) cast through the base mod's skill step, and the two boss NPCs. */
class ImuAndBossEntitiesTest {
	static ServerPlayer p;
	/**
	 * Spans every test area, since setup moves 400 blocks along X per test starting at x = 0.
	 */
	static final AABB WORLD = new AABB(-300, -64, -300, 20000, 320, 300);
	/**
	 * Starts at -400 so the first setup places the player at x = 0.
	 */
	static int ox = -400;

	@BeforeAll
	static void boot() {
		TestGame.boot();
		p = TestGame.player();
		TestGame.ticks(40);
	}

	/** A fresh Imu player (technique 21) on new ground facing +Z, and a still 500-HP zombie 6 blocks ahead. */
	static Mob setup() {
		for (Entity e : TestGame.level().m_6443_(Entity.class, WORLD, e -> !(e instanceof Player)))
			e.m_146870_();
		ox += 400;
		p.m_7678_(ox + 0.5, 64, 0.5, 0, 0);
		p.m_20256_(Vec3.f_82478_);
		p.m_21153_(p.m_21233_());
		p.getPersistentData().m_128347_("skill", 0);
		MinepieceModVariables.PlayerVariables v = TestGame.vars(p);
		v.PlayerSkill1 = 21;
		// Energy and its maximum are both set high so no cast stops for lack of energy.
		v.PlayerEnergy = v.PlayerEnergyMAX = 100000;
		TestGame.ticks(1);
		return TestGame.dummy(ox + 0.5, 64, 6.5, 500);
	}

	/** The base mod's technique step runs `skill` each tick while it lasts; `ticks` ticks pass in total. */
	static void cast(int skill, int ticks) {
		p.getPersistentData().m_128347_("skill", skill);
		p.getPersistentData().m_128347_("cnt1", 0);
		for (int i = 0; i < ticks; i++) {
			// The procedure runs only while skill is non-zero, so cast(0, n) just lets n ticks
			// pass; cnt1 is reset above so each cast starts its own count.
			if (p.getPersistentData().m_128459_("skill") != 0)
				SkillIndigoProcedure.execute(TestGame.level(), p.m_20185_(), p.m_20186_(), p.m_20189_(), p);
			TestGame.ticks(1);
		}
	}

	static <T extends Entity> List<T> all(Class<T> cls) {
		return TestGame.level().m_6443_(cls, WORLD, e -> true);
	}

	@Test
	void perfectGuardBeastFliesOutAndBitesTheFoeAhead() {
		Mob z = setup();
		cast(2111, 1);
		assertEquals(1, all(ImuGuardBeastEntity.class).size());
		cast(0, 20);
		assertEquals(500, z.m_21223_(), 1e-3, "no bite before tick 24");
		cast(0, 20);
		// After 21 + 20 = 41 ticks the bite has landed once: 20 + 0.025 × 500 = 32.5 damage,
		// leaving 467.5.
		assertEquals(500 - (20 + 0.025 * 500), z.m_21223_(), 0.01);
		assertTrue(z.m_21023_(MinepieceModMobEffects.STUN.get()));
		// 41 ticks have passed since the cast, past the 38-tick flight.
		assertTrue(all(ImuGuardBeastEntity.class).isEmpty(), "gone after its 38-tick flight");
	}

	@Test
	void omenBurstsInFxAndStunsTheTargetThenTheFxFade() {
		Mob z = setup();
		cast(2108, 12);
		assertTrue(all(ImuFxEntity.class).size() > 3);
		assertTrue(z.m_21223_() < 500);
		assertTrue(z.m_21023_(MinepieceModMobEffects.STUN.get()));
		cast(0, 60);
		assertTrue(all(ImuFxEntity.class).isEmpty());
	}

	@Test
	void novaEclipseFiresProjectilesThatBlastTheTarget() {
		Mob z = setup();
		cast(2109, 30);
		assertFalse(all(ImuProjectileEntity.class).isEmpty());
		assertTrue(z.m_21223_() < 500);
	}

	@Test
	void imuNpcRisesOnceFromDeathStrongerThenDiesForGood() {
		setup();
		UmpImuEntity imu = TestGame.spawn(umpremakeModEntities.IMU_NPC.get(), ox + 0.5, 64, 10);
		double attack = imu.m_21133_(Attributes.f_22281_);
		imu.m_6074_();
		// After 59 ticks the NPC is still present; two more ticks bring it back.
		TestGame.ticks(59);
		assertFalse(imu.m_213877_(), "held for its rebirth");
		TestGame.ticks(2);
		// Revived at 75% of its max health, with attack 1.2 times the value read before the first
		// death.
		assertEquals(imu.m_21233_() * 0.75f, imu.m_21223_(), 0.01);
		assertEquals(attack * 1.2, imu.m_21133_(Attributes.f_22281_), 1e-6);
		TestGame.ticks(15);
		imu.m_6074_();
		// The second death, 15 ticks after the revival, removes it within 45 ticks instead of
		// reviving it again.
		TestGame.ticks(45);
		assertTrue(imu.m_213877_(), "the second death is final");
	}

	@Test
	void doflamingoHuntsNearbyMobsButNotAnotherDoflamingo() {
		setup().m_146870_();
		// Moves the player 250 blocks along Z, away from the two Doflamingos.
		p.m_6021_(ox + 0.5, 64, 250);
		DoflamingoEntity d = TestGame.spawn(umpremakeModEntities.DOFLAMINGO.get(), ox + 0.5, 64, 0.5);
		DoflamingoEntity other = TestGame.spawn(umpremakeModEntities.DOFLAMINGO.get(), ox + 3.5, 64, 0.5);
		TestGame.ticks(60);
		assertNull(d.m_5448_(), "another Doflamingo is never hunted");
		other.m_146870_();
		// The zombie is spawned one block from where d now stands.
		Mob z = (Mob) TestGame.spawn(EntityType.f_20501_, d.m_20185_(), 64, d.m_20189_() + 1);
		z.m_21557_(true);
		TestGame.ticks(50);
		assertTrue(z.m_21223_() < z.m_21233_(), "the zombie beside him is hunted down");
	}
}
